package wfr.sys.HTMLInterface;

import java.lang.reflect.Field;

/**
 * Begins a test behind a constructor that an emptied or hidden string stops (as wfr.TestDatabase does for
 * DBConnection): an instance made without running its constructors, given the fields the stopped constructor sets.
 */
class Behind {

	static <T> T allocate(Class<T> type) throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
