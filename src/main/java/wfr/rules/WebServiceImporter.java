package wfr.rules;

/**
 * The importer of outside web services for a system's rules, one per rule manager (WFRRuleManager.getWebServiceImporter);
 * nothing in this runtime calls on it yet, so it holds nothing.
 */
public class WebServiceImporter {
}
