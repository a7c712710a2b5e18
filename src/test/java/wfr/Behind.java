package wfr;

import java.lang.reflect.Field;

/**
 * Begins a test behind a constructor that an emptied or hidden string, or a check, stops: an instance made without
 * running its constructors, given the fields the stopped constructor would set.
 */
public class Behind {

	/**
	 * No constructor or field initializer runs, so every field is zero, false or null until set.
	 */
	public static <T> T allocate(Class<T> type) throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
	}

	/** Sets the field of that name declared by the object's class or the nearest superclass. */
	public static void set(Object o, String name, Object value) throws Exception {
		// Walks up from the runtime class, and the first class declaring the name wins. A name
		// found nowhere up to Object rethrows NoSuchFieldException.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(o, value);
				return;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}
}
