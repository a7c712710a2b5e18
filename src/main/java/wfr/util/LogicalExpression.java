package wfr.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A logical expression over named variables; gives the names used in it (each once, in order of appearance):
 * the words of letters, digits and '_' that start with a letter or '_', outside quoted text.
 */
public class LogicalExpression {

	private String[] variables;

	public LogicalExpression(String expression) {
		List<String> names = new ArrayList<String>();
		int len = expression.length();
		for (int i = 0; i < len;) {
			char c = expression.charAt(i);
			if (c == '\'' || c == '"') {
				int end = expression.indexOf(c, i + 1);
				// An unclosed quote skips the rest of the expression.
				i = end < 0 ? len : end + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				int start = i;
				while (i < len && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_'))
					i++;
				String word = expression.substring(start, i);
				// Words starting with a digit, such as "12" or "3ab", are not names. Any other
				// word counts, operator words included.
				if (!Character.isDigit(c) && !names.contains(word))
					names.add(word);
			} else
				i++;
		}
		variables = names.toArray(new String[names.size()]);
	}

	public String[] variableNames() {
		// The internal array itself is returned.
		return variables;
	}
}
