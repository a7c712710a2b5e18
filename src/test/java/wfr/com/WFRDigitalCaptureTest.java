package wfr.com;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WFRDigitalCaptureTest {

	/**
	 * The capture server's URL is "" + ip + "" + port + "" (scheme, separators and commands hidden): no URL, so a
	 * server that would answer is never asked, and add/query give their failure codes.
	 */
	@Test
	public void commandsNeverReachTheServer() throws Exception {
		// An array, so the anonymous handler can increment the count.
		final int[] requests = { 0 };
		// Port 0 picks a free port; backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange e) throws IOException {
				requests[0]++;
				// Answers one byte, "5", so any request that did arrive would be counted and
				// answered.
				e.sendResponseHeaders(200, 1);
				OutputStream out = e.getResponseBody();
				out.write('5');
				out.close();
			}
		});
		server.start();
		try {
			WFRDigitalCapture capture = new WFRDigitalCapture("127.0.0.1", server.getAddress().getPort());
			// -1 from add and -2 from query are the failure codes; the request count below stays
			// 0.
			assertEquals(-1, capture.add("template"));
			assertEquals(-2, capture.query("template"));
			assertEquals(0, requests[0]);
		} finally {
			server.stop(0);
		}
	}
}
