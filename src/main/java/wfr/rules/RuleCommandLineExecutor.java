package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class RuleCommandLineExecutor {
	
	public boolean debug() {
		return this.debug;
	}

	/** Storing parameters values */
	private Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** Debug mode flag (for exceptions)*/
	private boolean debug;
	/** The system loaded from the module file */
	private WFRSystem system;
	/** Storing rule parameters values */
	private Map<String, String> ruleParamsValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** Locale code */
	private String locale;
	/** The data object used for logging in and running the rule */
	private WFRData data;

	/**
	 * Load information from the command line parameters.
	 * Those information will be stored in the 'values' map
	 * or in the rule parameters map.
	 * 
	 * @param arguments the command line arguments
	 * @throws Exception
	 */
	private void loadFromArguments(String[] arguments) throws Exception{
		for(String arg:arguments){
			int idx = arg.indexOf("");
			String key = arg.substring(0, idx);
			String value = arg.substring(idx + 1, arg.length());
			if(key.startsWith(a.a(""))){
				values.put(key, value);
			}else{
				ruleParamsValues.put(key, value);
			}
		}
	}
	
	/**
	 * Connecting to the module, and setting some information (debug mode,
	 * module path).
	 * 
	 * @throws Exception
	 */
	private void connect() throws Exception{
		// ensuring that the file exists
		File file = new File(values.get(a.a("")));
		if(!file.exists()){
			throw new Exception(a.a("") + 
				values.get(a.a("")) + 
				a.a(""));
		}
		// debug mode?
		this.debug = Functions.stringToBoolean(values.get(a.a("")));
		Logger.debugMode = this.debug;
		// connecting
		WFREFile wfreFile = new WFREFile(file);
		wfreFile.setParameter(a.a(""), "");
		File main = new File(a.a(""));
		String contextFolder = main.getCanonicalPath();
		WFRConfig.setContext(contextFolder);
		Functions.setClassFolder(contextFolder + a.a(""));
		Functions.setSourceFolder(contextFolder + a.a(""));
		// setting the system...
		system = WFRSystem.getInstance(wfreFile);
	}
	
	/**
	 * Executing the rule itself with the parameters from the command line.
	 * The resulting value is written to the output file, if informed,
	 * or to the standard output.
	 * 
	 * @throws Exception
	 */
	public void run() throws Exception {
		// opening the connection
		try{
			boolean forceNoSharedLink = true;
			this.data = system.logon(values.get(a.a("")), values.get(a.a("")), null, forceNoSharedLink, a.a(""), a.a(""));
			WFRRuleClient systemClient = new WFRRuleClient(this.system, this.data, new PrintWriter(new StringWriter()), null);
			// Executing the rule
			WFRRule rule = system.getRuleManager().getRuleClass(
				values.get(a.a("")), 
				systemClient, 
				data.connection(), new WFRFormData(), false
			);
			// running the rule itself...
			Variant[] inputs = null;
			String[] inputNames = rule.getInputNames();
			if((inputNames != null) && (inputNames.length > 0)){
				inputs = new Variant[inputNames.length];
				for(int i = 0; i < inputNames.length; i++){
					String param = ruleParamsValues.get(inputNames[i]);
					WFRRuleType type = rule.getMetaData().get(i);
					inputs[i] = new Variant(type, param);
				}
			}
			Variant result = Variant.VARIANT_NULL;
			try{
				// executing the rule inside a transaction
				this.data.connection().startTransaction();
				result = rule.execute(inputs);
				this.data.connection().commitTransaction();
			}catch(Exception e){
				this.data.connection().rollbackTransaction();
				throw e;
			}
			// writing the result...
			String fileName = values.get(a.a(""));
			if((fileName == null) || (fileName.trim().length() <= 0)){
				System.out.print(result.toString());
			}else{
				// creating the parent folders if needed
				File file = new File(fileName);
				if(!file.exists() && file.getParentFile() != null){
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = null;
				try{
					fos = new FileOutputStream(file);
					fos.write(result.toString().getBytes(Settings.CHARSET));
				}finally{
					if(fos != null){
						fos.close();
					}
				}
			}
		}finally{
			if(this.data != null){
				this.data.close();
			}
		}
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * Checking if all the mandatory values have been informed in the
	 * command line.
	 * 
	 * @throws Exception
	 */
	private void validate() throws Exception {
		boolean ok = true;
		String[] mandatory = new String[]{
				a.a(""),
				a.a(""),
				a.a(""),
				a.a("")
		};
		StringBuilder message = new StringBuilder();
		message.append(a.a(""));
		for(String name:mandatory){
			if(!values.containsKey(name) || values.get(name) == null || values.get(name).trim().length() == 0){
				message.append("\n" + name);
				ok = false;
			}
		}
		if(!ok){
			message.append(a.a(""));
			message.append(a.a(""));
			message.append(a.a(""));
			message.append(a.a(""));
			throw new Exception(message.toString());
		}
	}
	
	/**
	 * Loading information from a XML object informed as a parameter
	 * for this module.
	 * 
	 * @throws Exception
	 */
	private void loadFromXML() throws Exception {
		if(values.containsKey(a.a(""))){
			Element root = Functions.parseXML(values.get(a.a("")).trim(), null, false).getRootElement();
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			Element child = root.getChild(a.a(""));
			if(child != null){
				values.put(a.a(""), child.getTextTrim());
			}
			child = root.getChild(a.a(""));
			if(child != null){
				values.put(a.a(""), child.getTextTrim());
			}
			Element parameters = root.getChild(a.a(""));
			if(parameters != null){
				List<?> children = parameters.getChildren(a.a(""));
				for(Iterator<?> iterator = children.iterator(); iterator.hasNext();){
					Element param = (Element) iterator.next();
					if(param != null){
						String name = param.getChildTextTrim(a.a(""));
						if(name != null && name.length() > 0){
							String value = param.getChildTextTrim(a.a(""));
							this.ruleParamsValues.put(name, value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Default constructor. Executing in order: load, validate and connect.
	 * 
	 * @param arguments
	 * @throws Exception
	 */
	public RuleCommandLineExecutor(String[] arguments) throws Exception {
		load(arguments);
		validate();
		connect();
	}

	/**
	 * Loading parameters for the execution.
	 * 
	 * @param arguments the command line parameters
	 * @throws Exception
	 */
	private void load(String[] arguments) throws Exception {
		// loading from the command line
		loadFromArguments(arguments);
		// loading from the xml
		loadFromXML();
	}
	
}
