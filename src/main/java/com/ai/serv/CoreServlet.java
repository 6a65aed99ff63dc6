/*
 * Handles HTTP requests for the core endpoint. GET only logs a timestamp and writes no body. POST
 * sets UTF-8 on both request and response, passes the request to a new MainQuery, and writes the
 * "respMessage" field of the returned JSON object as the whole response body.
 */
package com.ai.serv;

import com.ai.MainQuery;
import com.ai.util.Util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class CoreServlet
 */
public class CoreServlet extends HttpServlet {
	private static final long serialVersionUID = 4440739483644L;
	protected Logger logger = Logger.getLogger(this.getClass());
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public CoreServlet() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String time = Util.getSysdate("yyyyMMddHH24mmss");
		logger.info("###doGet" + time);
		
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String time = Util.getSysdate("yyyyMMddHH24mmss");
		logger.info("###doPost" + time);
		// The request encoding has to be set before any parameter is read, so it comes before
		// processRequest parses the request.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		MainQuery queryFun = new MainQuery();
		JSONObject respObj = queryFun.processRequest(request);
		// Only respMessage reaches the client; any other fields in the returned object are
		// dropped.
		String respMessage = respObj.get("respMessage").toString();
		PrintWriter out = response.getWriter();
        out.print(respMessage);
        out.close();
	}

}
