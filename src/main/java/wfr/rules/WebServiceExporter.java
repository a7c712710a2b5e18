package wfr.rules;

import java.util.List;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Logger;

/**
 * The default web-service exporter: this runtime has no web-service stack of its own, so it only logs which rules the
 * system publishes as web services; a platform that serves them replaces WFRSystem.WEBSERVICE_EXPORTER.
 */
public class WebServiceExporter implements WebServiceExporterFactoryInterface {

	private static Logger logger = Logger.getLogger(WebServiceExporter.class);

	public void export(WFRSystem system, DBConnection db) {
		// A null list means nothing to publish; each rule is logged once with the system code.
		List<String> rules = system.getWebServicesRules();
		if (rules != null) {
			for (String rule : rules) {
				logger.info("", system.getCode(), rule);
			}
		}
	}
}
