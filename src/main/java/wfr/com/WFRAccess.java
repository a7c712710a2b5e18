/*
 * Holds one system's access-control state in memory and answers permission questions from it. The
 * constructor checks which access tables exist and reads the log table's key metadata. It then
 * loads groups and, after that, the permission rows; those rows attach only to groups already in
 * the groups map. getUser loads a user per login and links it to cached groups, fetching any
 * unknown group on demand under a lock. The menu, form, component and report lookups share one
 * rule: a user in several groups gets a fresh permission merged from every group over a base, and
 * otherwise gets the single group's entry or the default. doLog inserts or extends audit rows,
 * while setAllPermission and copyPermTo change a permission across every group and persist it.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRAccess implements Serializable {
	private static final long serialVersionUID = -5682062339530519785L;

	private static Logger logger = Logger.getLogger( WFRAccess.class );

	/**
	 * Connection used by the constructor's loaders and by doLog(String) to find forms; the other
	 * database methods take a connection parameter and pass it through sys.getAccessConnection.
	 */
	private DBConnection db;

	/** WFRSystem */
	private WFRSystem sys;

	/**
	 * Groups keyed by their code as a string; filled by createGroups, grown by getUser, addGroup
	 * and addUser, and replaced as a whole by updateGroups.
	 */
	private HashMap<String, WFRAccessGroup> groups;

	/**
	 * Only addUser puts users here, keyed by login; getUser does not, so getUsers and hasUser see
	 * only users added that way.
	 */
	private HashMap<String, WFRAccessUser> users;

	/**
	 * Formats the time of day that doLog stores beside the SQL date; its pattern is set in the
	 * constructor.
	 */
	private DateFormat hf;

	/**
	 * Column selectors for setAllPermission; a value matching none of these five changes nothing
	 * and persists nothing.
	 */
	public final int	VISIBLE		= 2;
	public final int	ENABLED		= 1;
	public final int	READONLY	= 3;
	public final int	INCLUDE		= 4;
	public final int	DELETE		= 5;

	/**
	 * Each flag starts true and is overwritten in the constructor by a table-existence check:
	 * groupTable gates createGroups and updateGroups, permissionTable gates createPermissions,
	 * logTable gates the metadata read, and userTable is only reported.
	 */
	private boolean 	groupTable	= true;
	private boolean 	userTable	= true;	
	private boolean 	permissionTable = true;
	private boolean 	logTable = true;

	/**
	 * Fallback returned when a user has no group or a group has no entry, and passed to merge for
	 * groups lacking an entry.
	 */
	private WFRAccessPermission defaultPerm;
	/**
	 * Counters for codes made only in memory; each add increments first, so the first generated
	 * code is 900001.
	 */
	private int userGeneratedCode = 900000;
	private int groupGeneratedCode = 900000;

	/** Whether the log table generates its own key */
	private boolean		logAutoincSupport;

	/**
	 * Inicializa as variaveis
	 * 
	 * @param sys
	 *            WFRSystem
	 * @param db
	 *            DBConnection
	 * @exception Exception
	 *                Caso ocorra erro no SQL
	 */
	public WFRAccess(WFRSystem sys, DBConnection db) throws Exception {
		// db and sys are set first because getDefaultInstance receives this object while the maps
		// and flags are still unset.
		this.db = db;
		this.sys = sys;
		this.defaultPerm = WFRAccessPermission.getDefaultInstance(this);		
		logger.info( "", sys.getCode(), a.a("") );

		hf = new SimpleDateFormat( a.a("") );
		
		// These four checks decide which loaders run below; a missing table leaves its part empty
		// instead of failing.
		groupTable		= Functions.tableExists( a.a(""), db );
		userTable		= Functions.tableExists( a.a(""), db );
		permissionTable	= Functions.tableExists( a.a(""), db );
		logTable		= Functions.tableExists( a.a(""), db );
		
		if ( logTable ) {
			ResultSet rs = null;
			try {
				// Only metadata is read: column 1 is taken as the key, and its auto-increment flag
				// decides whether doLog lets the database assign the log id or draws one from
				// getGenID. Any error here is swallowed and leaves the flag false.
				rs = db.getResultSet4Metadata( a.a("") );
				logAutoincSupport = rs.getMetaData().isAutoIncrement( 1 );
			} catch ( Exception e ) {
				
			} finally {
				DBConnection.close( rs );
			}
		}
		// Groups must be loaded before permissions, because createOnePermNew drops rows whose
		// group is not yet in the map.
		createGroups();
		createPermissions();
	};

	/**
	 * Cria os grupos
	 * 
	 * @exception Exception
	 *                Caso ocorra erro no SQL
	 */
	private void createGroups() throws Exception {
		// inicializando variaveis
		groups = new HashMap<String, WFRAccessGroup>();
		// Both maps are created even when the group table is missing, so later lookups meet an
		// empty map, not null.
		users = new HashMap<String, WFRAccessUser>();
		
		if ( groupTable ) {
			ResultSet rs = null;
			try {
				// Group rows are filtered by the system's real code; a later row with the same key
				// replaces an earlier one in the map.
				rs = db.getResultSetParameterized(
						a.a(""),
						sys.getRealCode() );
				while ( rs.next() ) {
					WFRAccessGroup group = new WFRAccessGroup( rs.getString( a.a("") ), rs
							.getString( a.a("") ) );
					groups.put( rs.getString( a.a("") ), group );
				}
			} finally {
				DBConnection.close( rs );
			}
		}
	}

	/**
	 * Define a permiss&atilde;o padr&atilde;o
	 * 
	 * @param perm
	 *            WFRAccessPermission
	 */
	public void setDefaultPermissions(WFRAccessPermission perm) {
		// The group-default setting flips the base: when it is set, the base denies everything and
		// the merged groups must grant; when it is not, the base grants everything. The
		// multi-group lookups apply this before merging.
		if ( sys.useGroupsDefaultPermission() ) {
			perm.setVisible( false );
			perm.setEnabled( false );
			perm.setReadOnly( true );
			perm.setInclude( false );
			perm.setDelete( false );
		} else {
			perm.setVisible( true );
			perm.setEnabled( true );
			perm.setReadOnly( false );
			perm.setInclude( true );
			perm.setDelete( true );
		}
	}

	/**
	 * Loads a user with its groups from the access tables.
	 */
	public WFRAccessUser getUser( String login, DBConnection sysConnection ) throws Exception {
		// The passed connection may be replaced by an access connection; the outer finally hands
		// it to closeTempConnection in every case.
		sysConnection = sys.getAccessConnection( sysConnection );
		WFRAccessUser user = null;
		try {
			
			ResultSet rs = sysConnection.getResultSetParameterized( a.a(""), login);
		
			ResultSet rs2 = null;
			ResultSet rs3 = null;
			try {
				// Only the first matching row is used; when there is no row, the method returns
				// null.
				if ( rs.next() ) {
					user = new WFRAccessUser(
							rs.getInt( a.a("") ),
							rs.getString( a.a("") ),
							rs.getString( a.a("") ),					
							rs.getString( a.a("") ).charAt(0),
									rs.getInt( a.a("") ),
									rs.getDate( a.a("") )
					);
					user.setRootManager(rs.getString(a.a("")).equals(""));
					rs2 = sysConnection.getResultSetParameterized(
							a.a(""),
							rs.getLong(a.a("")), sys.getRealCode());
					// Group links are read per user id and system code; each linked code is
					// resolved from the cache or loaded once below.
					while ( rs2.next() ) {
						String groupCode = rs2.getString( a.a("") );
						WFRAccessGroup ag = groups.get( groupCode );
						if (ag == null) {
							// Checked again under this object's lock, so two threads meeting the
							// same unknown code query and insert it only once; a code with no row
							// leaves ag null and the link is skipped.
							synchronized (this) {
								ag = groups.get( groupCode );
								if (ag == null) {
									ResultSet rs5 = null;
									try {
										// The code is parsed as a long, so a non-numeric group
										// code throws NumberFormatException out of getUser.
										rs5 = sysConnection.getResultSetParameterized(a.a(""), Long.parseLong(groupCode) );
										if ( rs5.next() ) {
											String nome = rs5.getString( a.a("") );
											ag = new WFRAccessGroup(groupCode, nome);
											groups.put(groupCode, ag);
										}
									} finally {
										DBConnection.close(rs5);
									}
								}
							}
						}

						if ( ag != null ) {
							user.addGroup( ag );
						}
					}
					// Built by appending a value from the user row; each returned row that passes
					// the test calls setManagerOf, so one user can be marked manager of several
					// entries.
					rs3 = sysConnection.getResultSet( a.a("") + rs.getString(a.a("")) );
					while( rs3.next() ) {
						if ( rs3.getString( a.a("") ).equals( "" ) ) {
							user.setManagerOf( rs3.getString( a.a("") ) );
						}
					}
				}
			} finally {
				// All three result sets are closed together; rs2 and rs3 are still null when no
				// user row was found.
				DBConnection.close( rs, rs2, rs3 );
			}
		} finally {
			sys.closeTempConnection( sysConnection );
		}
		
		return user;
	}

	/**
	 * Builds a user from caller-supplied values instead of the user table and gives it the cached
	 * group whose code equals the user code. A non-manager whose group is not cached gets
	 * WFRUserNotLogged; a manager passes that check.
	 */
	public WFRAccessUser getUser( String login, DBConnection sysConnection, int userCode, char userType, int userLevel, java.sql.Date date, boolean manager ) throws Exception {
		WFRAccessUser user = null;		
		user = new WFRAccessUser( userCode, login, login, userType, userLevel, date);
		user.setRootManager(manager);

		WFRAccessGroup group = groups.get(String.valueOf(userCode));
		
		if ( !manager  ) {
			if ( group == null ) {
					throw new WFRUserNotLogged( ExceptionMessage.ERROR_INEXISTENT_GROUP_ON_AUTHENTICATE_EVENT);				
			} 				
		}		
		user.addGroup(group);			

		return user;
	}

	/**
	 * "Cria" o pacote de permiss&otilde;es
	 * 
	 * @exception Exception
	 *                Caso ocorra erro no SQL
	 */
	private void createPermissions() throws Exception {
		if (permissionTable) {
			ResultSet rs = null;
			try {
			 // Every permission row is read without a filter; createOnePermNew keeps only rows
			 // whose group is cached.
			 rs = db.getResultSet(a.a(""));
			while ( rs.next() ) {
				createOnePermNew( rs );
			} 
			} finally {
				DBConnection.close(rs);
			}
			
		}
	}

	private void createOnePermNew( ResultSet r_pac ) throws Exception {
		// Rows for groups missing from the map, and rows for which getInstance returns null, are
		// ignored without error.
		WFRAccessGroup ag = groups.get( r_pac.getString(a.a("")) );
		if(ag!=null) {
			WFRAccessPermission perm = WFRAccessPermission.getInstance(this,
					r_pac.getString(a.a("")),
					r_pac.getString(a.a("")),
					r_pac.getString(a.a("")),
					r_pac.getString(a.a("")));
			if (perm!=null) {
				
				perm.setCode(r_pac.getInt(a.a("")));
				perm.setEnabled(r_pac.getString( a.a("")));
				perm.setVisible(r_pac.getString(a.a("")));
				perm.setReadOnly(r_pac.getString(a.a("")).equals("")?"":"");
				perm.setInclude(r_pac.getString(a.a("")));
				perm.setDelete(r_pac.getString(a.a("")));				
				
				// The group keeps this object, and later lookups through getGroupPermission and
				// the per-type getters return it.
				ag.setPermission(perm);
			}
		}

	}

	public WFRSystem getSystem() {
		return sys;
	}

	/**
	 * Adiciona um grupo {@link WFRAccessGroup}.
	 * 
	 * @param description
	 *            Descri&ccedil;&atilde;o do grupo.
	 */
	public synchronized int addGroup( String description ) throws Exception {
		// Synchronized, so concurrent callers get distinct codes; the group lives only in the map,
		// and the returned code is the new counter value, e.g. 900001 on the first call.
		groupGeneratedCode++;		
		WFRAccessGroup group = new WFRAccessGroup( String.valueOf(groupGeneratedCode), description );
		groups.put( String.valueOf(groupGeneratedCode), group );
		return groupGeneratedCode;
	}

	/**
	 * Retorna uma permiss&atilde;o de menu. Cria caso n&atilde;o exista.
	 * 
	 * @param menuName
	 *            String
	 * @return WFRAccessPermission
	 */
	public WFRAccessPermission getMenuPermission( WFRAccessUser user, String menuName ) throws Exception {
		WFRAccessPermission perm = null;
		// Several groups: a fresh menu permission is set to the base and each group's entry is
		// merged over it, with defaultPerm passed for groups that lack one. One or no group: the
		// group's stored object or defaultPerm itself is returned, so changing it changes the
		// shared object.
		if ( user.moreThanOneGroup() ) {
			perm = WFRAccessPermission.getMenuInstance( this, menuName );
			setDefaultPermissions( perm );

			for ( Iterator groupIterator = user.getGroups().iterator(); groupIterator.hasNext(); ) {
				WFRAccessGroup ag = (WFRAccessGroup)groupIterator.next();
				perm.merge( ag.getMenuPermission( menuName ), defaultPerm );
			}
		} else {
			WFRAccessGroup group = user.getGroup();
			WFRAccessPermission permGrp = ( group == null ? defaultPerm : group.getMenuPermission( menuName ) );
			perm = ( permGrp == null ? defaultPerm : permGrp );
		}

		return perm;
	}

	public boolean doLog( String formName ) throws Exception {
		// Looks up the form through the constructor's connection and returns its logable flag.
		return sys.getForm(formName, db).getLogable();
	}

	
	public void logForm(DBConnection dbo, String formName, boolean log) throws Exception {
		logForm(dbo, formName,log, false);
	}

	public void logForm(DBConnection dbo, String formName, boolean log, boolean onLine) throws Exception {
		// The flag is changed through an access connection that is closed again even when
		// setLogable throws; onLine is passed through unchanged.
		dbo = sys.getAccessConnection(dbo);
		try {
			sys.getForm(formName, dbo).setLogable(log, onLine, dbo);
		} finally {
			sys.closeTempConnection(dbo);
		}
	}	
	
	public String doHTMLLog( String formName ) throws Exception {
		// Returns a fixed fragment when the form is logged and an empty string otherwise.
		return doLog(formName) ? a.a("") : "";
	}

	/**
	 * Faz o log das transa&ccedil;&otilde;es. Com logId -1 insere um novo registro, caso contr&aacute;rio
	 * acrescenta o valor ao registro existente.
	 * 
	 * @param type
	 *            Tipo da transa&ccedil;&atilde;o
	 * @param date
	 *            Data e Hora
	 * @param form
	 *            Formulario
	 * @param data
	 *            WFRData
	 */
	public int doLog( 
			DBConnection dbo,
			WFRForm form, 
			WFRData data, 
			Date date, 
			char type,
			String login, 
			StringBuffer logValue,
			int logId) throws Exception {
		int ret = -1;
		String requestId = null;
		// The request id is read from the caller's connection before getAccessConnection may
		// replace it.
		if (dbo.getWfreFile() != null) {
			requestId = dbo.getWfreFile().getParameter(a.a(""));
		}
		dbo = sys.getAccessConnection(dbo);
		
		try {
			if (logId == -1) {
				// Builds two separator-joined strings from the form's primary keys: the column
				// names and the current row's values, in the same order. A key whose value cannot
				// be read is skipped silently.
				ResultSet codigos = data.getFormResultSet(form.getCodeStr());
				String cod = "";
				String colunas = "";
				for(int iii = 0; iii < form.getPrimaryKeys().size(); iii++) {
					if ( colunas.length() != 0 ) {
						colunas+=a.a("");
						cod+=a.a("");
					}
					
					try {
						String campoVal = codigos.getString(form.getPrimaryKeys().get(iii).toString());
						String campoNome = form.getPrimaryKeys().get(iii).toString();
						cod += campoVal;	
						colunas += campoNome;
					} catch(Exception e) {						
					}
				}
				String tsql = "";
				// Two insert texts: without auto-increment, the id comes from getGenID and is the
				// first value; with it, the database assigns the id and the insert returns it.
				if (logAutoincSupport) {
					tsql = a.a("");
				} else {
					tsql = a.a("");
				}	
				// The order must match the chosen insert's parameters: optional id, date, time,
				// form code, description, type, login, system code, key columns, key values, text,
				// which makes 10 or 11 entries.
				ArrayList values = new ArrayList(11);
				if (!logAutoincSupport) {
					// getGenID's result is accepted either as an Integer or as anything whose text
					// parses as an int.
					Object idobj = dbo.getGenID(a.a(""), a.a(""), a.a(""));			
					if (idobj instanceof java.lang.Integer)
						ret =  (Integer) idobj;
					else
						ret =  Integer.parseInt(idobj.toString());
					values.add(ret);
				} 
				// When an advanced property is on and the request had an id, a line carrying it is
				// appended to logValue, which also changes the caller's buffer.
				if (requestId != null && Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))) {
					if (logValue.length() > 0) {
						logValue.append("\n");
					}
					logValue.append(a.a("") + requestId);
				}	
				// The date column gets a java.sql.Date for the same instant, and the time of day
				// is stored separately as formatted text.
				java.sql.Date dataSql =  new java.sql.Date(date.getTime());	
				values.add( dataSql );
				values.add( hf.format( date ) );
				values.add(form.getCode());
				values.add( form.getDescription() );
				values.add( String.valueOf(type) );
				values.add( login );
				values.add( sys.getRealCode() );
				values.add( colunas );
				values.add( cod );
				values.add( logValue.toString() );	
				values.trimToSize();
				Object objRet = dbo.execInsertStatement(tsql, a.a(""), logAutoincSupport ? a.a("") : null, values, null);
				// With auto-increment, the returned key becomes the result only if it is a Number;
				// otherwise -1 remains.
				if (logAutoincSupport && objRet != null && objRet instanceof Number)
					ret = ((Number)objRet).intValue();

			} else {
				// Existing entry: its text is read, and logValue is appended, on a new line when
				// both are non-empty, before the row is rewritten. An id with no row leaves the
				// result at -1.
				ResultSet rs = dbo.getResultSet(a.a("") + logId, 1);
				if ( rs.next()) {
					String auxStr = rs.getString(a.a(""));
					if ( auxStr == null ) {
						auxStr = "";
					}
					if (logValue.length() > 0) { 
						if ( auxStr.length() > 0 ) {
							auxStr += "\n";     
						}
						auxStr += logValue.toString();
					}	
					String strStat = a.a("") + logId;
					PreparedStatement ps = dbo.getPreparedStatement(strStat);
					ps.setString(1,auxStr);
					dbo.execStatement(ps);	
					ret = logId;
				} 								
				DBConnection.close(rs);			
			}
		} catch ( Exception e ) {
			
			// Errors are logged and not rethrown; the result is whatever ret held, so -1 unless an
			// id had already been drawn.
			logger.error( "", sys.getCode(), a.a(""), e );
			
		} finally {		
			sys.closeTempConnection(dbo);
		}
		return ret ;
	}

	/**
	 * Retorna a permiss&atilde;o padr&atilde;o
	 * 
	 * @return WFRAccessPermission
	 */
	public WFRAccessPermission getDefaultPermission() {
		return defaultPerm;
	}

	/**
	 * Retorna a permiss&atilde;o de um grupo. Cria caso n&atilde;o exista.
	 * 
	 * @param groupCode
	 *            String
	 * @return WFRAccessPermission
	 */
	public WFRAccessPermission getGroupPermission( String groupCode, String key1, String key2, String key3, String key4) {
		// The group must be in the map; a missing permission is created and stored on the group,
		// so repeated calls return the same object.
		WFRAccessGroup group = groups.get(groupCode);
		WFRAccessPermission perm = group.getPermission(key1, key2, key3, key4);
		
		if (perm == null) {
			perm = WFRAccessPermission.getInstance(this, key1, key2, key3, key4);
			group.setPermission(perm);
		}
		return perm;
	}

	/**
	 * Converte uma lista de usuarios em um vector de strings
	 * 
	 * @return login dos usuarios
	 */
	public String[] getUsers() {
		// Lists only the logins in the users map, in that map's iteration order.
		Object[] list = users.values().toArray();
		String ret[] = new String[list.length];

		for ( int i = 0; i < list.length; i++ ) {
			ret[i] = ( (WFRAccessUser)list[i] ).getLogin();
		}

		return ret;
	}

	public HashMap<String, WFRAccessGroup> getGroups() {
		return groups;
	}

	/**
	 * Informa se existem usuarios com restri&ccedil;&atilde;o no menu.
	 * 
	 * @param menuCode
	 *            String
	 * @return Se existem usuarios ou n&atilde;o.
	 */
	public boolean hasMenuRestrictions( String menuCode ) {
		// Stops at the first group whose menu entry reports restrictions; groups without an entry
		// are skipped, and an empty map gives false.
		Collection list = groups.values();

		boolean ret = false;
		Iterator iterator = list.iterator();
		while ( iterator.hasNext() ) {
			WFRAccessGroup ag = (WFRAccessGroup)iterator.next();
			WFRAccessPermission permission = ag.getMenuPermission( menuCode );

			if ( permission == null )
				continue;

			ret |= permission.hasRetrictions();
			if ( ret ) {
				break;
			}
		}

		return ret;
	}
	
	public WFRAccessPermission getFormPermission(WFRAccessUser user, String key1) throws Exception {
		WFRAccessPermission perm = null;
		// A null user gets defaultPerm directly, as in the component and report lookups; otherwise
		// the same rule as getMenuPermission applies to form entries.
		if (user == null) {
			return defaultPerm;
		} else if ( user.moreThanOneGroup() ) {
			perm = WFRAccessPermission.getFormInstance( this, key1 );
			setDefaultPermissions( perm );
			for( Iterator groupIterator = user.getGroups().iterator(); groupIterator.hasNext(); ) {
				WFRAccessGroup ag = (WFRAccessGroup)groupIterator.next();
				perm.merge(ag.getFormPermission( key1 ), defaultPerm);
			}
		} else {
			WFRAccessGroup group = user.getGroup();
			WFRAccessPermission permGrp = ( group == null ? defaultPerm : group.getFormPermission( key1 ) );
			perm = ( permGrp == null ? defaultPerm : permGrp );
		}

		return perm;
	}

	/**
	 * Retorna a permissao do um componente. Cria caso n&atilde;o exista.
	 * 
	 * @param user
	 *            WFRAccessUser
	 * @param formName
	 *            String
	 * @param componentName
	 *            String
	 * @return WFRAccessPermission
	 */
	public WFRAccessPermission getComponentPermission(WFRAccessUser user, String formName, String componentName) throws Exception {
		WFRAccessPermission perm = null;
		
		if (user == null) {
			return defaultPerm;
		} else 	if ( user.moreThanOneGroup() ) {
			// Same single- versus multi-group rule, with entries keyed by form and component name.
			perm = WFRAccessPermission.getComponentInstance( this, formName, componentName );
			List groupList = user.getGroups();
			setDefaultPermissions( perm );
			for( Iterator groupIterator = groupList.iterator(); groupIterator.hasNext(); ) {
				WFRAccessGroup ag = (WFRAccessGroup)groupIterator.next();
				perm.merge(ag.getComponentPermission( formName, componentName ), defaultPerm);
			}
		} else {
			WFRAccessGroup group = user.getGroup();
			WFRAccessPermission permGrp = ( group == null ? defaultPerm : group.getComponentPermission( formName, componentName ) );
			perm = ( permGrp == null ? defaultPerm : permGrp );
		}

		return perm;
	}

	/**
	 * Informa se existem usuarios com restri&ccedil;&atilde;o
	 * 
	 * @param positionCode
	 *            String
	 * @param componentCode
	 *            String
	 * @return boolean
	 */
	public boolean hasComRestrictions( String positionCode, String componentCode ) {
		Collection list = groups.values();

		boolean ret = false;
		Iterator iterator = list.iterator();
		while ( iterator.hasNext() ) {
			WFRAccessGroup ag = (WFRAccessGroup)iterator.next();
			// Same early-exit scan as hasMenuRestrictions, over component entries.
			WFRAccessPermission permission = ag.getComponentPermission( positionCode, componentCode );

			if ( permission == null )
				continue;

			ret |= permission.hasRetrictions();
			if ( ret ) {
				break;
			}
		}

		return ret;
	}

	/**
	 * Retorna a permissao de um usuario sobre um relatorio
	 * 
	 * @param user
	 *            WFRAccessUser
	 * @param formName
	 *            String
	 * @return WFRAccessPermission
	 */
	public WFRAccessPermission getReportPermission( WFRAccessUser user, String formName ) throws Exception {
		WFRAccessPermission perm = null;
		if (user == null) {
			return defaultPerm;
		} else 	if ( user.moreThanOneGroup() ) {
			// Report entries follow the same single- versus multi-group rule.
			perm = WFRAccessPermission.getReportInstance( this, formName );
			setDefaultPermissions( perm );
			for( Iterator iterator = user.getGroups().iterator(); iterator.hasNext(); ) {
				WFRAccessGroup ag = (WFRAccessGroup)iterator.next();
				perm.merge( ag.getReportPermission( formName ), defaultPerm );
			}
		} else {
			WFRAccessGroup group = user.getGroup();
			WFRAccessPermission permGrp = ( group == null ? defaultPerm : group.getReportPermission( formName ) );
			perm = ( permGrp == null ? defaultPerm : permGrp );
		}

		return perm;
	}

	/**
	 * Informa se a tabela de permissoes existe.
	 * 
	 * @return boolean
	 */
	public boolean hasPermissionTable() {
		// Reflects the table check made in the constructor; the value is not refreshed afterwards.
		return permissionTable;
	}

	/**
	 * Informa se a tabela de grupos existe.
	 * 
	 * @return boolean
	 */
	public boolean hasGroupTable() {
		return groupTable;
	}

	/**
	 * Informa se a tabela de usuarios existe.
	 * 
	 * @return boolean
	 */
	public boolean hasUserTable() {
		return userTable;
	}
	
	public boolean hasLogTable() {
		return logTable;
	}

	/**
	 * Seta o valor da permissao
	 * 
	 * @param column
	 *            Coluna a ser alterada
	 * @param value
	 *            Novo valor
	 * @param invert
	 *            Inverte o valor atual
	 */
	public void setAllPermission( WFRData wd, String key1, String key2, String key3, String key4, int column, boolean value, boolean invert ) throws Exception {
		// Works on a snapshot array of the groups; getGroupPermission creates each group's entry
		// first if it is missing.
		Object[] list = groups.values().toArray();

		for ( int i = 0; i < list.length; i++ ) {
			WFRAccessPermission perm = getGroupPermission( ((WFRAccessGroup)list[i]).getCode(), key1, key2, key3, key4 );
			boolean updated = false;
		
			// For the chosen column, invert toggles the current value and always counts as a
			// change; otherwise the value is set and counts only if it differed. Example: with
			// value true and an entry already enabled, that group is not persisted.
			if ( column == ENABLED ) {
				if ( invert) {
					updated = true;
					perm.setEnabled( !perm.getEnabled() );
				} else { // only update if the value is different
					updated = value != perm.getEnabled();
					perm.setEnabled( value );
				}
			}

			if ( column == VISIBLE ) {
				if ( invert) {
					updated = true;
					perm.setVisible( !perm.getVisible() );
				} else { // only update if the value is different
					updated = value != perm.getVisible();
					perm.setVisible( value );
				}
			}

			if ( column == READONLY ) {
				if ( invert) {
					updated = true;
					perm.setReadOnly( !perm.getReadOnly() );
				} else {
					updated = value != perm.getReadOnly();
					perm.setReadOnly( value );
				}
			}

			if ( column == INCLUDE ) {
				if ( invert) {
					updated = true;
					perm.setInclude( !perm.getInclude() );
				} else {
					updated = value != perm.getInclude();
					perm.setInclude( value );
				}
			}

			if ( column == DELETE) {
				if ( invert) {
					updated = true;
					perm.setDelete( !perm.getDelete() );
				} else {
					updated = value != perm.getDelete();
					perm.setDelete( value );
				}
			}

			if ( updated ) { // only persist if the value changed
				// Each changed entry is written through the caller's connection, group by group;
				// an exception stops the loop, and groups already written stay written.
				perm.updatePermission( wd.connection(), (WFRAccessGroup)list[i] );
			}
		}
	}

	/**
	 * Copia as permissoes de origem para as de destino em todos os grupos
	 * 
	 * @param oldKey1
	 *            Chave de origem
	 * @param newKey1
	 *            Chave de destino
	 */
	public void copyPermTo( WFRData wd,	
			String oldKey1, 
			String oldKey2, 
			String oldKey3, 
			String oldKey4,
			String newKey1, 
			String newKey2, 
			String newKey3, 
			String newKey4) throws Exception {
		Object[] list = groups.values().toArray();

		for ( int i = 0; i < list.length; i++ ) {
			// Both keys go through getGroupPermission, so missing source or target entries are
			// created first; all five flags are copied, and the target is always written.
			WFRAccessPermission oldPerm = getGroupPermission( ( (WFRAccessGroup)list[i] ).getCode(), oldKey1, oldKey2, oldKey3, oldKey4);
			WFRAccessPermission newPerm = getGroupPermission( ( (WFRAccessGroup)list[i] ).getCode(), newKey1, newKey2, newKey3, newKey4);
			newPerm.setEnabled( oldPerm.getEnabled() );
			newPerm.setVisible( oldPerm.getVisible() );
			newPerm.setReadOnly( oldPerm.getReadOnly() );
			newPerm.setInclude( oldPerm.getInclude() );
			newPerm.setDelete( oldPerm.getDelete() );

			newPerm.updatePermission( wd.connection(), (WFRAccessGroup)list[i] );
		}
	}
	
	/**
	 * Static, so reloads from every instance of this class run one at a time.
	 */
	private static Object syncGroupsMap = new Object();
	
	public void updateGroups(DBConnection dbo) throws Exception {
		
		synchronized ( syncGroupsMap ) {
			if ( groupTable ) {

				dbo = sys.getAccessConnection(dbo);
				try {
				// The new map is filled first and swapped in at the end, so readers see either the
				// old map or the complete new one.
				HashMap<String,WFRAccessGroup> groupsAux = new HashMap<String,WFRAccessGroup>();
				ResultSet rs = null;
				try {
					rs = dbo.getResultSetParameterized(
							a.a(""),
							sys.getRealCode() );
					while ( rs.next() ) {
						WFRAccessGroup group = new WFRAccessGroup( rs.getString( a.a("") ), rs
								.getString( a.a("") ) );
						groupsAux.put( group.getCode(), group );
					}
					// keep the already loaded instances of groups that still exist
					Iterator<WFRAccessGroup> it = groups.values().iterator();
					// Cached group objects whose code is still returned replace the fresh copies,
					// which keeps what is already attached to them; groups no longer returned are
					// dropped.
					WFRAccessGroup curGrp = null;
					while (it.hasNext()) {
						curGrp = it.next();
						if (groupsAux.containsKey(curGrp.getCode() ) ) {
							groupsAux.put(curGrp.getCode(), curGrp);
						}					
					}				
					groups = groupsAux;
				} finally {
					DBConnection.close(rs);
				}				
				} finally {
					sys.closeTempConnection(dbo);
				}
			}
		}
	}
	
	public synchronized int addUser(int code, String login, String name, char tipo, int nivel, java.sql.Date data ) throws Exception {		
		// The user gets a generated code, not the code argument; code names the group to join, and
		// -1 creates a new group described from the login. An unknown code throws WFRException.
		// The result is the group code, e.g. 900001 for the first group made here.
		userGeneratedCode++;		
		WFRAccessUser user = new WFRAccessUser( userGeneratedCode, login, name, tipo, nivel, data );
		WFRAccessGroup group = null;
		if (code != -1) {
			group = getGroup( String.valueOf(code) );
			if ( group == null ) {
				throw new WFRException( ExceptionMessage.ERROR_GROUP_NOT_FOUND, code);
			}			
		}  else {
			group = getGroup( String.valueOf(addGroup( a.a("") + login ) ) );
		}
		group.addUser(user);
		user.addGroup(group);
		// A second addUser with the same login replaces the earlier map entry.
		users.put( login, user );
		
		return Integer.parseInt(group.getCode());
	}	
	
	
	public boolean hasUser(String login) {		
		return users.containsKey(login);		
	}	
	
	public boolean hasGroup(int code) {
		return groups.containsKey(String.valueOf(code));
	}	
	
	public boolean hasGroup(String description) {
		// Linear scan that returns true on the first exact description match.
		Iterator<WFRAccessGroup> iter = groups.values().iterator();
		while (iter.hasNext()) {
			WFRAccessGroup group = iter.next();
			if (group.getDescription().equals(description))
				return true;
		}
		return false;
	}	
		
	public WFRAccessGroup getGroup( String code ) {
		return groups.get(code);
	}	
}
