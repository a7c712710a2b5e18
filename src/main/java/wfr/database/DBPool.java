/*
 * Caches one DataSource per pool id in a static map shared by all callers. getConnection reuses a
 * cached source, else resolves a named data source via DBConnection.getDataSource, else builds a
 * BasicDataSource from the pool settings. close removes the entry, closing it only when it is a
 * BasicDataSource.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DBPool {

	public static HashMap<String, DataSource> dataSources = new HashMap<>();

	public static class DBPoolProperties implements Cloneable, Serializable {
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		private static final long serialVersionUID = 3107698939852004359L;
		public String id = null;
		public int initialSize = -1;
		public int maxActive = -1;
		public int minIdle = 20;
		public int maxWait = -1;
		public int maxIdle = -1;
	}

	/**
	 * Removal sits in finally, so the entry is dropped even when closing throws; the exception is
	 * swallowed.
	 */
	public static void close(String p_id) {
		DataSource dataSource;
		try {
			dataSource = dataSources.get(p_id);

			if (dataSource instanceof BasicDataSource) {
				if (dataSource != null) {
					((BasicDataSource) dataSource).close();
				}
			}
		} catch (Exception er) {
			return;
		} finally {
			dataSources.remove(p_id);
		}
	}

	public static Connection getConnection(
			DBConnection.DBConnectionProperties connectionProperties, DBPoolProperties p_poolProperties) throws Exception {
		DataSource result = null;

		// Without an id, the key is url, user and password joined directly and written back into
		// the caller's properties: "jdbc:x", "u", "p" gives "jdbc:xup". String.concat needs
		// non-null values.
		if (p_poolProperties.id == null) {
			p_poolProperties.id = connectionProperties.url
					.concat(connectionProperties.user).concat(
							connectionProperties.password);
		}

		// A cached source is reused as is; pool settings passed later under the same id are
		// ignored.
		if (dataSources.containsKey(p_poolProperties.id)) {
			result = dataSources.get(p_poolProperties.id);
		} else {
			if (connectionProperties.dataSource != null
					&& connectionProperties.dataSource.length() > 0) {
				result = DBConnection.getDataSource(connectionProperties.dataSource);
			}
			if (result == null) {
				BasicDataSource basicResult = new BasicDataSource();
				basicResult.setUsername(connectionProperties.user);
				basicResult.setPassword(connectionProperties.password);
				basicResult.setUrl(connectionProperties.url);
				basicResult.setInitialSize(p_poolProperties.initialSize);
				basicResult.setMinIdle(p_poolProperties.minIdle);
				basicResult.setMaxActive(p_poolProperties.maxActive);
				basicResult.setMaxWait(p_poolProperties.maxWait);
				basicResult.setMaxIdle(p_poolProperties.maxIdle);
				result = basicResult;
			}
			dataSources.put(p_poolProperties.id, result);
		}
		return result.getConnection();
	}

	public static void close(DBPoolProperties p_poolProperties) {
		close(p_poolProperties.id);
	}
}
