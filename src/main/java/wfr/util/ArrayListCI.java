package wfr.util;

import java.util.ArrayList;

/**
 * An ArrayList whose contains and indexOf compare strings ignoring case.
 */
public class ArrayListCI<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public int indexOf(Object o) {
		// Only a String argument is matched ignoring case, and only against String elements; the
		// first match wins. Any other argument uses ArrayList's own equality.
		if (o instanceof String) {
			for (int i = 0; i < size(); i++)
				if (get(i) instanceof String && ((String) o).equalsIgnoreCase((String) get(i)))
					return i;
			return -1;
		}
		return super.indexOf(o);
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}
}
