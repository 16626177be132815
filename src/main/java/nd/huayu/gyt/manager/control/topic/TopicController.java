/*
 * Handles topic requests under /topic. add and mdf read bracketed form fields such as
 * topic[title], convert status, type and date, and pass them to TopicService. del and list take
 * bound parameters. add also records the logged-in user's ID. Each handler runs in a transaction
 * and returns a Result.
 */
package nd.huayu.gyt.manager.control.topic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nd.huayu.gyt.manager.control.AuthHandler;
import nd.huayu.gyt.manager.control.Grid;
import nd.huayu.gyt.manager.control.Result;
import nd.huayu.gyt.manager.util.CookieUtil;
import nd.huayu.gyt.topic.BTopic;
import nd.huayu.gyt.topic.BTopicAndDetail;
import nd.huayu.gyt.topic.TopicService;
import nd.huayu.gyt.user.BUser;
import nd.huayu.gyt.user.UserService;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/topic")
public class TopicController
{
	@Autowired
	TopicService topicService;
	@Autowired
	UserService userService;

	@Transactional
	@RequestMapping("/addd")
	@ResponseBody
	Result add( HttpServletRequest request , HttpSession session)  throws Exception {

		String title =  request.getParameter("topic[title]");
		
		// Integer.parseInt throws NumberFormatException when status or type is absent or not a
		// whole number, so both fields are required.
		int status = Integer.parseInt(request.getParameter("topic[status]"));
		int type =  Integer.parseInt(request.getParameter("topic[type]"));
		
		
		
		String addTime =  request.getParameter("topic[add_time]");
		
		int add_time=0;
	
		// An empty add_time leaves the value 0; otherwise the text is parsed as yyyy-MM-dd at
		// midnight in the server's default time zone.
		if(!"".equals(addTime)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = format.parse(addTime.toString());
	        // Milliseconds divided by 1000 give Unix seconds, cast to int to match the service's
	        // int parameter.
	        add_time = (int) (date.getTime()/1000);
		}		
        String publisher=""; 
        String summary="";      
	    String tpic="";
		// Only type 2 reads publisher, summary and tpic; every other type stores empty strings for
		// them.
		if(type==2) {
			 publisher=  request.getParameter("topic[publisher]");
		     summary=   request.getParameter("topic[summary]");		
			 tpic =  request.getParameter("topic[tpic]");
		}	

		String content =  request.getParameter("topic_detail[content]");
		
		if(!StringUtil.isEmpty(tpic)) {
		}
	
		// The value of the cookie named by AuthHandler.SESSION_USER_NAME goes to userService.auth,
		// and the returned user's ID becomes the topic's user_id.
		BUser u = userService.auth(CookieUtil.get(request, AuthHandler.SESSION_USER_NAME).getValue());
		String user_id=u.getUser_id();
		
		
		BTopic bTopic = topicService.add(add_time ,title, tpic, user_id, status, publisher,type, summary, content );
		
		
		return new Result(bTopic);
	}
	
	 
	@Transactional
	@RequestMapping("/mdf")
	@ResponseBody
	Result mdf( HttpServletRequest request , HttpSession session)  throws Exception {
		// Fields are parsed exactly as in add, plus topic_id to pick the topic; no user lookup is
		// made here.
		String topic_id=  request.getParameter("topic[topic_id]");
		String title =  request.getParameter("topic[title]");
		
		int status = Integer.parseInt(request.getParameter("topic[status]"));
		int type =  Integer.parseInt(request.getParameter("topic[type]"));
		
		String addTime =  request.getParameter("topic[add_time]");
		
		int add_time=0;
	
		if(!"".equals(addTime)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = format.parse(addTime.toString());
	        add_time = (int) (date.getTime()/1000);
		}		
		
		String publisher="";        
	    String summary=""; 
	    String tpic ="";
		if(type==2) {
			 publisher = request.getParameter("topic[publisher]");
		     summary=  request.getParameter("topic[summary]");
			 tpic =  request.getParameter("topic[tpic]");
		}	
		
		String content =  request.getParameter("topic_detail[content]");
		
		if(!StringUtil.isEmpty(tpic)) {
		}
		
		BTopic bTopic = topicService.mdf(topic_id,add_time ,title, tpic, status, publisher,type, summary, content );

		return new Result(bTopic);
	}
	
	@Transactional
	@RequestMapping("/del")
	Result del(String topic_id) throws Exception
	{		
		topicService.del(topic_id);
		return new Result();
	}

	@Transactional
	@RequestMapping("/list")
	Result getlist(int pagesize, int pageindex, boolean counttotal,int type){
	
		// The same Pager is passed to topicService.list before p.total() is read for the grid.
		Pager p = new Pager(pagesize, pageindex, counttotal);
	
		List<BTopicAndDetail> list = topicService.list(p, type);
		
		Grid<BTopicAndDetail> grid = Grid.of(list, p.total(), pageindex);
		return new Result(grid);
	}

}
