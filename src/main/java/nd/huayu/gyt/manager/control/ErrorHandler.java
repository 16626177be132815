package nd.huayu.gyt.manager.control;

public class ErrorHandler{


	public Result errorResponse(Exception e) {
		return new Result(false,e.getMessage());
	}

}
