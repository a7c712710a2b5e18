/*
 * Holds the user-facing error texts of the rule engine as constants, written in Portuguese.
 * Patterns with indexed placeholders such as {0} need their arguments substituted before they are
 * shown; the rest are shown as they stand. The trailing NON-NLS markers keep these literals out of
 * Eclipse string externalization.
 */
package wfr.rules;

/**
 * Contem as mensagens utilizadas nas regras e funções
 */
public interface RulesMessages {
public static final String ERROR_SQL_FUNCTION_NOT_IMPLEMENTED = "Função SQL definida não implementada."; //$NON-NLS-1$
/**
 * {0} is the text that could not be converted; the date, long and double conversion messages
 * follow the same pattern.
 */
public static final String ERROR_BOOLEAN_CONVERSION = "Erro de conversão: \"{0}\" para Lógico!"; //$NON-NLS-1$
public static final String ERROR_DATE_CONVERSION = "Erro de conversão: \"{0}\" para Data!"; //$NON-NLS-1$
public static final String NULL_NOT_PERMITED = "Nulo não permitido na função \"{0}\"!"; //$NON-NLS-1$
public static final String ERROR_PARAMETER_NOT_FOUND = "Parâmetro não informado!"; //$NON-NLS-1$
public static final String ERROR_CONSTANT_WITHOUT_VARIABLE = "O tipo constante deve ser atribuído a uma variável!"; //$NON-NLS-1$
public static final String ERROR_VARIABLE = "Variável não informada!"; //$NON-NLS-1$
public static final String ERROR_RULE_NOT_FOUND = "Regra \"{0}\" não encontrada"; //$NON-NLS-1$
public static final String ERROR_LONG_CONVERSION = "Erro de conversão: \"{0}\" para Inteiro!"; //$NON-NLS-1$
public static final String ERROR_INCORRECT_DATE_PARAM = "Parâmetro de conversão para data não informado ou nulo!"; //$NON-NLS-1$
public static final String ERROR_PARAMETER_TYPE = "Parâmetro informado com tipo incorreto!"; //$NON-NLS-1$
public static final String ERROR_DOUBLE_CONVERSION = "Erro de conversão: \"{0}\" para Fracionado!"; //$NON-NLS-1$
public static final String ERROR_IF_CONDITION = "Condição da decisão não informada!"; //$NON-NLS-1$
public static final String ERROR_WHILE_CONDITION = "Condição do laço não informada!"; //$NON-NLS-1$
public static final String ERROR_PARAMETER_SQL_NOT_FOUND = "Parâmetro do SQL não informado!"; //$NON-NLS-1$
/**
 * Spans three lines through \n and takes three arguments in order: the called rule, the expected
 * parameters and the parameters actually passed.
 */
public static final String ERROR_RULE_PARAMS_COUNT = "Regra Chamada: {0}\nParâmetros Esperados: {1}\nParâmetros Definidos: {2}"; //$NON-NLS-1$
public static final String ERROR_ILLEGAL_FUNCTION_PARAMETER = "Uma regra servidor não pode ter chamada a sub regra cliente como parâmetro de função!"; //$NON-NLS-1$
public static final String ERROR_UNKNOWN_TYPE = "Tipo desconhecido!"; //$NON-NLS-1$
}
