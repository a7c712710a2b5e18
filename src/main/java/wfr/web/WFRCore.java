package wfr.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

public class WFRCore extends HttpServlet {
	private static final long serialVersionUID = -7833488598289763222L;

	/**
	 * Passes POST requests to the process method
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request,response);
	}

	
	/**
	 * Forwards the request to the page named by a request parameter, with a fixed suffix appended.
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String page;
		page = request.getParameter(a.a(""));
		request.getRequestDispatcher(page.trim() + a.a("")).forward(request, response);
	}

	/**
	 * Passes GET requests to the process method
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request,response);
	}

}
