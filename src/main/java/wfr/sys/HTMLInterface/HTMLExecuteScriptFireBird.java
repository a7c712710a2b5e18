/*
 * Runs a SQL script file against the connection one statement at a time, honouring terminator
 * redefinitions inside the script. setTerms first records every redefinition as an old/new Term.
 * executeScript then pairs the i-th chunk of text with the i-th Term, cuts statements using that
 * Term's terminator, and executes and commits each non-blank one. Pieces of the source text are
 * appended to the returned report. The first exception stops the run and ends the report with its
 * text.
 */
package wfr.sys.HTMLInterface;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class HTMLExecuteScriptFireBird extends HTMLExecuteScript {
	
	/**
	 * Filled by setTerms in the order the redefinitions appear in the text, so index i lines up
	 * with chunk i in executeScript.
	 */
	private List<Term> terms = new ArrayList<Term>();
	
	private static Logger logger = Logger.getLogger(HTMLExecuteScriptFireBird.class);
	
	/**
	 * Terminator in force for the chunk being processed, taken from that chunk's Term.
	 */
	String separador;

	
	public HTMLExecuteScriptFireBird(DBConnection con, String local) {
		super(con, local);
	}


	public String executeScript() {
		String resultado = "";
		try {
			byte[] bytes = Functions.getBytesFromFile(local);
			String inputScript = new String(bytes);

			String tab = a.a("");
			if (inputScript.indexOf(a.a("")) == -1){
				inputScript = tab + inputScript;
			}

			setTerms(inputScript);



			String[] linhas = { "" };


			linhas = inputScript.split(a.a(""));

			// If no redefinition was found, the list is empty and get(0) throws; the catch block
			// then reports the error and no statement runs.
			Term term = terms.get(0);

			for (int i=0; i<linhas.length; i++){

				// Chunks beyond the last Term keep using the last one.
				if (terms.size() > i){
					term =  terms.get(i);
				}
				separador = term.novo;			
				// A new terminator equal to this literal means the old terminator stays in force.
				if (term.novo.equals(a.a(""))){
					separador = term.antigo;
				}
				String[] temp = null;
				if (linhas[i].indexOf(separador) != -1){
					if ((temp = linhas[i].split(a.a(""))) [0].indexOf(separador) != -1){
						temp = linhas[i].split(a.a("") + separador);
					}
					else{
						temp = linhas [i].split(a.a(""));
					}
				}
				else {
					temp = linhas[i].split(a.a(""));
				}



				for(int k = 0 ; k < temp.length; k++){
					String[] temp3 = temp[k].split(a.a(""));					
					temp[k] = temp[k].replaceAll(a.a(""), a.a(""));			
					temp[k] = temp[k].replaceAll("\n", a.a(""));

					if (temp[k].indexOf(separador) != -1){
						// lida com outros separadores
						String aux = temp[k].replace(separador, a.a(""));
						if (k == 0){						
							if (aux.indexOf(a.a("")) != -1){					
								aux = aux.replace(a.a(""), a.a(""));
							}
							temp[k] = aux;
						}			 
						else {

							if (temp[k].indexOf(separador) != -1){
								temp[k].replace(separador, a.a(""));
							}
							temp[k] = aux;
							if (!temp[k].trim().equals("")){
								Statement stmt = con.getStatement();

								// Committing after every statement means statements already run
								// stay committed if a later one fails.
								stmt.execute(temp[k]);			
								con.commit();

							}
						}
					}
					else {
						if (((i == linhas.length) || (k < temp.length)) && (!temp[k].equals(a.a("")))){

							String[] barraN = temp[k].split(a.a(""));
							if  (barraN[0].equals(a.a(""))){
								// Drops leading characters up to the first one that differs from
								// the literal, looking at no more than 50; setting j to 50 ends
								// the loop.
								for (int j=0; j<50; j++){						
									if (!String.valueOf(temp[k].charAt(j)).equals(a.a(""))){
										temp[k] = temp[k].substring(j);
										j=50;
									}
								}
							}


							if (!temp[k].trim().equals("")){
								Statement stmt = con.getStatement();		

								stmt.execute(temp[k]);			
								con.commit();							
							}

						}			
					}					

					// temp3 was split before the replacements above, so the report keeps the
					// chunk's text as it was read.
					for (int j=0; j<temp3.length; j++){
						resultado += a.a("") + temp3[j];

					}		
				}

			}
		} catch (Exception e) {
			logger.error("", "", e);
			resultado += e.toString() + a.a("");
		}
		return resultado;
	}

	private void setTerms(String texto) {
		Pattern pattern = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(texto);
		// every redefinition of the terminator, however many the pattern's groups are
		while(matcher.find()){
			Term term = new Term();			
			term.antigo = matcher.group(2).trim();
			term.novo = matcher.group(1).trim();
			terms.add(term);
		}

	}

	class Term {
		public String novo;

		public String antigo;
	}
}
