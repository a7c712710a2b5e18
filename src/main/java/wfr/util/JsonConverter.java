package wfr.util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Utility interface to manage Json strings using Java code.
 */
public class JsonConverter {

	/** Json string, used only to have the raw String as reference on method toString() */
	private String json;

	/** Key Map - String keys and String values */
	private Map<String, String> mappings;

	/**
	 * Returns a Key Map, containing all entries in a Json String.<br>
	 *
	 * @return Map of String keys and String values with all entries
	 */
	public Map<String, String> getMappings() {
		return this.mappings;
	}

	/**
	 * Constructor that wraps an existing Map of entries.
	 * 
	 * @param newMap New Map.
	 */
	public JsonConverter(Map<String, String> newMap) {
		super();
		this.mappings = newMap;
	}

	/**
	 * Returns a Set with the keys of the inner Map.
	 * 
	 * @return Set of keys.
	 */
	public Set<String> getKeys()
	{
		return this.mappings.keySet();
	}

	/**
	 * Constructor that parses the given Json string into the inner Map.
	 * 
	 * @param json Json string.
	 */
	public JsonConverter(String json) {
		super();

		this.json = json;
		this.mappings = Functions.fromJson(json);
	}

	/**
	 * Return the value for a key according to the Json map.
	 * 
	 * @param key Key
	 * @return Value for key, as entry on map.
	 */
	public String getValue(String key){
		return this.mappings.get(key);
	}

	/**
	 * Returns the value for a key according to the Json map, interpreting and returning as Date,
	 * using an empty format.
	 * 
	 * @param key Key
	 * @return Value of the key entry cast as Date.
	 */
	public Date getValueAsDate(String key){
		return getValueAsDate(key, "");
	}

	/**
	 * Returns the value for a key according to the Json map, interpreting and returning as Date of a specific format.
	 * <br>
	 * <br>Returns null if the key has no value or the value is blank.
	 * 
	 * @param key Key
	 * @param format Custom format for the date, using patterns from {@link java.text.SimpleDateFormat}
	 * @return Value of the key entry cast as Date.
	 */
	public Date getValueAsDate(String key, String format){

		Date date = null;

		String value = null;
		if (( value = getValue(key) ) != null && value.trim().length() > 0){

			date = Functions.toDate(value, format);

		}

		return date;
	}

	/**
	 * Returns the value as entry on map, interpreting it as long number (non-fractional, maximum 19 digits).
	 * 
	 * @param key
	 * @return Long interpretation of key value.
	 */
	public long getValueAsLong(String key){
		long value = 0l;
		String tmp = null;
		if (( tmp = getValue(key) ) != null && tmp.trim().length() > 0){
			try {
				value = Long.parseLong(tmp);
			} catch (NumberFormatException e){
				value = 0l;
			}
		}
		return value;
	}

	/**
	 * Returns the value as entry on map, interpreting it as double number (fractional).
	 * 
	 * @param key
	 * @return Double interpretation of key value.
	 */
	public double getValueAsDouble(String key){
		double value = 0.0D;
		String tmp = null;
		if (( tmp = getValue(key) ) != null && tmp.trim().length() > 0){
			try {
				value = Double.parseDouble(tmp);
			} catch (NumberFormatException e){
				value = 0.0D;
			}
		}
		return value;
	}

	/**
	 * Returns the value as entry on map, interpreting it as boolean value (true or false).
	 * 
	 * @param key
	 * @return Boolean interpretation of key value.
	 */
	public boolean getValueAsBoolean(String key){
		return Boolean.parseBoolean( getValue(key) );
	}

	/**
	 * Returns the value as entry on map, interpreting it as int number (non-fractional, maximum 10 digits).
	 * 
	 * @param key
	 * @return Int interpretation of key value.
	 */
	public int getValueAsInt(String key){
		int value = 0;
		String tmp = null;
		if (( tmp = getValue(key) ) != null && tmp.trim().length() > 0){
			try {
				value = Integer.parseInt(tmp);
			} catch (NumberFormatException e){
				value = 0;
			}
		}
		return value;
	}

	/**
	 * Returns the original Json String where this instance was built.
	 * <br><br>
	 * 
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		return this.json;
	}


	public Collection<String> getValues() {
		return this.mappings.values();
	}
	
	

}
