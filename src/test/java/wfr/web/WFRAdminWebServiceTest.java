package wfr.web;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import wfr.WebappServer;

public class WFRAdminWebServiceTest {

	/**
	 * A SOAP call to WFRAdminWebService through AxisServlet (/services/WFRAdminWebService): the operation's elements in
	 * a SOAP 1.1 envelope, posted as text/xml; answers the text of its return element.
	 */
	public static String call(String operation, String parameters) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebappServer.url("/services/WFRAdminWebService")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		// SOAPAction is the quoted "urn:" plus the operation name.
		c.setRequestProperty("SOAPAction", "\"urn:" + operation + "\"");
		// The stream is not closed here; getResponseCode sends the request.
		c.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:w=\"http://web.wfr\"><s:Body><w:"
				+ operation + ">" + parameters + "</w:" + operation + "></s:Body></s:Envelope>").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read answers -1 at the end and never 0 for a non-empty buffer, so > 0 ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String body = out.toString("UTF-8");
		// (?s) lets .* span line breaks, and a body without a return element comes back whole.
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return body.replaceAll("(?s).*<ns:return>(.*)</ns:return>.*", "$1").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * getVersion answers the version the class holds. getSystems checks no access and lists the systems, which stops
	 * where WFRLoader asks WFRConfig for its folders: configDir reads System.getProperty under a hidden key, which throws;
	 * the service answers the message in an XML comment.
	 */
	@Test
	public void answersSoapCalls() throws Exception {
		String user = "<w:user>admin</w:user><w:password>admin</w:password>";
		assertEquals("2.7.0.44", call("getVersion", user));
		// The error comes back as an XML comment once the entities are decoded.
		assertEquals("<!-- ERROR: key can't be empty -->", call("getSystems", user));
	}
}
