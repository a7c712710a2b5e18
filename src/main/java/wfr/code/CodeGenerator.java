package wfr.code;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRAction;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The base of the code generators of a system (SystemCodeGenerator, and the FormCodeGenerator and ComponentCodeGenerator
 * it runs): each writes one Java class made of the constants its generate() sets (setLiteralField, setField), with the
 * files it writes beside it, under the source folder; the sources handed to addFile are compiled into the class folder
 * after generation, unless the generator leaves that to its parent (cancelCompileOperation), the way forms and components
 * hand theirs to the system's. A generator's settings come from its template file (fileTemplate) in the template folder.
 */
public abstract class CodeGenerator {

	protected Logger logger = Logger.getLogger(CodeGenerator.class);

	protected DBConnection db;

	protected WebrunProperties properties = new WebrunProperties();

	protected String className;

	protected String fileTemplate = "";

	protected String template_path;

	protected String src_path;

	protected String class_path;

	protected String destination;

	protected boolean compileFile;

	protected boolean generateReports;

	protected boolean generateAllRules;

	protected boolean cleanPath;

	protected boolean cancelCompileOperation;

	private String packageName;

	private CodeGeneratorProgressInterface progressBar;

	/** The constants of the class, by name: their declarations. */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	/**
	 * Sources queued by addFile. afterStart compiles and clears them, unless a generator overrides
	 * addFile and sends them to a parent.
	 */
	private final List<ClassCode> files = new ArrayList<ClassCode>();

	public abstract void generate() throws Exception;

	/** Sets the class this generator writes; its files go to the folders of its package. */
	public void create(DBConnection db, String packageName, String className) {
		this.db = db;
		this.packageName = packageName;
		this.className = className;
		// Package folders come from the dotted name: "a.b" gives "a/b/" with a slash separator.
		// src_path and class_path therefore end in a separator, so file names are appended
		// directly.
		String packagePath = packageName.replace('.', File.separatorChar) + File.separator;
		src_path = getSourcePath() + packagePath;
		class_path = getClassPath() + packagePath;
		// Classes are compiled into the class root, not into the package folder held in
		// class_path.
		destination = getClassPath();
		template_path = WFRConfig.schemasDir() + File.separator;
	}

	/** Generates the class (and, as asked, compiles it, with the reports and every rule of the system). */
	public void start(boolean compileFile, boolean generateReports, boolean generateAllRules) throws Exception {
		this.compileFile = compileFile;
		this.generateReports = generateReports;
		this.generateAllRules = generateAllRules;
		// cleanPath clears the whole source and class roots, every package in them. It has to run
		// before generate() writes anything.
		if (cleanPath) {
			Functions.deleteFolder(new File(getSourcePath()));
			Functions.deleteFolder(new File(getClassPath()));
		}
		// template_path ends in a separator, so fileTemplate is a bare file name. A missing file
		// leaves properties unloaded and generation goes on.
		File template = new File(template_path + fileTemplate);
		if (template.isFile()) {
			properties.load(template);
		}
		// generate() fills fields, so it must run before the class text below is built.
		generate();
		// For package "a.b" and class "C" this starts "package a.b;\n\npublic class C {\n".
		StringBuilder source = new StringBuilder("package ").append(packageName).append(";\n\npublic class ").append(className).append(" {\n");
		for (String field : fields.values()) {
			// setField("CODE", 7) becomes "\tpublic static final int CODE = 7;". Constants appear
			// in the order their names were first set.
			source.append("\tpublic static final ").append(field).append(";\n");
		}
		String file = src_path + className + ".java";
		Functions.saveBytesToFile(source.append("}\n"), file);
		// The generated class is queued only when compiling. Its file already exists, so
		// afterStart compiles it without rewriting it.
		if (compileFile) {
			addFile(file, source.toString());
		}
		afterStart();
	}

	/** Compiles the sources handed to addFile, unless this generator leaves it to the one that runs it. */
	protected void afterStart() {
		// Generators that forward addFile to a parent never fill files, so skipping here leaves
		// the compiling to the parent.
		if (!cancelCompileOperation) {
			for (ClassCode code : files) {
				try {
					// An existing file is never overwritten. Callers that pass the path as content
					// rely on the file already being there.
					if (!new File(code.getName()).exists()) {
						Functions.saveBytesToFile(code.getCode(), code.getName());
					}
					Functions.compileFile(code.getName(), new File(code.getName()).getName(), destination);
				} catch (Exception e) {
					logger.error("", className, e.getMessage(), e);
				}
			}
			// Cleared so a later afterStart does not compile the same sources again.
			files.clear();
		}
	}

	/** Hands a source file (written from fileContent when it is not there) to be compiled with the generated classes. */
	public void addFile(String fileName, String fileContent) {
		files.add(new ClassCode(fileName, fileContent));
	}

	public void addFiles(List<ClassCode> classCode) {
		files.addAll(classCode);
	}

	/** A String constant of the class. */
	public void setLiteralField(String name, String value) {
		// A repeated name replaces the declaration but keeps its first place in the class. The
		// value goes through Functions.stringToJava before it is quoted.
		fields.put(name, "String " + name + " = \"" + Functions.stringToJava(value) + "\"");
	}

	/** An int constant of the class. */
	public void setField(String name, int value) {
		// setField("CODE", 12) declares "int CODE = 12".
		fields.put(name, "int " + name + " = " + value);
	}

	/** Writes the actions file of the class (beside its source, and its classes when compiling). */
	public void generateActions(Map<String, List<WFRAction>> actions) throws Exception {
		// Written with root "ACTIONS", a two-space indent and the XML declaration. The same text
		// goes to both folders.
		String xml = generateActions(actions, "ACTIONS", "  ", true);
		Functions.saveBytesToFile(xml, src_path + className + "Actions.xml");
		if (compileFile) {
			Functions.saveBytesToFile(xml, class_path + className + "Actions.xml");
		}
	}

	/**
	 * The actions as XML in the form WFRAction.loadActionsFromXML reads: root element name, then one element per moment
	 * (TYPE the moment) holding its ACTION elements (TYPE the action type, and the parameters' XML); header adds the XML
	 * declaration.
	 */
	public String generateActions(Map<String, List<WFRAction>> actions, String name, String indent, boolean header) throws Exception {
		// With header, the text starts with a declaration naming Settings.CHARSET as the encoding.
		StringBuilder xml = new StringBuilder(header ? "<?xml version=\"1.0\" encoding=\"" + Settings.CHARSET + "\"?>\n" : "");
		xml.append('<').append(name).append(">\n");
		// Null actions still give a well-formed empty root: "<ACTIONS>\n</ACTIONS>\n" for the name
		// "ACTIONS".
		if (actions != null) {
			for (Map.Entry<String, List<WFRAction>> moment : actions.entrySet()) {
				xml.append(indent).append("<MOMENT TYPE=\"").append(Functions.stringToXMLString(moment.getKey())).append("\">\n");
				for (WFRAction action : moment.getValue()) {
					// Only the moment key is escaped. The type is an enum constant name and the
					// parameters already come as XML.
					xml.append(indent).append(indent).append("<ACTION TYPE=\"").append(action.getType().name()).append("\">")
							.append(action.getParameters().generateXML(false)).append("</ACTION>\n");
				}
				xml.append(indent).append("</MOMENT>\n");
			}
		}
		return xml.append("</").append(name).append(">\n").toString();
	}

	/** The properties as the XML of WebrunProperties (header adds the XML declaration). */
	public String generateWebrunXMLProperties(WebrunProperties webrunProperties, String name, String indent, boolean header) throws Exception {
		// name and indent are not used; the layout is the one WebrunProperties.generateXML gives.
		return webrunProperties.generateXML(header).toString();
	}

	/** The properties as key=value lines, in key order, after a comment line with name when header. */
	public String generateWebrunProperties(WebrunProperties webrunProperties, String name, String indent, boolean header) {
		StringBuilder text = new StringBuilder(header ? "# " + name + "\n" : "");
		// Keys are sorted so the same properties always give the same text.
		for (String key : new TreeSet<String>(webrunProperties.keySey())) {
			text.append(indent).append(key).append('=')
					.append(webrunProperties.getString(key, true).replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
		}
		return text.toString();
	}

	/** A class or package name made of name. */
	public String createName(String name) {
		return Functions.reduceVariable(name);
	}

	public String getClassName() {
		return className;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFullClassName() {
		// Before create the package is null, and this gives "null." followed by the class name.
		return packageName + "." + className;
	}

	/** The root of the generated sources. */
	public String getSourcePath() {
		return WFRConfig.dir() + File.separator + "tmp" + File.separator + "src" + File.separator;
	}

	/** The root of the compiled classes. */
	public String getClassPath() {
		return WFRConfig.dir() + File.separator + "tmp" + File.separator + "classes" + File.separator;
	}

	/** Where the classes are compiled to. */
	public String getDestination() {
		return destination;
	}

	public void setCompileFile(boolean compileFile) {
		this.compileFile = compileFile;
	}

	public void setProgressBar(CodeGeneratorProgressInterface progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Without a progress bar set, progress calls do nothing.
	 */
	public void setPercent(int percent) {
		if (progressBar != null) {
			progressBar.setPercent(percent);
		}
	}

	public void setPercentMessage(ExceptionMessage message) {
		if (progressBar != null) {
			progressBar.setMessage(message);
		}
	}
}
