package wfr.sys.HTMLInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The row data a grid hands to its events, as chosen in the grid's PARAMETROS_DOS_EVENTOS property
 * (the names of the constants, in any case, separated by anything that is not a letter, digit or '_').
 */
public enum GridEventParam {
	PRIMARY_KEY_LIST, QUERY_VALUES_LIST;

	public static List<GridEventParam> asList(String property) {
		List<GridEventParam> list = new ArrayList<GridEventParam>();
		// A leading separator yields an empty first name, which matches no constant; a null
		// property throws.
		for (String name : property.split("\\W+")) {
			for (GridEventParam param : values()) {
				// Repeats are dropped and order follows first appearance: "query_values_list,
				// PRIMARY_KEY_LIST" gives [QUERY_VALUES_LIST, PRIMARY_KEY_LIST].
				if (param.name().equalsIgnoreCase(name) && !list.contains(param)) {
					list.add(param);
				}
			}
		}
		return list;
	}

	/** The names as a JavaScript array of strings. */
	public static String asStringArray(List<GridEventParam> params) {
		StringBuilder sb = new StringBuilder("[");
		for (GridEventParam param : params) {
			// Comma before every name but the first: [PRIMARY_KEY_LIST] gives
			// "['PRIMARY_KEY_LIST']", an empty list gives "[]".
			sb.append(sb.length() > 1 ? ",'" : "'").append(param.name()).append('\'');
		}
		return sb.append(']').toString();
	}
}
