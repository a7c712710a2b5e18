/*
 * Wraps one JDBC connection together with per-database settings, opening it either directly
 * (through a JNDI DataSource or DriverManager) or lazily from DBPool when pooled. The static
 * createConnection factories fill a DBConnectionProperties from the database configuration group
 * named by the database type, and from a WFREFile where one is given, then construct the object.
 * Construction runs create, which opens the connection, picks a shared DBMetadata and runs the
 * init commands. Most query methods first call checkOpen and checkStartTransaction, so a pooled
 * connection is fetched and any deferred transaction is begun before SQL runs. A root connection
 * holds named subconnections; lookups on a child go up through parent, and transaction calls fan
 * out to children when controlSubConnectionsTransactions is set.
 */
package wfr.database;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import unnamed.a;

import wfr.com.WFRAccessUser;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class DBConnection implements Serializable{
	private static final long serialVersionUID = 8690242470616275204L;
	/**
	 * When true, and the caller asks for caching, getResultSet4Metadata answers from a saved XML
	 * file for the same SQL instead of querying the database.
	 */
	private boolean useMetadataCache;
	/**
	 * Name of the savepoint held in sp; startTransaction sets both together and commitTransaction
	 * and rollbackTransaction clear both together.
	 */
	protected String spname;
	public static final String MYSQL="";
	/**
	 * Shared by every instance in the JVM and keyed in create by driver name, URL and user, so
	 * connections to the same database reuse one metadata object; create also locks this map while
	 * it hands out connection IDs.
	 */
	public static final HashMap<String, DBMetadata> metadataCache = new HashMap<String, DBMetadata>();
	private DBMetadata metadata;
	/**
	 * Starts at a random value from 0 to 9999 and is bumped under the metadataCache lock by each
	 * create; if it starts at 4200, the first connection gets ID 4201 and the next 4202.
	 */
	private static long lastConnectionID = Math.round(9999*Math.random());
	private long connectionID=-1;
	private String connectionGUID="";
	/**
	 * Static store of the last value handed out per generator name by getGenID when no generator
	 * SQL is configured; access is synchronized on the map itself.
	 */
	private static Map<String, Integer> genValues = new HashMap<String, Integer>();
	/**
	 * The file exactly as passed to createConnection, before convert; saveSubConnections writes
	 * copies of it.
	 */
	private WFREFile originalWfreFile;
	/**
	 * Auto-commit state the JDBC connection had when startTransaction began; commitTransaction and
	 * rollbackTransaction put it back. It is separate from properties.autocommit, which
	 * setAutoCommit keeps in step with the driver.
	 */
	protected boolean autocommit;


	/**
	 * Replaced as a whole by create, so any settings object passed to the constructor becomes this
	 * connection's live settings.
	 */
	private DBConnectionProperties properties = new DBConnectionProperties();
	public static final String FIREBIRD="";
	public static final String MAIN_CONNECTION="";



	/**
	 * Settings holder whose fields the createConnection factories copy from the configuration
	 * group of the database type; getNewDBConnection and getProperties work on clones of it.
	 */
	public static class DBConnectionProperties implements Cloneable, Serializable{

		public DBConnectionProperties() {
		}
		public String hostname = "";
		public String port = "";	
		public String fullHostname = "";	
		public String database = "";
		public String className="";
		public boolean pooled;
		public String user="";
		public String password="";
		public String url="";
		public String drivername="";
		public String dataSource="";
		/**
		 * A value of -1 makes every statement factory here skip setFetchSize and leave the driver
		 * default.
		 */
		public int fetchsize=100;
		/**
		 * Given to DriverManager.setLoginTimeout in create, which JDBC reads as seconds.
		 */
		public int loginTimeout=20;
		public String generator="";
		/**
		 * When non-blank, commit executes this SQL text instead of calling Connection.commit.
		 */
		public String commitClausule="";
		/**
		 * When non-blank, startTransaction runs this SQL instead of setting a savepoint.
		 */
		public String startTransactionClausule="";
		/**
		 * When non-blank, rollbackTransaction runs this SQL instead of rolling back to a savepoint
		 * or fully.
		 */
		public String rollbackTransactionClausule="";
		public boolean autocommit;
		/**
		 * When true, getResultSet(String) and getResultSet(String, int) wrap their result in a
		 * TrimResultSet.
		 */
		public boolean trimstr;
		public String append4MeataData="";
		public String modify4MeataData="";
		public String insert4MeataData="";

		public String addCondition4MeataData="";

		public String schemaCommand="";
		public String connectionFailMessage="";
		/**
		 * Run in list order by initialize after the schema command; null or blank entries are
		 * skipped.
		 */
		public List<String> initializeCommand = new ArrayList<String>();
		public int timeout;
		public boolean caseSensitive;
		public boolean forceLowerCase;
		public int maxPages;
		/**
		 * Forced to true by create for pooled connections, then passed to every CachedResultSet.
		 */
		public boolean openCursorOnNewPage;
		public String insertBeforeParameter="";
		public String appendAfterParameter="";
		public boolean removeOrderBy4MeataData;
		public boolean useCachedResultset4Metadata;
		public String autoinc="";
		/**
		 * When false, startTransaction returns false without starting anything, and the factories
		 * force autocommit on.
		 */
		public boolean supportTransaction=true;
		public List<String> exceptForeignKey= Collections.emptyList();
		public List<String> exceptPrimaryKey= Collections.emptyList();
		public boolean controlSubConnectionsTransactions;
		public DBPool.DBPoolProperties poolProperties = new DBPool.DBPoolProperties();
		public String session_sys="";
		public String session_user="";
		public String session_name="";
		public String session_host="";
		public String session_ip="";
		/**
		 * hashCode of the Connection on which setSession last succeeded; setSession only runs when
		 * the current connection's hashCode differs, and -1 never blocks the first call.
		 */
		public int session_connection=-1;
		/**
		 * When true, beginWork calls setSession with the stored session values each time it
		 * fetches a pooled connection.
		 */
		public boolean updateSession;
		/**
		 * With a configured fail message, a failed login is thrown as WFRUserNotLogged instead of
		 * a plain Exception.
		 */
		public boolean dbAuthentication;
		private static final long serialVersionUID = -191559481547978787L;

		/**
		 * Shallow copy that shares every list, string and the pool settings with the source, but
		 * resets session_connection so a connection built from the copy registers its own session.
		 */
		protected Object clone() throws CloneNotSupportedException {
			Object o;
			o= super.clone();
			((DBConnectionProperties)o).session_connection=-1;
			((DBConnectionProperties)o).poolProperties=this.poolProperties;
			return o;
		}


	}

	/**
	 * First column returned by the session query in setSession.
	 */
	private String sessionID="";
	private String server;
	private String metadataCacheFolder="";
	public static final String MSSQL="";
	/**
	 * Savepoint set by startTransaction when no start clause is configured; hasStartedTransaction
	 * reports only on this field.
	 */
	private Savepoint sp;
	/**
	 * Set on subconnections to the connection that owns them and null on the root; subconnection
	 * lookups, access user and checkAllConnection walk up through it.
	 */
	private DBConnection parent;
	private String key="";
	/**
	 * Set by startTransactionIfNecessary so that checkStartTransaction begins the transaction on
	 * the next statement; startTransaction, commitTransaction and rollbackTransaction clear it.
	 */
	private boolean canStartTransaction;

	/**
	 * Returns one more than the first column of the first row of a query built from table and
	 * field, or 1 if there is no row; a maximum of 41 gives 42. It calls beginWork instead of
	 * checkOpen, so no liveness check is made.
	 */
	public synchronized int getSelectMax(String table,String field)throws Exception{
		ResultSet rs=null;
		beginWork();
		checkStartTransaction();		
		int ret=1;
		try{
			rs=getResultSet(a.a("")+table+a.a("")+field);
			if(rs.next())
				ret=rs.getInt(1) + 1;
		}finally{
			close(rs);
		}

		return ret;
	}
	/**
	 * Replaces an existing subconnection entry; unknown keys are rejected rather than added.
	 * Called on a child it forwards to the root. It needs an open JDBC connection and a
	 * DBConnection argument, and fails with ERROR_UNDEFINED_CONNECTION otherwise.
	 */
	public void setSubconnection(String key, Object conn) throws Exception{
		if(connection != null && conn instanceof DBConnection){
			DBConnection dbc = (DBConnection) conn;
			if(parent != null)
				parent.setSubconnection(key, dbc);
			else{
				// A blank key names the main connection, which cannot be swapped out.
				if(key==null || key.trim().length()==0 || key.trim().equalsIgnoreCase(""))
					throw new WFRException(ExceptionMessage.ERROR_IMMUTABLE_MAIN_CONNECTION);
				if(subConnections != null && subConnections.containsKey(key))
					subConnections.put(key, dbc);
				else
					throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, key);
			}
		}else
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION);

	}
	/**
	 * Exceptions from the first two lookups are swallowed, so a caller only sees the error from
	 * the final direct lookup by plain name.
	 */
	public static DataSource getDataSource(String dsName ) throws Exception{
		Context initContext = null;
		initContext = new InitialContext();
		// Try each naming context in turn, then a direct lookup
		try{
			Context envContext  = null;
			envContext  = (Context)initContext.lookup(a.a(""));
			return (DataSource)envContext.lookup(dsName);
		}catch(Exception e){
		}
		try{
			Context envContext  = null;
			envContext  = (Context)initContext.lookup(a.a(""));
			return (DataSource)envContext.lookup(dsName);
		}catch(Exception e){
		}
		return (DataSource) initContext.lookup(dsName);
	}
	public void setMetaData(DBMetadata metaData) {
		this.metadata=metaData;
	}
	/**
	 * Opens the connection at once through create unless properties.pooled is set, in which case
	 * the first use fetches it.
	 */
	public DBConnection(DBConnectionProperties properties) throws Exception{
		create(properties);
	}
	/**
	 * Only changes how later beginWork and endWork behave; it does not open or close anything now.
	 */
	public void setPooled(boolean pooled){
		properties.pooled=pooled;
	}


	public static final String ISO8859="";
	public static final String DB2="";
	/**
	 * Transient, so it is null after deserialization; beginWork only refills it for pooled
	 * connections.
	 */
	private transient Connection connection;
	private WFREFile wfreFile;
	/**
	 * Read from the global config in create; when true, the query methods print the SQL and its
	 * elapsed milliseconds to standard output.
	 */
	private boolean logSQL;
	private boolean saveMetadataCache;
	private boolean tempConnection;
	public static final String POSTGRESQL="";
	private WFRAccessUser accessUser;
	private static Logger logger = Logger.getLogger(DBConnection.class);
	/**
	 * Created only for pooled connections in create; maps each object that called
	 * beginWork(Object) to itself, and endWork(Object) releases the pooled connection once it is
	 * empty.
	 */
	private Map<Object, Object> poolRequesters;
	/**
	 * Created lazily and filled only on the root; children are reached through parent.
	 */
	private HashMap<String, DBConnection> subConnections;
	public static final String ORACLE="";
	
	/**
	 * Forward-only and read-only; the caller owns the statement and must close it.
	 */
	public synchronized PreparedStatement getPreparedStatement(String sql) throws Exception {
		checkOpen();
		checkStartTransaction();
		PreparedStatement pss= connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize!=-1) 
			pss.setFetchSize(properties.fetchsize);
		return pss;
	}



	public void setKey(String key) {
		this.key =key;
	}
	public void setAccessUser(WFRAccessUser accessUser) {
		this.accessUser=accessUser;
	}

	/**
	 * Closes each argument by its type, with ResultSet tested first so that its statement is
	 * closed too; each failure is swallowed so the rest still close.
	 */
	public static void closeObject(Object...connections){
		if (connections != null)
			for (Object o : connections)
				try {
					if (o instanceof ResultSet) close((ResultSet) o);
					else
					if (o instanceof Statement) close((Statement) o);
					else
					if (o instanceof DBConnection) ((DBConnection) o).closeConnection();
					else
					if (o instanceof Closeable) ((Closeable) o).close();
				}
				catch (Exception e) {}
	}

	/**
	 * Builds properties for the given database type from its configuration group. It fills the
	 * configured URL template with database name, hostname and port, then runs two regex passes on
	 * it: the first replaces each match with its first group, the second deletes matches. It then
	 * copies the per-type settings and opens the connection.
	 */
	public static DBConnection createConnection(String databaseType, String hostname,String databaseName,String user,String password,String port) throws Exception{
		DBConnectionProperties p;

		p=new DBConnectionProperties();
		p.fullHostname=hostname;

		Config dbConfig = WFRConfig.database();
		String url = dbConfig.get(databaseType, a.a(""));
		// The database-name and hostname substitutions happen only when the configuration names a
		// placeholder for them; the port placeholder is always replaced.
		if (dbConfig.get(databaseType, a.a("")).length()>0)
			url=Functions.replaceParam(url, dbConfig.get(databaseType, a.a("")), databaseName);
		if (dbConfig.get(databaseType, a.a("")).length()>0)
			url=Functions.replaceParam(url, dbConfig.get(databaseType, a.a("")), hostname);
		url=Functions.replaceParam(url, a.a(""), port);
		
		Pattern pt;
		Matcher m;
		if (url.indexOf(a.a(""))!=-1){
			pt = Pattern.compile(a.a(""),Pattern.CASE_INSENSITIVE);
			m=pt.matcher(url);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String str=m.group(1);
				m.appendReplacement(sb, str);
			}
			m.appendTail(sb);
			url=sb.toString();
		}
		if (url.indexOf(a.a(""))!=-1){
			pt = Pattern.compile(a.a(""));
			m = pt.matcher(url);
			url=m.replaceAll("");
		}

		p.hostname=hostname;
		p.database=databaseName;
		p.drivername=databaseType;
		p.className=dbConfig.get(databaseType, a.a(""));
		p.url=url;
		p.user=user;
		p.password=password;		
		p.autocommit=dbConfig.getBoolean(databaseType, a.a(""));

		p.commitClausule=dbConfig.get(databaseType, a.a("")).trim();
		p.startTransactionClausule=dbConfig.get(databaseType, a.a("")).trim();
		p.rollbackTransactionClausule=dbConfig.get(databaseType, a.a("")).trim();

		p.trimstr=dbConfig.getBoolean(databaseType, a.a(""));
		p.fetchsize=dbConfig.getInt(databaseType, a.a(""));
		p.caseSensitive=dbConfig.getBoolean(databaseType, a.a(""));
		p.forceLowerCase=dbConfig.getBoolean(databaseType, a.a(""));
		p.generator=dbConfig.get(databaseType, a.a(""));
		p.append4MeataData=dbConfig.get(databaseType, a.a(""));
		p.modify4MeataData=dbConfig.get(databaseType, a.a(""));
		p.insert4MeataData=dbConfig.get(databaseType, a.a(""));
		p.addCondition4MeataData=dbConfig.get(databaseType, a.a(""));
		p.removeOrderBy4MeataData=Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		p.useCachedResultset4Metadata=Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		p.connectionFailMessage=dbConfig.get(databaseType, a.a(""));
		p.timeout=dbConfig.getInt(databaseType, a.a(""));

		p.exceptForeignKey=dbConfig.getList(databaseType, a.a(""));
		p.exceptPrimaryKey=dbConfig.getList(databaseType, a.a(""));
		p.autoinc=dbConfig.get(databaseType, a.a(""));
		p.initializeCommand=dbConfig.getList(databaseType, a.a(""));

		
		p.insertBeforeParameter=dbConfig.get(databaseType, a.a(""));
		p.appendAfterParameter=dbConfig.get(databaseType, a.a(""));
		
		// The transaction-support setting applies only when the configuration gives it a non-blank
		// value; a false value also forces autocommit on so no commit is needed.
		if(dbConfig.get(databaseType, a.a("")).trim().length()>0){
			p.supportTransaction=dbConfig.getBoolean(databaseType, a.a(""));
			if(!p.supportTransaction)
				p.autocommit=true;
		}
		// The constructor opens the connection and, through create, already runs the schema and
		// init commands once.
		DBConnection conn=new DBConnection(p);
		String server = hostname;
		if(hostname!=null){
			if(server.indexOf("")!=-1)
				server = server.substring(0,server.indexOf(""));
		}
		conn.setServer(server);
		conn.initialize();
		return conn;
	}

	/**
	 * The CachedResultSet is opened before it is returned, so SQL errors surface here; a max-row
	 * argument of -1 sets no row limit.
	 */
	public synchronized CachedResultSet getResultSet2(PreparedSQL pss) throws Exception{
		
		CachedResultSet rs;
		checkOpen();
		checkStartTransaction();		
		rs=new CachedResultSet(pss.getSQL(),pss.getValues(),this,properties.fetchsize,properties.timeout, -1);
		rs.setMaxPages(properties.maxPages);
		rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),pss.getSQL());
		rs.open();
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		return rs;
	}
	/**
	 * On failure the prepared statement is closed before the error is rethrown; on success it
	 * stays open under the result set, and close(ResultSet) closes it by way of getStatement.
	 */
	public synchronized ResultSet getResultSet(PreparedSQL pss) throws Exception{
		ResultSet rs;
		checkOpen();
		checkStartTransaction();		
		PreparedStatement ps = null;
		try  {
			ps=connection.prepareStatement(pss.getSQL(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			if(properties.fetchsize!=-1) 
				ps.setFetchSize(properties.fetchsize);

			Functions.setParams(ps, pss.getValues());


			long t=0;
			if (logSQL) t=System.currentTimeMillis();
			if (logSQL) System.out.printf(a.a(""),pss.getSQL());
			rs=ps.executeQuery();
			if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
			return rs;
		}
		catch(Exception e){
			DBConnection.close(ps);
			throw e;
		}
	}


	public void setAutoinc(String autoinc) {
		properties.autoinc = autoinc;		
	}
	/**
	 * Forward-only and read-only with the configured fetch size; the caller owns the statement.
	 */
	public synchronized Statement getStatement() throws Exception{
		checkOpen();
		checkStartTransaction();		
		Statement st= connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize!=-1) st.setFetchSize(properties.fetchsize);
		return st;
	}
	public DBConnection getParent() {
		return parent;
	}
	public void setInitializeCommand(List<String> initializeCommand){
		this.properties.initializeCommand=initializeCommand;
	}

	/**
	 * Runs an insert and returns the new key, or null when no key is read. Generated keys are
	 * requested only when the metadata reports auto-increment support and no auto-increment query
	 * is configured. A configured query instead runs with table and key names substituted, and the
	 * first column of its first row is returned.
	 */
	public synchronized Object execInsertStatement(String sentence, String tableName, String keyName, Object params, StringBuffer log) throws Exception{
		PreparedStatement pst = null;
		Object id = null;
		checkOpen();
		checkStartTransaction();		
		try{
			if(getMetaData().hasAutoincSuport() && getAutoinc().length()==0){
				pst = getConnection().prepareStatement(sentence, PreparedStatement.RETURN_GENERATED_KEYS);
			}else{
				pst = getConnection().prepareStatement(sentence);
			}
			if(params!=null){
				// WFRFormData binds its own values; any other non-null params object is treated as
				// a List of values in position order.
				if(params instanceof WFRFormData){
					((WFRFormData)params).setParams(pst, log);
				}else{
					Functions.setParams(pst, (java.util.List)params, log);
				}
			}
			if (log!=null && log.toString().trim().length()>0 )
				logger.info("", "", a.a(""), log.toString());

			pst.executeUpdate();
			// The key is fetched only when the metadata reports auto-increment support and a key
			// name is given; otherwise the method returns null.
			if(getMetaData().hasAutoincSuport() && keyName!=null){
				ResultSet rs = null;
				try{
					if(getAutoinc().length()>0){
						String SQL = new StringBuffer(getAutoinc()).toString();
						SQL = SQL.replaceAll(a.a(""), tableName);
						SQL = SQL.replaceAll(a.a(""), keyName);
						rs = getResultSet(SQL);
					}else{
						rs=pst.getGeneratedKeys();
					}
					if(rs.next() && keyName!=null)
						id = rs.getObject(1);
				}finally{
					close(rs);
				}
			}

		}finally{
			close(pst);
		}
		return id;
	}
	public long getConnectionID(){
		return connectionID;
	}
	/**
	 * Copies the varargs into a list for getResultSet(String, List); an explicit null array fails
	 * on params.length.
	 */
	public synchronized ResultSet getResultSetParameterized(String sentence, Object... params) throws Exception {
		List<Object> lParams = new ArrayList<Object>(params.length);
		for(Object o:params)
			lParams.add(o);
		return getResultSet(sentence, lParams);
	}
	/**
	 * Attaches an already built connection under key, closing any connection previously stored
	 * there and ignoring errors from that close. The child's metadata cache folder is the parent's
	 * folder plus the MD5 hex of the key, and it inherits both cache flags.
	 */
	public DBConnection createSubconnection(String key, DBConnection conn) throws Exception {
		if(subConnections == null)
			subConnections = new HashMap<String, DBConnection>();
		if(subConnections.containsKey(key)){
			try{
				subConnections.get(key).closeConnection();
			}catch(Exception e){
			}
		}
		conn.setKey(key);
		conn.setParent(this);
		conn.setMetadataCacheFolder(metadataCacheFolder+File.separatorChar+Functions.MD5AsString(key));		
		conn.setUseMetadataCache(useMetadataCache);
		conn.setSaveMetadataCache(saveMetadataCache);
		subConnections.put(key, conn);
		return conn;
	}
	/**
	 * For each subconnection, writes a copy of its original WFREFile into dir and returns a string
	 * of key and path entries. It needs every subconnection to have an original file, which only
	 * the createConnection(WFREFile, ...) path sets.
	 */
	public String saveSubConnections(String dir) throws Exception {
		String str="";
		for(Iterator ite = getSubConnections().keySet().iterator();ite.hasNext();){
			String k = (String)ite.next();
			if(str.length()!=0)
				str+=a.a("");
			str+=k+"" + dir+k+a.a("");
			File f = new File(dir+k+a.a(""));
			DBConnection subConnection = getSubconnection(k);
			subConnection.getOriginalWfreFile().saveOtherCopy(f);
		}
		return str;
	}
	/**
	 * Closes the owning statement before the result set itself; null entries are skipped and
	 * errors swallowed.
	 */
	public static void close(ResultSet ...rss){
		if(rss !=null){
			for(ResultSet rs:rss){
				if(rs != null){
					try{
						if(rs.getStatement()!=null)close(rs.getStatement());
						rs.close();
					}catch(Exception e){}
				}
			}
		}
	}
	/**
	 * Names the cache file by the MD5 of the SQL with newlines and one more pattern removed, so
	 * the same query with different line breaks maps to one file. On a cache miss the SQL is first
	 * passed through WFRData.modifySQL, while the file name still comes from the unmodified text.
	 */
	public synchronized ResultSet getResultSet4Metadata(String sql, boolean useCache) throws Exception {
		File f=null;
		if(useCache){
			f=new File(getMetadataCacheFolder()+File.separatorChar+ Functions.MD5AsString(sql.replaceAll("\n","").replaceAll(a.a(""),"").trim())+a.a(""));
		}
		if(useCache&&useMetadataCache&&f.exists()){
			return new XMLResultSet(f);
		}else{
			sql = WFRData.modifySQL(sql, this);
			ResultSet rs=null;
			// The configuration chooses whether metadata queries return a CachedResultSet or a
			// plain driver result set.
			if(useCachedResultset4Metadata()){
				rs=getResultSet2(new PreparedSQL(sql));
			}else{
				rs=getResultSet(new PreparedSQL(sql));
			}
			// Saved only when caching was requested and saveMetadataCache is on, so a later call
			// with useMetadataCache can read the file instead.
			if(useCache&&saveMetadataCache){
				saveResultSetForMetadata(rs, f);
			}
			return rs;
		}
	}
	/**
	 * Same as the PreparedSQL form but for unparameterised SQL; -1 means no row limit.
	 */
	public synchronized CachedResultSet getResultSet2(String sentence) throws Exception {
		CachedResultSet rs;
		checkOpen();
		checkStartTransaction();		
		rs=new CachedResultSet(sentence,this,properties.fetchsize,properties.timeout, -1);
		rs.setMaxPages(properties.maxPages);
		rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);		
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),sentence);
		rs.open();
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		return rs;
	}
	/**
	 * Never returns null, unlike the field, because it creates an empty map on first call.
	 */
	public HashMap<String, DBConnection> getSubConnections() {
		if(subConnections==null)
			subConnections = new HashMap<String, DBConnection>();
		return subConnections;
	}

	public void setUseMetadataCache(boolean useMetadataCache) {
		this.useMetadataCache = useMetadataCache;
	}
	/**
	 * Does nothing unless pooled with no connection held; it then borrows from DBPool, applies the
	 * configured auto-commit and, when updateSession is set, registers the session on the new
	 * physical connection.
	 */
	private synchronized void beginWork() throws Exception{
		if(properties.pooled && connection==null){
			connection = DBPool.getConnection(properties,properties.poolProperties);
			connection.setAutoCommit(properties.autocommit);
			if(properties.updateSession){
				setSession(	properties.session_sys,
						properties.session_user,
						properties.session_name,
						properties.session_host,
						properties.session_ip);
			}
		}
	}
	public Connection getConnection(String subconnection) throws Exception {
		return getSubconnection(subconnection).getConnection();
	}
	/**
	 * Starts the deferred transaction at most once, because startTransaction clears
	 * canStartTransaction once support is confirmed.
	 */
	private void checkStartTransaction() throws Exception {
		if(canStartTransaction)
			startTransaction();

	}
	/**
	 * Only files whose database type equals the one named in the first check are converted; others
	 * come back as the same instance. The clone gets a new type either from the configuration
	 * group whose URL matches a parameter value exactly, or from a named file parameter that must
	 * exist as a group. Any error is logged and the unconverted file returned.
	 */
	public static WFREFile convert(WFREFile f) {
		try{
			if(!f.getDBType().equals(a.a("")))
				return f;
			WFREFile f1=(WFREFile)f.clone();
			Config config=WFRConfig.database();
			Map<String, String >p = Functions.stringToMap(f.getParameter(a.a("")),a.a(""),"");
			if(p.containsKey(a.a(""))){						
				List<String> l = config.getGroupsNames();
				String url = p.get(a.a(""));
				if(!url.startsWith(a.a(""))){
					for(String driver:l){
						String urlConfig = config.get(driver, a.a(""));
						if(urlConfig.length()>0){
							if(url.equals(urlConfig)){
								f1.setDBType(driver);
								f1.setADO(true);
								break;
							}
						}
					}
				}else{
					String dbName=f.getParameter(a.a(""));
					if(!WFRConfig.database().exists(dbName)){
						throw new WFRException(ExceptionMessage.ERROR_DATABASE_PARAMETER_NOT_FOUND, a.a(""), dbName);
					}
					f1.setDBType(dbName);
					f1.setADO(true);
				}
			}
			return f1;
		}catch(Exception e){
			logger.error(e);
		}
		return f;
	}
	public String getConnectionGUID() {
		return connectionGUID;
	}
	public String getAutoinc() {
		return properties.autoinc;
	}

	/**
	 * With autocommit true it commits after success and, on failure, rolls back only when the
	 * connection itself is not in auto-commit mode. The statement is closed on every path.
	 */
	public synchronized void executeQuery(String query, boolean autocommit) throws Exception{
		Statement st;
		checkOpen();
		checkStartTransaction();
		st = connection.createStatement();
		try{
			st.execute(query);
			if (autocommit)
				commit();
		}catch(Exception e){
			try {
				if (autocommit && !properties.autocommit)
					connection.rollback();
			} catch (Exception e1) {}
			throw e;
		}finally{
			close(st);
		}
	}
	public static void close(Statement ...sts){
		if(sts!=null){
			for(Statement st:sts){
				if(st!=null){
					try{
						st.close();
					}catch(Exception e){}
				}
			}
		}
	}
	/**
	 * Opens a non-pooled connection from blank properties, prints the first column of each row of
	 * a fixed query and closes it.
	 */
	public static void main(String[] args) throws Exception{
		System.out.println(a.a(""));
		DBConnectionProperties p=new DBConnectionProperties();
		ResultSet rs;
		DBConnection conn;
		p.className="";
		p.url="";
		p.drivername="";
		p.fetchsize=-1;
		p.autocommit=false;
		conn=new DBConnection(p);
		rs=conn.getResultSet(a.a(""));
		while(rs.next()){
			System.out.println(rs.getString(1));
		}
		rs.close();
		conn.closeConnection();		
	}
	/**
	 * Scans ten numbered property slots of the system. A slot is skipped when its property is
	 * unknown or blank. Its key names a settings file under the system's config folder, and if
	 * that file is missing the file is built from the inline text of another slot property. A
	 * failure on one slot is logged so the others are still created.
	 */
	public void createSubconnections(WFRSystem sys) throws Exception {
		for(int n=1; n<=10;n++){
			ComponentProperty p = ComponentProperty.getByDescription(a.a("")+n+a.a(""));
			if(p==null)				
				continue;
			if(sys.getProperty(p).length()==0)
				continue;
			String key = sys.getProperty(ComponentProperty.getByDescription(a.a("")+n+a.a("")));
			WFREFile wfr=null;
			File f = new File(WFRConfig.configDir()+a.a("")+sys.getFolderSettingsCode()+a.a(""), key+a.a(""));
			if(f.exists()){
				logger.info("", sys.getCode(),a.a("")+f.getAbsoluteFile());
				wfr = new WFREFile(f);
			}else{
				StringBuilder configFile = new StringBuilder(sys.getProperty(ComponentProperty.getByDescription(a.a("")+n+a.a(""))));			
				wfr = new WFREFile(configFile);
				wfr.setName(key);
			}
			try{
				createSubconnection(key, wfr);
			}catch(Exception e){
				logger.error("", sys.getCode(),e);
			}		
		}
	}
	/**
	 * Blank or null input keeps the current value.
	 */
	public void setModify4MetaData(String modify) {
		if(modify!=null && modify.trim().length()>0)
			properties.modify4MeataData=modify;		
	}

	/**
	 * Copies these settings, overrides only the non-null Boolean and pool arguments, always
	 * replaces the credentials and opens a new connection; the cloned session marker makes it
	 * register its own session.
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password, boolean dbAuthentication) throws Exception{		
		DBConnectionProperties properties = (DBConnectionProperties)this.properties.clone();
		if(pooled!=null)
			properties.pooled=pooled;
		if(poolProperties!=null)
			properties.poolProperties=poolProperties;
		if(updateSession!=null)
			properties.updateSession=updateSession;
		properties.user=user;
		properties.password=password;
		properties.dbAuthentication=dbAuthentication;
		return new DBConnection(properties);
	}
	public synchronized ResultSet getResultSetParameterized2(String sentence, Object... params) throws Exception {
		List<Object> lParams = new ArrayList<Object>(params.length);
		for(Object o:params)
			lParams.add(o);
		return getResultSet2(sentence, lParams);
	}
	public void setExceptionPrimaryKey(List<String> exceptPrimaryKey) {
		properties.exceptPrimaryKey=exceptPrimaryKey;
	}
	public String getAppend4MetaData() {
		return properties.append4MeataData;
	}
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password) throws Exception {
		return getNewDBConnection(pooled, poolProperties, updateSession, user, password, false);
	}


	/**
	 * Pooled only: releases every child's pooled connection first, then closes this one and nulls
	 * it so the next beginWork fetches a fresh connection. Non-pooled connections are left open.
	 */
	private synchronized void endWork(){
		if(properties.pooled && connection != null){
			if(subConnections != null)
				for(Iterator it = subConnections.values().iterator(); it.hasNext();)
					((DBConnection)it.next()).endWork();
			if(connection!=null){
				try {
					connection.close();
				} catch (Exception e) {	}
				connection=null;
			}
		}
	}

	public boolean isPooled(){
		return properties.pooled;
	}
	public String getModify4MetaData() {
		return properties.modify4MeataData;
	}




	/**
	 * Uses the file cache whenever the cache flags allow it.
	 */
	public synchronized ResultSet getResultSet4Metadata(String sql) throws Exception {
		return getResultSet4Metadata(sql, true);
	}
	public void controlSubConnectionsTransactions(
			boolean controlSubConnectionsTransaction) {
		this.properties.controlSubConnectionsTransactions=controlSubConnectionsTransaction;
	}
	public void setAppend4MetaData(String append) {
		if(append!=null && append.trim().length()>0)
			properties.append4MeataData=append;
	}
	/**
	 * Always runs on the root. If the root fails its check it is reconnected, children included,
	 * and reported under the main key; otherwise only dead children are reconnected. The map lists
	 * only the reconnect attempts, in order, and is empty when all are alive.
	 */
	public Map<String, Boolean> checkAllConnection() {
		if(parent!=null)
			return parent.checkAllConnection();
		Map<String, Boolean> ret= new LinkedHashMap<String, Boolean>();		
		if(!isConnected()){
			ret.put("",reconnect());
		}else if(subConnections !=null){
			for(Iterator ite = subConnections.keySet().iterator();ite.hasNext();){
				String key = (String)ite.next();
				if(!subConnections.get(key).isConnected()){
					ret.put(key,subConnections.get(key).reconnect());
				}
			}
		}
		return ret;
	}
	public boolean isOpenCursorOnNewPage() {
		return properties.openCursorOnNewPage;
	}
	public String getDriverName(){
		return properties.drivername;
	}
	/**
	 * Runs the session statements only when the current physical connection differs from the last
	 * one registered, so repeated calls are cheap. Values have single quotes doubled and the user
	 * is uppercased. Errors are logged, not thrown, and leave the stored session fields unchanged
	 * so the next call retries. It needs a non-null connection.
	 */
	public void setSession(String sys, String user, String name, String host, String ip) throws Exception {
		if(properties.session_connection != connection.hashCode()){
			ResultSet rs = null;
			try{
				executeQuery(a.a("")+escapeLiteral(user.toUpperCase())+a.a("")+escapeLiteral(name)+a.a("")+escapeLiteral(host)+a.a("")+escapeLiteral(ip)+a.a("")+escapeLiteral(sys)+a.a(""));
				rs=getResultSet(a.a(""));
				if(rs.next()){
					sessionID=rs.getString(1);
				}
				properties.session_connection = connection.hashCode();
				properties.session_sys=sys;
				properties.session_user=user;
				properties.session_name=name;
				properties.session_host=host;
				properties.session_ip=ip;
			}catch(Exception e){
				logger.error(user, sys, e);
			}finally{
				close(rs);
			}
		}
	}
	/**
	 * Doubles each single quote for embedding in a SQL literal: O'Brien becomes O''Brien.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Closes children recursively and empties the map, detaches from the parent, and rolls back
	 * uncommitted work when not in auto-commit, ignoring rollback errors. Finally it closes the
	 * connection directly, or through endWork when pooled.
	 */
	public synchronized void closeConnection() throws Exception{
		if(subConnections != null){
			for(Iterator it = subConnections.values().iterator(); it.hasNext();)
				((DBConnection)it.next()).closeConnection();
			subConnections.clear();
		}
		parent = null;
		try {
			if(!properties.autocommit && connection != null){
				try {
					connection.rollback();
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			if(!properties.pooled){ 
				if(connection!=null){
					connection.close();
					connection=null;
				}
			}else{
				endWork();
			}
			return;
		} finally{
			if(!properties.pooled){
				if(connection != null){
					connection.close();
					connection=null;
				}
			}else{
				endWork();
			}
		}
	}
	/**
	 * Binds the list values in order; the prepared statement is closed on failure and otherwise
	 * stays open under the returned result set.
	 */
	public synchronized ResultSet getResultSet(String sentence, List<Object> params) throws Exception{
		ResultSet rs;
		checkOpen();
		checkStartTransaction();		
		PreparedStatement ps = null;
		try  {
			ps=connection.prepareStatement(sentence, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			if(properties.fetchsize!=-1) 
				ps.setFetchSize(properties.fetchsize);
			Functions.setParams(ps, params);

			long t=0;
			if (logSQL) t=System.currentTimeMillis();
			if (logSQL) System.out.printf(a.a(""),sentence);
			rs=ps.executeQuery();
			if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
			return rs;
		}
		catch(Exception e){
			DBConnection.close(ps);
			throw e;
		}
	}
	/**
	 * Builds a connection from the file with this connection's pooling and session settings and
	 * stores it under key, closing any previous one. Its pool id is this pool's id with the file
	 * name appended, so a parent pool "main" and a file "erp" give "mainerp" and children never
	 * share a pool.
	 */
	public DBConnection createSubconnection(String key, WFREFile wf) throws Exception {
		if(subConnections == null)
			subConnections = new HashMap<String, DBConnection>();
		if(subConnections.containsKey(key)){
			try{
				subConnections.get(key).closeConnection();
			}catch(Exception e){
			}
		}
		DBPool.DBPoolProperties poolProperties = (DBPool.DBPoolProperties)this.properties.poolProperties.clone();
		poolProperties.id = this.properties.poolProperties.id + wf.getName(); 
		DBConnection conn= createConnection(wf, properties.pooled, poolProperties,properties.updateSession);
		conn.setKey(key);
		conn.setParent(this);
		conn.setMetadataCacheFolder(metadataCacheFolder+File.separatorChar+Functions.MD5AsString(key));
		conn.setUseMetadataCache(useMetadataCache);
		conn.setSaveMetadataCache(saveMetadataCache);
		subConnections.put(key, conn);
		return conn;
	}
	public void setInsert4MeataData(String insert) {
		properties.insert4MeataData=insert;
		
	}
	/**
	 * Subconnections share the root's user.
	 */
	public WFRAccessUser getAccessUser() {
		if(parent!=null)
			return parent.getAccessUser();
		else
			return accessUser;
	}
	/**
	 * Commits controlled children first, then this connection only if a transaction was started,
	 * and returns the AND of the results. commit returns false in auto-commit mode, so the result
	 * can be false even without an error. The auto-commit state from the start of the transaction
	 * is restored afterwards.
	 */
	public synchronized boolean commitTransaction() throws Exception {
		boolean ret=true;
		if(properties.controlSubConnectionsTransactions && subConnections != null)
			for(Iterator it = subConnections.values().iterator(); it.hasNext();){
				DBConnection conn = (DBConnection)it.next();
				ret&=conn.commitTransaction();
			}
		canStartTransaction=false;
		if(transactionStarted){
			if(sp!=null){
				logger.info("","",a.a("")+spname);
			}else{
				logger.info("","",a.a(""));
			}
			ret &= commit();
			sp=null;
			spname=null;
			setAutoCommit(autocommit);
			transactionStarted=false;
		}
		return ret;
	}
	/**
	 * Serialises the result set as an XMLResultSet with XStream, after an XML declaration naming
	 * Settings.CHARSET, into memory and then writes the bytes to f. The cache folder is created
	 * first.
	 */
	public synchronized void saveResultSetForMetadata(ResultSet rs, File f) throws Exception {
		new File(getMetadataCacheFolder()).mkdirs();
		XStream streamer = new XStream();
		streamer.alias(a.a(""),XMLResultSetMetaData.class);	
		streamer.alias(a.a(""),HashMap.class);
		ByteArrayOutputStream streamOut = null;
		Writer writer = null;
		try{
			streamOut = new ByteArrayOutputStream();
			writer = new OutputStreamWriter(streamOut, Settings.CHARSET);
			writer.write(a.a("")+Settings.CHARSET+a.a(""));
			streamer.toXML(new XMLResultSet(rs), writer);
			Functions.saveBytesToFile(streamOut.toByteArray(), f);
		} finally {
			if (writer != null)
				writer.close();
			if (streamOut != null)
				streamOut.close();
		}
	}
	/**
	 * For non-pooled connections, runs the metadata check SQL and treats any failure, a null
	 * connection included, as a dead connection. It then reopens through create and re-registers
	 * the stored session. A failed reopen is reported as connection refused. Pooled connections
	 * rely on beginWork alone.
	 */
	public void checkOpen() throws Exception{
		beginWork();
		if(!properties.pooled){
			try{				
				String checkSQL = metadata.checkSQL();
				if(checkSQL!=null && checkSQL.length()>0){
					ResultSet rs=null;
					Statement st=null;
					try{
						st=connection.createStatement();
						rs = st.executeQuery(checkSQL);
					}finally{
						close(rs);
						close(st);
					}
				}
			}catch(Exception e){
				try{
					connection = null;
					create(properties);
					setSession(	properties.session_sys,
							properties.session_user,
							properties.session_name,
							properties.session_host,
							properties.session_ip);
				}catch (Exception e1) {
					logger.error(e1);
					throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_CONNECTION_REFUSED,e1.getMessage()));
				}
			}
		}
	}
	public List<String> getExceptionForeignKey() {
		return properties.exceptForeignKey;
	}
	public String getSessionID() {return sessionID;}

	public WFREFile getOriginalWfreFile() {
		return originalWfreFile;
	}
	public boolean useMetadataCache(){
		return useMetadataCache;
	}
	/**
	 * Returns a clone, so changing it does not affect this connection; null is returned only if
	 * cloning fails.
	 */
	public DBConnectionProperties getProperties() {
		try {
			return (DBConnectionProperties)properties.clone();
		} catch (CloneNotSupportedException e) {}
			return null;
	}
	public String getInsert4MeataData() {
		return properties.insert4MeataData;
	}
	public void setTimeOut(int timeOut) {
		this.properties.timeout=timeOut;
		
	}
	/**
	 * maxRows is passed through to CachedResultSet, where -1 is used elsewhere in this class for
	 * no limit.
	 */
	public synchronized CachedResultSet getResultSet2(String sentence, int maxRows) throws Exception {
		CachedResultSet rs;
		checkOpen();
		checkStartTransaction();		
		rs=new CachedResultSet(sentence,this,properties.fetchsize,properties.timeout, maxRows);
		rs.setMaxPages(properties.maxPages);
		rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);		
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),sentence);
		rs.open();
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		return rs;
	}
	public WFREFile getWfreFile() {
		return wfreFile;
	}
	/**
	 * Runs the schema command first so the init commands see the right schema; each goes through
	 * executeQuery, which commits.
	 */
	public void initialize() throws Exception {
		if(getSchemaCommand().length()>0)
			executeQuery(getSchemaCommand());
		for(int n = 0;n<getInitializeCommand().size();n++){
			String sentence = getInitializeCommand().get(n);
			if(sentence!=null && sentence.trim().length()>0)
				executeQuery(sentence);
		}
	}
	/**
	 * Creates the metadata class named from the driver name on first call; create normally sets it
	 * already.
	 */
	public DBMetadata getMetaData() throws Exception {
		if(metadata==null){
			metadata = (DBMetadata)Class.forName(a.a("")+getDriverName()+a.a("")).newInstance();		
			metadata.setConnection(this);			
		}
		return metadata;
	}
	/**
	 * Returns the next ID for a generator and never throws. The name compared in the first check
	 * reads MAX+1 from the table, and any error yields 1. Other names use either configured
	 * generator SQL or the static genValues counters.
	 */
	public synchronized Object getGenID(String genName, String table, String field) {
		if(genName.equals(a.a(""))){
			ResultSet rs=null;
			try{
				checkOpen();
				checkStartTransaction();
				rs=getResultSet(a.a("")+
						table+a.a("")+
						field);
				if(rs.next())
					return rs.getInt(1) + 1;
				else
					return 1;
			}catch(Exception e){
				return 1;
			}finally{
				close(rs);
			}
		}else{
			// The cleaned name is both the genValues key and the value put into the generator SQL.
			genName = genName.replaceAll(a.a(""), "");
			try{
				checkOpen();
				checkStartTransaction();				
				int genVal=1;
				// Without generator SQL the first call seeds from table MAX+1 and later calls
				// count up in memory: a table max of 7 gives 8, then 9, even if rows are inserted
				// meanwhile.
				if(getGenerator().trim().length()==0){
					synchronized(genValues){
						if(!genValues.containsKey(genName)){
							ResultSet rs = null;
							try{
								rs=getResultSet(a.a("")+
										table+a.a("")+
										field);
								if(rs.next())
									genVal=rs.getInt(1) + 1;
								else
									genVal=1;
							}finally{
								close(rs);
							}
						}else{						
							genVal=genValues.get(genName) + 1;
							genValues.remove(genName);
						}
						genValues.put(genName,genVal);
					}
				}else{
					String gen = getGenerator();
					gen=gen.replaceAll(a.a(""), genName);
					// On the driver detected by isMicrosoftSQLServerDriver the value is read from
					// the next result after execute; other drivers read the first column through a
					// CachedResultSet.
					if (isMicrosoftSQLServerDriver()){
						PreparedStatement pStatement = null;
						ResultSet rs=null;
						try{
							pStatement = connection.prepareStatement(gen);
							pStatement.execute();
							if(pStatement.getMoreResults()){
								rs = pStatement.getResultSet();
								if(rs.next())
									genVal=rs.getInt(1);
							}
						}finally{
							close(rs);
							close(pStatement);
						}
					}else{
						ResultSet rs = null;
						try{
							rs=getResultSet2(gen);
							if(rs.next())
								genVal=rs.getInt(1);
						}finally{
							close(rs);
						}
					}
				}
				return genVal;
			}catch(Exception e){
				logger.error("","",e);			
				return "";
			}
		}
	}

	/**
	 * Parameterised CachedResultSet with no row limit, opened before it is returned.
	 */
	public synchronized CachedResultSet getResultSet2(String sentence, List<Object> params) throws Exception{
		CachedResultSet rs;
		checkOpen();
		checkStartTransaction();		
		rs=new CachedResultSet(sentence,params,this,properties.fetchsize,properties.timeout, -1);
		rs.setMaxPages(properties.maxPages);
		rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),sentence);
		rs.open();
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		return rs;
	}
	public String getMetadataCacheFolder() {
		return metadataCacheFolder;
	}

	/**
	 * Answers on the root; a blank name means the main connection and is always true.
	 */
	public boolean existsSubconnection(String subConnection)  throws Exception {
		if(parent != null)
			return parent.existsSubconnection(subConnection);
		if(subConnection==null || subConnection.trim().length()==0 || subConnection.trim().equalsIgnoreCase(""))
			return true;
		return subConnections != null && subConnections.containsKey(subConnection);
	}
	public void setWfreFile(WFREFile f) {
		this.wfreFile=f;
	}
	public void setMetadataCacheFolder(String folder) {
		metadataCacheFolder = folder;		
	}
	/**
	 * Keeps the stored setting and the live connection in step; with no connection yet it only
	 * records the value.
	 */
	public void setAutoCommit(boolean autocommit) throws Exception{
		this.properties.autocommit = autocommit;
		if (connection != null) connection.setAutoCommit(autocommit);
	}
	public void setExceptionForeignKey(List<String> exceptForeignKey) {
		properties.exceptForeignKey=exceptForeignKey;		
	}
	/**
	 * Same as the static close but holding this connection's lock.
	 */
	public synchronized void syncClose(ResultSet ...rss){
		if(rss !=null){
			for(ResultSet rs:rss){
				if(rs != null){
					try{
						if(rs.getStatement()!=null)syncClose(rs.getStatement());
						rs.close();
					}catch(Exception e){}
				}
			}
		}		
	}

	/**
	 * Releases the pooled connection only when the last registered requester leaves. Non-pooled
	 * connections have no requester map and go straight to endWork(), which does nothing for them.
	 */
	public synchronized void endWork(Object who){
		if(poolRequesters != null){
			poolRequesters.remove(who);
			if(poolRequesters.isEmpty())				
				this.endWork();
		}else
			this.endWork();
	}
	/**
	 * Resolved on the root: a blank name returns the root itself, and an unknown name throws
	 * ERROR_UNDEFINED_CONNECTION_KEY.
	 */
	public DBConnection getSubconnection(String subConnection)  throws Exception {
		if(parent!=null)
			return parent.getSubconnection(subConnection);
		if(subConnection==null || subConnection.trim().length()==0 || subConnection.trim().equalsIgnoreCase("")){
			return this;
		}else{
			if(subConnections != null && subConnections.containsKey(subConnection))
				return subConnections.get(subConnection);
			else
				throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, subConnection);
		}
	}
	/**
	 * Skips the liveness check, but still fetches a pooled connection and starts any deferred
	 * transaction.
	 */
	public synchronized Connection getConnection() throws Exception {
		return getConnection(false);
	}
	/**
	 * Runs the metadata check SQL; any Throwable, including a null connection or metadata, counts
	 * as not connected.
	 */
	private boolean isConnected() {
		boolean ret= false;
		Statement pt =null;
		try{
			pt = getConnection().createStatement();
			pt.execute(this.metadata.checkSQL());
			ret=true;
		}catch(Throwable e){
		}finally{
			close(pt);
		}
		return ret ;
	}
	public void executeQuery(String query) throws Exception {
		executeQuery(query, true);
	}
	/**
	 * The three marker tests look at the result set's toString. For those kinds, a WFRResultSet is
	 * checked with getRow and any other succeeds if column 1 can be read. Everything else uses
	 * getRow, and any exception yields false.
	 */
	public static boolean resultSetHasData(ResultSet rs){
		String s=rs.toString();
		try{
			if(  s.contains(a.a(""))
					||  s.contains(a.a(""))
					||  s.contains(a.a(""))){
				if(rs instanceof WFRResultSet){
					return rs.getRow()!=0;
				}else{
					rs.getObject(1);
					return true;
				}
			}else
				return rs.getRow()!=0;
		}catch(Exception e){}
		return false;
	}
	public void setSchemaCommand(String schemaCommand) {
		properties.schemaCommand=schemaCommand;
	}
	/**
	 * The statement comes from getStatement and stays open under the result, which may be wrapped
	 * in a TrimResultSet.
	 */
	public synchronized ResultSet getResultSet(String sentence) throws Exception{
		Statement st;
		ResultSet ret = null;
		checkOpen();
		checkStartTransaction();		
		st=getStatement();
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),sentence);
		ResultSet rs = st.executeQuery(sentence);
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		if(properties.trimstr)
			ret = new TrimResultSet(rs);
		else
			ret = rs;
		return ret;
	}
	/**
	 * rs must be a CachedResultSet. Its SQL and parameters are run again, and the old set is
	 * closed only after the new one opens, so a failed refresh leaves the old data usable.
	 */
	public synchronized CachedResultSet refreshResultSet(ResultSet rs) throws Exception{
		CachedResultSet rs2;
		checkOpen();
		checkStartTransaction();		
		rs2=new CachedResultSet((((CachedResultSet)rs).getSQL()),(((CachedResultSet)rs)).getParams(),this,properties.fetchsize,properties.timeout, -1);
		rs2.setMaxPages(properties.maxPages);
		rs2.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		rs2.open();
		close(rs);
		return rs2;
	}
	/**
	 * Builds properties from a file. After convert, the file parameters named by the type's
	 * configuration supply host, database, port and credentials, and every file parameter is
	 * substituted into the URL template. Non-null pooling arguments override the defaults. The
	 * schema command gets its parameter filled in.
	 */
	public static DBConnection createConnection(WFREFile file, Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception{
		WFREFile originalFile = file;
		file = convert(file);
		DBConnectionProperties p = new DBConnectionProperties();
		String databaseType = file.getDBType();
		Config dbConfig = WFRConfig.database();
		String url = dbConfig.get(databaseType, a.a(""));
		String hostname = file.getParameter(dbConfig.get(databaseType, a.a("")));
		p.fullHostname = hostname;
		// Only for the database type named in this check, a host value containing the tested
		// marker is cut before it and put into the URL's host placeholder, falling back to that
		// placeholder's default.
		if(databaseType.equals("") && hostname.indexOf(a.a(""))!=-1){
			hostname = hostname.substring(0, hostname.indexOf(a.a("")));
			hostname = hostname.replaceAll(a.a(""), a.a(""));
			Pattern pt = Pattern.compile(a.a("")+dbConfig.get(databaseType, a.a(""))+a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher m = pt.matcher(url);
			String defaultValue = null;
			if(m.find())
				defaultValue = m.group(2);
			if(hostname==null || hostname.trim().length()==0){
				if(defaultValue!=null)
					hostname = defaultValue;
				else
					hostname = "";
			}
			url = m.replaceAll(hostname);
		}
		// Replace every file parameter in the URL, falling back to the URL's own default
		Object[] keys = file.getKeys();
		for(int n=0; n<keys.length; n++){
			String key = (String)keys[n];
			String value = file.getParameter(key);
			value = value.replaceAll(a.a(""), a.a(""));
			// Group 2 of the first match holds the default written in the template, used when the
			// file value is blank; replaceAll then substitutes every occurrence of that
			// placeholder.
			Pattern pt = Pattern.compile(a.a("")+key+a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher m = pt.matcher(url);
			String defaultValue = null;
			if(m.find())
				defaultValue = m.group(2);
			if(value==null || value.trim().length()==0){
				if(defaultValue!=null)
					value = defaultValue;
				else
					value = "";
			}
			url = m.replaceAll(value);
		}
		if (url.indexOf(a.a(""))!=-1){
			Pattern pt = Pattern.compile(a.a(""),Pattern.CASE_INSENSITIVE);
			Matcher m=pt.matcher(url);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String str=m.group(1);
				m.appendReplacement(sb, str);
			}
			m.appendTail(sb);
			url=sb.toString();
		}
		if (url.indexOf(a.a(""))!=-1){
			Pattern pt = Pattern.compile(a.a(""));
			Matcher m = pt.matcher(url);
			url=m.replaceAll("");
		}

		p.hostname=hostname;
		p.database=file.getParameter(dbConfig.get(databaseType, a.a("")));
		p.port=file.getParameter(dbConfig.get(databaseType, a.a("")));
		p.drivername=databaseType;
		p.className=dbConfig.get(databaseType, a.a(""));
		p.url=url;
		p.dataSource=file.getParameter(a.a(""));
		p.user=file.getParameter(dbConfig.get(databaseType, a.a("")));
		p.password=file.getParameter(dbConfig.get(databaseType, a.a("")));
		p.autocommit=dbConfig.getBoolean(databaseType, a.a(""));

		p.commitClausule=dbConfig.get(databaseType, a.a("")).trim();
		p.startTransactionClausule=dbConfig.get(databaseType, a.a("")).trim();
		p.rollbackTransactionClausule=dbConfig.get(databaseType, a.a("")).trim();

		p.caseSensitive=dbConfig.getBoolean(databaseType, a.a(""));
		p.forceLowerCase=dbConfig.getBoolean(databaseType, a.a(""));
		p.trimstr=dbConfig.getBoolean(databaseType, a.a(""));
		p.fetchsize=dbConfig.getInt(databaseType, a.a(""));
		p.generator=dbConfig.get(databaseType, a.a(""));
		p.append4MeataData=dbConfig.get(databaseType, a.a(""));
		p.modify4MeataData=dbConfig.get(databaseType, a.a(""));
		p.insert4MeataData=dbConfig.get(databaseType, a.a(""));
		p.addCondition4MeataData=dbConfig.get(databaseType, a.a(""));
		p.removeOrderBy4MeataData=Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		p.useCachedResultset4Metadata=Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		p.connectionFailMessage=dbConfig.get(databaseType, a.a(""));
		p.timeout=dbConfig.getInt(databaseType, a.a(""));

		p.exceptForeignKey=dbConfig.getList(databaseType, a.a(""));
		p.exceptPrimaryKey=dbConfig.getList(databaseType, a.a(""));
		p.autoinc=dbConfig.get(databaseType, a.a(""));
		p.initializeCommand=dbConfig.getList(databaseType, a.a(""));

		p.insertBeforeParameter=dbConfig.get(databaseType, a.a(""));
		p.appendAfterParameter=dbConfig.get(databaseType, a.a(""));

		if(dbConfig.get(databaseType, a.a("")).trim().length()>0){
			p.supportTransaction=dbConfig.getBoolean(databaseType, a.a(""));
			if(!p.supportTransaction)
				p.autocommit=true;
		}
		// Null arguments keep the property defaults, which are not pooled, default pool settings
		// and no session update.
		if(pooled!=null)
			p.pooled=pooled;
		if(poolProperties!=null)
			p.poolProperties=poolProperties;
		if(updateSession!=null)
			p.updateSession=updateSession;
		DBConnection conn=new DBConnection(p);
		conn.setWfreFile(file);
		conn.setOriginalWfreFile(originalFile);
		String schemaCommand = dbConfig.get(databaseType, a.a(""));
		String schemaParameter = dbConfig.get(databaseType, a.a(""));
		// The schema command is set only when both it and its parameter are configured and the
		// file gives a non-blank schema; otherwise a debug line is logged and no schema command
		// runs.
		if(schemaCommand.trim().length()>0){
			if(schemaParameter.trim().length()>0){
				String schema = file.getParameter(schemaParameter);
				if(schema!=null && schema.trim().length()!=0){
					schemaCommand = Functions.replaceParam(schemaCommand, a.a(""), file.getParameter(schemaParameter));
					conn.setSchemaCommand(schemaCommand);
				}else{
					logger.debug("", "", a.a("")+schemaParameter+a.a(""));
				}
			}else{
				logger.debug("", "", a.a(""));
			}
		}
		String server = hostname;
		if(hostname!=null){
			if(server.indexOf("")!=-1)
				server = server.substring(0,server.indexOf(""));
		}
		conn.setServer(server);
		conn.initialize();
		return conn;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public void setMaxPages(int maxPages) {
		properties.maxPages = maxPages;
	}
	/**
	 * Makes sure metadata is loaded, then uses the static check; any error counts as no data.
	 */
	public boolean hasData(ResultSet rs) {
		try{
			getMetaData();
			return DBMetadata.hasData(rs);
		}catch(Exception e){
			return false;
		}
	}
	public void setTempConnection(boolean tempConnection) {
		this.tempConnection = tempConnection;
	}
	public void setGenerator(String generator) {
		if(generator!=null && generator.trim().length()>0)
			properties.generator=generator.trim();
	}
	public boolean getSupportTransaction() {
		return properties.supportTransaction;
	}
	/**
	 * Only records the requester; the pooled connection itself is fetched on first use by
	 * beginWork.
	 */
	public synchronized void beginWork(Object who){
		if(poolRequesters != null)
			poolRequesters.put(who, who);
	}
	public void setSupportTransaction(boolean supportTransaction) {
		properties.supportTransaction = supportTransaction;
	}
	public void setParent(DBConnection parent) {
		this.parent = parent;
	}
	/**
	 * Rolls back controlled children first, then this connection. A configured rollback clause
	 * runs only if a transaction was started; otherwise it rolls back to the savepoint if there is
	 * one, or else fully. Errors are logged and make the result false. Auto-commit is restored
	 * only if a transaction was started.
	 */
	public synchronized boolean rollbackTransaction() throws Exception {
		boolean ret=true;
		if(properties.controlSubConnectionsTransactions && subConnections != null)
			for(Iterator it = subConnections.values().iterator(); it.hasNext();){
				DBConnection conn = (DBConnection)it.next();
				ret&=conn.rollbackTransaction();
			}
		canStartTransaction=false;
		if(properties.rollbackTransactionClausule.length()>0){
			if(transactionStarted){
				Statement pt=connection.createStatement();
				try{
					logger.info("","",a.a("")+properties.rollbackTransactionClausule);
					pt.execute(properties.rollbackTransactionClausule);
				}catch(Exception e){
					ret=false;
					logger.error(e);
				}finally{
					close(pt);
				}
			}
		}else if(sp!=null){
			// Only work done after the savepoint is undone.
			logger.info("","",a.a("")+spname);
			try{
				getConnection(false).rollback(sp);
			}catch(Exception e){
				ret=false;
				logger.error(e);
			}
			sp=null;
			spname=null;
		}else{
			// With neither a clause nor a savepoint, everything uncommitted on the connection is
			// rolled back.
			logger.info("","",a.a(""));
			try{
				getConnection(false).rollback();
			}catch(Exception e){
				ret=false;
				logger.error(e);
			}
		}
		if(transactionStarted)
			setAutoCommit(autocommit);
		transactionStarted=false;
		return ret;
	}
	public List<String> getExceptionPrimaryKey() {
		return properties.exceptPrimaryKey;
	}
	public String getKey() {
		return key;
	}
	public boolean useCachedResultset4Metadata() {
		return properties.useCachedResultset4Metadata;
	}
	public String getServer() {
		return server;
	}
	public boolean hasGeneratorSupport() {
		return getGenerator().length()>0;
	}
	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
		properties.openCursorOnNewPage = openCursorOnNewPage;
	}
	public DBConnection getDBConnection(String subConnection) throws Exception {
		return getSubconnection(subConnection);
	}
	public synchronized void syncClose(Statement ...sts){
		if(sts!=null){
			for(Statement st:sts){
				if(st!=null){
					try{
						st.close();
					}catch(Exception e){}
				}
			}
		}
	}
	public int getMaxPages() {
		return properties.maxPages;
	}
	/**
	 * closeConnection empties the child map and nulls the parent, so both are saved first and put
	 * back afterwards. Each child is reconnected too. The result reflects only whether this
	 * connection reopened.
	 */
	private boolean reconnect() {
		DBConnection parent = this.parent;
		Map<String, DBConnection> subConnections = this.subConnections == null ? null : new HashMap<String, DBConnection>(this.subConnections);
		try{
			closeConnection();
		}catch(Throwable e){
		}
		this.parent = parent;
		if(subConnections != null){
			for(DBConnection conn : subConnections.values())
				conn.reconnect();
			this.subConnections.putAll(subConnections);
		}
		try{
			connection = null;
			create(properties);
			return true;
		}catch(Throwable e){
			return false;
		}
	}
	/**
	 * Compares the connection's class name to a fixed name; false when there is no connection.
	 */
	public boolean isMicrosoftSQLServerDriver() {
		if(connection==null)
			return false;
		return a.a("").equals(connection.getClass().getCanonicalName());
	}
	/**
	 * setMaxRows caps the rows the driver returns; JDBC treats 0 as no limit.
	 */
	public synchronized ResultSet getResultSet(String sentence, int maxRows) throws Exception{
		Statement st;
		ResultSet ret = null;
		checkOpen();
		checkStartTransaction();		
		st=getStatement();
		st.setMaxRows(maxRows);
		long t=0;
		if (logSQL) t=System.currentTimeMillis();
		if (logSQL) System.out.printf(a.a(""),sentence);
		ResultSet rs = st.executeQuery(sentence);
		if (logSQL) System.out.printf(a.a(""),System.currentTimeMillis()-t);
		if(properties.trimstr)
			ret = new TrimResultSet(rs);
		else
			ret = rs;
		return ret;
	}
	public static DBConnection createConnection(WFREFile file) throws Exception{
		return createConnection(file, null, null, null);
	}
	/**
	 * Fetches a pooled connection and starts controlled children. With a start clause it turns
	 * auto-commit off and runs the clause unless it equals the marker value compared against.
	 * Otherwise it sets a random savepoint such as S4821. It returns true only when this call
	 * began a new transaction.
	 */
	public synchronized boolean startTransaction() throws Exception{ 

		beginWork();
		if(properties.controlSubConnectionsTransactions && subConnections != null)
			for(Iterator it = subConnections.values().iterator(); it.hasNext();){
				DBConnection conn = (DBConnection)it.next();
				conn.startTransaction();
			}	
		if(!properties.supportTransaction)
			return false;
		canStartTransaction=false;		
		if(properties.startTransactionClausule.length()>0){
			if(!transactionStarted){				
				Statement pt=connection.createStatement();
				try{
					logger.info("","",a.a(""));
					autocommit=getConnection().getAutoCommit();
					// Auto-commit is turned off before the clause runs; if the clause fails the
					// error is logged, false is returned and auto-commit stays off.
					setAutoCommit(false);
					try{
						if(!properties.startTransactionClausule.equals(a.a("")))
							pt.execute(properties.startTransactionClausule);
						transactionStarted=true;
						return true;
					}catch(Exception e){
						logger.error(e);
					}
				}finally{
					close(pt);
				}
			}			
		}else{
			// A second call while a savepoint is held does nothing and returns false.
			if(sp==null){
				autocommit=getConnection().getAutoCommit();
				setAutoCommit(false);
				sp=getConnection().setSavepoint(('S'+String.valueOf(Math.round(9999*Math.random()))));
				spname=sp.getSavepointName();
				transactionStarted=true;
				logger.info("", "",a.a("")+spname);
				return true;
			}
		}
		return false;

	}
	public boolean getAutoCommit() {
		return properties.autocommit;		
	}

	/**
	 * On the driver detected by isMicrosoftSQLServerDriver the statement is first executed and
	 * advanced with getMoreResults before executeQuery. The statement is closed only on failure.
	 */
	public synchronized ResultSet execQueryStatement(PreparedStatement pstatement) throws Exception {
		checkOpen();
		checkStartTransaction();		
		try{
			if (isMicrosoftSQLServerDriver()){
				pstatement.execute();
				pstatement.getMoreResults();
			}
			return pstatement.executeQuery();
		}catch(Exception e){
			close(pstatement);
			throw e;
		}
	}
	/**
	 * True between a successful startTransaction and the next commitTransaction or
	 * rollbackTransaction, in both clause and savepoint mode.
	 */
	private boolean transactionStarted;
	public DBConnection getNewDBConnection() throws Exception {
		return getNewDBConnection(null, null, null);
	}
	/**
	 * Reports only savepoint-mode transactions; clause-mode transactions never set sp.
	 */
	public boolean hasStartedTransaction() {
		return sp !=null;
	}
	/**
	 * The statement is closed only on failure; on success the caller still owns it.
	 */
	public synchronized void execStatement(PreparedStatement pstatement) throws Exception{	
		checkOpen();
		checkStartTransaction();		
		try{
			pstatement.execute();		
		}catch(Exception e){
			close(pstatement);
			throw e;
		}
	}
	/**
	 * Defers the start until the next statement on this connection or on controlled children, so a
	 * unit of work that never touches the database opens no transaction.
	 */
	public synchronized void startTransactionIfNecessary() throws Exception {
		if(properties.controlSubConnectionsTransactions && subConnections != null)
			for(Iterator it = subConnections.values().iterator(); it.hasNext();){
				DBConnection conn = (DBConnection)it.next();
				conn.startTransactionIfNecessary();
			}
		canStartTransaction=true;
	}
	public void setSaveMetadataCache(boolean b) {
		this.saveMetadataCache = b;		
	}
	public boolean isTempConnection() {
		return tempConnection;
	}
	/**
	 * Assigns the connection ID and GUID and checks the driver name against the product edition.
	 * Non-pooled connections are opened at once, through the DataSource if one resolves and
	 * otherwise through DriverManager. Pooled ones are left for beginWork. It then attaches
	 * metadata and runs initialize.
	 */
	private void create(DBConnectionProperties p) throws Exception {
		synchronized(metadataCache){
			lastConnectionID++;
			connectionID = lastConnectionID;
			connectionGUID=new RandomGUID().toString();
		}
		metadataCacheFolder = Functions.classFolder()+File.separatorChar+a.a("");
		properties= p;
		if(WFRSystem.isProfessionalType() && (p.drivername.equals("") || p.drivername.equals("")))
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, p.drivername, "");
		if(WFRSystem.isStandardType() && !(p.drivername.equals("") || p.drivername.equals("") || p.drivername.equals("")))
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, p.drivername, "");
		Class.forName(properties.className);
		DriverManager.setLoginTimeout(properties.loginTimeout);
		DataSource ds;
		if(p.pooled){
			poolRequesters = new HashMap<Object, Object>();
			p.openCursorOnNewPage = true;
		}else{
			// The DataSource is tried only when one is named; a lookup failure propagates instead
			// of falling back to DriverManager.
			if(p.dataSource!=null && p.dataSource.length()>0 && (ds=getDataSource(p.dataSource))!=null){
				connection=ds.getConnection();
			}
			if(connection==null){
				try{
					connection = DriverManager.getConnection(properties.url, properties.user, properties.password);
				}catch(Exception e){
					// A configured fail message replaces the driver's error text.
					if(p.connectionFailMessage!=null && p.connectionFailMessage.length()>0){						
						Exception e1 = new Exception(p.connectionFailMessage);
						if(p.dbAuthentication)
							throw new WFRUserNotLogged(e1);
						else
							throw e1;
					}else{
						throw e;
					}
				}
				// A failure to set auto-commit is only logged, and the connection is kept.
				try{
					connection.setAutoCommit(p.autocommit);
				}catch(Exception e){
					logger.error(e);
				}
			}
		}
		logSQL=Functions.stringToBoolean(WFRConfig.config().get(a.a(""),a.a("")));
		// Cached metadata is reused as is and not rebound to this connection; only a newly built
		// object gets setConnection and releaseConnection before being cached.
		if(metadata==null){
			String key=getDriverName()+a.a("")+p.url+a.a("")+p.user;
			metadata = metadataCache.get(key);
			if(metadata==null){				
				try{
					// Falls back to DBGenericMetadata when no driver-specific class can be
					// created.
					metadata = (DBMetadata)Class.forName(a.a("")+getDriverName()+a.a("")).newInstance();
				}catch(Exception e){
					metadata = new DBGenericMetadata();
				}
				metadata.setConnection(this);
				metadata.releaseConnection();
				synchronized(metadataCache){
					metadataCache.put(key, metadata);
				}
			}
		}
		initialize();
	}
	private void setOriginalWfreFile(WFREFile originalWfreFile) {
		this.originalWfreFile = originalWfreFile;		
	}
	public String getGenerator() {
		return properties.generator;
	}
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception {
		return getNewDBConnection(pooled, poolProperties, updateSession, properties.user, properties.password);
	}
	/**
	 * Returns false without doing anything in auto-commit mode. Otherwise it runs the configured
	 * commit clause or calls Connection.commit, logging any error and returning false.
	 */
	public synchronized boolean commit() throws SQLException{
		if(!properties.autocommit){
			if(properties.commitClausule.length()>0){
				Statement pt = connection.createStatement();
				try{
					pt.execute(properties.commitClausule);
					return true;
				}catch(Exception e){
					logger.error(e);;
				}finally{
					close(pt);
				}
			}else{
				try{
					connection.commit();
					return true;
				}catch(Exception e){
					logger.error(e);;
				}
			}
		}
		return false;
	}
	public List<String> getInitializeCommand() {
		return properties.initializeCommand;
	}
	/**
	 * With checkOpen false only beginWork runs, so no liveness query is made; either way a
	 * deferred transaction is started before the connection is returned.
	 */
	public synchronized Connection getConnection(boolean checkOpen) throws Exception {
		if(checkOpen)
			checkOpen();
		else
			beginWork();
		checkStartTransaction();
		
		return connection ;
	}	
	public String getSchemaCommand() {
		return properties.schemaCommand;
	}	
}
