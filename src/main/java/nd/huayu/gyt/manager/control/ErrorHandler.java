/*
 * Turns any exception escaping a controller into a JSON Result with s false and the exception
 * message in m.
 */
package nd.huayu.gyt.manager.control;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class ErrorHandler{

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public Result errorResponse(Exception e) {
		return new Result(false,e.getMessage());
	}

}
