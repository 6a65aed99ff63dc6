/*
 * Runs one 工号 lookup through queryAiBookNew, which reads only "content" from the map, and rewrites
 * the text result into JSON whose keys and values are printed.
 */
package com.ai;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class Test {
	
	protected Logger logger = Logger.getLogger(getClass());

	public static void main(String[] args) {
		Map<String, String> params = new LinkedHashMap<String, String>();
			
		params.put("page", "1");
		params.put("size", "200");
		params.put("", "搜索");
		params.put("sbu", "");
		params.put("company", "");
		//查询条件
		params.put("ORG_NAME", "");
		params.put("name", "张三");
		params.put("WORKING_LOCATION", "");
		params.put("SubPhone", "");
		params.put("Mobile", "");
		params.put("NT_Account", "");
		params.put("employeeNo", "");
		params.put("content", "工号=10001=TESTUSER1");
		
		MainQuery query = new MainQuery();
		String result="";
		try {
			result = query.queryAiBookNew(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//以|分隔,只取第2段数据记录
		System.out.println("原串=="+result);
		// Drops the trailing comma and keeps the part after "|", e.g. "…[1]|L1:a,L2:b," gives
		// "L1:a,L2:b"; a result with no "|" throws here.
		String newstr = result.substring(0, result.length()-1).split("\\|")[1]; //去掉末尾字符
		System.out.println("取值=="+result);
		// "L1:a,工号:1" becomes "L1':'a'},{'工号':'1", so each 工号 field after the first opens a new
		// record.
		newstr = newstr.replace(",", "','").replace(":", "':'").replace(",'工号", "},{'工号"); //转为键值对格式,按工号拆分记录
		// Wrapping gives "[{'L1':'a'},{'工号':'1'}]", which json-lib parses despite the single
		// quotes.
		newstr = "[{'"+newstr+"'}]"; //构造json
		System.out.println("优化=="+newstr);
		
		JSONArray json = JSONArray.fromObject(newstr);
		if(json.size()>0){
			 for(int i=0;i<json.size();i++){
				 JSONObject job = json.getJSONObject(i);  // 遍历 jsonarray 数组，把每一个对象转成 json 对象
				 	Iterator it = job.keys();
			        // Get key and value from each entry  
			        while(it.hasNext()){
			            String key = it.next().toString();  
			            System.out.println("="+key+job.get(key));   
			        }
				}
		}
	}
}
