package wfr.rules;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Publishes a loaded system's web-service rules (WFRSystem.WEBSERVICE_EXPORTER, which a platform may replace).
 */
public interface WebServiceExporterFactoryInterface {

	/**
	 * Implementations may throw any exception; the default one never does.
	 */
	void export(WFRSystem system, DBConnection db) throws Exception;
}
