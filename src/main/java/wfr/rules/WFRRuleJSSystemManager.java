/*
 * Builds and tracks one JavaScript file of client-side rules for a WFRSystem. processRules loads
 * the rule names from the database and records whether distinct JS is supported; if it is not, it
 * calls compileRules. For reloadable systems, compileRules hashes the client rules through
 * getJSRulesHash and rebuilds the file with generateJSRules when the hash changes or a debug
 * session is active. The hash field is shared by generation and the public name getters, which
 * append it to file names. The static processI18NJs turns translation property files into scripts
 * and fills the map read by getI18NJs.
 */
package wfr.rules;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRRuleJSSystemManager {

	/**
	 * Bound as the first parameter of both client-rule queries, so only rules of this type are
	 * hashed and generated.
	 */
	public static final int CLIENT_RULE = 1;
	
	private static Logger logger = Logger.getLogger(WFRRuleJSSystemManager.class);
	/**
	 * Owning system, which supplies the code used in file names, the connection, the reload flag
	 * and the rule manager.
	 */
	private WFRSystem sys;

	public static final String FILE_REDUCED_NAME = "";
	public static final String FILE_DIR = "";
	/**
	 * processRules fills it with two entries per row, the stored name and its reduced form, so
	 * isJSRule matches either. It is swapped in whole only after every row is read, so a failed
	 * load keeps the previous list.
	 */
	private List<String> rules = new ArrayList<String>();
	private String reducedJsName;
	private WFRRuleJSCompiler ruleJSCompiler;

	/**
	 * Static and shared by every instance; keys are names taken from property file names, and
	 * processI18NJs fills it.
	 */
	private static Map<String, String> i18nMap = new HashMap<String, String>();
	private boolean distinctJS = false;
	public static final String FILE_NAME = "";
	
	
	/**
	 * For non-reloadable systems the constructor computes it from the file on disk. For reloadable
	 * ones compileRules sets it, and puts back the old value if generation fails.
	 */
	private String hash;
	private String jsName;

	/**
	 * Keys that do not match are skipped; group 1 of a match becomes the key written into the
	 * script.
	 */
	private static final Pattern JS_PATTERN = Pattern.compile(a.a("") , Pattern.CASE_INSENSITIVE);
	/**
	 * Reloadable systems check the loaded rule list; otherwise a rule counts as JS when the rule
	 * manager has no class for it.
	 */
	public boolean isJSRule(String ruleName) {
		if ( sys.isReloadable() )
			return rules.contains( ruleName );
		else
			return sys.getRuleManager().getRuleClass( ruleName ) == null;
	}

	/**
	 * Appends rather than overwrites, so generateJSRules can write rules in batches after saveFile
	 * has written the header.
	 */
	private void appendFile(String txtString, String fileName) throws IOException {
		Functions.appendBytesToFile( txtString , WFRConfig.dir() + File.separator + fileName );
	}

	/**
	 * Creates the per-system directory before writing, and encodes the text in Settings.CHARSET.
	 */
	private void saveFile(String txtString, String fileName) throws IOException {
		File file = null;
		if ( !( file = new File( WFRConfig.dir() + File.separator + FILE_DIR + File.separator + a.a("") + sys.getCode().toLowerCase() ) ).exists() )
			file.mkdirs();
		Functions.saveBytesToFile( txtString.getBytes( Settings.CHARSET ) , WFRConfig.dir() + File.separator + fileName );
	}

	/**
	 * The template is read once. Each matching property file that holds at least one entry is then
	 * turned into its own script. i18nMap records a path for it that ends in the absolute hash of
	 * the content, so changed translations yield a new name; for example, a content hash of -123
	 * adds 123.
	 */
	public static void processI18NJs() throws Exception {
		File i18nTranslationFolder 	= null;
		File[] files				= (i18nTranslationFolder = new File( Functions.classFolder() + File.separator + a.a("")  )).listFiles();
		if ( i18nTranslationFolder != null && i18nTranslationFolder.exists() && i18nTranslationFolder.isDirectory() ) {
			String folder 				= WFRConfig.dir() + File.separator + a.a("");
			File i18nTemplateFile	= null;
			if ( (i18nTemplateFile = new File( WFRConfig.dir() + File.separator + a.a("") )).exists() ) {
				StringBuilder i18nTemplate 		= new StringBuilder();
				BufferedReader fileReader 		= null;
				// Lines are joined with a newline only while more input is ready, so no trailing
				// newline follows the last line.
				for (fileReader = new BufferedReader( new FileReader( i18nTemplateFile ) )  ; fileReader.ready(); ) {
					i18nTemplate.append( fileReader.readLine() );
					if ( fileReader.ready() ) {
						i18nTemplate.append("\n");
					}
				}
				files = i18nTranslationFolder.listFiles();
				for (File file : files) {
					if ( file.getName().endsWith( a.a("") ) ) {
						InputStream is									= new FileInputStream( file );
						Properties properties		= null;
						( properties = new Properties() ).load( is );
						if ( properties.size() > 0 ) {
							String name							= file.getName().replace(a.a("") , "").replace(a.a("") , "");
							StringBuilder i18nProperties							= new StringBuilder();
							i18nProperties.append( a.a("")  + name + a.a("") );
							Enumeration keys								= properties.keys();
							while ( keys.hasMoreElements() ) {
								String key									= ( String )keys.nextElement();
								Matcher matcher								= null;
								String value								= null;
								// find() accepts a match anywhere in the key, not only a match of
								// the whole key.
								if ( ( matcher = JS_PATTERN.matcher( key ) ).find() ) {
									String realKey							= matcher.group( 1 );
									value									= properties.getProperty( key );
									value 									= Functions.stringToJs( value );
									value									= value.replace( a.a("") , a.a("") );
									i18nProperties.append( a.a("") )
									.append(realKey)
									.append( a.a("") )
									.append(value)
									.append( a.a("") );
								}
							}
							String content 						= i18nTemplate.toString().replace(a.a("") , i18nProperties.toString());
							File i18nFile				= null;
							( i18nFile = new File( folder + File.separator + name + a.a("") ) ).getParentFile().mkdirs();
							i18nMap.put( name , a.a("") + name + a.a("") + a.a("") + Math.abs( content.hashCode() )  );
							Functions.saveBytesToFile( content.getBytes( Settings.CHARSET ) , i18nFile );
						}
					}
				}
			}
		}
	}

	/**
	 * Concatenates one column from every client-rule row in query order and returns the absolute
	 * String hashCode as decimal text. Any failure is wrapped with ERROR_CATCH_HASH_CLIENT_RULES,
	 * and both JDBC objects are closed in finally.
	 */
	private String getJSRulesHash(DBConnection connection) throws Exception {
		ResultSet results 				= null;
		PreparedStatement statement 	= null;
		try {
			StringBuilder sql					= new StringBuilder();
			sql.append(  a.a("") );
			sql.append(  a.a("")   );
			sql.append(  a.a("") );
			statement = connection.getPreparedStatement( sql.toString() );
			statement.setInt(1, CLIENT_RULE);
			results = statement.executeQuery();
			StringBuilder values 			= new StringBuilder();
			for ( ; results.next(); ) {
				values.append( results.getString(a.a("") ) ) ;
			}
			return String.valueOf( Math.abs( values.toString().hashCode() ) );
		} catch (Exception e) {
			throw new WFRException( e , ExceptionMessage.ERROR_CATCH_HASH_CLIENT_RULES );
		} finally {
			DBConnection.close( statement );
			DBConnection.close( results );
		}
	}

	/**
	 * Synchronized so that concurrent calls do not interleave their updates to distinctJS, rules
	 * and the generated file.
	 */
	public synchronized void processRules(DBConnection connection) throws Exception {
		ResultSet results 				= null;
		try {
			connection = sys.getFRConnection( connection );
			// The first result set is only opened and closed. distinctJS depends on whether the
			// second query returns a row, and any exception here leaves it false.
			results = connection.getResultSet( a.a("") );
			DBConnection.close( results );
			results = connection.getResultSet( a.a("") );
			if ( results.next() )
				distinctJS = true;
			else distinctJS = false;
		} catch ( Exception e ){
			distinctJS = false;
		} finally {
			DBConnection.close( results );
		}

		List<String> rulesList		= new ArrayList<String>();
		try {
			// Unlike the probe above, errors here propagate, and rules keeps its previous value.
			for ( results = connection.getResultSet( a.a("") ) ; results.next(); ) {
				rulesList.add( results.getString( a.a("") ) );
				rulesList.add( RulesFunctions.reduceVariable( results.getString( a.a("") ) ) );
			}
			rules = rulesList;
		} finally {
			DBConnection.close( results );
		}	
		if ( !distinctJS )
			compileRules( connection );
	}
	
	/**
	 * The base name set in the constructor, joined with the current hash.
	 */
	public String getJsName() {
		if ( jsName != null )
			return jsName + a.a("") + hash;
		else return a.a("") + sys.getCode().toLowerCase() + a.a("") + FILE_NAME + a.a("");
	}

	/**
	 * The hash is added only when it is non-null and non-empty; otherwise the plain reduced name
	 * is returned.
	 */
	public String getReducedJsName() {
		String name = reducedJsName;
		if ( hash != null && hash.length() > 0 )
			name += ( a.a("") + hash );
		return name;
	}

	/**
	 * Needs a current request on this thread, because the debug manager is looked up by session
	 * ID. In a debug session the output names carry the session ID, so shared files are not
	 * overwritten. When dynamic import is on outside debug, each rule also gets its own file, and
	 * a reduced script lists them all.
	 */
	private void generateJSRules(DBConnection connection) throws Exception {
		ResultSet results 				= null;
		PreparedStatement statement 	= null;
		String nome 					= "";
		DebugManager manager 			= DebugManager.getDebugManager( HTMLInterface.CURRENT_REQUEST.get().getSession().getId() , sys );
		boolean isDebugSession 			=  manager.isActive();
		String codeName = a.a("") + sys.getCode().toLowerCase() ;
		String fileDirectory = WFRConfig.dir() + a.a("") + codeName;
		String fileName							= resolveDebugJsName( jsName , isDebugSession , manager.getSessionID() );
		String reducedName						= resolveDebugJsName( reducedJsName , isDebugSession , manager.getSessionID() );
		StringBuilder reducedScript 					= new StringBuilder();
		try {
			logger.info( "" , sys.getCode() ,  a.a("") );
			// Overwrites the output with the header, so the appends that follow start from a fresh
			// file.
			saveFile( a.a("")  , fileName);
			if ( sys.isDynamicallyImportJSRule() && !isDebugSession ) {
				reducedScript.append( a.a("") );
				reducedScript.append( a.a("") ).append( Functions.stringToJs( codeName ) ).append( a.a("") );
				reducedScript.append( a.a("") ).append( hash ).append( a.a("") );
				reducedScript.append( a.a("") );
			}
			StringBuilder sql					= new StringBuilder();
			sql.append(  a.a("") );
			sql.append(  a.a("") );
			sql.append(  a.a("") );
			statement 		= connection.getPreparedStatement( sql.toString() );
			statement.setInt(1,  WFRRuleJSSystemManager.CLIENT_RULE );
			results 		= statement.executeQuery();
			StringBuilder ruleTxt 				= new StringBuilder();
			boolean incomplete 					= false;
			int i								= 0;
			for ( incomplete = results.next(); incomplete;) {
				Rule rule 	= new Rule();
				rule.setCodigo(  results.getLong( a.a("") ) );
				rule.setHash( results.getString( a.a("") ) );
				nome 		= results.getString( a.a("") );
				rule.setNome( RulesFunctions.reduceVariable( nome ) );
				rule.setNomeOriginal(nome);
				rule.setDescricao( results.getString( a.a("") ) );
				Element root				= null;
				Object object 				= null;
				String regra				= null;
				int columnIdx 				= results.findColumn( a.a("")  );
				// Binary columns may hold the rule XML gzip-compressed
				switch ( results.getMetaData().getColumnType( columnIdx ) ) {
					// Binary types store the ResultSet and fall through to default without a
					// break. There a non-null object selects the byte path, while text columns
					// arrive with null and are read as strings.
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BINARY:
					case Types.BLOB: {
						object 	= results;
					}
					default: {
						if ( object == null ) {
							object = results.getString( columnIdx );
						} else {
							byte[] bytes = ( (ResultSet)object ).getBytes( columnIdx );
							if ( bytes == null ) {
								object = null;
							} else if ( Functions.isGZipCompressed( bytes ) ) {
								object = Functions.uncompressing( bytes );
							} else {
								object = new String( results.getBytes( columnIdx ) , Settings.CHARSET );
							}
						}
					}
				}
				regra = ( String )object;
				// A null or blank body marks the rule as a compressed error with no root, yet it
				// is still passed to the compiler.
				if ( regra != null && !regra.trim().equals( "" ) ) {
					SAXBuilder builder 			= new SAXBuilder();
					// getBytes() without an argument uses the platform default charset.
					Document doc = builder.build( new ByteArrayInputStream( regra.trim().getBytes() ) );
					root						= doc.getRootElement();
					rule.setRoot( root );
				} else {
					rule.setCompressedError(true);
				}
				incomplete				= results.next();
				// Leaves the separator off the last entry of the reduced script.
				boolean lastRule	= !incomplete;

				String jsFunction = ruleJSCompiler.getJsFunction( rule );
				if ( sys.isDynamicallyImportJSRule() && !isDebugSession ) {
					String fileName2 = new StringBuilder( fileDirectory ).append( a.a("") ).append( rule.getNome() ).append( a.a("") ).toString();
					Functions.saveBytesToFile( ( a.a("") + jsFunction.replace(a.a( "" )  , rule.getNome() + a.a( "" ) )  + a.a("")  ) , fileName2 );
					reducedScript.append( a.a("") ).append( rule.getNome() ).append( a.a("") ).append( lastRule ? "" : a.a("") );
				}
				ruleTxt.append(
						jsFunction.replace(
								a.a("")
								, rule.getNome()
						) + getRuleRunScript( rule )
				);
				// Flush to disk every 20 rules and after the last one
				if ( (++i % 20) == 0  || incomplete == false ) {
					// With 45 rules, writes happen after rules 20, 40 and 45; after the final
					// write the buffer is dropped.
					appendFile( ruleTxt.toString(),  fileName );
					if ( incomplete )
						ruleTxt = new StringBuilder();
					else
						ruleTxt = null;
				}
			}
		} catch (Exception e) {
			// nome holds the name of the last row read, so the error names the rule being built.
			throw new WFRException( e , ExceptionMessage.ERROR_BUILDING_CLIENT_RULE , nome );
		} finally {
			// Runs even after a failure, so the footer and the reduced script are written whatever
			// the outcome.
			appendFile( a.a("") , fileName );
			if ( sys.isDynamicallyImportJSRule() && !isDebugSession ) {
				reducedScript.append( a.a("") );
				reducedScript.append( a.a("") );
				saveFile( reducedScript.toString() , reducedName );
			}
			DBConnection.close( statement );
			DBConnection.close( results );
		}
	}

	/**
	 * Does nothing for non-reloadable systems. In debug mode it always rebuilds, after switching
	 * the compiler to debug output. Errors are logged with the system code and then rethrown.
	 */
	public void compileRules(DBConnection connection) throws Exception {
		if ( sys.isReloadable() ) {
			try {
				DebugManager manager	= DebugManager.getDebugManager( HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys );
				boolean isDebugMode		= manager.isActive();
				String newHash			= getJSRulesHash( connection );
				if ( !newHash.equals( hash ) || isDebugMode ) {
					String previousHash = hash;
					// Assigned before generation because generateJSRules writes hash into the
					// reduced script.
					hash = newHash;
					( ruleJSCompiler ).setDebugMode( isDebugMode );
					try {
						generateJSRules( connection );
					} catch (Exception e) {
						// a failed build keeps the old hash, so the next call builds the file again
						hash = previousHash;
						throw e;
					}
				}
			} catch (Exception e) {
				logger.error( "" , sys.getCode() , e.getMessage() , e );
				throw e;
			}
		}
	}
	
	
	/**
	 * Builds the script appended right after the rule's function, using the reduced rule name
	 * twice.
	 */
	private String getRuleRunScript(Rule rule) {
		StringBuilder script	= new StringBuilder() ;
		script.append(  a.a( "" ) ).append( rule.getNome() ).append( a.a("") );
		script.append( "  " ).append( a.a( "" ) ).append( rule.getNome() ).append( a.a( "" ) );
		script.append( "  " ).append( a.a( "" ) );
		script.append( a.a( "" ) );
		return script.toString();
	}

	/**
	 * Defaults to replacing within the given name instead of building a new one.
	 */
	private String resolveDebugJsName(String file , boolean isDebugSession , String sessionID) {
		return resolveDebugJsName( file, isDebugSession, sessionID, true );
	}

	/**
	 * File names come from the lowercased system code. For non-reloadable systems the hash is
	 * taken from the existing file, since compileRules never runs for them.
	 */
	public WFRRuleJSSystemManager( WFRSystem sys ) throws Exception {
		this.sys = sys;
		ruleJSCompiler = new WFRRuleJSCompiler( sys );
		jsName = a.a( "" ) + sys.getCode().toLowerCase() + a.a( "" ) + FILE_NAME + a.a( "" );
		reducedJsName = a.a( "" ) + sys.getCode().toLowerCase() + a.a( "" ) + FILE_REDUCED_NAME + a.a( "" );
		if ( !sys.isReloadable() ) {
			hash = Functions.hashCode( WFRConfig.dir() + File.separator + jsName );
		}
	}

	/**
	 * Returns null for codes that processI18NJs has not loaded.
	 */
	public static String getI18NJs(String code) {
		return i18nMap.get(code);
	}
	
	/**
	 * Outside debug the name is returned unchanged. With replaceEverything, a marker inside the
	 * name is replaced by text containing the session ID; without it, the name is discarded and
	 * rebuilt from a prefix and the session ID.
	 */
	private String resolveDebugJsName(String file , boolean isDebugSession , String sessionID , boolean replaceEverything) {
		if ( isDebugSession) {
			StringBuilder fileName = new StringBuilder();
			if ( replaceEverything )
				fileName = new StringBuilder( file.replace( a.a("")  , a.a( "" ) + sessionID + a.a( "" ) ) );
			else
				fileName.append( a.a( "" ) ).append( sessionID );
			return fileName.toString();
		} else {
			return file;
		}
	}

	/**
	 * Reflects the last processRules call, and stays false before the first one.
	 */
	public boolean distinctJSSupport() {
		return distinctJS;
	}
	
}
