package wfr.rules;

/**
 * The second-generation importer of outside web services, kept beside WebServiceImporter by the rule manager
 * (WFRRuleManager.getWebServiceImporter2); nothing in this runtime calls on it yet, so it holds nothing.
 */
public class WebServiceImporter2 {
}
