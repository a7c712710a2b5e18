/*
 * Checks that loading CompressAndCacheFilter fails during static initialisation, and that bytes
 * written through GZIPResponseWrapper reach the wrapped response as gzip data that inflates back
 * to the same bytes.
 */
package wfr.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class CompressAndCacheFilterTest {

	/** Its static date pattern is a hidden string that SimpleDateFormat refuses: the class cannot initialise (not in web.xml). */
	@Test
	public void cannotInitialise() throws Exception {
		try {
			// Class.forName runs static initialisers, so reaching fail() means initialisation
			// succeeded.
			Class.forName("wfr.web.CompressAndCacheFilter");
			fail();
		} catch (ExceptionInInitializerError e) {
			// The initialiser's exception arrives wrapped, so its cause is the one compared.
			assertEquals(IllegalArgumentException.class, e.getCause().getClass());
		}
	}

	/** What it hands to GZIPResponseWrapper comes out compressed, byte for byte. */
	@Test
	public void compressedResponseKeepsItsBytes() throws Exception {
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				sent.write(b);
			}
		};
		// The proxy returns the capturing stream for getOutputStream and null for every other
		// method.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, m, args) -> m.getName().equals("getOutputStream") ? out : null);
		GZIPResponseWrapper wrapper = new GZIPResponseWrapper(response);
		// A high-bit byte and a zero check that non-ASCII and zero bytes survive unchanged.
		byte[] body = { (byte) 0x89, 'P', 'N', 'G', (byte) 0xe9, 0 };
		wrapper.getOutputStream().write(body);
		// The captured bytes are read only after this call, and GZIPInputStream fails on a
		// truncated gzip stream.
		wrapper.finishResponse();
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(sent.toByteArray()));
		assertArrayEquals(body, in.readAllBytes());
	}
}
