/*
 * Generates the class for one form and, through it, one class per component. The constructor
 * builds the class name from the form description plus a suffix. It places the class in a
 * subpackage of the system generator's package, named after the lower-cased form name. generate
 * fills the template fields and then handles properties, components and actions in that order. The
 * component pass records the generator of the type 'S' component, which callers read through
 * getSystemComponentGenerator. Files from nested generators are passed up to the system generator.
 */
package wfr.code;

import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;

public class FormCodeGenerator extends CodeGenerator{
	private WFRForm form;
	private WFRSystem sys;
	/**
	 * Stays null until generateComponents meets a component of type 'S'. If there are several, the
	 * last one in iteration order is kept.
	 */
	private ComponentCodeGenerator systemComponentGenerator;
	private String name;
	private SystemCodeGenerator systemCodeGenerator;
	
	public ComponentCodeGenerator getSystemComponentGenerator(){
		return systemComponentGenerator;
	}
	
	protected void finalize() throws Exception{}
	private void generateActions() throws Exception{
		// Same mode switch as in the component generator. Here the inline rendering passes false
		// instead of true as the last argument.
		if("".equalsIgnoreCase(properties.getString(a.a("")))){
			generateActions(form.getAllActions());
			setLiteralField(a.a(""), a.a("") + className + a.a(""));
		}
		else
			setLiteralField(a.a(""),generateActions(form.getAllActions(), a.a(""), "    ", false));
	}
	
	/**
	 * Generates the form class information, its properties, components and actions.
	 */
	public void generate() throws Exception{
		setField(a.a(""), form.getCode());
		setLiteralField(a.a(""), systemCodeGenerator.getFullClassName());
		setLiteralField(a.a(""),sys.getDescription());
		setLiteralField(a.a(""),form.getDescription());
		// Properties, components and actions run in this order. systemComponentGenerator is only
		// set once generateComponents has run.
		generateProperties();
		generateComponents();
		generateActions();
	}

	public FormCodeGenerator(SystemCodeGenerator systemGenerator,
			               DBConnection db, WFRForm form) throws WFRException{
		this.systemCodeGenerator = systemGenerator;
		cancelCompileOperation = true;
		fileTemplate = "";
		this.form	= form;
		sys		= form.getSystem();
		name	= createName(form.getDescription()) + a.a("");
		// createName is applied to the same description as above, so the package segment is the
		// lower-cased class name without the suffix.
		create(db, systemGenerator.getPackageName() + a.a("") + createName(form.getDescription()).toLowerCase(), name);
	}
	
	public void addFile(String fileName, String fileContent){
		// Collected files go up to the system generator.
		systemCodeGenerator.addFile(fileName, fileContent);
	}
	
	public void addFiles(List<ClassCode> classCode){
		systemCodeGenerator.addFiles(classCode);
	}
		
	private void generateComponents() throws Exception{
		StringBuffer sbComponent = new StringBuffer();
		Iterator iter = form.getComponents().values().iterator();
		while(iter.hasNext()){
			WFRComponent component = (WFRComponent)iter.next();
			// Components of type 'Z' get no generator and no listing entry.
			if (component.getType()!='Z'){
				ComponentCodeGenerator componentGenerator = new ComponentCodeGenerator(this, db, component);
				// In the first mode each component generator runs its full start with this form's
				// compile, report and rule flags, and only a reference to it is appended. In the
				// other mode only its XML actions and properties are produced. A longer entry,
				// holding the component's code, type and class name, is then appended.
				if(a.a("").equalsIgnoreCase(properties.getString(a.a("")))){
					componentGenerator.start(compileFile, generateReports, generateAllRules);
					// The component name is used as the label when the description is empty.
					sbComponent.append(a.a("") + (component.getDescription().length() > 0 ? component.getDescription() : component.getName()) + a.a(""));
					sbComponent.append(a.a("") +componentGenerator.getClassName() + a.a(""));
				}
				else{
					componentGenerator.setCompileFile(compileFile);
					componentGenerator.generateXMLActions();
					componentGenerator.generateXMLComponentProperties();
					sbComponent.append(a.a("") + (component.getDescription().length() > 0 ? component.getDescription() : component.getName()) + a.a(""));
					sbComponent.append(a.a("") + component.getCode()+a.a("")+component.getType()+a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a("") +componentGenerator.getClassName() + a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a("") +componentGenerator.getClassName() + a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a(""));
					sbComponent.append(a.a(""));
				}
				if (component.getType()=='S')
					systemComponentGenerator = componentGenerator;
			}
		}
		// All component entries go into one literal field. It is empty when the form has no
		// component other than type 'Z'.
		setLiteralField(a.a(""), sbComponent.toString());
	}
	private void generateProperties() throws Exception{
		// Properties are saved under className, not getClassName() as in the component generator.
		form.getFormProperties().getMetadata().load(template_path + a.a(""));
		if("".equalsIgnoreCase(properties.getString(a.a("")))){
			setLiteralField(a.a(""), generateWebrunXMLProperties(form.getFormProperties(), a.a(""), "    ", true));
			form.getFormProperties().save(src_path + className + a.a(""));
			if(compileFile)form.getFormProperties().save(class_path + className + a.a(""));
		}
		else
			setLiteralField(a.a(""), generateWebrunProperties(form.getFormProperties(), a.a(""), "    ", true));
	}
}
