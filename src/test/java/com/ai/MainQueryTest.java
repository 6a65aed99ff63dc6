/*
 * Exercises CoreServlet, MainQuery and com.ai.Test end to end against an in-process
 * DirectoryServer, which is started once per class on a free port while the static
 * MainQuery.url_ygcx is pointed at it. Servlet calls go through Spring mock requests, so
 * authentication, query parsing, the directory lookup and query logging all run together. The
 * tests share MainQuery's static tempJDBC and the tables updatehistory_ai and coldefine_ai. One
 * test changes the stored password, and restores it in a finally block so that the other tests
 * still authenticate.
 */
package com.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.serv.CoreServlet;

import intranet.DirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class MainQueryTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Port 0 lets the OS choose a free port, and the actual port is read back from the bound
		// address.
		MainQuery.url_ygcx = "http://localhost:" + DirectoryServer.start(0).getAddress().getPort() + "/AIPRT/Home/GetUserListForChild";
	}

	/**
	 * Sends one request through a new servlet; a null authorization leaves the header out
	 * entirely.
	 */
	private static MockHttpServletResponse call(String method, String authorization, String content) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/CoreServlet");
		if (authorization != null) {
			request.addHeader("Authorization", authorization);
		}
		request.addParameter("content", content);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new CoreServlet().service(request, response);
		return response;
	}

	private static String basic(String userAndPass) {
		return "Basic " + Base64.getEncoder().encodeToString(userAndPass.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Counts the log rows for user ai, wxid U1 and employee 10001 whose updatetime equals one of
	 * the given minute strings, which assumes the log time is stored in this yyyy/MM/dd HH:mm
	 * form.
	 */
	private static int logRows(String... times) {
		return MainQuery.tempJDBC.execSelSql("select count(*) N from updatehistory_ai where name='ai' and updatewxid='U1' and updatecol='10001' and updatetime in ('"
				+ String.join("','", times) + "')").getJSONObject(0).getInt("N");
	}

	@Test
	public void postAnswersLabelledRecordAndLogsQuery() throws Exception {
		// Minutes are taken before and after the call, so the new log row is found even when the
		// call crosses a minute boundary, for example before 10:59 and after 11:00.
		String before = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		int rows = logRows(before);
		MockHttpServletResponse response = call("POST", basic("YOUR_USER:YOUR_PASSWORD"), "工号=10001=U1");
		String after = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

		// The answer lists the match count first, then each field as label:value followed by a
		// comma.
		assertEquals("本次查询返回记录数[1]|工号:10001,姓名:张三,部门:研发部,座机:8001,手机:13800000001,NT:zhangsan,出生日期:1990-05-01,入职日期:2015-07-01,",
				response.getContentAsString());
		// Exactly one log row must be added by the single query.
		assertEquals(rows + 1, logRows(before, after));
		// A GET with no credentials produces an empty body rather than an authentication message.
		assertEquals("", call("GET", null, null).getContentAsString());
	}

	@Test
	public void refusesBadCredentials() throws Exception {
		assertEquals("鉴权失败 未传入鉴权信息", call("POST", null, "工号=10001=U1").getContentAsString());
		assertEquals("鉴权失败 用户名或密码错误", call("POST", basic("YOUR_USER:wrong"), "工号=10001=U1").getContentAsString());
		assertEquals("鉴权失败 鉴权信息不完整", call("POST", basic("YOUR_USER"), "工号=10001=U1").getContentAsString());
		assertEquals("鉴权失败 鉴权信息格式有误", call("POST", "Basic !!!", "工号=10001=U1").getContentAsString());
		// The accepted password is read from the AIUSER row of coldefine_ai on each request, so
		// changing that row at once rejects the old password and accepts the new one.
		MainQuery.tempJDBC.execUpdSql("update coldefine_ai set VALUE='rotated' where tradetype='AIUSER'");
		try {
			assertEquals("鉴权失败 用户名或密码错误", call("POST", basic("YOUR_USER:YOUR_PASSWORD"), "工号=10001=U1").getContentAsString());
			assertTrue(call("POST", basic("YOUR_USER:rotated"), "工号=10001=U1").getContentAsString().startsWith("本次查询返回记录数[1]|"));
		} finally {
			MainQuery.tempJDBC.execUpdSql("update coldefine_ai set VALUE='YOUR_PASSWORD' where tradetype='AIUSER'");
		}
	}

	@Test
	public void queryRules() {
		MainQuery query = new MainQuery();
		// A field that is not searchable yields the format error, including its trailing newline.
		assertEquals("###查询格式有误,请重新输入\n", query.queryAiBook("年龄=30=U1"));
		// An upper-case NT account still finds the record stored in lower case.
		assertTrue(query.queryAiBook("NT=ZHANGSAN=U1").startsWith("本次查询返回记录数[1]|工号:10001,"));
		String department = query.queryAiBook("部门=研发部=U1");
		// A department search returns every employee in it, here two, in one answer.
		assertTrue(department.startsWith("本次查询返回记录数[2]|") && department.contains("工号:10001,") && department.contains("工号:10002,"));
		assertEquals("###查询的数据信息不存在", query.queryAiBook("工号=99999=U1"));
	}

	@Test
	public void mainQueryReturnsDirectoryJson() throws Exception {
		MainQuery query = new MainQuery();
		// The directory credentials come from the AIBOOK code definition, and the user name is
		// sent with the ai\ prefix.
		JSONObject authenticate = query.getCodeDefine("AIBOOK");
		Map<String, String> params = new HashMap<String, String>();
		params.put("employeeNo", "10001");
		params.put("usrName", "ai\\" + authenticate.getString("CODE"));
		params.put("usrPwd", authenticate.getString("VALUE"));
		// mainQuery returns the directory's raw JSON, with total and data, without formatting it.
		JSONObject answer = JSONObject.fromObject(query.mainQuery(params));
		assertEquals(1, answer.getInt("total"));
		assertEquals("张三", answer.getJSONArray("data").getJSONObject(0).getString("NAME"));
	}

	@Test
	public void testMainPrintsRecordFields() {
		// System.out is swapped for a capturing stream and is restored in finally even if main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			com.ai.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = captured.toString();
		// The captured output is passed as the failure message, so a failing run shows what main
		// actually printed.
		assertTrue(printed, printed.contains("=工号10001") && printed.contains("=姓名张三") && printed.contains("=入职日期2015-07-01"));
	}
}
