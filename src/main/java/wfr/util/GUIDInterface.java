package wfr.util;

/**
 * An object known by a GUID (SerializedList names the file it is stored in after it).
 */
public interface GUIDInterface {

	/**
	 * This value names the object's stored file, so it must not change once the object is stored.
	 */
	public String getGUID();
}
