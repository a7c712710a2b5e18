/*
 * Routes class lookups either to a pluggable WebrunClassLoaderInterface implementation or to
 * default behaviour. Each lookup method first calls init(), which reads a system property naming
 * an implementation class and creates it by reflection. Without one, forName uses Class.forName,
 * and classFileExists checks for a file under the class folder before trying to load the class.
 * classFolder derives the folder from this class's code source location.
 */
package wfr.util;

import java.io.File;
import java.net.URLDecoder;

import unnamed.a;

public class WebrunClassLoader {
	
	private static WebrunClassLoaderInterface definedClassLoader=null;

	private static boolean initializated=false;
	
	
	/**
	 * Reads the system property once. initializated is set even when no class is named, but an
	 * instantiation failure throws before setting it, so the next call tries again.
	 */
	private static void init() throws ClassNotFoundException
	{
		if(!initializated)
		{
			String className=System.getProperty(a.a(""));
			
			if(className!=null&&className.length()>0)
			{
				try
				{
					definedClassLoader=(WebrunClassLoaderInterface)Class.forName(className).newInstance();
				}
				catch (Exception e) {
					throw new ClassNotFoundException(e.getMessage(),e);
				}
			}
			
			initializated=true;
		}
	}
	
	
	public static boolean hasUserDefinedClassLoader() throws ClassNotFoundException
	{
		init();
		return definedClassLoader!=null;
	}
	
	/*
	 * Devuelve el directorio de las clases de la aplicación
	 */
	public static String classFolder(Class<?> clase,Boolean incluirPackage) throws Exception
	{
		init();
		
		if(definedClassLoader!=null)
		{
			return definedClassLoader.classFolder(clase, incluirPackage);
		}
		
		String path="";
		
		
		try
		{
			if(WebrunClassLoader.class.getProtectionDomain()!= null && WebrunClassLoader.class.getProtectionDomain().getCodeSource()!= null)
			{
				path = URLDecoder.decode(WebrunClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toString(), "");
				String driveString="";
				if(Functions.isWindows())
					driveString=a.a("");
				
				path = path.replaceAll(a.a("")+driveString+a.a("")+driveString+a.a("")+WebrunClassLoader.class.getSimpleName()+a.a(""), "");
			}
		}
		catch (Exception e) {
			// If the code source cannot be read, the path stays empty and the result holds only
			// the package path.
			path="";
		}	
		
		if(incluirPackage)
		{
			String package_path=clase.getPackage().getName().replace('.',File.separatorChar);
			
			return Functions.adjustPath(path+File.separatorChar+package_path);
		}
		else
			return Functions.adjustPath(path);
	}
	
	
	public static Class<?> forName(String name) throws ClassNotFoundException
	{
		init();

		if(definedClassLoader!=null)
		{
			return definedClassLoader.forName(name);
		}
		else
			return Class.forName(name);
	}
	
	/**
	 * Without a custom loader this returns null instead of throwing.
	 */
	public static Class<?> forName(String name,String projectName) throws ClassNotFoundException
	{
		init();
		
		if(definedClassLoader!=null)
		{
			return definedClassLoader.forName(name,projectName);
		}
		else
			return null;
	}
	
	
	public static boolean classFileExists(String name) throws Exception
	{
		init();

		if(definedClassLoader!=null)
		{
			return definedClassLoader.classFileExists(name);
		}
		else
		{
			//recuperar el directorio donde se encuentran las clases
			//transformar el name a un path dentro de ese directorio
			//devolver el File.exists();
			
			String clasePath=name.replace('.', File.separatorChar);
			
			if((new File(Functions.classFolder()+File.separatorChar+clasePath+a.a(""))).exists())
			{
				return true;
			}
			else
			{
				try
				{
					// The file check misses classes packed in archives or found elsewhere on the
					// classpath, so loading is tried. Only ClassNotFoundException counts as
					// absent; other throwables propagate.
					Class.forName(name); 
					return true;
				}
				catch (ClassNotFoundException e) {
					return false; //Esta es la unica excepcion que se considera la clase no existe
				}
			}	
		}
		
	}
	
	public static boolean classFileExists(String name,String projectName) throws Exception
	{
		init();

		if(definedClassLoader!=null)
		{
			return definedClassLoader.classFileExists(name,projectName);
		}
		else
		{
			//recuperar el directorio donde se encuentran las clases
			//transformar el name a un path dentro de ese directorio
			//devolver el File.exists();
			
			String clasePath=name.replace('.', File.separatorChar);
			return (new File(Functions.classFolder()+File.separatorChar+clasePath+a.a("")+projectName)).exists();
		}
		
	}

	/**
	 * Null restores the default behaviour. If this is called before the first lookup, a class
	 * named by the system property replaces it when init() runs.
	 */
	public static void setClassLoader(WebrunClassLoaderInterface classLoader)
	{
		definedClassLoader=classLoader;
	}
	
	
}
