/*
 * Generates the code and support files for one system and then packages the results into a jar or
 * war archive. generate() runs fixed phases in order: properties, data types, data dictionary,
 * actions, menu, translations, forms, flow methods, rule dependencies, form code, and rule sources
 * with their compilation. Progress is reported as a percentage from 10 to 80. Dependencies are
 * gathered by a recursive walk. addForm, addRule and addReport fill the forms, rules and reports
 * lists, skip entries already present, and follow references found in SQL, default values,
 * actions, component properties and rule XML. createJarFile and createWarFile then pass a single
 * ZipOutputStream through successive createJarFileFromFolder and addJarEntry calls, skipping any
 * path that starts with a prefix in jarIgnoredPaths, and each closes the stream exactly once at
 * the end.
 */
package wfr.code;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRImage;
import wfr.com.WFRMenu;
import wfr.com.WFRMenuItem;
import wfr.com.WFRMenuReport;
import wfr.com.WFRMenuSeparator;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.DotNetFlowMethodsManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class SystemCodeGenerator extends CodeGenerator {
	/**
	 * System being generated; it supplies the codes, forms, fields, menus and managers used by
	 * every phase.
	 */
	private WFRSystem sys;
	/**
	 * Rule names in the order they were found. addRule checks this list before loading a rule, so
	 * each name is loaded and walked at most once, and generate later creates a source file for
	 * each entry.
	 */
	private List<String> rules = new ArrayList<String>();
	/**
	 * Report codes kept as strings. addReport turns report names into codes before adding them,
	 * and createTmpReportsFiles exports every entry.
	 */
	private List<String> reports = new ArrayList<String>();
	/**
	 * Reduced descriptions of the forms already accepted. nextCollisionForm scans these to choose
	 * the next numeric suffix for a clashing form.
	 */
	private List<String> formClassNames = new ArrayList<String>();
	
	/**
	 * Forms accepted by addForm. generateForms runs one FormCodeGenerator per entry, in this
	 * order.
	 */
	private List<WFRForm> forms = new ArrayList<WFRForm>();

	/**
	 * Absolute-path prefixes that addJarEntry skips. createWarFile fills and clears it around
	 * specific archive steps, while createJarFile only adds to it when prepareForRuntime is set.
	 */
	private ArrayList<File> jarIgnoredPaths = new ArrayList<File>();

	/**
	 * Encoding is chosen per platform and applied through setEncoding to every archive stream in
	 * createJarFileFromFolder, which controls how entry names are written.
	 */
	private static String OUTPUT_CODEPAGE_ENCODING = Functions.isDotNetPlatform() ? a.a("") : "";

	/**
	 * Contants 
	 */
	private static final Pattern patternSQL = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
	
	/**
	 * Platform-dependent extension appended to the web service file name that both archive
	 * builders look for.
	 */
	private static String  WEBSERVICE_EXTENSION = Functions.isDotNetPlatform() ? a.a("") : "";
	
    /**
     * Devolve o próximo número de colisão para o nome de classe do formulário
     */
    private int nextCollisionForm(String regex) throws Exception {
    	
    	// An empty list gives the same result as a list where nothing matches, because
    	// maxCollision starts at 1.
    	if(formClassNames.isEmpty()){
    		return 2;
    	}
    	
    	int maxCollision = 1;
    	
    	for(int i = 0; i < formClassNames.size(); i++){
        	Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(formClassNames.get(i));
            // find() accepts a match anywhere in the name, not only a match of the whole name.
            if(m.find()){
            	int cValue = Integer.parseInt(m.group(1));
            	if(cValue > maxCollision){
            		maxCollision = cValue;
            	}
            }
    	}
    	
    	return maxCollision + 1;
    }
    
	@Override
	protected void afterStart(){
		super.afterStart();
		
		String pathC = WFRConfig.dir() + File.separatorChar + a.a("") + sys.getCode().toLowerCase();
		// The target folder must exist before the copy.
		new File(class_path + a.a("")).mkdirs();
		Functions.copyFolderTo(new File(pathC), new File(class_path + a.a("")), false);
		Functions.deleteFolder(new File(pathC));
	}
	
	/**
	 * gera o código dos formulários
	 */
	private void generateForms() throws Exception {
		StringBuffer sbForms = new StringBuffer();
		StringBuffer sbFormsPackages = new StringBuffer();
		
		for (WFRForm form : forms) {
			logger.debug(sys.getCode(), "", a.a("") + form.getDescription());
		}
		
		// indx is a float so that indx / forms.size() is a fractional division; for example, the
		// 2nd of 4 forms gives 65 + round(2.5) = 68.
		float indx = 0;
		
		for (WFRForm form : forms) {
			indx++;
			// The form generator receives this generator as its parent together with the shared
			// connection, and runs with the same compile, report and all-rules flags.
			FormCodeGenerator fCodeGen = new FormCodeGenerator(this, db, form);
			fCodeGen.start(compileFile, generateReports, generateAllRules);
			
			sbForms.append(a.a("") + form.getDescription() + a.a(""));
			sbForms.append(a.a("") + fCodeGen.getClassName() + a.a(""));
			sbFormsPackages.append(a.a("") + fCodeGen.getPackageName() + a.a("") +  fCodeGen.getClassName() + a.a(""));
			
			// retorno do progresso
			setPercent(65 + Math.round((indx / forms.size()) * 5));
		}

		setLiteralField(a.a(""), sbForms.toString());
		setLiteralField(a.a(""), sbFormsPackages.toString());
	}
	
	/**
	 * extrai as dependências (regras, relatórios e formulários) do formulário
	 */
	private void extractRulesFromForm(WFRForm form) throws Exception {
		getDependencesFromSQL(form.getSQL());
		if (form.getReportCode() > 0) {
			addReport(String.valueOf(form.getReportCode()));
		}
		
		for (String defaultValue : form.getDefaultValues().values()) {
			getRulesNameFromDefaultValue(defaultValue);
		}
		
        List<WFRComponent> components = form.getAllComponents();
        
		generateRuleDependenceList(form);
		
		for (WFRComponent comp : components) {
			getDependencesFromSQL(comp.getProperty(ComponentProperty.SQL));
			getDependencesFromCondicionalColor(comp.getProperty(ComponentProperty.COR_CONDICIONAL));
			generateRuleDependenceList(comp);
		}
	}
	
    /**
     * Grava os relatórios em uma pasta temporária
     * 
     * @return		a pasta temporária criada
     */
    private File createTmpReportsFiles() throws Exception {
    	String tmpId = new RandomGUID().toString();
    	File tmpFolder = new File(WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar + tmpId);
    	// The report directory sits inside the GUID folder, so every file written here ends up in
    	// the archive built from tmpFolder.
    	String dirReports =  WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar + tmpId + File.separatorChar + a.a("") + File.separatorChar + a.a("") + sys.getCode().toLowerCase() + File.separatorChar;

    	tmpFolder.mkdirs();
    	
    	// LISTA DE RELATÓRIOS QUE DEVEM SER COMPILADOS
		ResultSet rs = null;
    	try{
    		// The system's own list of reports is added to reports first, so those reports are
    		// exported even when no form or rule refers to them.
    		rs = db.getResultSetParameterized(a.a(""), sys.getRealCode());
			while(rs.next()){
				addReport(rs.getString(a.a("")));
			}
    	}finally{
        	DBConnection.close(rs);
		}
		
		 // geração dos relatórios
    	StringBuffer indexBuffer = new StringBuffer();
		for (String reportCode : reports) {
			rs = null;
			// A failure on one report, such as a parse or query error, is logged and the loop
			// continues with the next code.
			try{
				rs = db.getResultSetParameterized(a.a(""), Integer.parseInt(reportCode));
				if (rs.next()) {	// deve vir apenas 1 linha sempre
					String filename = rs.getString(a.a("")) + a.a("");

					// Each exported report contributes two lines to the index.
					indexBuffer.append(rs.getString(a.a("")) + "" + rs.getString(a.a("")) + "\n");
					indexBuffer.append(rs.getString(a.a("")) + "" + rs.getString(a.a("")) + "\n");
					String fileContent = "";
					Object obj;
					// A null content column writes no file for that report, although its index
					// lines are still kept.
					if ((obj = rs.getObject(a.a(""))) != null) {
						// Binary content (Blob or byte[]) is written as-is. Clob and any other
						// type become text, which getBytes() encodes with the platform default
						// charset.
						if (obj instanceof Blob) {
							Blob b = (Blob)obj;
							Functions.saveBytesToFile(b.getBytes(1, (int)b.length()), dirReports + filename);
						}
						else if (obj instanceof Clob) {
							Clob c = (Clob) obj;
							fileContent = new String(c.getSubString(1, (int)c.length()));
						}
						else if (obj instanceof byte[]) {
							Functions.saveBytesToFile((byte[])obj, dirReports + filename);
						}
						else {
							fileContent = obj.toString();
						}
					}
					// Empty text content writes no file.
					if (fileContent != null && fileContent.length() > 0) {
						Functions.saveBytesToFile(fileContent.getBytes(), dirReports + filename);
					}
				}
			}catch(Exception e){
				logger.error(e);
			}finally{
				DBConnection.close(rs);
			}
	    }
		
		// salva as informações dos relatórios
		if (indexBuffer.length() > 0) {
			String filepath = dirReports + a.a("");
			Functions.saveBytesToFile(indexBuffer, filepath);
		}	
		
		return tmpFolder;
    }
	
	/**
	 * Cria o arquivo do sistema para exportação
	 * 
	 * @param		systemJarFilename nome do arquivo a ser gerado
	 * @return		o nome do arquivo gerado..
	 */
	public String createJarFile(String systemJarFilename, boolean prepareForRuntime) throws Exception {
		if (prepareForRuntime) {
			// The prefix stays in jarIgnoredPaths, so entries under it are skipped in every later
			// addJarEntry call on this generator.
			jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		}
				
		String filename = a.a("") + File.separatorChar + systemJarFilename + (Functions.isDotNetPlatform() ? a.a("") : a.a(""));
				
		setPercentMessage(ExceptionMessage.INFO_EXPORTING_SYSTEM_TO_FILE); // préprocessamento
		logger.debug(sys.getCode(), "", a.a("") + filename + a.a(""));
		
		// This is the only call with append false. It deletes any earlier archive, writes the
		// manifest, and returns the open stream that the later steps reuse.
		ZipOutputStream zip = createJarFileFromFolder(new File(WFRConfig.dir() + File.separatorChar + filename), new File(getSourcePath()), false, true, a.a(""), true, null, false);
		if (compileFile) {
			logger.debug(sys.getCode(), "", a.a(""));
			createJarFileFromFolder(new File(WFRConfig.dir() + File.separatorChar + filename), new File(getClassPath()), true, true, a.a(""), true, zip, false);
		}
		
		createJarFileFromFolder(new File(WFRConfig.dir() + File.separatorChar + filename), new File(WFRConfig.dir() + File.separatorChar + "" + File.separatorChar + a.a("") + sys.getCode().toLowerCase()), true, true, "", true, zip, false);
		
		// adiciona as imagens
		setPercent(95);
		setPercentMessage(ExceptionMessage.INFO_ADDING_IMAGES);
		
		logger.debug(sys.getCode(), "", a.a(""));
		// Images come from a temporary copy and are added without the folder name, so entry names
		// are relative to that copy.
		createJarFileFromFolder(new File(WFRConfig.dir() + File.separatorChar + filename), createTmpImages(), true, false, "", true, zip, false);
		
		setPercent(97);
		// localizando o arquivo wfre / instance
		WFREFile wfreFile = WFRLoader.getWFREFile(sys.getCode());
		// Without a WFRE file for the system code the export stops with WFRException.
		if (wfreFile == null) {
			throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND_OR_WITH_INSTANCE, sys.getCode());
		}
		String system_edition_dir = WFRConfig.systemsDir() + a.a("") + (wfreFile.getName()) + a.a("");
		
		// The edition folder is optional and is added only when it exists.
		if(new File(system_edition_dir).exists()) {
			this.createJarFileFromFolder(new File(filename), new File(system_edition_dir), true, true, a.a("") + WFRLoader.getWFREFile(sys.getCode()).getName(), true, zip, false);
		}
		
		File webservice = new File(WFRConfig.dir() + a.a("") + sys.getCode() + a.a("") + WEBSERVICE_EXTENSION);
		if (webservice.exists()) {
			// withParent true keeps the name of the file's folder in the entry name.
			this.addJarEntry(zip, webservice, webservice.getParentFile(), true, "");
		} 

		// finaliza a geração...
		setPercentMessage(ExceptionMessage.INFO_FINALIZING);
		
		// The reports step comes last so that it can close the archive itself through closeArchive
		// true. Otherwise the stream is closed here, so exactly one close ends the archive.
		if (generateReports) {
			setPercentMessage(ExceptionMessage.INFO_ADDING_REPORTS);
			logger.debug(sys.getCode(), "", a.a(""));
			createJarFileFromFolder(new File(WFRConfig.dir() + File.separatorChar + filename), createTmpReportsFiles(), true, false, "", true, zip, true);
		} else {
			zip.close();
		}
		
		setPercent(100);
		logger.debug(sys.getCode(), "", a.a(""));
		
		return filename;
	}
	
	/**
	 * Writes the translations file into the destination folder, using the current connection.
	 */
	private void generateTranslations() throws Exception {
		sys.getApplicationResources().generateTranslationsFile(getDestination(), db);
	}
	
	/**
	 * Devolve o manifesto para o arquivo jar
	 * 
	 * @return	o manifesto do jar
	 */
	private Manifest getManifest(List<String> systemsCodes) throws Exception {
		Manifest jarManifest = new Manifest();
		Attributes mainAttributes = jarManifest.getMainAttributes();
		
		mainAttributes.put(Attributes.Name.MANIFEST_VERSION, a.a(""));
		mainAttributes.put(new Attributes.Name(a.a("")), a.a(""));
		mainAttributes.put(new Attributes.Name(a.a("")), Functions.formatDateTime(new Date(), a.a("")));
		mainAttributes.put(new Attributes.Name(a.a("")), a.a("") + compileFile + a.a("") + generateReports + a.a("") + generateAllRules);
		
		/* INCLUI INFORMAÇÕES SOBRE OS SISTEMAS CONTIDOS EM UMA APLICAÇÃO WEB */
		if (systemsCodes != null) {
			StringBuilder systemsNames = new StringBuilder();
			Document doc = Functions.parseXML(WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a(""), null, false);
			List<Element> listSystems = doc.getRootElement().getChildren(a.a(""));
			
			for (Element elemSystem : listSystems) {
				String code = elemSystem.getAttributeValue(a.a(""));
				
				if (systemsCodes.contains(code)) continue;
				
				// The separator goes only between codes, never before the first one.
				if (systemsNames.toString().length() > 0) {
					systemsNames.append(a.a(""));
				}
				systemsNames.append(code);
			}
			mainAttributes.put(new Attributes.Name(a.a("")), Functions.translateAcentos(systemsNames.toString()));
		}
		
		return jarManifest;
	}
	
	/**
	 * Devolve o valor escapado para XML
	 * 
	 * @return	o valor escapado, ou vazio se nulo
	 */
	private String check(String value){
		return value == null ? "" : Functions.stringToXMLString(value);
	}
	
	/**
	 * Adiciona as regras referenciadas no SQL
	 */
	private void getDependencesFromSQL(String sql) throws Exception {
		if (sql == null || sql.trim().length() <= 0) return;
		
		List<String> vars = getRulesNameFromSQL(sql);
		Iterator<String> iter = vars.iterator();
		while(iter.hasNext()){
			String ruleName = iter.next();
			addRule(ruleName);
		}
	}
	
	/**
	 * Adiciona a regra para ser compilada
	 * 
	 * @param		root root da regra de neg?cio
	 */
	private void processRule(Element root) throws Exception {
		List<Element> children = root.getChildren();
		for (Element element : children) {
			if ("".equalsIgnoreCase(element.getName())) {
				addRule(element.getAttributeValue(""));
			} else if ("".equalsIgnoreCase(element.getName()) && a.a("").equalsIgnoreCase(element.getAttributeValue(""))) {
				Element varElement = element.getChild("");
				List<Element> listConditions = varElement.getChildren();
				
				// The rule name is taken from the second child, so at least two children are
				// required.
				if (listConditions != null && listConditions.size() > 1) {
					Element conditionElement = listConditions.get(1);
					if (conditionElement != null && "".equalsIgnoreCase(conditionElement.getName())) {
						String ruleName = conditionElement.getTextTrim();
						if (ruleName != null && ruleName.length() > 0) {
							addRule(ruleName);
						}
					}
				}
			} else if ("".equalsIgnoreCase(element.getName()) && "".equalsIgnoreCase(element.getAttributeValue("") ) && element.getValue() != null) {
				// verifica se e uma chamada a uma regra dinamica
				addRule(element.getValue());
			} else if ("".equalsIgnoreCase(element.getName()) && a.a("").equalsIgnoreCase(element.getAttributeValue("")) && element.getValue() != null) {
				addForm(element.getValue());
			} else if ("".equalsIgnoreCase(element.getName()) && element.getAttributeValue("") != null && element.getAttributeValue("").contains(a.a(""))) {
				Element element2 = element.getChild("");
				List<Element> l = element2.getChildren();
				// The report code is taken from the first child's trimmed text.
				if (l != null && l.size() > 0) {
					Element el = l.get(0);
					if (el != null && "".equalsIgnoreCase(el.getName())) {
						String reportCode = el.getTextTrim();
						if (reportCode != null && reportCode.length() > 0) {
							addReport(reportCode);
						}
					}
				}
			}
			// PROCESSAMENTO RECURSIVO...
			processRule(element);
		}
	}

	/**
	 * Limpa os recursos em memória
	 */
	protected void finalize() throws Exception {
		db.closeConnection();
	}
	
	/**
	 * Salva em arquivo o XML do menu
	 */
	private void generateMenu() throws Exception {
		StringBuffer xml = new StringBuffer();
		
		xml.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		xml.append(a.a(""));
		
		// Top-level entries are indented by two spaces, and each nested level adds two more.
		generateMenu(xml, sys.getMenus(), "  ");
		
		xml.append(a.a(""));
		
		Functions.saveBytesToFile(xml, src_path + a.a(""));
		if (compileFile) {
			Functions.saveBytesToFile(xml, class_path + a.a(""));
		}
	}
	
	
	/**
	 * Adds a file, or the files inside a folder, as archive entries. The top-level call passes
	 * force true, so the given folder is always listed. Nested calls pass force false, so with
	 * recursive false only the direct files of the top folder are added and subfolders are
	 * skipped.
	 */
	private void processFile(ZipOutputStream zip, File f, File parent, boolean withParent, String rootFolder, boolean recursive, boolean force) throws Exception {
		if (f.isDirectory()) {
			if (recursive || force) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					processFile(zip, files[i], parent, withParent, rootFolder, recursive, false);
				}
			}
		} else {
			addJarEntry(zip, f, parent, withParent, rootFolder);
		}
	}
	
	
	/**
	 * Each component that refers to a form adds both referenced form codes. addForm(String)
	 * ignores empty codes and logs load failures, so a missing form does not stop the walk.
	 */
	private void expandDependentForms(WFRForm form) throws Exception {
		if (form == null) return;
		
		for (WFRComponent comp : form.getAllComponents()) {
			if (comp.hasFormReference()) {
				addForm(comp.getProperty(ComponentProperty.CODIGO_FORM));
				addForm(comp.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL));
			}
		}
	}
	
	/**
	 * Cópia os arquivos de imagem para o pacote do jar a ser gerado
	 */
	private File createTmpImages() throws Exception {
		String tmpId = new RandomGUID().toString();
		File tmpFolder = new File(WFRConfig.dir() + a.a("") + tmpId);
		tmpFolder.mkdirs();
		
		File[] files = new File(WFRConfig.dir() + a.a("") + WFRImage.getImageFolder(sys.getCode())).listFiles();
		// listFiles returns null when the image folder does not exist; in that case only gallery
		// images are written.
		if (files != null) {
			for (File file : files) {
				Functions.copyFileTo(file, new File(WFRConfig.dir() + a.a("") + tmpId + a.a("") + WFRImage.getImageFolder(sys.getCode()) + a.a("") + file.getName()));
			}
		}
		
		// escreve as imagens da galeria
		ResultSet rs = null;
		try{
			rs = db.getResultSetParameterized(a.a(""), sys.getRealCode());
	    	while(rs.next()){
	    		String code = rs.getString(a.a(""));
	    		File curDest = new File(WFRConfig.dir() + a.a("") + tmpId + a.a("") + WFRImage.getImagePath(sys.getCode(), code));
	    		Functions.writeImageFromGalery(db, code, curDest);
	    	}
		}finally{
			DBConnection.close(rs);
		}
		
		return tmpFolder;
	}
	
	/**
	 * Writes one file as an archive entry unless its absolute path starts with an ignored prefix.
	 * The entry name is the path relative to parent when withParent is false, or relative to
	 * parent's parent when it is true. For example, with parent /w/classes and file
	 * /w/classes/a/B.class, the names are classes/a/B.class and a/B.class respectively.
	 */
	private void addJarEntry(ZipOutputStream zip, File f, File parent, boolean withParent, String rootFolder) throws Exception {
		boolean ignore = false;
		for (File ignoredPath : jarIgnoredPaths) {
			String prefix = ignoredPath.getAbsolutePath();
			// A separator is appended for folders and for paths that are not files, so a prefix
			// /x/tmp does not match /x/tmpfile. A file prefix matches that exact path.
			if (!ignoredPath.isFile()) {
				prefix += File.separator;
			}
			if (f.getAbsolutePath().startsWith(prefix)) {
				ignore = true;
				break;
			}
		}
		if (ignore) return; // os arquivos indicados nao deverao ser adicionados ao jar
			
		String prefixPath;
		if (withParent) {
			prefixPath = parent.getParentFile().getAbsolutePath();
		} else {
			prefixPath = parent.getAbsolutePath(); // not withParent
		}
		if (!prefixPath.endsWith(String.valueOf(File.separatorChar))) {
			prefixPath += File.separatorChar;
		}
		String filename = f.getAbsolutePath().replace(prefixPath, "");
		if (rootFolder.length() > 0 && (!rootFolder.endsWith(a.a("")) || !rootFolder.endsWith(a.a("")))) {
			filename = rootFolder + a.a("") + filename;
		} else {
			filename = rootFolder + filename;
		}
		// Entry names always use forward slashes, whatever the platform separator.
		ZipEntry zipEntry = new ZipEntry(filename.replace('\\', '/'));
		zip.putNextEntry(zipEntry);
		FileInputStream in = new FileInputStream(f);
		byte[] buf = new byte[10 * 1024]; // 10 Kb
		int len;
		// Copies the file in 10 KB chunks until read signals the end of the stream.
		while ((len = in.read(buf, 0, buf.length)) > 0) {
			zip.write(buf, 0, len);
		}
		in.close();
	}
	
	/**
	 * Localiza o componente de sistema entre os formulários do sistema
	 * 
	 * @return		o componente de sistema, ou null se não existir
	 */
	private WFRComponent createSystemComponent() throws Exception {
		WFRComponent co = null;

		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), sys.getRealCode());
	        while (rs.next()) {
				for (WFRComponent comp : sys.getForm(rs.getString(1), db).getOwnComponents()) {
					if (comp.getType() == 'S') {
						co = comp;
						// Returning inside the try still runs the finally block, so the result set
						// is closed.
						return co; // apenas 1 componente de sistema por sistema
					}
				}
	        }
		} finally {
			DBConnection.close(rs);
		}
		
		return co;
	}
	
	/**
	 * Carrega as regras e formulários dependentes do sistema, dos campos e dos formulários
	 */
	private void generateRuleDependenceList() throws Exception {
		//
		// tenta a partir do sistema encontrar todas as dependencias
		//
		generateRuleDependenceList(sys);
		
		// gera dependecia dos campos
		for (WFRField fld : sys.getAllFields().values()) {
			getRulesNameFromDefaultValue(fld.getDefaultValue());
		}
		
		// gera dependecia dos formularios
		for (int i = 0, count = forms.size(); i < count; i++) {
			WFRForm form = forms.get(i);
			addForm(form);
		}
	}

	/**
	 * Loads a rule's XML and walks it, at most once per name.
	 */
	private void addRule(String rulename) throws Exception {
		if (rules.contains(rulename)) {
			return;
		}
		
		try {
			Element root = getRuleRootElement(rulename);
			// A rule with no stored XML is not recorded, so each later reference to it queries
			// again.
			if (root == null) {
				return;
			}
			
			// The name is added before walking the XML, so rules that refer to each other stop at
			// the contains check instead of recursing without end. If the walk throws, the rule
			// stays listed, but references after the failure point are not collected.
			rules.add(rulename);
			processRule(root);
		} catch (Exception e) {
			logger.error("", sys.getCode(), a.a("") + rulename + a.a(""), e);
		}
	}
	
	/**
	 * Gera o arquivo do dicionário de dados
	 */
	private void generateDataDictionary() throws Exception {
		StringBuffer buf = new StringBuffer();
		
		buf.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		buf.append(a.a(""));

		ResultSet rs = null;
		try {
			rs = db.getResultSet(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
	    	while(rs.next()) {
	    		buf.append(a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) + a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) + a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) + a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) + a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) + a.a(""));
				buf.append(a.a(""));
	    	}
		} finally {
			DBConnection.close(rs);
		}
		
		buf.append(a.a(""));

		Functions.saveBytesToFile(buf, src_path + a.a(""));
		if (compileFile) {
			Functions.saveBytesToFile(buf, class_path + a.a(""));
		}
	}
	
	/**
	 * Cria um arquivo jar no diretorio baseado na pasta base, com todos os arquivos podendo ser acessado recursivamente
	 * 
	 * @param		finalFile nome do arquivo a ser gerado
	 * @param		sourceFolders caminhos base
	 * @param		storePath manter o caminho inicial (sempre uma pasta do sistema de arquivos)
	 * @param		recursive manter navegando pelas pastas internas (subpastas)
	 * @return		o arquivo gerado...
	 */
	private ZipOutputStream createJarFileFromFolder(File finalFile, List<File> sourceFolders, boolean append, boolean storePath, String appendEntry, boolean recursive, ZipOutputStream inputZip, boolean closeArchive, List<String> systemsCodes) throws Exception {
		boolean containsValidFiles = false;
		for (File checkSource : sourceFolders) {
			if (checkSource.exists()) {
				containsValidFiles = true;
				break;
			}
		}
		if (!containsValidFiles) { // se nenhum dos sourceFolder existe, entao nao salva nenhum arquivo
			return null;
		}
		finalFile.getParentFile().mkdirs();
		
		// A new archive replaces any file already at finalFile.
		if (!append) {
			finalFile.delete();
		}
		
		FileOutputStream os = null;
		ZipOutputStream zos = inputZip;
		if (!append) {
			os = new FileOutputStream(finalFile);
			zos = new ZipOutputStream(os);
			ZipEntry ze = new ZipEntry(a.a(""));
			Manifest manifest = getManifest(systemsCodes);
			// The manifest is the first entry. The compression level is set after it and applies
			// to the entries that follow.
			zos.putNextEntry(ze);
			manifest.write(zos);
			zos.setLevel(Deflater.BEST_COMPRESSION);
		}
		// When appending, the caller's stream is required; without one nothing is written.
		if (zos == null) {
			return null;
		}
		
		zos.setEncoding(OUTPUT_CODEPAGE_ENCODING);
		
		for (File sourceFolder : sourceFolders) {
			File parent = sourceFolder;
			// For a single file, its folder is used as the base for the entry name.
			if (sourceFolder.isFile()) {
				parent = sourceFolder.getParentFile();
			}
			processFile(zos, sourceFolder, parent, storePath, appendEntry, recursive, true); 
		}
		
		if (closeArchive) {
			zos.close();
		}
		return zos;
	}
	
	/**
	 * When the task table exists, adds the rule named in the first row of the query. Only that one
	 * row is read.
	 */
	private void addTaskRules() throws Exception {
		ResultSet rs = null;
		if (!Functions.tableExists(a.a(""), db)) {
			return;
		}
		try {
			rs = db.getResultSet(a.a(""));
			if (rs.next()) {
				String ruleName = rs.getString(1);
				if (!rules.contains(ruleName)) { // evitar processar novamente uma regra ja carregada
					addRule(ruleName);
				}
			}
		} finally {
			DBConnection.close(rs);
		}
	}
	
	/**
	 * Cria um arquivo .war para o pacote especificado, para exportação do sistema para o WebServer.
	 * 
	 * @param		finalFile local do arquivo a ser gerado
	 * @return		o nome do arquivo gerado..
	 */
	public String createWarFile(String finalFile, List<String> systemsCodes, boolean saveLocalConfig, String prefix, String wfreFilename) throws Exception {
		setPercentMessage(ExceptionMessage.INFO_EXPORTING_SYSTEM_TO_FILE); // préprocessamento
		
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("")));
		
		Document doc = Functions.parseXML(WFRConfig.dir() + a.a(""), null, false);
		Element root = doc.getRootElement();
		List<Element> listSystems = root.getChildren(a.a(""));
		for (Element system : listSystems) {
			String code = system.getAttributeValue(a.a(""));
			
			// Only systems whose code is in systemsCodes contribute extra ignored paths.
			if (!systemsCodes.contains(code)) continue;

			List<Element> listPaths = system.getChildren(a.a(""));
			for (Element path : listPaths) {
				jarIgnoredPaths.add(new File(WFRConfig.dir() + a.a("") + path.getTextTrim()));
			}
		}
		jarIgnoredPaths.trimToSize();
		
		logger.debug(sys.getCode(), "", a.a("") + finalFile + a.a(""));
		// Creates the archive and passes systemsCodes to the manifest. The ignore list is cleared
		// right after, so later steps are not filtered by it.
		ZipOutputStream zos = createJarFileFromFolder(new File(finalFile), new File(WFRConfig.dir()), false, false, "", true, null, false, systemsCodes); // pacote principal...
		jarIgnoredPaths.clear();
		
		logger.debug(sys.getCode(), "", a.a(""));
		createJarFileFromFolder(new File(finalFile), new File(getClassPath()), true, true, a.a(""), true, zos, false);
		
		createJarFileFromFolder(new File(finalFile), new File(WFRConfig.dir() + File.separatorChar + "" + File.separatorChar + a.a("") + sys.getCode().toLowerCase()), true, true, "", true, zos, false);
		
		// adiciona as imagens
		setPercent(95);
		setPercentMessage(ExceptionMessage.INFO_ADDING_IMAGES);
		logger.debug(sys.getCode(), "", a.a(""));
		createJarFileFromFolder(new File(finalFile), createTmpImages(), true, false, "", true, zos, false);
		
		setPercent(97);
		if (generateReports) {
			setPercentMessage(ExceptionMessage.INFO_ADDING_REPORTS);
			logger.debug(sys.getCode(), "", a.a(""));
			// Unlike in createJarFile, the reports step leaves the stream open here, because more
			// entries follow.
			createJarFileFromFolder(new File(finalFile), createTmpReportsFiles(), true, false, "", true, zos, false); 
		}

		File webservice = new File(WFRConfig.dir() + a.a("") + sys.getCode() + a.a("") + WEBSERVICE_EXTENSION);
		File info = new File(WFRConfig.dir() + a.a("") + Settings.PAGES_EXTENSION);
		// The info page is added without an existence check, so it must be present under the
		// config directory.
		this.addJarEntry(zos, info, info.getParentFile(), true, "");
		if (webservice.exists()) {
			this.addJarEntry(zos, webservice, webservice.getParentFile(), true, "");
		} 
		
		setPercentMessage(ExceptionMessage.INFO_ADDING_LOCAL_ENVIRONMENT);
		logger.debug(sys.getCode(), "", a.a(""));
		if (saveLocalConfig) {
			// adicionando a configuracao
			jarIgnoredPaths.add(new File(WFRConfig.configDir() + a.a("")));
			jarIgnoredPaths.add(new File(WFRConfig.configDir() + a.a("")));
			createJarFileFromFolder(new File(finalFile), new File(WFRConfig.configDir()), true, true, a.a(""), true, zos, false);

			// adicionando a configuraçãos de relatórios
			createJarFileFromFolder(new File(finalFile), new File(WFRConfig.reportsDir()), true, true, a.a(""), true, zos, false);

			// adicionando as configuracoes do sistema
			String system_edition_dir = WFRConfig.systemsDir() + a.a("") + (WFRLoader.getWFREFile(wfreFilename).getName()) + a.a("");
			if(new File(system_edition_dir).exists()) {
				this.createJarFileFromFolder(new File(finalFile), new File(system_edition_dir), true, true, a.a("") + WFRLoader.getWFREFile(wfreFilename).getName(), true, zos, false);
			}

			//adicionando o WFRE
			WFREFile wfreOut = new WFREFile(new File(WFRConfig.dir() + a.a("") + prefix + a.a("") + WFRLoader.getWFREFile(wfreFilename).getFile()));
			wfreOut.setCode(sys.getRealCode());
			wfreOut.setInstance(""); // apaga a instancia ao salvar
			wfreOut.save();
			// This final step closes the archive. Without saveLocalConfig, the else branch closes
			// it instead.
			createJarFileFromFolder(new File(finalFile), new File(WFRConfig.dir() + a.a("") + prefix + a.a("") + WFRLoader.getWFREFile(wfreFilename).getFile()), true, false, a.a(""), true, zos, true);
			jarIgnoredPaths.clear();
		} else {
			zos.close();
		}

		// finaliza a geração...
		setPercentMessage(ExceptionMessage.INFO_FINALIZING);
		setPercent(100);
		logger.debug(sys.getCode(), "", a.a(""));
		
		return finalFile; 
	}
	
	/**
	 * Adiciona o formulário e os formulários dependentes deste
	 * @param form
	 * @return
	 */
	private boolean addForm(WFRForm form) throws Exception {
		if (form == null || Functions.listFindObject(forms, form, a.a(""))) {
			return false;
		}
		
		// A second lookup with different options finds a clash with a form already in the list.
		// The form's description is then changed to carry the next collision number, for example 3
		// when the highest one found so far is 2. The check is repeated on the renamed form. The
		// rename changes the form object itself.
		if (Functions.listFindObject(forms, form, true, true, true, new String[] {a.a("")})) {
			String className = Functions.reduceVariable(form.getDescription()) + a.a("");
	        int classCollision = nextCollisionForm(className);

			form.setDescription(form.getDescription() + a.a("") + classCollision + a.a(""));
	
			return addForm(form);
		}
		
		// The form is recorded before its dependencies are walked, so forms that refer back to it
		// stop at the lookup instead of recursing.
		forms.add(form);
		formClassNames.add(Functions.reduceVariable(form.getDescription()));
		
		extractRulesFromForm(form);
        expandDependentForms(form);
		
		return true;
	}

	/**
	 * Adiciona o formulário a partir do seu código
	 * 
	 * @param codigo
	 * @return
	 */
	private boolean addForm(String codigo) throws Exception {
		if (codigo == null || codigo.length() <= 0) return false;
		
		try {
			return addForm(sys.getForm(codigo, db));
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}
	
	/**
     * Construtor 
     * 
     * @param		sys sistema a ser compilado
     */
    public SystemCodeGenerator(WFRSystem sys) throws Exception {
    	super();

    	fileTemplate = "";
    	this.sys = sys;
    	
    	cleanPath = true;
    	create(sys.getNewDBConnection(), a.a("") + sys.getCode().toLowerCase(), sys.getRealCode().toUpperCase() + a.a(""));
    }
    
    /**
	 * Adiciona as regras referenciadas na cor condicional
	 * 
	 * @param 		condicao expressao a ser processada
	 */
	private void getDependencesFromCondicionalColor(String condicao) throws Exception {
		if (condicao == null || condicao.trim().length() <= 0) return;
		
		String[] lines = condicao.split("\n");
		for (String l : lines) {
			if (l.startsWith(a.a(""))) {
				String ruleName = l.substring(13, l.indexOf(a.a("")));
				addRule(ruleName);
			}
		}
	}
	
	/**
	 * Gera a lista de tipo de dados
	 */
	private void generateDataTypes() throws Exception {
		StringBuffer buf = new StringBuffer();
		
		buf.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		buf.append(a.a(""));

		ResultSet rs = null;
		try {
			rs = db.getResultSet(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
			buf.append(a.a(""));
	    	while(rs.next()) {
	    		buf.append(a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) 		+ a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) 		+ a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a(""))) 		+ a.a(""));
				buf.append(a.a("") + 	check(rs.getString(a.a("")))		+ a.a(""));
				buf.append(a.a(""));
	    	}
		} finally {
			DBConnection.close(rs);
		}
		
		buf.append(a.a(""));

		Functions.saveBytesToFile(buf, src_path + a.a(""));
		if (compileFile) {
			Functions.saveBytesToFile(buf, class_path + a.a(""));
		}
	}
	
	/**
    * Gera as classes Java e as demais dependencias
    */
	@Override
	public void generate() throws Exception {
    	// jarFormat chooses between packing source files with addFile and compiling them; maxRules
    	// is passed to the compilation pool.
    	boolean jarFormat = Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
    	int maxRules = WFRConfig.config().getInt(a.a(""), a.a(""));
    	CompilationPool pool = new CompilationPool(db, sys, maxRules);

    	setLiteralField(a.a(""), sys.getDescription());
		setLiteralField(a.a(""), sys.getRealCode());
		
		// PROPRIEDADES DO WEBRUN
		setPercent(10);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_PROPERTIES);
		generateProperties();
		
		// TIPOS DE DADOS
		setPercent(15);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_DATA_TYPES);
		generateDataTypes();
		// Dicion?rio de dados...
		setPercent(20);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_DATA_DICTIONARY);
		generateDataDictionary();
		
		// actions
		setPercent(30);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_ACTIONS);
		generateActions();
		
		// Menu
		setPercent(40);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_MENU);
		generateMenu();
		
		// traduções
		setPercent(43);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_I18N_FILE);
		generateTranslations();
		
		//geração dos códigos do formulário
		setPercent(45);
		setPercentMessage(ExceptionMessage.INFO_LOADING_DEPENDENT_FORMS);
		List<WFRForm> objs = new ArrayList<WFRForm>();
		// The system's forms are copied into a list before walking. Progress goes from 45 to 55;
		// for example, the 3rd of 4 forms gives 45 + round(7.5) = 53.
		objs.addAll(sys.getForms().values());
		float indx = 0;
		for (WFRForm form : objs) {
			indx++;
			addForm(form);
			// retorno do progresso
			setPercent(45 + Math.round((indx / objs.size()) * 10));
		}
		
		//
		// FLOW METHODS
		//
		setPercent(55);
		setPercentMessage(ExceptionMessage.INFO_LOADING_AND_COMPILING_FUNCTIONS);
		// Errors while compiling flow methods are logged, and generation continues without them.
		try {
			sys.getFlowMethodsManager().setWebrunFunctions(db);
			if (Functions.isDotNetPlatform()) {
				((DotNetFlowMethodsManager) sys.getFlowMethodsManager()).compileJavaFunctions(false, destination);
			} else {
				String filename = sys.getFlowMethodsManager().compileJavaFunctions(false);
				logger.debug(sys.getCode(), "", a.a("") + filename);
				if (compileFile) {
					if (jarFormat) {
						addFile(filename, filename);
					} else {
						Functions.compileFile(filename, "", destination);
					}		
				}
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e.getMessage(), e);
		}
		// On .NET the Java functions are also generated and compiled in a second pass with the
		// .NET compiler.
		if (Functions.isDotNetPlatform()) {
			setPercent(57);
			setPercentMessage(ExceptionMessage.INFO_LOADING_AND_COMPILING_FUNCTIONS_DOTNET);
			try {
				String filename = sys.getFlowMethodsManager().compileJavaFunctions(false);
				logger.debug("", sys.getCode(), a.a("") + filename);
				if (compileFile) {
					if (jarFormat) {
						addFile(filename, filename);
					} else {
						DotNetFlowMethodsManager.DOTNET_COMPILER.compile(filename, "", destination, false);
					}		
				}
			} catch (Exception e) {
				logger.error("", sys.getCode(), e.getMessage(), e);
			}
			
		}
		
		//
		// CALCULA RULE DEPENDENCIES
		//
		setPercent(60);
		setPercentMessage(ExceptionMessage.INFO_LOADING_DEPENDENT_BUSINESS_RULES);
		// generateAllRules loads every rule of the system. The other branch loads only those
		// reachable from the system, its fields, forms, the task rule, and web and external flows.
		if (generateAllRules) {
			generateAllRules();
		} else {
			generateRuleDependenceList();
			addTaskRules();
			addWebAndExternalFlows(); // adiciona as regras externas e web
		}
		
		//
		// geração dos formulários
		//
		setPercent(65);
		setPercentMessage(ExceptionMessage.INFO_GENERATING_FORMS);
		generateForms();

		//
		// regras de negócio...
		//
		setPercent(70);
		setPercentMessage(ExceptionMessage.INFO_COMPILING_BUSINESS_RULES);
		Iterator<String> listRules = rules.iterator();
		while(listRules.hasNext()) {
			String code = listRules.next();
			try {
				// Rules the JS manager reports as JavaScript get no source file and no
				// compilation.
				if (!sys.getJSManager().isJSRule(code)) {	// a regra de negocio eh JavaScript? entao nao precisa de compilacao
					String filename = sys.getRuleManager().createSourceFile(db, code);
					logger.debug(sys.getCode(), "", a.a("") + filename);
					if (compileFile) {
						if (jarFormat) {
							addFile(filename, filename);
						} else {
							pool.compile(code, destination);
						}						
					}
				}
			} catch (Exception e) {
				logger.error("", sys.getCode(), e.getMessage(), e);
			}
		}
		
		//
		// DO COMPILATION POOL START
		//
		if (!jarFormat) {
			pool.start();
			float value;
			while ((value = pool.progress()) < 1.0F) {
				setPercent(70 + Math.round(value * 10));
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
		}
		setPercent(80);
	}
	
	/**
	 * Adiciona as regras referenciadas no valor padrão
	 */
	private void getRulesNameFromDefaultValue(String defaultValue) throws Exception {
		if (defaultValue == null || defaultValue.trim().length() <= 0) return;
		
		defaultValue = defaultValue.trim();
		if (defaultValue.toUpperCase().startsWith(a.a(""))) {
			String ruleName = defaultValue.substring(14, defaultValue.length() - 2);
			addRule(ruleName);
		}
		if (defaultValue.toUpperCase().startsWith(a.a(""))) {
			String sql = defaultValue.substring(defaultValue.indexOf(a.a("")) + 1, defaultValue.length() - 2);
			getDependencesFromSQL(sql);
		}
	}
	
	/**
	 * Varre o sistema procurando campos de sistema que indicam fluxos web e externos
	 */
	private void addWebAndExternalFlows() throws Exception {
		WFRComponent comp = createSystemComponent();
		if (comp == null) return;

        WebrunProperties prop = comp.getComponentProperties(); 
        
		// ----------------------------------------------------
		// REMOTE CALLS (WEB FLOWS)
		// ----------------------------------------------------
		Object objCall = prop.get(ComponentProperty.FLUXOS_WEB.getDescription());
		if (objCall != null) {
			String remoteFlows = objCall.toString();
	        List<String> webFlows = Functions.stringToList(remoteFlows, "\n");
	        
	        for (String flow : webFlows) {
	        	if (!rules.contains(flow)) {
	        		addRule(flow); // as remote calls sao PERTENCENTES ao sistema
	        	}
	        }
		}
		
		// ----------------------------------------------------
		// EXTERNAL CALLS
		// ----------------------------------------------------
		objCall = prop.get(ComponentProperty.FLUXOS_EXTERNOS.getDescription());
		if (objCall != null) {
			String externalFlows = objCall.toString();
	        List<String> externalFlowCodes = Functions.stringToList(externalFlows, "\n");
	        
	        for (String flow : externalFlowCodes) {
	        	if (!rules.contains(flow)) {
	        		addRule(flow);
	        	}
	        }
		}
	}
	
    /**
	 * Varre o formulário, componente ou menu procurando comandos 
	 */
	private void generateRuleDependenceList(ComponentInterface comp) throws Exception {
		// 
		// agregar as dependencias de comandos dos componentes
		//
		for (String eventCode : comp.getAllActions().keySet()) {
			List<WFRAction> listActions = comp.getActions(eventCode);
				
			for (WFRAction action : listActions) {
				if (action.getType() == ActionType.EXECUTE_RULE) {
					addRule(action.getParam(a.a("")));
				} 
				if (action.getType() == ActionType.OPEN_WINDOW) { // trata-se de uma chamada a um formulário
					addForm(action.getParam(a.a("")));
				}
				if (action.getType() == ActionType.OPEN_REPORT) { // trata-se de uma chamada a um relatório
					addReport(action.getParam(a.a("")));
				}
			}
		}
	}

	/**
	 * Gera o XML do menu
	 */
	private void generateMenu(StringBuffer buffer, List<WFRMenu> listMenus, String spaces) throws Exception {
		String pre = spaces + "  ";

		Iterator<WFRMenu> recursiveMenu = listMenus.iterator();
		while(recursiveMenu.hasNext()) {
			WFRMenu m = recursiveMenu.next();
			if (m instanceof WFRMenuSeparator) {
				buffer.append(spaces + a.a(""));
				continue;
			}
			
			buffer.append(spaces + a.a("") + m.getCode() + a.a(""));
			buffer.append(pre + a.a("") + check(m.getDescription()) + a.a(""));
			
			if (m instanceof WFRMenuItem) {
				if (((WFRMenuItem)m).getForm() != null) {
					buffer.append(pre + a.a("") + ((WFRMenuItem)m).getForm().getCodeStr() + a.a(""));
				}
			} else if (m instanceof WFRMenuReport) {
				buffer.append(pre + a.a("") + ((WFRMenuReport)m).getDBCode() + a.a(""));
			}
			
			generateMenu(buffer, m.getSubMenus(), pre);
			
			buffer.append(spaces + a.a(""));
		}
	}
	
	/**
	 * Loads the property metadata from template_path. Depending on a setting of the generator, it
	 * either stores the properties as an XML literal and saves a properties file under src_path
	 * (and class_path when compiling), or stores them as a plain literal.
	 */
	private void generateProperties() throws Exception {
		sys.getProperties().getMetadata().load(template_path + a.a(""));
		if ("".equalsIgnoreCase(properties.getString(a.a("")))) {
			setLiteralField(a.a(""), generateWebrunXMLProperties(sys.getProperties(), a.a(""), "    ", false));
			sys.getProperties().save(src_path + className + a.a(""));
			if (compileFile) {
				sys.getProperties().save(class_path + className + a.a(""));
			}
		} else {
			setLiteralField(a.a(""), generateWebrunProperties(sys.getProperties(), a.a(""), "    ", false));
		}
	}

	/**
	 * Gera as regras de negócio de todo o sistema
	 * 
	 * @throws	Exception
	 */
	private void generateAllRules() throws Exception {
		ResultSet rs = null;
        try {
			rs = db.getResultSet(a.a(""));
			while(rs.next()){
		    	addRule(rs.getString(1));
			}
		}finally{
			DBConnection.close(rs);
		}
	}

	/**
	 * Retorna o elemento raiz do XML da regra de negócio
	 * 
	 * @param		rule regra a ser carregada
	 * @return 		o elemento raiz do XML da regra de negócio
	 * @exception	Exception
	 */
	private Element getRuleRootElement(String rule) throws Exception {
		ResultSet rs = null;
		try{
			rs = db.getResultSetParameterized(a.a(""), rule);
			if (!rs.next()) {
				return null;
			}
			
			String value = null;
			// The column type decides how the value is read. Binary columns are read as bytes,
			// gunzipped when compressed and otherwise decoded with Settings.CHARSET; any other
			// type is read as a string.
			switch(rs.getMetaData().getColumnType(1)){
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB:
					byte[] bvalue = rs.getBytes(1);
					if(Functions.isGZipCompressed(bvalue)){
						value = Functions.uncompressing(bvalue);
					}else{
						value = new String(rs.getBytes(1), Settings.CHARSET);
					}
					break;
				default:
					value = rs.getString(1);
					break;						
			}
			
			if (value == null || value.trim().length() <= 0) {
				return null;
			}
	
			SAXBuilder jdom = new SAXBuilder();
			// impede a resolução de entidades externas
			jdom.setFeature("http://xml.org/sax/features/external-general-entities", false);
			jdom.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = jdom.build(new StringReader(value.trim()));
			return doc.getRootElement();
		}finally{
			DBConnection.close(rs);
		}
    	
	}
	
	/**
	 * Depending on the same generator setting, either generates the action classes and stores a
	 * literal that refers to className, or stores the actions inline as a literal.
	 */
	private void generateActions() throws Exception {
		if ("".equalsIgnoreCase(properties.getString(a.a("")))) {
			generateActions(sys.getAllActions());
			setLiteralField(a.a(""), a.a("") + className + a.a(""));
		} else {
			setLiteralField(a.a(""), generateActions(sys.getAllActions(), a.a(""), "    ", false));
		}
	}
	
	/**
	 * Adiciona na lista de relatórios a ser compilada
	 * 
	 * @param codigo código ou nome do relatório
	 * @return
	 * @throws Exception 
	 */
	private boolean addReport(String codigo) throws Exception {
		if (codigo == null || codigo.length() <= 0) return false;
		
		if (!Functions.isNumeric(codigo)) {
			boolean converted = false;
			ResultSet rs = null;
			try {
				rs = db.getResultSetParameterized(a.a(""), codigo);
				if(rs.next()) {
					codigo = rs.getString(a.a(""));
					converted = true;
				}
			}catch (Exception e) {
			}finally{
				DBConnection.close(rs);
			}
			if (!converted) return false;
		}
		
		if (reports.contains(codigo)) { // já adicionado
			return false;
		}
		
		reports.add(codigo);
		
		return true;
	}
	
	/**
	 * Devolve o nome das variaveis utilizadas em um SQL (SELECT)
	 * 
	 * @param		sql String (SQL) que sera pesquisada
	 * @return		a lista contendo os nomes das regras
	 */
	private static List<String> getRulesNameFromSQL(String sql) {
		Matcher m = patternSQL.matcher(sql);
		ArrayList<String> varList = new ArrayList<String>();
		while (m.find()) {
			String ruleName = m.group(2);
			varList.add(ruleName);
		}
		
		varList.trimToSize();
		
		return varList;
	}
	
	/**
	 * Wraps the single source in a list for the list-based overload.
	 */
	private ZipOutputStream createJarFileFromFolder(File finalFile, File sourceFolder, boolean append, boolean storePath, String appendEntry, boolean recursive, ZipOutputStream inputZip, boolean closeArchive, List<String> systemsCodes) throws Exception {
		List<File> sourceFolders = new ArrayList<File>(1);
		sourceFolders.add(sourceFolder);
		
		return createJarFileFromFolder(finalFile, sourceFolders, append, storePath, appendEntry, recursive, inputZip, closeArchive, systemsCodes);
	}
	
	/**
	 * With no systems codes, the manifest gets no systems attribute.
	 */
	private ZipOutputStream createJarFileFromFolder(File finalFile, File sourceFolder, boolean append, boolean storePath, String appendEntry, boolean recursive, ZipOutputStream inputZip, boolean closeArchive) throws Exception {
		return createJarFileFromFolder(finalFile, sourceFolder, append, storePath, appendEntry, recursive, inputZip, closeArchive, null);
	}
	
	public String getSystemName() {
		return sys.getDescription();
	}

}
