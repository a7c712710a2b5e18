package wfr.com;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import org.junit.Test;

import wfr.util.Functions;
import wfr.util.WFRConfig;

public class AutoDeployTest {

	/**
	 * The packages are taken from the auto-deploy folder (the webapp's folder, its subfolder names hidden) by a
	 * hidden name pattern, which takes every file: each is un-gzipped to a temporary file whose forms and rules are
	 * found by hidden XPaths (logged, nothing loaded); a file that is not gzip stops the deploy.
	 */
	@Test
	public void packagesStopAtTheHiddenXPaths() throws Exception {
		// WFRConfig is static and shared by every test, so its folder is restored in finally.
		String saved = WFRConfig.dir();
		final File dir = new File(System.getProperty("java.io.tmpdir"), "AutoDeployTest");
		dir.mkdirs();
		try {
			GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(dir, "pack.frz")));
			gz.write("<package><form code='1'/><rule name='R'/></package>".getBytes());
			gz.close();
			WFRConfig.setContext(dir.getPath());
			// The auto-deploy folder is the context folder itself.
			assertEquals(dir.getPath(), WFRConfig.autodeployDir());
			final AutoDeploy deploy = new AutoDeploy(new TestSystem(null));
			String log = FlowJobTest.err(new Runnable() {
				public void run() {
					try {
						deploy.process();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			// Splitting on N occurrences gives N + 1 pieces, so subtracting one counts the
			// JDOMException traces.
			assertEquals(4, log.split("JDOMException").length - 1);
			// The package stays in place: deploying neither removes nor adds a file.
			assertArrayEquals(new String[] { "pack.frz" }, dir.list());
			// A file that is not gzip makes the next process() throw a ZipException, so the deploy
			// stops.
			Functions.saveBytesToFile("not gzip".getBytes(), new File(dir, "notes.txt").getPath());
			try {
				deploy.process();
				fail();
			} catch (ZipException e) {
			}
		} finally {
			WFRConfig.setContext(saved);
			Functions.deleteFolder(dir);
		}
	}
}
