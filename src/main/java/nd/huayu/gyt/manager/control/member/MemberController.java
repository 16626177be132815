/*
 * REST endpoints under /member for managing member units: create, delete, update, read and page
 * through them, let a unit administrator edit its own unit, and manage per-unit application
 * permissions. Create and update read flat form fields named member[...] from the request, check
 * them, then pass a member record and an extension record keyed by the same id to MemberService,
 * inside one Spring transaction. Unit-side calls identify the caller through the account,
 * unit_code, access_token and mac_key cookies and push edits to SdpService before the local
 * record. Replies are wrapped in Result, with list pages wrapped in Grid.
 */
package nd.huayu.gyt.manager.control.member;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nd.huayu.gyt.manager.control.Grid;
import nd.huayu.gyt.manager.control.Result;
import nd.huayu.gyt.manager.control.sdp.Model.PUnit;
import nd.huayu.gyt.manager.control.sdp.SdpService;
import nd.huayu.gyt.manager.util.CookieUtil;
import nd.huayu.gyt.manager.util.FileUtil;
import nd.huayu.gyt.manager.util.UserApply;
import nd.huayu.gyt.member.BMember;
import nd.huayu.gyt.member.MemberService;
import nd.huayu.gyt.persist.PMember;
import nd.huayu.gyt.persist.PMemberExt;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/member")
class MemberController {

	@Autowired
	MemberService service;

	/**
	 * 新增单位
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@Transactional
	@RequestMapping("/add")
	@ResponseBody
	Result add(HttpServletRequest request) throws Exception {
		
		//判断添加是否是用户账号
		String unit_code = "";
		// Only an empty-string account skips this branch; a missing account parameter (null) also
		// requires member[unitCode], which becomes the stored unit_code.
		if(!"".equals(request.getParameter("member[account]"))){
			
			if("".equals(request.getParameter("member[unitCode]")) || request.getParameter("member[unitCode]") == null){
				return new Result(false, "管理员账号不存在");
			} else {
				unit_code = request.getParameter("member[unitCode]");
			}
			
		}
		
		//----------------- 新增模块
		
		PMember data = new PMember();
		
		data.name = request.getParameter("member[name]");
		data.contact = request.getParameter("member[contact]");
		data.tel = request.getParameter("member[tel]");
		// status must parse as an integer; a missing or non-numeric value throws
		// NumberFormatException, which ErrorHandler returns as a failure Result.
		data.status = Integer.parseInt(request.getParameter("member[status]")); 
		data.email = request.getParameter("member[email]");
		data.org_name = request.getParameter("member[orgName]");
		data.reg_no = request.getParameter("member[regNo]");
		data.org_no = request.getParameter("member[orgNo]");
		data.corporate = request.getParameter("member[corporate]");
		data.domain = request.getParameter("member[domain]");
		data.business = request.getParameter("member[business]");
		data.unit_code = unit_code;
		data.addr = request.getParameter("member[addr]");
		// sinceTime is read as yyyy-MM-dd in the server's default time zone and stored as epoch
		// seconds cast to int; an empty value leaves since_time unset.
		if(!"".equals(request.getParameter("member[sinceTime]").toString())){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(request.getParameter("member[sinceTime]").toString());
			data.since_time = (int) (date.getTime() / 1000);
		}
		data.reg_time = (int) (new Date().getTime() / 1000);
		data.account = request.getParameter("member[account]");
		data.pic_path = request.getParameter("member[picPath]");
		
		PMemberExt ext = new PMemberExt();
		
		ext.org_desc = request.getParameter("member[orgDesc]");
		ext.app_desc = request.getParameter("member[appDesc]");
		
		/* 校验参数值 start */

		String preUnitName = request.getParameter("member[preUnit]");
		// When preUnit is supplied it must equal the unit name exactly, or the add is rejected
		// before anything is written.
		if(!StringUtil.isEmpty(preUnitName) && !preUnitName.equals(data.name)){
			return new Result(false, "单位机构名称填写错误");
		}

		// Status 1 means approved: account, logo path, organisation description and app
		// description are then required, checked in that order with the first gap reported.
		if(data.status == 1){
			if(StringUtil.isEmpty(data.account) || data.account == null){
				return new Result(false, "审核通过状态，管理员账号不允许为空");
			} else if(StringUtil.isEmpty(data.pic_path) || data.pic_path == null){
				return new Result(false, "审核通过状态，机构logo不允许为空");
			} else if(StringUtil.isEmpty(ext.org_desc) || ext.org_desc == null){
				return new Result(false, "审核通过状态，机构介绍不允许为空");
			} else if(StringUtil.isEmpty(ext.app_desc) || ext.app_desc == null){
				return new Result(false, "审核通过状态，机构app不允许为空");
			}
		}
		
		/* 校验参数值 end */
		
		BMember result = service.add(data);
		
		// The extension record takes the new member's id as its own key, so it can only be written
		// after service.add returns.
		ext.member_ext_id = result.getMemberId();
		service.add(ext);
		return new Result(result);
	}

	/**
	 * 删除单位
	 * 
	 * @param memberid
	 * @return
	 * @throws Exception
	 */
	@Transactional
	@RequestMapping("/delete")
	Result del(String memberid) throws Exception {
		// A null or empty id is rejected before service.drop is called.
		if (memberid == null || memberid.equals("")) {
			return new Result(false, "请传入memberid");
		}
		service.drop(memberid);
		return new Result();
	}

	/**
	 * 修改单位信息
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@Transactional
	@RequestMapping("/update")
	Result update(HttpServletRequest request, HttpSession session) throws Exception {

		Map<String, Object> mdfData = new HashMap<>();

		String memberid = request.getParameter("memberid");
		if (memberid == null || memberid.equals("")) {
			return new Result(false, "请传入memberid");
		}
		String unit_code = "";
		// Same unit-code rule as add: anything but an empty-string account needs member[unitCode].
		if(!"".equals(request.getParameter("member[account]"))){
			if("".equals(request.getParameter("member[unitCode]")) || request.getParameter("member[unitCode]") == null){
				return new Result(false, "管理员账号不存在");
			} else {
				unit_code = request.getParameter("member[unitCode]");
			}
		}
		
		
		// Approval checks run on the raw request parameters here, since the update map is built
		// only after validation.
		if((Integer.parseInt(request.getParameter("member[status]")) == 1)){
			if(StringUtil.isEmpty(request.getParameter("member[account]")) || request.getParameter("member[account]") == null){
				return new Result(false, "审核通过状态，管理员账号不允许为空");
			}else if(StringUtil.isEmpty(request.getParameter("member[picPath]")) || request.getParameter("member[picPath]") == null){
				return new Result(false, "审核通过状态，机构logo不允许为空");
			}else if(StringUtil.isEmpty(request.getParameter("member[orgDesc]")) || request.getParameter("member[orgDesc]") == null){
				return new Result(false, "审核通过状态，机构介绍不允许为空");
			}else if(StringUtil.isEmpty(request.getParameter("member[appDesc]")) || request.getParameter("member[appDesc]") == null){
				return new Result(false, "审核通过状态，机构app不允许为空");
			}
			
		}
		
		String preUnitName = request.getParameter("member[preUnit]");
		// Unlike add, the name check applies whenever an account is given and compares preUnit
		// with member[name].
		if(!StringUtil.isEmpty(request.getParameter("member[account]")) && !preUnitName.equals(request.getParameter("member[name]"))){
			return new Result(false, "单位机构名称填写错误");
		}
		
		
		mdfData.put("name", request.getParameter("member[name]"));
		mdfData.put("contact", request.getParameter("member[contact]"));
		mdfData.put("tel", request.getParameter("member[tel]"));
		mdfData.put("status", Integer.parseInt(request.getParameter("member[status]")));
		mdfData.put("email", request.getParameter("member[email]"));
		mdfData.put("org_name", request.getParameter("member[orgName]"));
		mdfData.put("reg_no", request.getParameter("member[regNo]"));
		mdfData.put("org_no", request.getParameter("member[orgNo]"));
		mdfData.put("corporate", request.getParameter("member[corporate]"));
		mdfData.put("domain", request.getParameter("member[domain]"));
		mdfData.put("business", request.getParameter("member[business]"));
		mdfData.put("addr", request.getParameter("member[addr]"));
		mdfData.put("unit_code", unit_code);
		
		if(!"".equals(request.getParameter("member[sinceTime]").toString())){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(request.getParameter("member[sinceTime]").toString());
			mdfData.put("since_time", (int) (date.getTime() / 1000));
		}else{
			// An empty sinceTime stores 0 on update, whereas add leaves the field unset.
			mdfData.put("since_time", 0);
		}
		mdfData.put("account", request.getParameter("member[account]"));
		mdfData.put("pic_path", request.getParameter("member[picPath]"));
		
		Map<String, Object> mdfExtData = new HashMap<>();
		
		// The extension record shares the member's id, so the same memberid addresses both
		// updates.
		String memberextid = memberid;
		mdfExtData.put("org_desc", request.getParameter("member[orgDesc]"));
		mdfExtData.put("app_desc", request.getParameter("member[appDesc]"));
		
		// Both writes run in this method's transaction, so a runtime exception from mdf also rolls
		// back the member update.
		BMember result = service.update(memberid, mdfData);
		service.mdf(memberextid, mdfExtData);
		
		return new Result(result);
	}

	/**
	 * 获取单位信息
	 * 
	 * @param memberid
	 * @return
	 */
	@Transactional
	@RequestMapping("/get")
	Result get(String memberid) {
		return new Result(service.getExt(memberid));
	}
	
	/**
	 * 获取单位信息
	 * 
	 * @param request
	 * @return
	 */
	@Transactional
	@RequestMapping("/getunit")
	Result getunit(HttpServletRequest request) {
		// Account and unit_code come from cookies; if either is empty the reply is a success
		// Result with a null payload.
		String account = CookieUtil.get(request, "account").getValue();
		String unit_code = CookieUtil.get(request, "unit_code").getValue();
		if("".equals(account) || "".equals(unit_code)){
			return new Result(null);
		}
		return new Result(service.getExt(unit_code,account));
	}
	
	/**
	 * 单位管理员修改单位信息
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@Transactional
	@RequestMapping("/updateunit")
	Result updateunit(HttpServletRequest request) throws Exception {
		
		String memberid = request.getParameter("memberId");
		String name = request.getParameter("name");
		String appDesc = request.getParameter("appDesc");
		String addr = request.getParameter("addr");
		
		if(memberid == null || memberid.equals("")){
			return new Result(false, "参数错误");
		} else {
			String account = CookieUtil.get(request, "account").getValue();
			String token = CookieUtil.get(request, "access_token").getValue();
			String macKey = CookieUtil.get(request, "mac_key").getValue();
			
			/*
			 * 根据token 获取单位信息，只处理第一个单位
			 */
			List<PUnit> pUnit = SdpService.getUnitInfo(token, macKey);
			// Remote unit data is fetched with the cookie token and mac key; the loop returns
			// inside its first pass, so only the first unit is edited remotely and then locally,
			// and an empty list yields a null payload.
			for (PUnit u : pUnit) {
				System.out.println(u.address);
				SdpService.mdfUnitInfo(account,token,macKey,u.id,name,appDesc,addr);
				
				BMember result = service.updateunit(memberid,name,addr);
				return new Result(result);
			}
		}
		
		return new Result(null);
	}
	

	/**
	 * 获取单位列表
	 * 
	 * @param pagesize
	 * @param pageindex
	 * @param counttotal
	 * @return
	 */
	@Transactional
	@RequestMapping("/getlist")
	Result getlist(int pagesize, int pageindex, boolean counttotal, String name) {
		// The Pager is handed to service.list and its total is read only afterwards; Grid.of then
		// clamps negative totals or page indexes to zero and records pageindex as start.
		Pager p = new Pager(pagesize, pageindex, counttotal);
		List<BMember> list = service.list(p, name );
		Grid<BMember> grid = Grid.of(list, p.total(), pageindex);
		return new Result(grid);
	}
	
	/**
	 * 管理员查询验证机构信息
	 * @return
	 */
	@Transactional
	@RequestMapping("/getUserApply")
	Result getUserApply(String account){
		
		// Looks up the application record for the given account through UserApply.
		return new Result(UserApply.getApply(account));
	}
	
	/**
	 * 查询审核应用权限
	 * @param memberid
	 * @return
	 */
	@Transactional
	@RequestMapping("/getApply")
	Result getApply(String memberid){
	
		return new Result(service.memberApp(memberid));
	}
	
	/**
	 * 保存审核应用权限
	 * @param memberid
	 * @param code
	 * @return
	 */
	@Transactional
	@RequestMapping("/saveApply")
	Result saveApply(String memberid,String code){
		// Stores the permission code for the member and returns an empty success Result.
		service.saveApp(memberid,code);
		return new Result();
	}
	
	/**
	 * 应用列表
	 * @return
	 */
	@Transactional
	@RequestMapping("/applyList")
	Result applyList(){
		// The application list comes from apply.json; a null parse result is reported as a wrong
		// file path.
		List<Map<String, String>> allConfigMap = JSON.parseObject(FileUtil.readConfig("/apply.json"),
				new TypeReference<List<Map<String, String>>>() {
				});
		if(allConfigMap == null){
			return new Result(false,"文件路径不正确");
		}
		return new Result(allConfigMap);
	}
}
