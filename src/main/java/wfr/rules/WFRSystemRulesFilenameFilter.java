package wfr.rules;

import java.io.File;
import java.io.FilenameFilter;

import wfr.com.WFRSystem;

/** 
 * Filtro de arquivos de regras especificas de um sistema
 */

public class WFRSystemRulesFilenameFilter implements FilenameFilter {

	private WFRSystem sys;

	/**
	 * Construtor do filtro de diretorios
	 * @param sys Sistema
	 */
	public WFRSystemRulesFilenameFilter(WFRSystem sys) {
		this.sys = sys;
	}
	
	/**
	 * Obtem os arquivos de regras deste sistema
	 * @param diretorio Diretorio
	 * @param nome Nome do arquivo
	 * @return true se e arquivo de regra deste sistema e false se nao
	 */
	public boolean accept(File diretorio, String nome) {
		if (nome != null) {
			boolean prefixo = nome.startsWith(RulesFunctions.reduceVariable(sys.getCode()));
			boolean sufixo  = nome.endsWith(".java");
			if (prefixo && sufixo) {
				return true;
			}
		}
		return false;
	}
}
