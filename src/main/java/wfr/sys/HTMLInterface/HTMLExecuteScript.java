package wfr.sys.HTMLInterface;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * 
 * Class that runs a file with SQL commands
 */
public abstract class HTMLExecuteScript {

	protected DBConnection con;

	protected String separador = "";

	protected String local = "";

	private static Logger logger = Logger.getLogger(HTMLExecuteScript.class);

	/**
	 * 
	 * Creates object responsible for execution the SQL sentences within a file
	 * 
	 * @param con
	 *            The DBConnection object providing all methods for creating connection
	 * @param f
	 *            The name and path of the file that contains the SQL sentences
	 */
	public HTMLExecuteScript(DBConnection con, String f) {
		this.con = con;
		this.local = f;
	}

	/**
	 * 
	 * Executes the SQL statements of a file
	 * 
	 * 
	 */
	public String executeScript() {
		String dados = "";
		try {
			byte[] bb = Functions.getBytesFromFile(local);
			String texto = new String(bb);
			String[] texto_quebrado = texto.split(this.separador);
			for (int i = 0; i < texto_quebrado.length; i++) {
				String[] nova = texto_quebrado[i].split(a.a(""));
				String aux = texto_quebrado[i];
				aux = aux.replace(a.a(""), "");
				con.executeQuery(texto_quebrado[i]);
				con.commit();
				for (int j = 0; j < nova.length; j++) {
					dados = dados + a.a("") + nova[j];
				}
				dados = dados + a.a("");
			}
		}
		catch (Exception e) {
			logger.error("SYSTEM", "", e);
			dados = dados + e.toString() + a.a("");
		}

		return dados;
	}

	public HTMLExecuteScript() {
	}
}
