/*
 * Holds the web application's folder layout and its lazily loaded Config files in static fields
 * shared by the whole JVM. setContext runs first. It records the web root, the context path, the
 * instance name and a server hash derived from them, then calls config(), which resolves
 * configDir(). configDir() chooses one base folder and derives the config, reports, systems and
 * deploy folders from it. The admin, skins, database, config and users accessors each read their
 * file from the config folder when it exists there, otherwise from the web root. Each caches the
 * result until reset() clears every cached value and rebuilds it.
 */
package wfr.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.WFRLoader;

public class WFRConfig {

	private static String generateddir=null;
    private static ServletContext context=null; 
    
	private static String SYSTEMS_DIR=null;
	private static String systemsdir=null;
	private static String AUTODEPLOY_DIR=null;
	private static Config users=null;
	/**
	 * This is the web application root, null until a setContext call sets it. While it is null,
	 * configDir resolves nothing.
	 */
	private static String webdir=null;
	// set once setContext has set every field; reset's own setContext does not reset again
	private static volatile boolean contextSet=false, resetting=false;
	private static String localdir=null;
	/**
	 * The instance name is taken from the context path by setContext or given by setName. It picks
	 * the environment variable read by configDir and the subfolder used by systemsDir.
	 */
	private static String name="";
	private static Config skins=null;
    private static Object semaphore=new Object();
    private static String contextPath="";
    private static Config admin=null;
    private static Config database=null;
	private static String drive=null;
    /**
     * Starts as a random GUID. setContext replaces it with the upper-case MD5 of the web root and
     * name, and configDir uses it to name this server's copy under the shared folder.
     */
    private static String serverHash=RandomGUID.newGUID();

	private static Logger logger = Logger.getLogger(WFRConfig.class);
	private static Config config=null;
    private static String confdir=null;
    private static String reportsdir=null;
    private static String deploydir=null;

    private static String filesDir=null;
    
    
	public static boolean hasDigitalCaptureSuport()
	{
		return (new File(dir()+a.a("")).exists());
	}
	
 	public static String getServletContextName() {
		return contextPath;
	}
    
    
	public static Config admin()
	{
		if(admin==null)
		{
			if((new File(configDir()+a.a(""))).exists())
				admin=new Config(configDir()+a.a(""));
			else
				admin=new Config(dir()+a.a(""));
		}
		return admin;
	}
	
    
	/**
	 * Double-checked one-time setup. The volatile contextSet skips the lock after success, and the
	 * webdir==null test inside the lock lets only the first caller initialize. On any exception it
	 * logs and calls reset, which clears partial state and tries once more.
	 */
	public static void setContext(ServletContext servletContext,HttpServletRequest request) throws UnsupportedEncodingException, MalformedURLException
	{		
		if(!contextSet)
		{
			synchronized(semaphore)
			{
				if(webdir==null)
				{
					try
					{
						context=servletContext;
						// getRealPath may return null, for example when the application is not
						// expanded on disk. In that case the block below rebuilds the path from a
						// resource URL on matching servers.
						webdir=context.getRealPath("");
						contextPath=context.getContextPath();
						if(contextPath.startsWith(a.a("")))
							contextPath=contextPath.substring(1, contextPath.length());
						
						
						if(webdir==null&&context.getServerInfo().startsWith(a.a("")))
						{
							//No se pudo obtener el path real: se toma de la URL del recurso
							URL servletURL=context.getResource(a.a(""));
							webdir=URLDecoder.decode(servletURL.toString(),"");
							
							if(Functions.isWindows())
							{
								webdir=webdir.replace(a.a(""), "");
								webdir=webdir.replace(a.a(""), "");
							}
							else
							{
								webdir=webdir.replace(a.a(""), "");
								webdir=webdir.replace(a.a(""), "");
							}
								
							
							if(webdir.endsWith(a.a(""))||webdir.endsWith(a.a("")))
								webdir=webdir.substring(0,webdir.length()-1);
						}
						
						name=context.getContextPath().replaceAll(a.a(""), "");
						serverHash=Functions.MD5AsString(webdir+a.a("")+name).toUpperCase();
						
			            // config() must come after webdir, name and serverHash are set, because it
			            // resolves configDir(), which reads all three. An empty setting puts
			            // filesDir under confdir.
			            String path = config().get(a.a(""), a.a(""));
						
						if(path.trim().length()>0)
						{
							if(path.endsWith(a.a(""))||path.endsWith(a.a("")))
								path=path.substring(0,path.length()-1);
							filesDir=path;
						}
						else
							filesDir=confdir+a.a("");
						
						filesDir=Functions.fixPath(filesDir);
					
						logger.debug(a.a("")+contextPath+a.a("")+webdir+a.a("")+name+a.a("")+serverHash);
						// This is set only after every step succeeds, so a failed attempt leaves
						// it false and a later call retries.
						contextSet=true;
					}
					catch (Exception e) {
						logger.error("","",e);
						try
						{
							// reset calls setContext again with resetting true, so a failure in
							// that nested call is only logged instead of resetting again.
							if(!resetting)
								reset(servletContext, request);
						}
						catch (Exception ex) {
							logger.error("","",ex);
						}
					}		
				}
			}
		}
	}
	
	
	public static String reportsExecutable()
	{
		return reportsExecutable(a.a(""));
	}
	
	public static String filesDir()
	{
		return filesDir;
	}

	public static void setName(String nombre)
	{
		name=nombre;
	}
	
	public static String autodeployDir()
	{
		if(AUTODEPLOY_DIR==null)
			AUTODEPLOY_DIR=dir()+a.a("");
		
		return AUTODEPLOY_DIR;
	}
	
	public static String helpURL()
	{
		return a.a("");
	}
	
	public static String reportsGeneratedDir()
	{
		configDir();
		
		if(generateddir==null)
		{
			if(webdir!=null)
				generateddir=Functions.fixPath(webdir+a.a(""));
		}
		
		return generateddir;
	}
	
	public static String deployDir()
	{
		configDir();
		return deploydir;
	}
	
	
	public static String reportsGeneratedURL()
	{
		return a.a("");
	}
	
	/**
	 * If a folder named after the instance exists under systemsdir, that subfolder is used. The
	 * result is cached until reset.
	 */
	public static String systemsDir()
	{
		if(SYSTEMS_DIR==null)
		{
			configDir();
			
			SYSTEMS_DIR=systemsdir;
			
			if(name.length()>0&&!name.equals(a.a(""))&&!name.equals(a.a("")))
				if((new File(systemsdir+a.a("")+name)).exists())
					SYSTEMS_DIR=SYSTEMS_DIR+a.a("")+name;
		}
		
		return SYSTEMS_DIR;
	}
	
	/**
	 * Resolves the base folder once, and only after webdir is set. The order is: an environment
	 * variable keyed by the upper-cased instance name, if it points to an existing path. Next,
	 * when a marker exists under the web root, a per-server copy of a web-root folder under the
	 * shared folder, copied only if absent. Next, an existing directory named by another
	 * environment variable or a path read from a file in the system folder. Otherwise, a location
	 * built from a system property.
	 */
	public static String configDir()
	{
		if(webdir!=null)
		{
			if(confdir==null)
			{
				String logicalPath=System.getProperty(a.a(""))+a.a("");
				String instance=name;
				if(instance==null||instance.length()==0)
					instance=a.a("");

				String env=null;

				
				if((env=System.getenv(a.a("")+instance.toUpperCase()))!=null&&(new File(env)).exists())
				{
					logicalPath=env;
				}
				else
				{
					
					File testFile=new File(dir()+a.a(""));
					
					logger.debug(a.a("")+testFile.getAbsolutePath()+a.a("")+testFile.exists());
		
					if(testFile.exists())
					{
						File confFolder=new File(Functions.sharedFolder()+a.a("")+serverHash+a.a(""));
						
						logger.debug(a.a("")+confFolder.getAbsolutePath()+a.a("")+confFolder.exists());
						if(!confFolder.exists())
						{
							try
							{
								confFolder.mkdirs();
							}
							catch (Exception e) {
								logger.error("","",e);
							}
							    
							Functions.copyFolderTo(new File(dir()+a.a("")), confFolder,false);
						}
						
						if(confFolder.exists())
							logicalPath=confFolder.getAbsolutePath();
						else
							logicalPath=dir()+a.a("");
					}
					else
					{
						if((env=System.getenv(""))!=null&&(testFile=new File(env)).exists()&&testFile.isDirectory())
						{
							logicalPath=env;
						}

						// This runs only when the environment variable gave no existing directory.
						// A read failure keeps the default path.
						if((testFile==null||!testFile.exists())&&(testFile=new File(Functions.systemFolder()+a.a(""))).exists())
						{
							try
							{
								StringBuffer buf=Functions.getFileContent(Functions.systemFolder()+a.a(""));
								logicalPath=buf.substring(buf.indexOf("")+1, buf.length()).trim();
							}
							catch (Exception e) {
							}
						}
					}
				}
				
				localdir=Functions.fixPath(logicalPath);
				confdir=Functions.fixPath(logicalPath+a.a(""));
				reportsdir=Functions.fixPath(logicalPath+a.a(""));
				systemsdir=Functions.fixPath(logicalPath+a.a(""));
				
				if((env=System.getenv(a.a("")))!=null)
					deploydir=env;
				else
					deploydir=Functions.fixPath(logicalPath+a.a(""));
				
				
				logger.info(a.a("")+localdir+a.a("")+reportsdir+a.a("")+systemsdir+a.a("")+deploydir);
			}
		}
						
		
		return confdir;
	}
	

	public static Config skins()
	{
		if(skins==null)
		{
			if((new File(configDir()+a.a(""))).exists())
				skins=new Config(configDir()+a.a(""));
			else
				skins=new Config(dir()+a.a(""));
		}
		return skins;
	
	}
	
	public static Config database()
	{
		if(database==null)
		{
			if((new File(configDir()+a.a(""))).exists())
				database=new Config(configDir()+a.a(""));
			else
				database=new Config(dir()+a.a(""));
		}
		return database;
	}

	//Deletes this server's folder inside the shared folder
	public static void clearServerHashFolder()
	{
		// Uses the current serverHash, which is why reset calls this before replacing the hash.
		File serverFolder=new File(Functions.sharedFolder()+a.a("")+serverHash);
		if(serverFolder.exists())
			Functions.deleteFolder(serverFolder);
	}
	
	public static String schemasDir()
	{
		return  dir() + File.separatorChar + a.a("");
	}
	
	/**
	 * Sets only webdir. contextSet, name, serverHash and any folders already cached stay as they
	 * are.
	 */
	public static void setContext(String path)
	{
		webdir=path;
	}

	/**
	 * Loading also applies the proxy settings and copies each key of one section into JVM system
	 * properties. These side effects happen once per load and again after reset.
	 */
	public static Config config()
	{
		if(config==null)
		{
			if((new File(configDir()+a.a(""))).exists())
				config=new Config(configDir()+a.a(""));
			else
				config=new Config(dir()+a.a(""));
			
			Functions.setProxyServer(config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")));
			Map l=config.getMapItems(a.a(""));
			
			if(l!=null)
			{
				Set s1=l.keySet();
				for(Iterator i1=s1.iterator();i1.hasNext();)
				{
					String key=(String)i1.next();
					System.setProperty(key, config.get(a.a(""), key));
				}
			}
			
		}
		return config;
	}
	
    public static String dir()
    {
    	return webdir;
    }

	public static String reportsDir() {
		configDir();
		return reportsdir;
	}

	public static Config users()
	{
		if(users==null)
		{
			if((new File(configDir()+a.a(""))).exists())
				users=new Config(configDir()+a.a(""));
			else
				users=new Config(dir()+a.a(""));
		}
		return users;
	}
	
	
	/**
	 * Clears resources and this server's shared-folder copy, then drops every cached folder and
	 * Config so the accessors reload them. It rebuilds through setContext before calling
	 * WFRLoader.reloadAll(). drive is not cleared.
	 */
	public static void reset(ServletContext servletContext,HttpServletRequest request) throws Exception
	{
		Resources.reset();
		clearServerHashFolder();
		
		confdir=null;
		localdir=null;
		reportsdir=null;
		systemsdir=null;
		generateddir=null;
		deploydir=null;
		webdir=null;
		contextSet=false;
		filesDir=null;
		admin=null;
		config=null;
		database=null;
		skins=null;
		users=null;
		SYSTEMS_DIR=null;
		AUTODEPLOY_DIR=null;
		serverHash=RandomGUID.newGUID();
		contextPath="";
		resetting=true;
		try
		{
			setContext(servletContext,request);
		}
		finally
		{
			resetting=false;
		}
		WFRLoader.reloadAll();
	}
	
	
	public static String reportsExecutable(String executableJRName) {
		configDir();
		
		String path=a.a("")+localdir+a.a("")+executableJRName+a.a("");
		
		if((Functions.isLinux()))
		{
			return a.a("")+path;
		}
		else
			return path;
	}
	
	
	/**
	 * On Windows this is the first two characters of the web root, e.g. "C:" from "C:\app";
	 * elsewhere it is empty. It is cached and not cleared by reset.
	 */
	public static String drive()
	{
		if(drive==null)
		{
			if((Functions.isWindows()))
			{
				drive=dir().substring(0, 2);
			}
			else
				drive="";
		}
		return drive;
	}
	
}
