package wfr.rules;

import wfr.TestDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/**
 * A server rule compiled, loaded and run, from WFRRuleManager.getRuleClass (a form event, the command line,
 * ExternalRulesServlet) as far as it goes, then behind each stop with what the stopped step would have handed on.
 */
public class WFRRuleManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WFRSystem sys;

	@Before
	public void setUp() throws Exception {
		Functions.setClassFolder(folder.getRoot().getPath());
		sys = TestRuleSystem.create("tst");
	}

	@After
	public void tearDown() {
		Functions.setClassFolder(null);
	}

	/**
	 * A reloadable system compiles the rule first (create); its query is a hidden SQL text (""), so create only logs
	 * the SQLException, no rule is cached, nothing is written, and getCompiledRuleClass stops on the missing rule.
	 * createFromXML (AutoDeploy, the debugger's expressions) reads the rule's name by a hidden XPath ("").
	 */
	@Test
	public void stopsAtTheHiddenRuleQuery() throws Exception {
		WFRRuleManager manager = new WFRRuleManager(sys);
		DBConnection db = TestDatabase.postgres();
		try {
			manager.getRuleClass("Soma", TestRuleSystem.client(sys), db, new WFRFormData(), false);
			fail();
		} catch (NullPointerException e) {
		}
		assertEquals(0, folder.getRoot().list().length);
		try {
			manager.createFromXML(db, new Element("RULE"));
			fail();
		} catch (JDOMException e) {
		} finally {
			db.closeConnection();
		}
	}

	/**
	 * Behind the compiler (see WFRRuleCompilerTest), a rule's Java source: RulesClassLoader.compile and its loader
	 * first ask WebrunCompiler and WebrunClassLoader for a compiler or loader named by a hidden system property, and
	 * System.getProperty("") throws. Behind them: the JDK compiler (Functions.compileFile, what compile runs when no
	 * compiler is named) writes the class into the class folder; the class, loaded from there, is made and run as
	 * getCompiledRuleClass and WFRRule.execute do.
	 */
	@Test
	public void compileLoadAndRun() throws Exception {
		File classes = folder.getRoot();
		File source = new File(classes, "Soma.java");
		Functions.saveBytesToFile("package wfr.rules.tst;\npublic class Soma extends wfr.rules.WFRRule {\n"
				+ "public wfr.rules.Variant run(wfr.rules.Variant... in) throws Exception { return oprAddLong(in); }\n}\n",
				source.getPath());
		try {
			new RulesClassLoader().compile(source.getPath(), "Soma", "1");
			fail();
		} catch (IllegalArgumentException e) {
		}
		Functions.compileFile(source.getPath(), "Soma");
		assertTrue(new File(classes, "wfr/rules/tst/Soma.class").isFile());
		try {
			new RulesClassLoader().loadClass("wfr.rules.tst.Soma", "1");
			fail();
		} catch (ClassNotFoundException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
		Class<?> cls = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()).loadClass("wfr.rules.tst.Soma");
		WFRRule rule = (WFRRule) cls.newInstance();
		rule.create(new WFRRuleManager(sys), null, TestRuleSystem.client(sys), new WFRFormData());
		rule.setRuleName("Soma");
		assertEquals(Long.valueOf(5), rule.execute(new Variant(2L), new Variant(3L)).getLong());
	}

	/** A rule's progress bar text goes into the page's script as a string. */
	@Test
	public void progressBarTextIsAScriptString() throws Exception {
		StringWriter page = new StringWriter();
		WFRRuleActivities.ActSetTextProgressBar(null, null, new WFRRuleClient(sys, null, new PrintWriter(page)), null, new Variant("Ann's"));
		assertTrue(page.toString(), page.toString().contains("Ann\\'s"));
	}

	/** execute runs the rule on a thread of its own: what the rule throws comes out of execute as it is. */
	@Test
	public void executeThrowsWhatTheRuleThrows() throws Exception {
		WFRRuleManager manager = new WFRRuleManager(sys);
		WFRRule rule = new WFRRule() {
			public Variant run(Variant... inputs) throws Exception {
				return getVariableValueByName("Y");
			}
		};
		rule.create(manager, null, TestRuleSystem.client(sys), new WFRFormData());
		try {
			rule.execute();
			fail();
		} catch (WFRRuleException e) {
			assertEquals(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, e.getLabelMessage());
		}
		assertFalse(rule.isRunning());
		assertEquals(0, manager.getRunningRules().length);
	}

	/** A TCP client that a rule opens (ebfTCPIPConnection) is closed when the rule ends. */
	@Test
	public void ruleEndClosesItsSocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			WFRRule rule = new WFRRule() {
				public Variant run(Variant... inputs) throws Exception {
					return ebfTCPIPConnection(new Variant(server.getInetAddress().getHostAddress()), new Variant(server.getLocalPort()));
				}
			};
			rule.create(new WFRRuleManager(sys), null, TestRuleSystem.client(sys), new WFRFormData());
			rule.execute();
			try (Socket accepted = server.accept()) {
				accepted.setSoTimeout(5000);
				assertEquals(-1, accepted.getInputStream().read());
			}
		}
	}
}
