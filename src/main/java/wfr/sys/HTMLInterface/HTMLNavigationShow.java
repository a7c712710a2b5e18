/*
 * Callback that HTMLNavigation drives for each page: showResultsTop once, showResult for each row
 * on the page, then showResultsDown.
 */
package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface HTMLNavigationShow {
	public boolean searchResults(List<String> names, List<String> operators, List<String> values, boolean unknown, boolean uncertain) throws Exception;
	public void showResultsTop() throws Exception;
	public ResultSet getNavigationResultSet() throws Exception;
	/**
	 * The cursor is already on the row; moving it here changes which rows the page shows.
	 */
	public void showResult(ResultSet result) throws Exception;
	public void navigateResults(String submit, boolean unknown, boolean uncertain) throws Exception;
	public void showResultsDown() throws Exception;
	public void setHttpServletRequest(HttpServletRequest request);
}
