/*
 * Stand-in for the company's intranet employee directory (url_ygcx,
 * POST /AIPRT/Home/GetUserListForChild), which can't be reached outside the intranet.
 * It holds a few made-up employees and accepts only the account seeded in schema.sql.
 * Run: java stubs/intranet/DirectoryServer.java [port]   (default 8090)
 */
package intranet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryServer {
	static final String[] COLUMNS = {"EMPLOYEE_NO", "NAME", "ORG_NAME", "WORKING_LOCATION", "SUB_PHONE", "MOBILE", "NT_ACCOUNT", "BIRTH_DATE", "HIRE_DATE"};
	/** request filter -> column it searches */
	static final String[][] FILTERS = {{"employeeNo", "0"}, {"name", "1"}, {"ORG_NAME", "2"}, {"SubPhone", "4"}, {"Mobile", "5"}, {"NT_Account", "6"}};
	static final String[][] EMPLOYEES = {
		{"10001", "张三", "研发部", "上海", "8001", "13800000001", "zhangsan", "1990-05-01", "2015-07-01"},
		{"10002", "李四", "研发部", "上海", "8002", "13800000002", "lisi", "1988-11-20", "2012-03-15"},
		{"20001", "王五", "财务部", "北京", "9001", "13900000001", "wangwu", "1992-02-10", "2018-09-03"},
	};

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("directory stand-in on http://localhost:" + server.getAddress().getPort() + "/AIPRT/Home/GetUserListForChild");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/AIPRT/Home/GetUserListForChild", DirectoryServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!"POST".equals(exchange.getRequestMethod()) || !"ai\\aibook".equals(form.get("usrName")) || !"aibook123".equals(form.get("usrPwd"))) {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		List<String[]> matches = new ArrayList<>();
		for (String[] employee : EMPLOYEES) {
			boolean match = true;
			for (String[] filter : FILTERS) {
				String value = form.getOrDefault(filter[0], "");
				match &= value.isEmpty() || employee[Integer.parseInt(filter[1])].contains(value);
			}
			if (match) {
				matches.add(employee);
			}
		}
		int size = Integer.parseInt(form.getOrDefault("size", "10"));
		int from = Math.min(matches.size(), (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * size);
		StringBuilder json = new StringBuilder("{\"total\":" + matches.size() + ",\"data\":[");
		for (String[] employee : matches.subList(from, Math.min(matches.size(), from + size))) {
			json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
			for (int i = 0; i < COLUMNS.length; i++) {
				String value = i >= 7 ? "/Date(" + java.sql.Date.valueOf(employee[i]).getTime() + ")/" : employee[i];
				json.append(i > 0 ? "," : "").append('"').append(COLUMNS[i]).append("\":\"").append(value).append('"');
			}
			json.append("}");
		}
		byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
