package wfr.com;

/**
 * A column that can be shown in a grid (HTMLElement); WFRSkin reads and stores each user's grid layout through it.
 */
public interface WFRGridShowInterface {

	String getGridField();

	int getGridWidth();

	void setGridWidth(int gridWidth);

	void setGridShow(boolean gridShow);

	/**
	 * Redeclared here so callers can copy a column through this interface.
	 */
	Object clone() throws CloneNotSupportedException;
}
