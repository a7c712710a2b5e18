/*
 * Loads one form's definition from the database, keyed by the form code held in the inherited
 * fields. The component list is built from one query, with one component per row. The form
 * properties are built from the first row of a main query, plus the first row of a second query
 * that runs only when the main row exists. updateLog writes an entry for the form through a
 * prepared update on the connection passed to it.
 */
package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

import wfr.database.DBConnection;
import wfr.util.Logger;

public  class WFRDBForm extends WFRForm
{
	private static final long serialVersionUID = -4027689799742860371L;
	private static Logger logger = Logger.getLogger(WFRForm.class);

	/**
	 * Sets sys, code, codeStr and resources directly instead of going through the superclass
	 * constructor that takes a connection; db is not assigned here.
	 */
	public WFRDBForm(WFRSystem sys, int formCode) throws Exception {
		this.sys = sys;
		this.code = formCode;
		this.codeStr = String.valueOf(formCode);

		resources = sys.getResources();
	}
	/**
	 * The constructor
	 * @param sys - The system
	 * @param db - The database connection
	 * @param formCode - The form code
	 * @throws Exception
	 */
	public WFRDBForm(WFRSystem sys, DBConnection db, int formCode) throws Exception
	{
		super(sys, db, formCode);
	}
	/**
	 * Getting the list of components in the form
	 * @return List<WFRComponent> - A list of components
	 * @throws Exception
	 */
	protected List<WFRComponent> createComponentsList() throws Exception{
		ArrayList<WFRComponent> list = new ArrayList<WFRComponent>();

		ResultSet rs = null;
		// The finally block closes rs even when building a component throws, so a failed row does
		// not leave the result set open.
		try {		
			rs = db.getResultSetParameterized(StringDecoder.decode(""), code);
			while(rs.next())
			{
				// The component type comes from the first character of a string column, so an
				// empty string there throws StringIndexOutOfBoundsException and a null throws
				// NullPointerException.
				WFRComponent comp = new WFRComponent(db, this, rs.getInt(StringDecoder.decode("")), rs.getString(StringDecoder.decode("")).charAt(0));

				list.add(comp);
			}

			// Drops spare capacity, since the list is not added to after loading.
			list.trimToSize();

		} finally{ DBConnection.close(rs);}
		return list;
	}
	protected WebrunProperties createFormProperties() throws Exception{
		WebrunProperties formProp = new WebrunProperties();
		// The code is stored before the query runs, so it is present even when no row matches.
		formProp.put(StringDecoder.decode(""), code);

		ResultSet rs = null;
		try {		
			rs = db.getResultSetParameterized(StringDecoder.decode(""), code);

			// Only the first row is read; with no row, formProp holds just the code.
			if (rs.next()) {
				formProp.putRsString(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);				
				formProp.putRsString(StringDecoder.decode(""), rs);
				formProp.putRsString(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsInt(StringDecoder.decode(""), rs);
				formProp.putRsString(StringDecoder.decode(""), rs);
				formProp.putRsString(StringDecoder.decode(""), rs);
				formProp.putRsString(StringDecoder.decode(""), rs);


				// This nested result set is closed in its own finally before the outer one closes.
				ResultSet rs2 = null;
				try {		
					rs2 = db.getResultSetParameterized(StringDecoder.decode(""), code);
					if(rs2.next())
					{
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);			 
						formProp.putRsString(StringDecoder.decode(""), rs2);
						formProp.putRsString(StringDecoder.decode(""), rs2);
					}
				} finally{ DBConnection.close(rs2);}
			}
		} finally{ DBConnection.close(rs);}
		return formProp;
	}


	/**
	 * Uses the db argument rather than the field; parameter 1 is picked from isView, and parameter
	 * 2 binds the form code as a long.
	 */
	public void updateLog(boolean isView, DBConnection db) throws Exception {	
		StringBuilder str = new StringBuilder();

		str.append(StringDecoder.decode(""));
		str.append(StringDecoder.decode(""));
		str.append(StringDecoder.decode(""));

		PreparedStatement stmt = null;
		try {
			stmt = db.getPreparedStatement(str.toString());
			stmt.setString(1, isView ? "" : "");
			stmt.setLong(2, code);
			stmt.executeUpdate();
		} finally{ DBConnection.close(stmt); }
	}
}
