package wfr.rules;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.Texts;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

/**
 * Gerenciador das regras do sistema
 */

public class WFRRuleManager {
	
	/**
	 * Every generated source path is this directory plus the reduced rule name plus
	 * CODE_EXTENSION; it is built from the system code in lower case.
	 */
	private String fileDir;	
	/**
	 * Package prefix of the generated rule classes, also built from the system code in lower case;
	 * class names are this prefix joined with the reduced rule name.
	 */
	private String filePackage;	
	
	private static final String wfrRuleName = "";
	/**
	 * Fixed once when the class loads; the value differs when Functions.isDotNetPlatform() is
	 * true.
	 */
	public static final String CODE_EXTENSION = Functions.isDotNetPlatform() ? Texts.get("") : "";
	/**
	 * Target types read from the rule row or XML; checkTarget accepts only SERVER.
	 */
	public static final int DATABASE = 0;//Banco de dados
	public static final int CLIENT = 1;//Cliente
	public static final int SERVER = 2;//Servidor
	
	
	/**
	 * Compiled rule definitions keyed by original name plus suffix. Entries have passed through
	 * cleanRule, so they keep name, hash, description, path and modes but no source text or XML
	 * tree.
	 */
	private Map<String,Rule> rules = new HashMap<String,Rule>();
	private static Logger logger = Logger.getLogger(WFRRuleManager.class);
	private WebServiceImporter wsImporter;
	private WebServiceImporter2 wsImporter2;
	private WFRSystem sys;
	private RulesClassLoader rulesClassLoader;//Classloader das regras
	/**
	 * Rules currently executing, keyed by RID; every access goes through a synchronized method.
	 */
	private Map<Integer,WFRRule> runningRules  = new HashMap<Integer,WFRRule>();
	/**
	 * Java function source text mapped to its generated class name, so the same text is compiled
	 * at most once per manager.
	 */
	private HashMap<String,String> javaFunctions;
	
	/**
	 * Construtor da classe gerenciadora de regras
	 * @param sys Sistema
	 */
	public WFRRuleManager(WFRSystem sys) throws Exception {
		this.wsImporter = new WebServiceImporter();
		this.wsImporter2 = new WebServiceImporter2();
		this.rulesClassLoader = new RulesClassLoader();
		this.javaFunctions = new HashMap<String,String>();
		
		String ruleDirName = Texts.get("") + sys.getCode().toLowerCase() + Texts.get("");
		this.fileDir = Functions.rulesSourceFolder() + ruleDirName;
		this.filePackage = Texts.get("") + sys.getCode().toLowerCase() + Texts.get("");
		this.sys = sys;
	}
	
	
	public WFRSystem getSys() {
		return sys;
	}


	/**
	 * Cria arquivos java das regras do banco de dados
	 * @param conn
	 * @param nomeRegra
	 * @param sufixo
	 * @param cacheLevel
	 * @param reduzirNomesRegra
	 * @return
	 * @throws Exception
	 */
	public String create(DBConnection conn,String nomeRegra,String sufixo, boolean cacheLevel, boolean reduzirNomesRegra,boolean modoDebug, boolean modoProfile, boolean compilar) throws Exception {
		// conn may be replaced here; the finally passes this connection, not the caller's, to
		// closeTempConnection.
		conn = sys.getFRConnection(conn);
		ResultSet rs = null;
		PreparedStatement ps = null;
		String path = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(Texts.get(""));
			sql.append(Texts.get(""));
			sql.append(Texts.get(""));

			ps = conn.getPreparedStatement(sql.toString());
			ps.setString(1, nomeRegra); //Nome da regra de negocio
			rs = ps.executeQuery();
			
			// With no row, a rule already cached under name plus suffix still yields its stored
			// path; only a rule missing from both the database and the cache throws.
			if (rs.next()) {
				int tipo = rs.getInt(Texts.get(""));
				// Non-server rules throw here, before any XML is parsed or any file is written.
				checkTarget(nomeRegra,tipo);
				String nome = rs.getString(Texts.get(""));
				String hash = rs.getString(Texts.get(""));
				String descricao = rs.getString(Texts.get(""));
				String conteudo = ""; 
				
				// Coluna que contem o xml com a definicao da regra
				int columni = rs.findColumn(Texts.get(""));
				
				// Busca o conteudo XML da regra, vendo se esta compactado ou nao
				switch (rs.getMetaData().getColumnType(columni)) {
				// Compression is detected from the bytes themselves, so gzip and plain rows can
				// sit in the same binary column; plain bytes are decoded with Settings.CHARSET.
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB: {
					byte[] array = rs.getBytes(columni);
					if (Functions.isGZipCompressed(array)) {
						conteudo = Functions.uncompressing(array);
					} else {
						conteudo = new String(rs.getBytes(columni), Settings.CHARSET);
					}
					break;}
				default:
					conteudo = rs.getString(columni);
					break;
				}
				
				// Preenche um objeto do tipo regra com as informacoes lidas
				Rule rule = new Rule();
				rule.setNomeOriginal(nome);
				rule.setHash(hash);
				rule.setDescricao(descricao);
				rule.setDebugMode(modoDebug);
				rule.setProfileMode(modoProfile);
				
				// Se para consultar cache e o hash for o mesmo, nao traduz para java
				if (cacheLevel) {
					// A matching hash returns null, not the path, and nothing is regenerated.
					// Callers must not treat null as failure here.
					Rule regra = rules.get(nomeRegra+sufixo);
					if ((regra != null)  && (regra.getHash().equals(rule.getHash()))) {
						return null;
					}
				}
				
				// Reduz o nome da regra para atender restricoes em algumas plataformas
				String nomeRegra2 = RulesFunctions.reduceVariable(rule.getNomeOriginal() + sufixo);
				rule.setNome(nomeRegra2);

				// Constroi a arvore JDOM que representa o XML contido na regra
				InputSource in = new InputSource();
				in.setCharacterStream(new StringReader(conteudo.trim()));
				SAXBuilder jdomBuilder = new SAXBuilder();
				// External general and parameter entities are off, so parsing never loads content
				// the rule XML points to outside itself.
				jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document jdomDocument = jdomBuilder.build(in);
				Element root = jdomDocument.getRootElement();

				// Seta a arvore JDOM para a regra
				rule.setRoot(root);
				
				// Obtem o compilador de regras do sistema
				WFRRuleCompilerAb compilador = getRuleCompilerInstance(conn,reduzirNomesRegra);

				// Compila para os diversos tipos de acesso
				compilador.getFunction(rule, this.filePackage, "");
				
				// Obtem o path do arquivo java gerado
				path = this.fileDir + rule.getNome() + CODE_EXTENSION;
				rule.setPath(path);
				
				// Se for para compilar o codigo java, verifica se a classe ja existe
				if (compilar) {
					// Source is written and compiled only when the class loader has no class file
					// for this name and hash; a changed hash therefore forces a rebuild.
					if (!rulesClassLoader.classFileExists(this.filePackage + Texts.get("") + rule.getNome()+sufixo,rule.getHash())) {
						Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
						rulesClassLoader.compile(path,rule.getNomeOriginal(),rule.getHash());
					}
					// Dropping the source and XML tree before caching keeps the cache small. A
					// cached rule cannot be recompiled without reading the row again.
					cleanRule(rule);
					rules.put(nomeRegra+sufixo, rule);					
				} else { //Apenas salva o codigo fonte
					// Source-only mode: nothing is compiled and the cache is not touched.
					Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
				}
			} else {
				if (rules.get(nomeRegra+sufixo) == null) {
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND,nomeRegra+sufixo);					
				} else {
					path = rules.get(nomeRegra+sufixo).getPath();
				}
			}
		} catch (SQLException sqle) {
			// SQL errors are logged, not rethrown, so the method returns path as it stood, which
			// may be null.
			logger.error("",sys.getCode(),sqle.getMessage(),sqle);
		} finally {
			DBConnection.close(rs);
			sys.closeTempConnection(conn);
		}
		return path;
	}
	
	/**
	 * Obtem a definicao de uma regra a partir do banco de dados
	 * @param conn
	 * @param nomeRegra
	 * @return Regra com a arvore XML da sua definicao
	 * @throws Exception
	 */
	public Rule getRuleDefinition(DBConnection conn, String nomeRegra) throws Exception {
		// Unlike create, this neither reads nor fills the cache and does not check the target
		// type. The name is reduced without a suffix.
		conn = sys.getFRConnection(conn);
		ResultSet rs = null;
		PreparedStatement ps = null;
		Rule rule = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(Texts.get(""));
			sql.append(Texts.get(""));
			sql.append(Texts.get(""));

			ps = conn.getPreparedStatement(sql.toString());
			ps.setString(1, nomeRegra); //Nome da regra de negocio
			rs = ps.executeQuery();
			
			if (!rs.next()) {
				throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND,nomeRegra);
			}
			
			String nome = rs.getString(Texts.get(""));
			String hash = rs.getString(Texts.get(""));
			String descricao = rs.getString(Texts.get(""));
			String conteudo = ""; 
			
			// Coluna que contem o xml com a definicao da regra
			int columni = rs.findColumn(Texts.get(""));
			
			// Busca o conteudo XML da regra, vendo se esta compactado ou nao
			switch (rs.getMetaData().getColumnType(columni)) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.BLOB: {
				byte[] array = rs.getBytes(columni);
				if (Functions.isGZipCompressed(array)) {
					conteudo = Functions.uncompressing(array);
				} else {
					conteudo = new String(rs.getBytes(columni), Settings.CHARSET);
				}
				break;}
			default:
				conteudo = rs.getString(columni);
				break;
			}
			
			// Preenche um objeto do tipo regra com as informacoes lidas
			rule = new Rule();
			rule.setNomeOriginal(nome);
			rule.setHash(hash);
			rule.setDescricao(descricao);
			
			// Reduz o nome da regra para atender restricoes em algumas plataformas
			String nomeReduzido = RulesFunctions.reduceVariable(rule.getNomeOriginal());
			rule.setNome(nomeReduzido);

			// Constroi a arvore JDOM que representa o XML contido na regra
			InputSource in = new InputSource();
			in.setCharacterStream(new StringReader(conteudo.trim()));
			SAXBuilder jdomBuilder = new SAXBuilder();
			jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document jdomDocument = jdomBuilder.build(in);
			Element root = jdomDocument.getRootElement();
			rule.setRoot(root);
		} finally {
			DBConnection.close(rs);
			sys.closeTempConnection(conn);
		}
		return rule;
	}
	
	/**
	 * Remove uma regra do mapeamento de regras em execucao
	 * @param rule
	 */
	public synchronized void removeRunningRule(WFRRule rule) {
		// Entries are keyed by RID; adding a rule with an RID already present replaces the earlier
		// one.
		runningRules.remove(rule.getRID());
	}
	
	
	/**
	 * Adiciona uma regra no mapeamento de regras em execucao
	 * @param rule
	 */
	public synchronized void addRunningRule(WFRRule rule) {
		runningRules.put(rule.getRID(), rule);		
	}	
	
	/**
	 * Remove os arquivos fonte das regras deste sistema
	 */
	public void removeRules() {
		File diretorio = new File(this.fileDir);
		if (diretorio.exists()) {
			// Only files accepted by the filter for this system are deleted, and failed deletions
			// are ignored.
			File[] arquivos = diretorio.listFiles(new WFRSystemRulesFilenameFilter(sys));
			for (File arquivo : arquivos) {
				arquivo.delete();
			}
		}
	}
	
	/**
	 * Obtem uma instancia de um compilador de regras para o banco de dados
	 * de acordo com o sistema
	 * @param conn Conexao com o banco de dados
	 * @return Compilador de regras
	 * @throws Exception
	 */
	private WFRRuleCompilerAb getRuleCompilerInstance(DBConnection conn, boolean reduzirNomesRegra) throws Exception {
		// The driver name is tried as a compiler class name, and the generic compiler is used when
		// no such class exists. Either class needs a public (WFRSystem, boolean) constructor and
		// must extend WFRRuleCompilerAb, or the cast below fails.
		String nomeEspecifico = "" + conn.getDriverName();
		Class<?> classe = null;
		
		//Tenta procurar classes especificas 
		try {
			classe = Class.forName(nomeEspecifico);
		} catch (ClassNotFoundException cnfe) {
			classe = Class.forName(""); //Conexao generica
		}
		
		//Invoca o construtor
		Constructor<?> construtor = classe.getConstructor(new Class[] {WFRSystem.class,Boolean.TYPE});
		Object objeto = construtor.newInstance(new Object[] {sys,reduzirNomesRegra});
		
		//Converte o objeto criado 
		return (WFRRuleCompilerAb) objeto;
	}
	
	/**
	 * Obtem a instancia da classe da regra
	 * @param nomeRegra
	 * @param conn
	 * @param cliente
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public WFRRule getRuleInstance(String nomeRegra,DBConnection conn, WFRRuleClient cliente, WFRFormData request) throws Exception {
		//Invoca o construtor
		Class<?> classe = WebrunClassLoader.forName(this.filePackage + Texts.get("") + RulesFunctions.reduceVariable(nomeRegra));
		Constructor construtor = classe.getConstructor(new Class[] {WFRRuleManager.class,DBConnection.class,WFRRuleClient.class,WFRFormData.class});
		Object objeto = construtor.newInstance(new Object[] {this,conn,cliente,request});
		
		WFRRule rule = (WFRRule) objeto;
		rule.create(this,conn,cliente,request);
		rule.setRuleName(nomeRegra);
		
		return rule;
	}
	
	/**
	 * Precondition: create or createFromXML has cached nomeRegra plus sufixo; otherwise rule is
	 * null and the next line throws. The class needs a public no-argument constructor.
	 */
	public WFRRule getCompiledRuleClass(String nomeRegra,String sufixo,WFRRuleClient cliente, DBConnection conn, WFRFormData request) throws Exception {
		//Obtem o mapa de informacoes da regra
		Rule rule = rules.get(nomeRegra + sufixo);

		// Carrega a classe da regra
		Class<?> cls = rulesClassLoader.loadClass(this.filePackage + Texts.get("") + rule.getNome(),rule.getHash());
		
		if (cls == null) {
			throw new WFRException(ExceptionMessage.ERROR_RULE_CLASS_NOT_FOUND,Texts.get("") +sys.getCode().toLowerCase()
								+Texts.get("")+rule.getNome());
		}
		
		Object objeto = cls.newInstance();
		WFRRule ruleClass = (WFRRule) objeto;
		ruleClass.create(this,conn,cliente,request);
		ruleClass.setRuleName(nomeRegra);
		
		return ruleClass;
	}
	
	/**
	 * Verifica o tipo da regra
	 * @param nome
	 * @param tipo
	 * @throws WFRException
	 */
	private void checkTarget(String nome,int tipo) throws WFRException {
		// DATABASE and CLIENT rules are rejected; only SERVER passes.
		if (tipo != WFRRuleManager.SERVER) {
			throw new WFRException(ExceptionMessage.ERROR_SERVER_RULE_TYPE,nome);
		}
	} 
	
	
	/**
	 * Obtem o .class de uma funcao java cujo fonte eh especificado
	 * @param codigoJava
	 * @param conn
	 * @param cliente
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public WFRRule getJavaFunction(String codigoJava, DBConnection conn, WFRRuleClient cliente, WFRFormData msg) throws Exception {
		//Obtem o nome hash e o nome da classe
		String nomeClasse = javaFunctions.get(codigoJava);
		
		Class<?> cls =  null;
		
		//Se ja mapeou classe para a funcao java
		if (nomeClasse != null) {
			cls = WebrunClassLoader.forName(nomeClasse);
		}
		else {
			// The class name comes from the absolute hash of the source text, e.g. hash -1234
			// gives a name ending in 1234.
			String nome = Texts.get("") + Math.abs(codigoJava.hashCode());
			
			nomeClasse = this.filePackage + Texts.get("") + nome;
			
			//Se o classloader nao encontro a classe entao eh para compilar o codigo
			if (!WebrunClassLoader.classFileExists(nomeClasse)) {			
				WFRRuleCompilerAb compilador = getRuleCompilerInstance(conn,false);
		
				StringBuilder code = compilador.compileJavaFunction(codigoJava,this.filePackage,nome,"");
				Functions.saveBytesToFile(code.toString().getBytes(Settings.CHARSET), this.fileDir+nome+CODE_EXTENSION);
				Functions.compileFile(this.fileDir+nome + CODE_EXTENSION, Texts.get("") + nomeClasse+"");
			}
			
			//Mapeia o nome da classe para a funcao java
			javaFunctions.put(codigoJava, nomeClasse);
			
			//Carrega a classe
			cls = WebrunClassLoader.forName(nomeClasse);
		}
		
		WFRRule rule = (WFRRule) cls.newInstance();
		rule.create(this,conn,cliente,msg);
		
		return rule;
	}
	
	/**
	 * Obtem o .class de uma regra de acordo com o nivel de acesso e as variaveis de sistema
	 * @param nome
	 * @param cliente
	 * @param conn
	 * @param msg
	 * @param isDevelopmentMode
	 * @return
	 * @throws Exception
	 */
	public WFRRule getRuleClass(String nome, WFRRuleClient cliente, DBConnection conn, WFRFormData msg, boolean isDevelopmentMode) throws Exception {	
		// Reloadable systems compile and cache rules on demand; other systems load the prebuilt
		// class directly.
		if (sys.isReloadable()) {
			String sufixo = "";
			boolean debug = false;
			boolean profile = false;
			ProfileManager profileMgr;
			
			if (cliente != null) {
				DebugManager debugger = DebugManager.getDebugManager(cliente.getSessionID(),sys);
				profileMgr = ProfileManager.getProfileManager(sys,cliente.getSessionID());
				
				// Debugging takes precedence over profiling. Either one forces development mode
				// and a per-session suffix, so the session runs its own compiled copy.
				if (debugger.isActive()) {
					debug = true;
					sufixo = Texts.get("") + debugger.getSessionID();
					isDevelopmentMode = true;
				} else if (profileMgr.isActive()) {
					profile = true;
					sufixo = Texts.get("") + profileMgr.getSessionID();
					isDevelopmentMode = true;
				}
			}
			
			// A cached rule is rebuilt only in development mode, and then with the hash check on,
			// so an unchanged rule is skipped. An uncached rule is always built. isDevelopmentMode
			// is also passed as the name-reduction flag.
			if (rules.containsKey(nome+sufixo)) {
				if (isDevelopmentMode) {
					this.create(conn,nome,sufixo,true,isDevelopmentMode,debug,profile,true);
				}
			} else {
				this.create(conn,nome,sufixo,false,isDevelopmentMode,debug,profile,true);
			}
			
			// When create returned null because the hash matched, the earlier cache entry is the
			// one loaded.
			WFRRule rule = getCompiledRuleClass(nome,sufixo,cliente,conn,msg);
			rule.setDevelopmentMode(isDevelopmentMode);
			
			return rule;
		} else {
			return getRuleInstance(nome,conn,cliente,msg);
		}
	}

	 /**
	  * Cria um arquivo java a partir da arvore XML da regra
	  * @param conn
	  * @param root
	  * @param sufixo
	  * @return
	  * @throws Exception
	  */
	public String createFromXML(DBConnection conn, Element root, String sufixo) throws Exception {
		// Name, hash, description and code must be present: a missing element makes
		// selectSingleNode return null, and the call on it throws. The target type is optional and
		// is checked only when it is numeric.
		XPath xpath = XPath.newInstance(Texts.get(""));
		String nomeRegra = ((Element)xpath.selectSingleNode(root)).getTextTrim();
		xpath = XPath.newInstance(Texts.get(""));
		Element caminho = ((Element) xpath.selectSingleNode(root));

		if ((caminho != null) && (caminho.getTextTrim().length()>0)) {
			if (Functions.isNumeric(caminho.getTextTrim())) {
				int tipo = Integer.parseInt(caminho.getTextTrim());
				checkTarget(nomeRegra,tipo);
			}
		}
		xpath = XPath.newInstance(Texts.get(""));
		String hash = ((Element)xpath.selectSingleNode(root)).getTextTrim();
		xpath = XPath.newInstance(Texts.get(""));
		String descricao = ((Element)xpath.selectSingleNode(root)).getTextTrim();
		xpath = XPath.newInstance(Texts.get(""));
		// The rule definition travels as Base64 text and is decoded untrimmed.
		String codigo = Functions.getStringFromBase64(((Element)xpath.selectSingleNode(root)).getText());
			
		
		// Preenche um objeto do tipo regra com as informacoes lidas
		Rule rule = new Rule();
		rule.setNomeOriginal(nomeRegra);
		rule.setHash(hash);
		rule.setDescricao(descricao);
		
		// Seta o nome da regra para atender restricoes em algumas plataformas
		String nomeRegra2 = RulesFunctions.reduceVariable(rule.getNomeOriginal() + sufixo);
		rule.setNome(nomeRegra2);

		// Constroi a arvore JDOM que representa o XML contido na regra
		Document jdomDocument = Functions.parseXMLString(codigo,null,false);
		Element rootElement = jdomDocument.getRootElement();
		rule.setRoot(rootElement);

		// Obtem o compilador de regras do sistema
		WFRRuleCompilerAb compilador = getRuleCompilerInstance(conn,true);
		
		// Compila para os diversos tipos de acesso
		compilador.getFunction(rule, this.filePackage, "");
		
		// Obtem o path do arquivo java gerado
		String path = this.fileDir + rule.getNome() + CODE_EXTENSION;
		rule.setPath(path); 
		
		//Verifica se jah existem o arquivo e a respectiva classe
		if (!rulesClassLoader.classFileExists(this.filePackage + Texts.get("") + nomeRegra2,hash)) {
			Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
			rulesClassLoader.compile(path,rule.getNomeOriginal(),rule.getHash());
		}
		
		// Limpa os campos nao utilizados pela regra e adiciona no cache
		cleanRule(rule);
		// The cache key uses the unreduced name plus suffix, the same key create and
		// getCompiledRuleClass use.
		rules.put(nomeRegra+sufixo, rule);

		return path;
	}
	
	public String createFromXML(DBConnection conn, Element root) throws Exception {
		return createFromXML(conn,root,"");
	}
	
	
	public WebServiceImporter getWebServiceImporter() {
		return wsImporter;
	}
	
	public WebServiceImporter2 getWebServiceImporter2() {
		return wsImporter2;
	}

	
	
	/** 
	 * Cria o java da regra e nao compila no caso de plataforma Java 
	 * @param conn
	 * @param nomeRegra
	 * @return
	 * @throws Exception
	 */
	public String createSourceFile(DBConnection conn,String nomeRegra) throws Exception {
		// Writes source only: no compilation, no caching, no hash check, names reduced.
		return create(conn,nomeRegra,"",false,true,false,false,false);
	}
	
	/**
	 * Obtem a instancia de uma regra em execucao 
	 * @param rid 
	 * @return Regra em execucao
	 * @throws Exception
	 */
	public synchronized WFRRule getRunningRule(int rid) throws Exception {
		// A missing RID means the rule has already stopped, so this throws instead of returning
		// null.
		if (!runningRules.containsKey(rid)) {
			throw new WFRException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION);
		}
		return runningRules.get(rid);
	}
	
	/**
	 * Obtem as regras em execucao no sistema
	 * @return
	 */
	public synchronized Object[] getRunningRules() {
		// Returns a snapshot; later additions or removals are not reflected in it.
		return runningRules.values().toArray();
	}
	
	/**
	 * Obtem a classe compilada de uma regra pelo nome
	 * @param nome Nome da regra
	 * @return Classe da regra ou null se nao for encontrada
	 */
	public Class<?> getRuleClass(String nome) {
		try {
			// Any failure, including a class that is not found, yields null.
			return WebrunClassLoader.forName(filePackage + Texts.get("") + RulesFunctions.reduceVariable(nome));
		}
		catch (Exception e) {
			return null;
		}
	}
	
	//Limpa os objetos de uma regra 
	private void cleanRule(Rule rule) {
		rule.setFunction(null);
		rule.setRoot(null);
	}
	
}
