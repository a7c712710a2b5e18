package wfr.rules;

/**
 * The value a generated rule's reference method gives back when its flow went on without reaching a return: the caller
 * tells it from a returned value by its class, whose simple name WFRRuleCompilerAb writes into the rule source.
 */
public class InvalidVariant extends Variant {
}
