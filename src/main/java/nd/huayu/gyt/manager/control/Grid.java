/*
 * Paging envelope holding one page of rows plus ttl and start; of() replaces null rows with an
 * empty list and clamps negative counts to zero.
 */
package nd.huayu.gyt.manager.control;

import java.util.ArrayList;
import java.util.List;

public class Grid<T> {

	Grid(){}

	public static Grid<Object> blank(){
		Grid<Object> g = new Grid<>();
		g.rows = new ArrayList<>(0);
		return g;
	}

	public static <T> Grid<T> of(List<T> rows,int ttl,int start){
		Grid<T> g = new Grid<>();
		g.rows = rows == null?new ArrayList<>():rows;
		g.ttl = ttl < 0 ? 0 : ttl;
		g.start = start < 0 ? 0 : start;
		return g;
	}

	public List<T> rows;
	public int ttl;
	public int start;
}
