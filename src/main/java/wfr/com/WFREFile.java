/*
 * Reads a configuration file stored as bytes passed through Functions.fileDescrypt and parses it
 * into a DOM Document. It takes the system code, database type, instance and a parameter map from
 * the attributes of one configuration element, which is kept in pe. Saving goes the other way:
 * params, code, database type and instance are set back onto pe, and the document is serialized,
 * transformed with Functions.fileDescrypt, then written to disk or re-encoded. Loading runs
 * process(String) or process(StringBuilder, boolean), then process(Document), which calls
 * checkDeployment and processConnections; so a file can be swapped for a deployed copy, and
 * sibling connection files are loaded as nested instances. The static processedFiles table, shared
 * by all instances, records signatures of system archives already extracted by extractSystem.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.rules.RulesFunctions;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Instances are mutable and only processConnections is synchronized; doc and pe must be set, by a
 * load or by the WFRSystem constructor, before any save or update method runs.
 */
public class WFREFile implements Cloneable, Serializable {
  private static Logger logger = Logger.getLogger(WFREFile.class);
  private static final long serialVersionUID = -5422926062074541104L;
  /**
   * MD5 of the bytes as read or decoded, before Functions.fileDescrypt is applied; empty until a
   * load completes.
   */
  private String md5                  = "";
  /**
   * Maps absolute archive paths to their signatures; filled from disk once by loadProcessedFiles
   * and persisted by addProcessed.
   */
  private static Properties processedFiles = new Properties();
  private static boolean    processedFilesLoaded;
  private String            instance  = "";

  private String     name;
  private String     file;
  private String     folder;
  /**
   * Base64 of transformed bytes; set by process(String) and the update methods, while the Base64
   * constructor path leaves it unchanged.
   */
  private String     wfre64;

  private List<String>        connectionsName = new ArrayList<String>();
  /**
   * Replaced wholesale on each load by Functions.stringToMap, so setParameter changes that were
   * not saved are lost on reload.
   */
  private Map<String, String> params;
  private Map<String, WFREFile> connections = new HashMap<String, WFREFile>();
  private String     dbtype;
  /**
   * The configuration element carrying code, database type, instance and the encoded parameter
   * string; every save writes into it, so it must belong to doc.
   */
  private Element    pe;
  private String     code;
  private Document doc;
  private boolean ADO;
  /**
   * Makes checkDeployment follow a deployed replacement at most once; the save and update methods
   * clear it so the next load looks again.
   */
  private boolean deploymentChecked;

  public WFREFile(StringBuilder xml64) throws Exception {
    this.name = "";
    this.file = "";
    this.folder = "";
    process(xml64, true);
  }

  /**
   * folder must end with a separator because the path is plain concatenation: folder "/cfg/" and
   * file "main.x" reads "/cfg/main.x". name is file with every match of a regex from a.a removed.
   */
  public WFREFile(String folder, String file) throws Exception {
    this.name = file.replaceAll(a.a(""), "");
    this.file = file;
    this.folder = folder;
    process(this.folder + this.file);
  }

  /**
   * Both branches hash the bytes before the Functions.fileDescrypt step, so md5 matches the stored
   * form; with isBase64 false the text itself, in the platform charset, supplies those bytes.
   */
  private void process(StringBuilder xml64, boolean isBase64) throws Exception {
    byte[] wfrebytes = null;
    if(isBase64) {
      wfrebytes = Base64Decoder.decodeToBytes(xml64.toString());
      md5 = Functions.MD5AsString(wfrebytes);
      wfrebytes = Functions.fileDescrypt(wfrebytes);
    } else {
      wfrebytes = xml64.toString().getBytes();
      md5 = Functions.MD5AsString(wfrebytes);
      wfrebytes = Functions.fileDescrypt(wfrebytes);
    }
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // With external entities off, the parser does not fetch outside files or URLs named by entity
    // references in the document.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    ByteArrayInputStream inputStream = null;
    try {
      inputStream = new ByteArrayInputStream(wfrebytes);
      Document doc = builder.parse(inputStream);
      process(doc);
    } finally {
      if(inputStream != null) {
        inputStream.close();
      }
    }
  }


  /**
   * Writes the serialized form to localfile and returns its absolute path without changing folder,
   * file or loaded state; saveInMemory still pushes params into pe and clears deploymentChecked.
   */
  public String saveOtherCopy(File localfile) throws Exception {
    byte[] wfrebytes = this.saveInMemory();
      Functions.saveBytesToFile(wfrebytes,localfile.getAbsolutePath());
    return localfile.getAbsolutePath();
  }

  /**
   * folder is the parent path plus a separator so that folder + file rebuilds the full path.
   */
  public WFREFile(File file) throws Exception {
    this.name = file.getName().replaceAll(a.a(""), "");
    this.file = file.getName();
    this.folder = file.getParent() + File.separatorChar;
    process(folder+this.file);
  }

  public void setParameter(String name, String value){
    params.put(name, value);
  }

  public void setInstance(String variable) {
    if(variable != null) {
      instance = variable;
    }
  }

  /**
   * Builds a new document in memory from a system and its connection properties instead of reading
   * one; nothing is written, no connections are loaded and folder and file stay null, so writing
   * needs saveAs or saveNewWFREFile.
   */
  public WFREFile(WFRSystem sys, DBConnection.DBConnectionProperties dbProperties) throws Exception {
    this.code = sys.getRealCode();
    dbtype = dbProperties.drivername;

    params   = new HashMap<String, String>(5);
      params.put(a.a(""), dbProperties.fullHostname);
      params.put(a.a(""), dbProperties.database);
      params.put(a.a(""), dbProperties.user);
      params.put(a.a(""), dbProperties.password);

    // An empty port leaves that key absent, so getParameter returns "" for it.
    if(dbProperties.port.length() > 0) {
        params.put(a.a(""), dbProperties.port);
    }

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document doc = builder.newDocument();
    this.doc = doc;

    Element root = doc.createElement(a.a(""));
      root.setAttribute(a.a(""), a.a(""));
    doc.appendChild(root);

    Element wfr = doc.createElement(a.a(""));
    root.appendChild(wfr);

    Element configuration2 = doc.createElement(a.a(""));
    wfr.appendChild(configuration2);

    Element alias = doc.createElement(a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), "");
      alias.setAttribute(a.a(""), a.a(""));
    configuration2.appendChild(alias);

    alias = doc.createElement(a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), "");
      alias.setAttribute(a.a(""), a.a(""));
    configuration2.appendChild(alias);

    alias = doc.createElement(a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), "");
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
    configuration2.appendChild(alias);

    alias = doc.createElement(a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
      alias.setAttribute(a.a(""), a.a(""));
    configuration2.appendChild(alias);

    Element Logging = doc.createElement("");
    wfr.appendChild(Logging);

    Element configuration = doc.createElement(a.a(""));
    root.appendChild(configuration);

      Element DatabaseConfiguration = doc.createElement(a.a(""));
        DatabaseConfiguration.setAttribute(a.a(""), sys.getRealCode());
        DatabaseConfiguration.setAttribute(a.a(""), dbProperties.drivername);
        DatabaseConfiguration.setAttribute(a.a(""), Functions.mapToString(params, "", a.a("")));
        DatabaseConfiguration.setAttribute(a.a(""), "");
      configuration.appendChild(DatabaseConfiguration);

      // pe points at this element so later saves write their attributes into it.
      pe = DatabaseConfiguration;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getInstance() {
    return instance;
  }

  public Map<String, String> getParameters() {
    return this.params;
  }

  /**
   * Each entry is appended in the map's iteration order as key, then value, then a separator from
   * a.a. Code, database type and instance then overwrite their attributes before the document is
   * serialized and transformed.
   */
  private byte[] saveInMemory() throws Exception {
    deploymentChecked = false;
    String paramstring;
    String params = "";
    Object[] keys = this.params.keySet().toArray();
    for (int j = 0; j < keys.length; j++) {
      params += keys[j] + "" + this.params.get(keys[j])+ a.a("");
    }

    pe.setAttribute(a.a(""), params);

    // getRealCode keeps only the first three characters, so the instance suffix that
    // process(Document) appended to code is not stored; it is rebuilt from the instance attribute
    // on the next load.
    pe.setAttribute(a.a(""), this.getRealCode());
    pe.setAttribute(a.a(""), dbtype);
    pe.setAttribute(a.a(""), instance);
    paramstring = documentToString();
    return Functions.fileDescrypt(paramstring.getBytes(""));
  }

  public String saveAs(File file) throws Exception {
    setFile(file);
    return save();
  }

  public String saveAs(String folder, String file) throws Exception {
    setFolder(folder);
    setFile(file);
    return save();
  }

  /**
   * The file is reloaded after writing, so md5, wfre64, params and connections reflect exactly
   * what was saved, and a deployment file named in params may be followed again.
   */
  public String save() throws Exception {
    byte[] newWFREFile = this.saveInMemory();

    Functions.saveBytesToFile(newWFREFile, folder + file);
    process(folder + file);
    return folder + file;
  }

  /**
   * With the ADO flag set, a fixed type from a.a replaces dbtype; the update methods write this
   * value, while saveInMemory writes dbtype itself.
   */
  public String getADODBType(){
    return isADO()?a.a(""):dbtype;
  }

  /**
   * Same serialization as saveInMemory apart from the database type attribute; instead of writing
   * a file, the result is Base64-encoded, reloaded into this instance through
   * process(StringBuilder, true), and handed to the system that WFRLoader finds for systemCode.
   */
  public void updateAsSubconnection(Integer subcount,String systemCode,Boolean isnew) throws Exception {
    deploymentChecked = false;
    String paramstring;
    String params = "";
    Object[] keys = this.params.keySet().toArray();
    for (int j = 0; j < keys.length; j++) {
      params += keys[j] + "" + this.params.get(keys[j])+ a.a("");
    }

    pe.setAttribute(a.a(""), params);

    pe.setAttribute(a.a(""), this.getRealCode());
    pe.setAttribute(a.a(""), this.getADODBType());
    pe.setAttribute(a.a(""), instance);
    paramstring = documentToString();
    byte[] newWFREFile = Functions.fileDescrypt(paramstring.getBytes(""));
    // The reload below recomputes md5 from the same decoded bytes, so it keeps this value.
    md5 = Functions.MD5AsString(newWFREFile);
    wfre64 = Base64Encoder.encode(newWFREFile);
    this.process(new StringBuilder(wfre64),true);
    WFRSystem sys = WFRLoader.getSystem(systemCode);
    sys.updateSubconection(subcount,systemCode,this,isnew);
  }

  /**
   * Differs from the other overload only in taking the system directly and passing sys.getCode()
   * as the code.
   */
  public void updateAsSubconnection(Integer subcount,WFRSystem sys,Boolean isnew) throws Exception {
    deploymentChecked = false;
    String paramstring;
    String params = "";
    Object[] keys = this.params.keySet().toArray();
    for (int j = 0; j < keys.length; j++) {
      params += keys[j] + "" + this.params.get(keys[j])+ a.a("");
    }

    pe.setAttribute(a.a(""), params);

    pe.setAttribute(a.a(""), this.getRealCode());
    pe.setAttribute(a.a(""), this.getADODBType());
    pe.setAttribute(a.a(""), instance);
    paramstring = documentToString();
    byte[] newWFREFile = Functions.fileDescrypt(paramstring.getBytes(""));
    md5 = Functions.MD5AsString(newWFREFile);
    wfre64 = Base64Encoder.encode(newWFREFile);
    this.process(new StringBuilder(wfre64),true);
    sys.updateSubconection(subcount,sys.getCode(),this,isnew);
  }

  /**
   * Writes the document as it stands, without refreshing pe from params, code or instance, to
   * folder, a separator from a.a, then file; nothing is reloaded, so md5 and params keep their
   * previous values.
   */
  public void saveNewWFREFile(String folder, String file) throws Exception {
    this.setFolder(folder);
    this.setFile(file);

    String paramstring = documentToString();

    byte[] newWFREFile = Functions.fileDescrypt(paramstring.getBytes(""));

    Functions.saveBytesToFile(newWFREFile, folder + a.a("") + file);
  }

  /**
   * Hashes what save would write, which also pushes current params into pe and clears
   * deploymentChecked.
   */
  public String caculateMemoryMD5() throws Exception {
    return Functions.MD5AsString(saveInMemory());
  }

  public String getMD5() {
    return md5;
  }

  public boolean isADO() {
    return ADO;
  }

  public void setADO(boolean ado) {
    this.ADO = ado;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getBase64WFRE() {
    return wfre64;
  }

  /**
   * Here md5 hashes the raw file bytes, while wfre64 encodes the transformed bytes.
   */
  private void process(String file) throws Exception {
    byte[] filebytes = Functions.getBytesFromFile(file);
    byte[] wfrebytes = Functions.fileDescrypt(filebytes);

    md5 = Functions.MD5AsString(filebytes);
    wfre64 = Base64Encoder.encode(wfrebytes);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    ByteArrayInputStream inputStream = null;
    try {
      inputStream = new ByteArrayInputStream(wfrebytes);
      Document doc = builder.parse(inputStream);
      process(doc);
    } finally {
      if(inputStream != null) {
        inputStream.close();
      }
    }
  }

  public void removeParameter(String param) {
    if(param != null){
      params.remove(param);
    }
  }

  private void process(Document doc) throws Exception {
    this.doc = doc;
    Element root  = doc.getDocumentElement();
    // Only the first element with each tag name is used; without them item(0) is null and the next
    // call throws NullPointerException.
    Element wfrec = (Element) root.getElementsByTagName(a.a("")).item(0);
    pe = (Element) wfrec.getElementsByTagName(a.a("")).item(0);
    // A non-blank instance attribute replaces instance; a blank one keeps the value already held,
    // for example from setInstance.
    if(pe.getAttribute(a.a("")) != null && pe.getAttribute(a.a("")).trim().length() > 0) {
      instance = pe.getAttribute(a.a("")).trim();
    }
    // The attribute needs at least three characters or substring throws; code is those three plus,
    // for a non-empty instance, a separator and the reduced instance.
    code = pe.getAttribute(a.a("")).substring(0,3);
    if(this.instance.length() > 0){
      code += a.a("") + RulesFunctions.reduceVariable(instance, true);
    }
    dbtype = pe.getAttribute(a.a(""));
    String pstring = pe.getAttribute(a.a(""));

    // For every database type but one, the stored separator becomes a newline so that
    // Functions.stringToMap can split on "\n".
    if(!dbtype.equals(a.a(""))) {
      pstring = pstring.replaceAll(a.a(""), "\n");
    }

    params = Functions.stringToMap(pstring, "\n", "");
    // checkDeployment may reload from another file first, so processConnections runs against the
    // folder and name in effect afterwards.
    checkDeployment();
    processConnections();
  }

  /**
   * If the deployment parameter names an existing file under the deploy directory, file and folder
   * switch to it and it is reloaded; the flag is set first, so the nested process(Document) skips
   * this check instead of recursing.
   */
  private void checkDeployment() throws Exception {
    if(!deploymentChecked){
      deploymentChecked = true;
      if(getParameter(a.a("")).length() > 0){
        File deploymentfile = new File(WFRConfig.deployDir()+a.a("") + getParameter(a.a("")));
        if(deploymentfile.exists()){ // re-process updated wfre
          this.file = deploymentfile.getName();
          this.folder = deploymentfile.getParent() + File.separatorChar;
          process(deploymentfile.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Rebuilds both collections from a connections subfolder beside this file, named after name;
   * listFiles returns null for a missing folder, leaving both empty. Each matching file goes
   * through the File constructor, which loads its own connections in turn.
   */
  public synchronized void processConnections() throws Exception{
    connections.clear();
    connectionsName.clear();
    File connectionsFolder = new File(folder + getName() + File.separatorChar + a.a("") + File.separatorChar);
    File[] conns = connectionsFolder.listFiles();
    if(conns != null){
      for(File f : conns){
        if(f != null && f.isFile() && Functions.extensionIS(f, a.a(""))){
          WFREFile connectionFile = new WFREFile(f);
          connections.put(connectionFile.getName(),connectionFile);
            connectionsName.add(connectionFile.getName());
          // Sorting after each add keeps connectionsName in natural string order.
          Collections.sort(connectionsName);
        }
      }
    }
  }

  /**
   * Returns "" rather than null for a missing key, so callers can test length() as checkDeployment
   * does.
   */
  public String getParameter(String param) {
    String value = "";
    if(params.containsKey(param)) {
      value = params.get(param);
    }
    return value;
  }

  public boolean hasParameter(String param) {
    return params.containsKey(param);
  }

  public Map<String, WFREFile> getConnections() {
    return connections;
  }

  public String getRealCode() {
    return code.substring(0, 3);
  }

  public String getDBType() {
    return dbtype;
  }

  private String documentToString() throws Exception {
    OutputFormat format = new OutputFormat(doc);
    StringWriter strWr = new StringWriter();
    XMLSerializer serializer = new XMLSerializer(strWr, format);
    serializer.serialize(doc);
    return strWr.toString();
  }

  public void setDBType(String string) {
    dbtype = string;
  }

  /**
   * Records the current signature and rewrites the whole table to a file under the config
   * directory; failures are printed and swallowed, leaving the in-memory entry in place.
   */
  private static synchronized void addProcessed(File file){
    try{
      processedFiles.put(file.getAbsolutePath(), Functions.getSignatureFromFile(file));
      File signSave = new File(WFRConfig.dir()+a.a(""));
      FileOutputStream fos = new FileOutputStream(signSave);
      try{
        processedFiles.store(fos, "");
      }finally{
        fos.close();
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * An unrecorded file yields null, which equalsIgnoreCase never matches, so it counts as
   * unprocessed; if computing the signature fails, the default from a.a is compared instead.
   */
  private static synchronized boolean isProcessed(File file) {
    String processed = processedFiles.getProperty(file.getAbsolutePath());
    String signature = a.a("");
    try {
      signature = Functions.getSignatureFromFile(file);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return signature.equalsIgnoreCase(processed);
  }

  /**
   * processedFilesLoaded is set even when loading fails, so the table is read from disk at most
   * once per class load.
   */
  private static synchronized void loadProcessedFiles() {
    if(!processedFilesLoaded) {
      try {
        File signSave = new File(WFRConfig.dir()+a.a(""));
        if(signSave.exists()) {
          FileInputStream fis = new FileInputStream(signSave);
          try {
            processedFiles.load(fis);
          } finally {
            fis.close();
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
      processedFilesLoaded = true;
    }
  }

  /**
   * Acts only when name is set. The archive with a platform-dependent suffix is extracted into the
   * config directory only when its signature differs from the recorded one, then recorded; a
   * folder named after the system and one shared folder are then passed to
   * Functions.copyIfNotExistsFolderTo.
   */
  public void extractSystem() throws Exception{
    loadProcessedFiles();
    if(name != null && name.length() > 0){
      File file = new File(WFRConfig.systemsDir() + File.separatorChar + name + ( Functions.isDotNetPlatform()?a.a(""):a.a("")) );
      if(file.exists()){
        logger.debug(a.a("")+file.getAbsolutePath()+a.a(""));
        if(!isProcessed(file)){
          logger.debug(a.a("")+file.getAbsolutePath()+a.a(""));
          extractJar(file, new File(WFRConfig.dir()));
          addProcessed(file);
        }
      }
      file = new File(WFRConfig.systemsDir() + File.separatorChar + name );
      if(file.exists()){
        logger.debug(a.a("")+file.getAbsolutePath()+a.a(""));
        Functions.copyIfNotExistsFolderTo(file, new File(WFRConfig.dir()), false);
      }
      file = new File(WFRConfig.systemsDir() + File.separatorChar + a.a("") );
      if(file.exists()){
        logger.debug(a.a("")+file.getAbsolutePath()+a.a(""));
        Functions.copyIfNotExistsFolderTo(file, new File(WFRConfig.dir()), false);
      }
    }
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getFile() {
    return file;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  public void setFile(String file) {
    // Folder is left as it was; only name and file change.
    this.name = file.replaceAll(a.a(""), "");
    this.file = file;
  }

  public void setFile(File file) {
    this.name = file.getName().replaceAll(a.a(""), "");
    this.file = file.getName();
    // getParentFile() is null for a bare file name, so file must carry a parent path.
    this.folder = file.getParentFile().getPath() + File.separatorChar;
  }

  public Object[] getKeys() {
    return this.params.keySet().toArray();
  }

  public List<String> getConnectionsName() {
    return connectionsName;
  }

  /**
   * Orders instances by a getter chosen through reflection from key; null instances and null
   * values sort first. String getters compare ignoring case, other Comparable values use
   * compareTo, anything else counts as equal, and a missing getter or failing call surfaces as
   * RuntimeException.
   */
  public static Comparator<WFREFile> getComparator(final String key) {
    return new Comparator<WFREFile>() {
      public int compare(WFREFile wfre1, WFREFile wfre2) {
        if (wfre1 == null && wfre2 == null)
          return 0;
        if (wfre1 == null)
          return -1;
        if (wfre2 == null)
          return 1;

        Object value1 = null;
        Object value2 = null;
        Method method = null;
        try {
          // The getter name is the a.a prefix followed by key after Functions.firstToUpper and
          // trim; the lookup repeats on every comparison.
          method = WFREFile.class.getMethod(a.a("") + Functions.firstToUpper(key).trim(), (Class[]) null);
          value1 = method.invoke(wfre1, (Object[]) null);
          value2 = method.invoke(wfre2, (Object[]) null);
        } catch(Exception e) {
          throw new RuntimeException(e);
        }
        if (value1 == null && value2 == null)
          return 0;
        if (value1 == null)
          return -1;
        if (value2 == null)
          return 1;

        if (String.class.isAssignableFrom(method.getReturnType())) {
          return value1.toString().compareToIgnoreCase(value2.toString());
        } else if (Comparable.class.isInstance(value1)){
          return ((Comparable) value1).compareTo(value2);
        } else{
          return 0;
        }
      }
    };
  }

  public String getJsName(){
    return Functions.stringToJs(name);
  }

  public File getLocalFile() {
    return new File(folder + file);
  }

  /**
   * Copies each jar entry under dir, skipping names that start with a prefix from a.a. A target is
   * written only if its canonical path starts with dir's canonical path plus a separator, so an
   * entry such as ../x, which resolves outside dir, is skipped.
   */
  private void extractJar(File file, File dir) throws Exception{
    JarFile jar = new JarFile(file);
    String basePath = dir.getCanonicalPath();
    // The trailing separator stops a sibling such as /data2 from passing the prefix test for
    // /data.
    if(!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    Enumeration<JarEntry> enumEntries = jar.entries();
    while (enumEntries.hasMoreElements()) {
      JarEntry entry = enumEntries.nextElement();
      if(entry.getName().startsWith(a.a("") )){
        continue;
      }
      String name = entry.getName();
      File f1 = new File(dir.getAbsoluteFile() + String.valueOf(File.separatorChar) + name);
      if(!f1.getCanonicalPath().startsWith(basePath)) {
        continue;
      }
      if (entry.isDirectory()) {
        f1.mkdirs();
        continue;
      }
      File parentFile = f1.getParentFile();
      parentFile.mkdirs();
      InputStream is = null;
      OutputStream fos = null;
      try {
        is = new BufferedInputStream(jar.getInputStream(entry));
        fos = new BufferedOutputStream(new FileOutputStream(f1));
        byte[] buffer = new byte[2048];
        int readCount;
        // read returns -1 at end of stream, ending the loop; an existing target file is
        // overwritten.
        while ((readCount = is.read(buffer)) > 0) {
          fos.write(buffer, 0, readCount);
        }
        fos.flush();
      } finally{
        if(is!=null)
          is.close();
        if(fos!=null)
          fos.close();
      }
    }
  }

  /**
   * Only the backing file is deleted; the document, params and connections stay in memory.
   */
  public void remove() throws Exception{
    File local = new File(getFolder(), getFile());
    local.delete();
  }

  public String getFolder() {
    return folder;
  }

  /**
   * super.clone shares doc and pe with the original, so saving either copy writes into one DOM;
   * params, connections and connectionsName get new containers, but the WFREFile values in
   * connections are the same objects.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    WFREFile file = (WFREFile) super.clone();
    // The copy's params use a case-insensitive TreeMap, so keys differing only in case merge into
    // one and saveInMemory then writes them in sorted order.
    file.params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    Iterator keys = params.keySet().iterator();

    while(keys.hasNext()){
      String key = (String) keys.next();
      file.params.put(key, params.get(key));
    }

    file.connections = new HashMap<String, WFREFile>();

    keys = connections.keySet().iterator();

    while(keys.hasNext()){
      String key = (String) keys.next();
      file.connections.put(key, connections.get(key));
    }

    file.connectionsName = new ArrayList<String>();
    Iterator names = connectionsName.iterator();

    while(names.hasNext()){
      String key = (String) names.next();
      file.connectionsName.add(key);
    }

    return file;
  }
}
