/*
 * Generates the class for one form component, placed in the package of the form generator that
 * owns it. The constructor builds the class name from the component name and registers it through
 * create. generate then fills template fields with the component's codes and descriptions, its
 * actions and its properties. A configuration property picks how actions and properties are
 * emitted: either as an XML properties file written beside the source, or as literal code inside
 * the class. Files added here are passed up to the form generator.
 */
package wfr.code;

import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;

public class ComponentCodeGenerator extends CodeGenerator{
	private WFRComponent com;
	private WFRForm form;
	private WFRSystem sys;
	private String name;
	private FormCodeGenerator formCodeGenerator;
	
	/**
	 * Creates the xml file that contains the information properties (labels, descriptions, etc.) of the component.
	 */
	public void generateXMLComponentProperties() throws Exception{
		// The metadata template is loaded first so the saved file carries the labels and
		// descriptions. The file is saved under src_path, and also under class_path when
		// compileFile is set.
		com.getComponentProperties().getMetadata().load(template_path + a.a(""));
		com.getComponentProperties().save(src_path + getClassName() + a.a(""));
		if(compileFile)com.getComponentProperties().save(class_path + getClassName() + a.a(""));
	}
	
	/**
	 * Sets a variable with the component actions
	 * @throws Exception
	 */
	private void generateActions() throws Exception{
		// Picks the output mode. When the configuration property equals the empty string (ignoring
		// case), the actions go through the XML generator and the field only refers to the class
		// name. Otherwise the actions are rendered inline with a four-space indent.
		if("".equalsIgnoreCase(properties.getString(a.a("")))){
			generateActions(com.getAllActions());
			setLiteralField(a.a(""), a.a("") + className + a.a(""));
		}
		else
			setLiteralField(a.a(""),generateActions(com.getAllActions(), a.a(""), "    ", true));
	}
	
	/**
	 * Generates the component actions for the XML generator
	 */
	public void generateXMLActions() throws Exception{
		generateActions(com.getAllActions());
	}
	
	/**
	 * Generates all class information.
	 * @throws Exception
	 */
	public void generate() throws Exception{
		setField(a.a(""), com.getCode());
		setLiteralField("", com.getType() + "");
		setLiteralField(a.a(""),sys.getDescription());
		setLiteralField(a.a(""),form.getDescription());
		setLiteralField(a.a(""),com.getCodeStr());
		// Uses the component name when the description is empty.
		setLiteralField(a.a(""), com.getDescription().length() > 0 ? com.getDescription() : com.getName());
		// Actions come before properties. Both rely on the configuration property read into
		// properties by create.
		generateActions();
		generateComponentProperties();
	}
	private void generateComponentProperties() throws Exception{
		com.getComponentProperties().getMetadata().load(template_path + a.a(""));
		// Uses the same mode switch as generateActions. In XML mode the properties are both
		// rendered into the field and saved as files. In the other mode they are only rendered as
		// code.
		if("".equalsIgnoreCase(properties.getString(a.a("")))){
			setLiteralField(a.a(""), generateWebrunXMLProperties(com.getComponentProperties(), a.a(""), "    ", true));
			com.getComponentProperties().save(src_path + getClassName() + a.a(""));
			if(compileFile)com.getComponentProperties().save(class_path + getClassName() + a.a(""));
		}
		else
			setLiteralField(a.a(""), generateWebrunProperties(com.getComponentProperties(), a.a(""), "    ", true));
	}

	public WFRComponent getComponent() {
		return com;
	}
	
	public ComponentCodeGenerator(FormCodeGenerator formGenerator,
	                              DBConnection db, WFRComponent component) throws WFRException{
		this.formCodeGenerator = formGenerator;
		cancelCompileOperation = true;
		fileTemplate = "";
		form = component.getForm();
		sys = form.getSystem();
		com = component;
		// The name goes through RulesFunctions.translateAcentos and then has its first letter
		// upper-cased, so "grid" becomes "Grid". An empty name makes substring throw.
		name = RulesFunctions.translateAcentos(component.getName());
		name = name.substring(0,1).toUpperCase() + name.substring(1);
		// create runs last, after form, sys and com are set, and takes its package from the owning
		// form generator.
		create(db, formGenerator.getPackageName(), name);
	}

	public void addFile(String fileName, String fileContent){
		// Files are collected by the form generator rather than here.
		formCodeGenerator.addFile(fileName, fileContent);
	}
	public void addFiles(List<ClassCode> classCode){
		formCodeGenerator.addFiles(classCode);
	}
	
	protected void finalize() throws Exception{
		
	}
}
