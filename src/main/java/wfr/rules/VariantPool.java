/*
 * Turns Java values into Variant objects for the rules. Null and booleans map to shared constants.
 * Double, Date and Long values go through three static Hashtables, so equal values get back the
 * same cached instance. Other types get a new Variant on every call. The remove methods drop
 * single cached entries.
 */
package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Mantem um pool de variaveis. Facilita a reutilizacao de variaveis sem
 * precisar instancia-las novamente.
 */
public class VariantPool {
/**
 * Keys match by equals, so for Double 0.0 and -0.0 are separate entries, while NaN matches NaN.
 */
private static final Map<Double, Variant> doublePool = new Hashtable<Double, Variant>(VariantPool.INITIAL_POOL_SIZE);
private static final Map<Date, Variant> datePool = new Hashtable<Date, Variant>(VariantPool.INITIAL_POOL_SIZE);
private static final Map<Long, Variant> longPool = new Hashtable<Long, Variant>(VariantPool.INITIAL_POOL_SIZE);
public static final boolean ENABLED=true;
public static final int INITIAL_POOL_SIZE = 1000;
/**
 * The size is checked before each put, so a pool stops growing once it holds 10001 entries. At
 * 10000 entries the put is still allowed.
 */
public static final int MAX_POOL_SIZE = 10000;
public static final int MAX_SIZE_STRING = 100;

public final static Variant get(Boolean value) {
	if (value == null) return Variant.VARIANT_NULL;
	return (value ? Variant.VARIANT_TRUE : Variant.VARIANT_FALSE);
}

public final static Variant get(double value) {
	return get(Double.valueOf(value));
}
/**
 * A float is widened to double and ends up in the double pool. 0.1f becomes 0.10000000149011612,
 * which is a different key from 0.1.
 */
public final static Variant get(float value) {
	return get(Float.valueOf(value));
}
public final static Variant get(long value) {
	return get(Long.valueOf(value));
}
public final static Variant get(boolean value) {
	return get(Boolean.valueOf(value));
}
/**
 * Overloads are chosen at compile time. A Double or Long whose static type is Object lands here
 * and gets a new, uncached Variant.
 */
public final static Variant get(Object value) {
	if (value==null) return Variant.VARIANT_NULL;
	if (value instanceof Variant) return (Variant) value;
	return new Variant(value);
}

public final static Variant get(StringBuffer value) {
	if (value == null) return Variant.VARIANT_NULL;
	// The buffer's contents are copied into a new StringBuilder.
	return new Variant(new StringBuilder(value));
}

public final static Variant get(StringBuilder value) {
	if (value == null) return Variant.VARIANT_NULL;
	return new Variant(value);
}

public final static Variant get(char value) {
	return new Variant(String.valueOf(value));
}

public final static Variant get(String value) {
	if (value == null) return Variant.VARIANT_NULL;

	return new Variant(value);
}

public final static Variant get(ResultSet resultSet) {
	if (resultSet == null) return Variant.VARIANT_NULL;

	return new Variant(resultSet);
}

public final static Variant get(Float value) {
	if (value == null) return Variant.VARIANT_NULL;
	return get(value.doubleValue());
}

public final static Variant get(Double value) {
	if (value == null) return Variant.VARIANT_NULL;
	// On a hit, every caller shares the cached instance. On a miss, the new Variant is returned
	// even when the pool is full.
	Variant v = doublePool.get(value);
	if (v == null) {
		v = new Variant(value);
		if (doublePool.size() <= MAX_POOL_SIZE) {
			doublePool.put(value,v);
		}
	}
	return v;
}
public final static void remove(Double d) {
	if (doublePool!=null) {
		doublePool.remove(d);
	}
}
public final static Variant get(Date d) {
	if (d == null) return Variant.VARIANT_NULL;
	Variant v = datePool.get(d);
	if (v == null) {
		v = new Variant(d);
		if (datePool.size() <= MAX_POOL_SIZE) {
			datePool.put(d,v);
		}
	}
	return v;
}
public final static void remove(Date d) {
	if (datePool!=null) {
		datePool.remove(d);
	}
}
public final static Variant get(Long value) {
	if (value == null) return Variant.VARIANT_NULL;
	Variant v = longPool.get(value);
	if (v == null) {
		v = new Variant(value);
		if (longPool.size() <= MAX_POOL_SIZE) {
			longPool.put(value,v);
		}
	}
	return v;
}
public final static void remove(Long l) {
	if (longPool!=null) {
		longPool.remove(l);
	}
}

public final static void remove(String value) {
}

public final static Variant get(Variant variant) {
	if (variant == null) return Variant.VARIANT_NULL;
	return variant;
}
}
