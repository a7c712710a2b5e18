package wfr.com;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.TestDatabase;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class WFRReportFactoryTest {

	/**
	 * A report is looked for in the disk index under the webapp's folder (hidden names: none there), then in the
	 * database by code or by name with hidden SQL texts, which PostgreSQL cannot run.
	 */
	@Test
	public void lookupStopsAtTheHiddenReportQuery() throws Exception {
		String saved = WFRConfig.dir();
		DBConnection db = TestDatabase.postgres();
		try {
			WFRConfig.setContext((String) null);
			for (String id : new String[] { "7", "Sales" }) {
				try {
					WFRReportFactory.getInstance(new TestSystem(db), id, db);
					fail();
				} catch (SQLException e) {
				}
			}
		} finally {
			WFRConfig.setContext(saved);
			db.closeConnection();
		}
	}

	/** The definition's header picks the report class; the headers are hidden, so the first (Maker) always matches. */
	@Test
	public void everyDefinitionIsAMakerReport() throws Exception {
		for (String xml : Arrays.asList("<jasperReport name='r'/>", "<report/>", "")) {
			WFRReport r = WFRReportFactory.getInstance(new TestSystem(null), new StringBuffer(xml));
			assertEquals(WFRMakerReport.class, r.getClass());
		}
	}

	/**
	 * The download links of a report run on each sub-connection: name, then the encoded URL (separators hidden) with the
	 * session's key; without a request, those of the request being served.
	 */
	@Test
	public void subconnectionDownloadUrls() throws Exception {
		TestSystem sys = new TestSystem(null);
		sys.subConnectionsName.addAll(Arrays.asList("SUB1", "SUB2"));
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class, HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						String n = m.getName();
						return n.equals("getScheme") ? "http" : n.equals("getServerName") ? "h" : n.equals("getServerPort") ? 80
								: n.equals("getContextPath") ? "/wfr" : n.equals("getSession") ? p : n.equals("getId") ? "S1" : null;
					}
				});
		ReportSubconnectionData report = new ReportSubconnectionData(sys);
		report.execute(request);
		String urls = report.getDownloadURL();
		String path = Functions.getMemoryReportSubconnectionFolder(sys);
		assertEquals(Functions.temporaryFolder() + File.separator + "abc", path);
		assertTrue(urls, urls.startsWith("SUB1" + URLEncoder.encode("http://h:80/wfr", "ISO-8859-1")));
		assertTrue(urls, urls.contains(Functions.hashCode(path + "SUB1") + "SUB1"));
		assertTrue(urls, urls.contains("SUB2" + URLEncoder.encode("http://h:80/wfr", "ISO-8859-1")) && urls.endsWith("SUB2S1"));
		HTMLInterface.CURRENT_REQUEST.set(request);
		report.execute(null);
		assertTrue(report.getDownloadURL(), report.getDownloadURL().endsWith("SUB2S1"));
	}
}
