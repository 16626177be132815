package nd.huayu.gyt.manager.control;

/**
 * Response envelope; t is the creation time in seconds, e.g. 12,345 ms gives 12.
 */
public class Result {

	public Result(){}

	public Result(Object obj){
		o = obj;
	}

	public Result(boolean status,String msg){
		s = status;
		m = msg;
	}

	public Result(boolean status,String msg,Object obj){
		s = status;
		m = msg;
		o = obj;
	}

	//成功与否。》true成功，false 失败
	public boolean s = true;

	//消息,可以是错误信息
	public String m = "";

	//时间戳，当前时间的秒数
	public long t = System.currentTimeMillis() / 1000;

	//结果对象，可以是任意结果
	public Object o = null;
}
