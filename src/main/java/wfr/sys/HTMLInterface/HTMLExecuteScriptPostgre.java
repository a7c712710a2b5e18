/*
 * Runs a SQL script file line by line, gathering lines into a statement buffer. The buffer is
 * executed and committed when a line ends with or contains the closing literals while no marked
 * block is open. A StatementGroup flag, switched on and off by marker literals, keeps the lines
 * inside a block from being executed on their own. The returned text lists every executed
 * statement, followed by the error text if an exception stops the run.
 */
package wfr.sys.HTMLInterface;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class HTMLExecuteScriptPostgre extends HTMLExecuteScript {

	private String SQLToken;
	
	private static Logger logger = Logger.getLogger(HTMLExecuteScriptPostgre.class);
	
	private String CurrentRow;

	private String resultado;

	private String saida;
	
	private boolean StatementGroup;

	/**
	 * Counts newline characters plus one, so a text with two newlines gives 3 and an empty text
	 * gives 1.
	 */
	public int getQuantidadeLinhas(String arquivo) {

		int cont = 1;

		for (int i = 0; i < arquivo.length(); i++) {
			if (arquivo.charAt(i) == '\n') {
				cont++;
			}
		}

		return cont;
	}

	public HTMLExecuteScriptPostgre(DBConnection con, String local) {
		super(con, local);
		SQLToken = "";
		CurrentRow = "";
		resultado = "";
		saida = "";
	}

	/**
	 * Skips blank text, so an empty buffer left at the end sends nothing; each statement is
	 * committed as soon as it runs.
	 */
	public void ExecuteScriptChunk(String stringToken) throws Exception {
		if (!stringToken.trim().equals(""))	{
			con.getStatement().execute(stringToken);
			con.commit();
		}
	}	
	
	public String executeScript() {
		try {
			byte[] bytes = Functions.getBytesFromFile(local);
			String inputScript = new String(bytes);

			
			StatementGroup = false;
			String linhas[] = inputScript.split("\n");
			// split drops trailing empty lines, so the array may be shorter than the line count
			for(int i = 0; i < getQuantidadeLinhas(inputScript) && i < linhas.length; i++) {	
				CurrentRow = linhas[i].trim();
				if (!StatementGroup && CurrentRow.indexOf(a.a("")) != -1){
					StatementGroup = true;
				}
				if (StatementGroup && CurrentRow.indexOf(a.a("")) != -1){
					StatementGroup = false;
				}
				if (CurrentRow.indexOf(a.a("")) == -1 && !StatementGroup && CurrentRow.indexOf(a.a("")) != -1) {
					continue;
				}
				if ((CurrentRow.endsWith(a.a("")) || CurrentRow.indexOf(a.a("")) != -1) && !StatementGroup) {
					SQLToken += a.a("") + linhas[i];
					resultado += a.a("") + SQLToken;
					saida += a.a("") + SQLToken;
					ExecuteScriptChunk(SQLToken);
					SQLToken = "";
					resultado += a.a("") + SQLToken;
					continue;
				}
				
				SQLToken += a.a("") + linhas[i];
				resultado += a.a("") + SQLToken;
			}			
			// the last statement may have no terminator
			ExecuteScriptChunk(SQLToken);
			
		} catch (Exception e) {
			logger.error("", "", e);
			saida += e.toString() + a.a("");
		}
		return saida;
	}
	

}
