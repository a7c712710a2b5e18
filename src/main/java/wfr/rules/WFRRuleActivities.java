package wfr.rules;

import wfr.database.DBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

/**
 * Implementa as atividades. Reune todas as atividades definidas aqui
 */
public class WFRRuleActivities {
/**
 * Levanta uma excecao com a mensagem de erro informada
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @param values
 *            Array contendo os parametros da atividade. values[0] - Texto
 *            da mensagem
 */
public static Variant ActErrorMessage(WFRRuleManager manager, DBConnection conn, WFRRuleClient client, WFRFormData data,
									  Variant... values) throws Exception {
	// Always throws. The text from values[0] becomes the error that aborts the rule, and nothing
	// is returned.
	throw new WFRRuleException(values[0].getString());
}

/**
 * Imprime na tela uma caixa de mensagem avisando uma mensagem de aviso
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @param values
 *            Array contendo os parametros da atividade. values[0] - Texto
 *            da mensagem
 * @return Variant.VARIANT_NULL
 */
public static Variant ActWarningMessage(WFRRuleManager manager, DBConnection conn, WFRRuleClient client, WFRFormData data,
										Variant... values) throws Exception {
	// Every activity reads values[0] without checking, so an empty values array throws
	// ArrayIndexOutOfBoundsException before the client is called.
	client.showWarning(values[0].getString());
	return Variant.VARIANT_NULL;
}

/**
 * Mostra na tela a barra de progresso
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @param values
 *            Array contendo os parametros da atividade. values[0]
 *            Descricao da barra de progresso
 * @return Variant.VARIANT_NULL
 */
public static Variant ActShowProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient client, WFRFormData data,
										 Variant... values) throws Exception {
	// Opens the bar with values[0] as its description. ActSetTextProgressBar only changes the text
	// of the bar already shown.
	client.showProgressBar(values[0].getString());
	return Variant.VARIANT_NULL;
}

/**
 * Incrementa a barra de progresso atual
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @param values
 *            Array contendo os parametros da atividade. values[0] - Valor
 *            a ser incrementado na barra
 * @return Variant.VARIANT_NULL
 */
public static Variant ActIncProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient client, WFRFormData data,
										Variant... values) throws Exception {
	// The increment is converted to a double by Variant.getDouble, so a non-numeric value fails
	// there.
	client.incProgressBar(values[0].getDouble());
	return Variant.VARIANT_NULL;
}

/**
 * Seta a descricao da barra de progresso
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @param values
 *            Array contendo os parametros da atividade. values[0] -
 *            Descricao da barra de progresso
 * @return Variant.VARIANT_NULL
 */
public static Variant ActSetTextProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient client,
											WFRFormData data, Variant... values) throws Exception {
	client.setTextProgressBar(values[0].getString());
	return Variant.VARIANT_NULL;
}

/**
 * Fecha a barra de progresso.
 * 
 * @param manager
 *            Gerenciador de regras
 * @param conn
 *            Conexao com o banco
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param data
 *            Informacoes do formulario
 * @return Variant.VARIANT_NULL
 */
public static Variant ActCloseProgressBar(WFRRuleManager manager, DBConnection conn, WFRRuleClient client,
										  WFRFormData data) throws Exception {
	// Unlike the other activities, this one declares no values array and so takes no activity
	// parameters.
	client.closeProgressBar();
	return Variant.VARIANT_NULL;
}
}
