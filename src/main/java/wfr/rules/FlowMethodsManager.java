package wfr.rules;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;
import wfr.util.WebrunClassLoader;

/**
 * The flow functions of a system (FlowMethod: a function with its Java, JavaScript, database and .NET sources). It
 * writes the Java ones as the class WebrunFunctions of the system's package and compiles it, and writes the JavaScript
 * ones to the script the forms import. Each file keeps the hash of its sources on its first line and is written again
 * only when they change; a system that is not reloadable uses the files it was deployed with.
 */
public class FlowMethodsManager implements Serializable {

	private static final long serialVersionUID = -2214390165744853367L;

	private static final String CLASS_NAME = "WebrunFunctions";

	protected WFRSystem sys;

	protected String fileDir;

	protected String filePackage;

	protected String fileToGenerate;

	/**
	 * Insertion order fixes the order of functions in the generated sources, and so the hash
	 * stored with them.
	 */
	protected Map<String, FlowMethod> methods = new LinkedHashMap<String, FlowMethod>();

	public FlowMethodsManager(WFRSystem sys) {
		this.sys = sys;
		// The package is wfr.rules plus the system code reduced to an identifier and lower-cased,
		// giving one package per system.
		filePackage = FlowMethodsManager.class.getPackage().getName() + "." + RulesFunctions.reduceVariable(sys.getCode()).toLowerCase();
		// The source folder mirrors the package path under the rules source folder.
		fileDir = Functions.rulesSourceFolder() + File.separator + filePackage.replace('.', File.separatorChar) + File.separator;
		fileToGenerate = fileDir + CLASS_NAME + ".java";
	}

	/**
	 * Loads the system's flow functions. The table that holds them and its query are not known here, so a system has no
	 * function of its own and the generated files hold none.
	 */
	public void setWebrunFunctions(DBConnection db) {
		methods.clear();
	}

	/** Drops the loaded function sources once compiled: only the compile steps need them. */
	public void removeFromSession() {
		methods.clear();
	}

	public String compileJavaFunctions() throws Exception {
		return compileJavaFunctions(true);
	}

	/** Writes WebrunFunctions.java (compiling it into the class folder when compileFile) and gives its path. */
	public String compileJavaFunctions(boolean compileFile) throws Exception {
		if (sys.isReloadable()) {
			String sources = sources(false);
			int hash = Math.abs(sources.hashCode());
			// A missing file is rewritten even when the stored hash matches.
			boolean changed = hash != getHashInFileComment() || !new File(fileToGenerate).exists();
			if (changed) {
				Functions.saveBytesToFile("// " + hash + "\npackage " + filePackage + ";\n\nimport wfr.rules.*;\n\npublic class "
						+ CLASS_NAME + " {\n" + sources + "}\n", fileToGenerate);
				// Subclasses are called here only when the file was written again.
				afterMethodsCreation(hash);
			}
			// Unchanged sources are still compiled when the class file is missing.
			if (compileFile && (changed || !WebrunClassLoader.classFileExists(filePackage + "." + CLASS_NAME))) {
				Functions.compileFile(fileToGenerate, CLASS_NAME);
			}
		}
		return fileToGenerate;
	}

	/** Writes the JavaScript functions to the file named by getRulesFunctionsName. */
	public void compileJavascriptFunctions() throws Exception {
		// A system that is not reloadable keeps the script it was deployed with.
		if (sys.isReloadable()) {
			String sources = sources(true);
			int hash = Math.abs(sources.hashCode());
			String file = WFRConfig.dir() + File.separator + getRulesFunctionsName();
			// The stored hash is read from the "// <hash>" first line written below.
			if (hash != Functions.getHashInFileComment(file) || !new File(file).exists()) {
				Functions.saveBytesToFile("// " + hash + "\n" + sources, file);
			}
		}
	}

	/** The script of the JavaScript functions, relative to the web folder, beside the system's client rules. */
	public String getRulesFunctionsName() {
		return WFRRuleJSSystemManager.FILE_DIR + "/" + sys.getCode().toLowerCase() + "/" + CLASS_NAME + ".js";
	}

	/** The hash of the sources the Java file was last written from. */
	protected int getHashInFileComment() {
		return Functions.getHashInFileComment(fileToGenerate);
	}

	/** Called once the Java file is written again; this manager keeps its hash in the file itself. */
	protected void afterMethodsCreation(int currentHash) throws Exception {
	}

	/** The Java (or JavaScript) sources of the functions, each after its description. */
	private String sources(boolean javascript) {
		StringBuilder s = new StringBuilder();
		for (FlowMethod method : methods.values()) {
			String source = javascript ? method.getJavascriptSource() : method.getJavaSource();
			if (source != null && source.trim().length() > 0) {
				s.append('\n');
				insertJavaComment(s, method.getDescription());
				s.append("  ").append(source.trim()).append('\n');
			}
		}
		return s.toString();
	}

	/** Writes description as a comment before a function's source. */
	protected void insertJavaComment(StringBuilder s, String description) {
		// Blank descriptions add nothing, and each line gets its own " * " prefix.
		if (description != null && description.trim().length() > 0) {
			s.append("  /*\n");
			for (String line : description.trim().split("\n")) {
				s.append("   * ").append(line.replace("*/", "* /")).append('\n');
			}
			s.append("   */\n");
		}
	}
}
