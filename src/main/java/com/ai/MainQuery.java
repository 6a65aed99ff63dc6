/*
 * Answers staff-directory lookups. A content string of the form "type=value=sender" is reduced to
 * one search field and posted, with an account read from the coldefine_ai table, to the user-list
 * endpoint. The returned JSON rows are then flattened into one "label:value," text line.
 * processRequest first checks the request's Basic authorization against the AIUSER row of that
 * table and then delegates; queryAiBook skips that check. Column labels come from the static
 * transColBuf, loaded lazily from coldefine_ai and shared by every instance, and each completed
 * query is recorded in updatehistory_ai through the static tempJDBC.
 */
package com.ai;

import com.ai.util.TempJDBCImpl;
import com.ai.util.Util;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MainQuery {
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * The system property overrides the default endpoint and is read once, when the class loads.
	 */
	public static String url_ygcx = System.getProperty("url_ygcx", "http://home.intranet.example/AIPRT/Home/GetUserListForChild");
	
	/**
	 * Maps a result column CODE to its display label; stays empty until checkRespCol or
	 * transColName first loads it, and is reloaded only while it is still empty.
	 */
	public static JSONObject transColBuf = new JSONObject();
	public static TempJDBCImpl tempJDBC = new TempJDBCImpl();

	/**
	 * AI通讯录查询接口
	 * @param request
	 */
	public JSONObject processRequest(HttpServletRequest request){
		String time = Util.getSysdate("yyyyMMddHH24mmss");
		logger.info("##processRequest "+time);
		JSONObject respObj = new JSONObject();		
		
		showParams(request); 
		// chkUser returns "OK" or a reason; any other value ends the call with that reason in
		// respMessage, before any query or log insert.
		String str = chkUser(request);
		if(!str.equals("OK")){
			logger.info("##鉴权结果 "+str);
			respObj.put("respMessage", "鉴权失败 "+str);
			return respObj;
		}
		
		logger.info("##body= "+request.getParameter("content"));
		String content = "";
		Map<String, String> requestMap = new LinkedHashMap<String, String>(); 
		requestMap.put("content", request.getParameter("content"));	
		
		// Failures inside queryAiBookNew, such as content with fewer than three "=" parts or a
		// null content, are only printed, so respMessage becomes "".
		try {
			content = queryAiBookNew(requestMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		respObj.put("respMessage", content);

        return respObj;
	}
	
	/**
	 * 查询AI通讯录
	 * @param insStr
	 */
	public String queryAiBook(String insStr){
		String content = "";
		Map<String, String> requestMap = new LinkedHashMap<String, String>(); 
		requestMap.put("content", insStr);	
		
		try {
			content = queryAiBookNew(requestMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return content;
	}
	
	/**
	 * AI员工查询
	 * @param params
	 * @throws Exception
	 */
	public String mainQuery(Map<String, String> params) throws Exception {
		String res = "";
		String result="";
		
		try{
		   res = AiContacts.parsePost(url_ygcx,params);
		   logger.info("查询返回="+res);
		   JSONObject jsonObject = JSONObject.fromObject(res);
		   
		   String total=jsonObject.getString("total");
		   JSONArray arrData = (JSONArray)jsonObject.get("data");
		   
		   logger.info("##total="+total);
		   logger.info("##Data="+arrData.toString());
		   result = addResp(arrData);	
		   logger.info("##result="+result);
		   
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Rows are concatenated with no separator beyond each field's trailing comma, so two rows with
	 * mapped keys K1 and K2 give "L1:a,L2:b,L1:c,L2:d,". Key order follows each row's own key
	 * iteration.
	 */
	private String addResp(JSONArray arrData){
		String resp = "";		
		
		Iterator<JSONObject> rows = arrData.iterator();
		while(rows.hasNext()){
			JSONObject rowObj = rows.next();
	        Iterator<String> keys = rowObj.keys();   
	        while( keys.hasNext() ) {   
	                String temp = "";
	        		String key = keys.next();   
	                String keyValue = rowObj.get(key).toString();   
	                // These two fields hold a number between a 6-character prefix and a
	                // 2-character suffix, which inter2Date converts; other values pass through as
	                // text.
	                if(key.equals("BIRTH_DATE")||key.equals("HIRE_DATE")){
	                	keyValue = inter2Date(keyValue);
	                }
                	if(checkRespCol(key)){
                		temp = transColName(key)+":"+keyValue+",";
                	}
                	// For a key with no label, temp stays "" and nothing is appended, so unmapped
                	// columns vanish from the output.
                	resp = resp + temp;
	        } 
		logger.info("##addResp="+resp);
		}
		return resp;
	}
	
	/**
	 * 校验返回字段
	 */
	private boolean checkRespCol(String inStr){
		// If transCol throws, the buffer stays empty, every column is rejected, and the load is
		// retried on the next call.
		boolean bChk = false;
		try{
			if(transColBuf.size()<=0){
				transColBuf = transCol();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(transColBuf.get(inStr)!=null){
			bChk = true;
		}
		return bChk;
	}
	
	/**
	 * 字段转换
	 * @throws Exception
	 */
	public JSONObject transCol() throws Exception{
		logger.info("##transCol");
		
		JSONObject transColBuf = new JSONObject();
		String selSqlAll = "select CODE,VALUE from coldefine_ai where tradetype = 'COL' AND RESULT='1'";
		JSONArray selRsAll = tempJDBC.execSelSql(selSqlAll);
		for(int i=0;i<selRsAll.size();i++){
			JSONObject tempObj = selRsAll.getJSONObject(i);
			transColBuf.put(tempObj.get("CODE"), tempObj.get("VALUE"));
		}
		
		return transColBuf;
	}
	
	/**
	 * Relies on checkRespCol having confirmed the key first, as addResp does.
	 */
	private String transColName(String inStr){
		try{
			if(transColBuf.size()<=0){
				transColBuf = transCol();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return transColBuf.get(inStr).toString();
	}
	
	private String inter2Date(String ins){
        // Example: "/Date(86400000)/" becomes 86400000 ms, formatted in the JVM default time zone
        // (1970-01-02 under UTC). A value without that shape throws.
        long time = Long.parseLong(ins.substring(6, ins.length()-2));
        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
        String resp = dd.format(time);
		return resp;
	}

	/**
	 * 新版查询
	 * @param requestMap
	 * @throws Exception
	 */
	public String queryAiBookNew(Map<String, String> requestMap) throws Exception{
		logger.info("##queryAiBookNew begin="+requestMap.toString());
		String result = "";
		
		//content格式: 类型=值=FromUserName
		String inStr = requestMap.get("content");

		// Example: "工号=10001=TESTUSER1" gives type 工号, key 10001 and sender TESTUSER1; any parts
		// after the third are ignored.
		String[] arrayIns = inStr.split("=");
		String reqType = arrayIns[0];
		String reqKey = arrayIns[1];
		
		JSONObject inObj = new JSONObject();
		inObj.put("FromUserName",arrayIns[2]);
		inObj.put("content",reqKey);
		
		String orgname = "";
		String name = "";
		String subphone = "";
		String mobile = "";
		String ntacct = "";	
		String employeeNo = "";
		
		// The type label picks exactly one field to receive the key; the other five stay "".
		orgname = reqType.equals("部门") ? reqKey : "";
		name = reqType.equals("姓名") ? reqKey : "";
		subphone = reqType.equals("座机") ? reqKey : "";
		mobile = reqType.equals("手机") ? reqKey : "";
		ntacct = reqType.equals("NT") ? reqKey.toLowerCase() : "";  //NT账户转为小写
		employeeNo = reqType.equals("工号") ? reqKey : "";
		
		//校验格式
		if(orgname.equals("")&&name.equals("")&&subphone.equals("")&&mobile.equals("")&&ntacct.equals("")&&employeeNo.equals("")){
			result = "###查询格式有误,请重新输入\n";
			return result;
		}
	
		result = queryDc(orgname,name,subphone,mobile,ntacct,employeeNo,inObj);

        return result;
	}
	
	/**
	 * 实际数据请求处理
	 * @throws Exception
	 */
	private String queryDc(String orgname,String name,String subphone,String mobile,String ntacct,String employeeNo,JSONObject inObj) throws Exception {
		logger.info("##queryDc begin");
		String result = "";
		
		//组织数据并发送
		Map<String, String> params = new HashMap<String, String>();
		// Asks for page 1 with 10 rows, so total can be larger than the number of rows rendered.
		params.put("page", "1");
		params.put("size", "10");
		params.put("", "搜索");
		params.put("sbu", "");
		params.put("company", "");
		//查询条件
		params.put("ORG_NAME", orgname);
		params.put("name", name);
		params.put("WORKING_LOCATION", "");
		params.put("SubPhone", subphone);
		params.put("Mobile", mobile);
		params.put("NT_Account", ntacct);
		params.put("employeeNo", employeeNo);
		
		//鉴权信息
		JSONObject authenticateObj = getCodeDefine("AIBOOK");
		params.put("usrName", "ai\\"+authenticateObj.get("CODE").toString());
		params.put("usrPwd", authenticateObj.get("VALUE").toString());
		
		//查询结果数据
		String respData = "";
		try{
		   // A masked copy is logged so the map actually posted keeps the real password.
		   Map<String, String> logParams = new HashMap<String, String>(params);
		   logParams.put("usrPwd", "***");
		   logger.info("##params="+logParams.toString());
		   respData = AiContacts.parsePost(url_ygcx,params);
		   logger.info("##respData="+respData);
		   JSONObject jsonObject = JSONObject.fromObject(respData);
		   
		   String total=jsonObject.getString("total");
		   JSONArray arrData = (JSONArray)jsonObject.get("data");
		   
		   logger.info("##返回条数="+total);
		   // A zero total returns at once, so no log row is inserted for it.
		   if(total.equals("0")){
			   return "###查询的数据信息不存在";
		   }else{
			   // Example: total 3 gives "本次查询返回记录数[3]|" followed by the rows; Test.java splits on
			   // that "|".
			   result = "本次查询返回记录数["+total+"]|" + addResp(arrData);
			   logger.info("##result="+result);
		   }
		   
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//日志处理
		JSONObject logObj = new JSONObject();
		logObj.put("updatewxid",inObj.get("FromUserName"));
		logObj.put("updatecol",inObj.get("content"));
		logObj.put("name","ai");
		insOperLog(logObj);
		logger.info("##queryDc end");
		
		return result;
	}
	
	/**
	 * Returns the first row for the trade type, or an empty object when none matches, so callers
	 * that then read CODE or VALUE get null or an exception.
	 */
	public JSONObject getCodeDefine(String ins) throws Exception{
		//查询定义表
		String selSql = "select * from coldefine_ai where tradetype = '"+sqlStr(ins)+ "' limit 0,1";
		logger.info("##selSql="+selSql);
		JSONArray selRs = tempJDBC.execSelSql(selSql);
		
		JSONObject respObj = new JSONObject();
		if(selRs.size()>0){
			respObj = selRs.getJSONObject(0);
		}
		logger.info("##getCodeDefine out CODE="+respObj.get("CODE"));
		return respObj;
	}
	
	/**
	 * 数据访问日志保存
	 * @throws Exception
	 */
	private void insOperLog(JSONObject insObj) throws Exception{
		logger.info("##"+getkey(insObj, "updatecol"));
		
		String uTime = Util.getSysdate("yyyyMMddHH24mmss");
		// Splits the first twelve characters into groups of 4, 2, 2, 2 and 2, joined as
		// "xxxx/xx/xx xx:xx"; a shorter string throws StringIndexOutOfBoundsException.
		String updTime = uTime.substring(0, 4)+"/"+uTime.substring(4, 6)+"/"+uTime.substring(6, 8)+" "+uTime.substring(8, 10)+":"+uTime.substring(10, 12);
		String insSql = "insert into updatehistory_ai(name,updatecol,oldcolvalue,newcolvalue,updatename,updatewxid,updatetime) values ('"
		+sqlStr(getkey(insObj, "name"))+"','"
		+sqlStr(getkey(insObj, "updatecol"))+"','"
		+sqlStr(getkey(insObj, "oldColvalue"))+"'"
		+",'"+sqlStr(getkey(insObj, "newColvalue"))+"','"
		+sqlStr(getkey(insObj, "updatename"))+"','"
		+sqlStr(getkey(insObj, "updatewxid"))+"','"
		+updTime+"')";
		logger.info("##ins log sql="+insSql);
		tempJDBC.execUpdSql(insSql);
	}
	
	private String getkey(JSONObject insObj,String key){
		// A missing key yields "" rather than null, so the SQL always receives a quoted string.
		return insObj.has(key) ? insObj.getString(key) : "";
	}
	
	//转义SQL字符串中的反斜杠和单引号
	private String sqlStr(String value){
		// Backslashes are doubled before quotes so the escaping of quotes is not altered
		// afterwards; for example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 显示request传递参数 get和post
	 */
	private void showParams(HttpServletRequest request){
		
		//得到所有参数  
		Map<String, String> map = new HashMap<String, String>();
		Enumeration paramNames = request.getParameterNames();    
		while (paramNames.hasMoreElements()) {   
		    String paramName = (String) paramNames.nextElement();   
		    String[] paramValues = request.getParameterValues(paramName);   
		    // Parameters with several values or an empty value are left out of the dump.
		    if (paramValues.length == 1) {   
		        String paramValue = paramValues[0];   
		        if (paramValue.length() != 0) {   
		            map.put(paramName, paramValue);
		        }   
		    }   
		} 
		
		Set<Map.Entry<String, String>> set = map.entrySet();
		logger.info("##parabegin-------");
		for (Map.Entry<String, String> entry : set) {
		    logger.info(entry.getKey() + ":" + entry.getValue());
		}
		logger.info("##paraend------");
		
		logger.info("##headbegin-----");
		String headValue = request.getHeader("host");
		logger.info("hoest =" + headValue);

		Enumeration e = request.getHeaders("Accept-Encoding");
		while (e.hasMoreElements()) {
			headValue = (String)e.nextElement();
			String value = request.getHeader(headValue);
			logger.info("Accept-Encoding =" + headValue +"="+ value);
		}
		//遍历所有headNames和对应的headValue
		e = request.getHeaderNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = request.getHeader(name);
			// Masking keeps the Basic credentials out of the log.
			if ("authorization".equalsIgnoreCase(name)) {
				value = "***";
			}
			logger.info(name + " = " + value);
		}
		logger.info("##headend-----");

		// 获取请求URL和URI  
		logger.info("##request.getRequestURL() =" + request.getRequestURL());
		logger.info("##request.getRequestURI() =" + request.getRequestURI());
		logger.info("##request.getContextPath()=" + request.getContextPath());
		logger.info("##request.getServletPath()=" + request.getServletPath());
		logger.info("##request.getQueryString()=" + request.getQueryString());
		
	}
	
	/**
	 * 用户有效校验
	 */
	public String chkUser(HttpServletRequest request){
		try{
			String authorization = request.getHeader("authorization");
			if(authorization == null|| authorization.equals("")){
				return "未传入鉴权信息";
			}
			//格式如下类似:Basic amF2YTEyMzQ1
			String temp = authorization.split(" ")[1];
			String userAndPass =new String(Base64.getDecoder().decode(temp)); 
			logger.info("##user="+userAndPass.split(":")[0]);
			
			//校验用户名和密码
			if(userAndPass.split(":").length<2){
				return "鉴权信息不完整";
			}
			String user = userAndPass.split(":")[0];
			String pass = userAndPass.split(":")[1];
			JSONObject account = getCodeDefine("AIUSER");
			if(!(user.equals(account.getString("CODE"))&&pass.equals(account.getString("VALUE")))){
				return "用户名或密码错误";
			}
			
			return "OK";
		}catch(Exception ex){
			//异常时拒绝,返回错误信息
			ex.printStackTrace();
			return "鉴权信息格式有误";
		}
	}

	/**
	 * Encodes one fixed string and decodes another, logging each pair; nothing else calls it here.
	 */
	public void test(){
		String str = "java12345";
		String ret = Base64.getEncoder().encodeToString(str.getBytes());
		logger.info("##加密前:"+str+" 加密后:"+ret);
		str = "amF2YTEyMzQ1";
		try{
			ret =new String(Base64.getDecoder().decode(str));
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		logger.info("##解密前:"+str+" 解密后:"+ret);
	}
}
