package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * The flow-function library built at system load, in WFRSystem.create's order (the connection before it passes
 * the edition gate only in a test), with the class and web folders that RuleCommandLineExecutor.connect sets.
 */
public class FlowMethodsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured when the test object is made, so tearDown can restore it.
	 */
	private String webDir = WFRConfig.dir();

	@After
	public void tearDown() {
		Functions.setClassFolder(null);
		// Restores the web folder so the temporary root, deleted after the test, is not left in
		// use.
		WFRConfig.setContext(webDir);
	}

	/**
	 * The first load writes WebrunFunctions.java, compiles it into the class folder and writes the script; a later
	 * load with the same sources asks WebrunClassLoader whether the class exists, and its hidden property name stops it.
	 */
	@Test
	public void compileAtSystemLoad() throws Exception {
		File root = folder.getRoot();
		Functions.setClassFolder(root.getPath());
		WFRConfig.setContext(root.getPath());
		FlowMethodsManager manager = new FlowMethodsManager(TestRuleSystem.create("tst"));
		manager.setWebrunFunctions(null);
		// The source is written under the class folder, in a package named after the system code:
		// tst gives wfr/rules/tst.
		assertEquals(new File(root, "wfr/rules/tst/WebrunFunctions.java").getPath(), manager.compileJavaFunctions());
		manager.compileJavascriptFunctions();
		manager.removeFromSession();
		assertTrue(new File(root, "wfr/rules/tst/WebrunFunctions.class").isFile());
		assertTrue(new File(root, manager.getRulesFunctionsName()).isFile());
		try {
			// The second compile with unchanged sources takes the class-exists check, which
			// throws.
			manager.compileJavaFunctions();
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
