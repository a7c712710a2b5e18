package wfr.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadados de uma variavel da classe Java para a regra
 *
 */
public class WFRRuleMetaData {
	/**
	 * Lista com os meta-dados dos tipos de dados dos parametros
	 */
	private List<WFRRuleType> types = new ArrayList<WFRRuleType>();
	
	/**
	 * Meta-dado do tipo de dado de retorno
	 */
	private WFRRuleType returnType;
	
	
	/**
	 * Adiciona a informacao sobre o tipo de dado
	 * @param tipoJava
	 */
	public void add(String tipoJava) {
		types.add(WFRRuleType.get(tipoJava));
	}
	
	/**
	 * Obtem informacao sobre o tipo de dado
	 * @param pos
	 * @return
	 */
	public WFRRuleType get(int pos) {
		return types.get(pos);
	}
	
	/**
	 * Seta o tipo de dados de retorno
	 * @param tipoRetorno
	 */
	public void setReturnType(String tipoRetorno) {
		this.returnType = WFRRuleType.get(tipoRetorno);
	}
	
	/**
	 * Obtem o tipo de dados do parametro de retorno
	 * @return
	 */
	public WFRRuleType getReturnType() {
		return this.returnType;
	}
	
	/**
	 * Obtem o tamanho da lista de tipos de dados dos parametros
	 * @return
	 */
	public int size() {
		return types.size();
	}
}
