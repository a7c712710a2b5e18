/*
 * Contract for the resolver that WebrunClassLoader delegates to once one is installed; the
 * overloads with projectName take an extra project name.
 */
package wfr.util;

public interface WebrunClassLoaderInterface {
	
	public Class<?> forName(String name) throws ClassNotFoundException;
	public boolean classFileExists(String classname) throws Exception;
	public boolean classFileExists(String filename,String projectName) throws Exception;
	public String classFolder(Class<?> clase,Boolean incluirPackage) throws Exception;
	public Class<?> forName(String name,String projectName) throws ClassNotFoundException;
}
