package wfr.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.WebrunClassLoader;
import wfr.util.WebrunCompiler;

/**
 * This class loads classes used as rules... 
 */
public class RulesClassLoader {
	
	private HashMap<String, LocalClassLoader> classes = new HashMap<String, LocalClassLoader>();
		
	/**
	 * Just to be more like the regular ClassLoader and understanding that
	 * the RulesClassLoader work more with loading than to compile.
	 * 
	 * @param source the absolute file path to compile - it uses java.io.File.getAbsolutePath()
	 * @param additionalParameters some special parameters? ex.: classpath, enconding...
	 * @throws Exception
	 */
	public void compile(File source, String additionalParameters) throws Exception{
		String fileName = source.getAbsolutePath();
		String md5 = sourceHash(source);
		this.compile(fileName, additionalParameters, md5);
	}
	
	/**
	 * This method loads a class from a file source, creating a new
	 * loader when the hash has changed.
	 * 
	 * @throws ClassNotFoundException
	 */
	public synchronized Class<?> loadClass(String name, String md5) throws ClassNotFoundException{
		// looking for an existing loader
		LocalClassLoader clLoader = classes.get(name);
		// reloading if the hash has changed
		if(clLoader == null || !clLoader.getHash().equals(md5)){
			clLoader = new LocalClassLoader(this, name, md5);
			classes.put(name, clLoader);
		}
		return clLoader.loadClass(name);
	}
	
	/**
	 * Compile a source file to a class file in the class directory.
	 * 
	 * @param fileName the fullname of the java files
	 * @param additionalParameters some special parameters? ex.: classpath, enconding...
	 * @param hash hash used as a suffix for the compiled class files
	 * @throws Exception
	 */
	public synchronized void compile(String fileName, String additionalParameters, String hash) throws Exception{		
		File fileToCompile = new File(fileName);
		if(!fileToCompile.exists()){
			throw new WFRException(ExceptionMessage.ERROR_INEXSISTANT_FILE, fileName);
        }		
		if(WebrunCompiler.hasUserDefinedCompiler()){
			// using an user defined compiler
			WebrunCompiler.compileFile(new String[]{fileName}, additionalParameters, Functions.classFolder(), hash);
		} else {
			String onlyClassName = "";
			// verifying the type of source (.NET or Java)
			if(Functions.isDotNetPlatform()){
				onlyClassName = Functions.classFolder() + fileName.replace(Functions.rulesSourceFolder(), "").replace(a.a(""), a.a(""));
			}else{
				onlyClassName = Functions.classFolder() + fileName.replace(Functions.rulesSourceFolder(), "").replace(".java", a.a(""));
			}
			File pathClassFile = new File(onlyClassName);
			File path = pathClassFile.getParentFile();
			// just to delete the previous files after a 'class' source file...
			File[] oldFiles = path.listFiles(new FileRuleClassLoader(pathClassFile.getName()));
			if(oldFiles != null){
				for(File oldFile:oldFiles){
					oldFile.delete();
				}
			}
			Functions.compileFile(fileName, additionalParameters);
			// renaming the compiled files with the hash suffix
			File[] files = path.listFiles(new FileRuleClassLoader(pathClassFile.getName()));
			for( File file : files == null ? new File[0] : files ) {
				File javafile = new File(path, file.getName() + a.a("") + hash);
				file.renameTo(javafile);
			}
		}
	}
	
	/**
	 * Compile a source file to a class file in the class directory.
	 * 
	 * @param source the file to be compiled
	 * @param additionalParameters some special parameters? ex.: classpath, enconding...
	 * @param hash hash used as a suffix for the compiled class files
	 * @throws Exception
	 */
	public void compile(File source, String additionalParameters, String hash) throws Exception {
		String fileName = source.getAbsolutePath();
		this.compile(fileName, additionalParameters, hash);
	}
	
	/**
	 * This method loads a class from a file source.
	 * The hash is computed from the expected file of the class.
	 * 
	 * @param name the class name in java notation
	 * @return the loaded class
	 * @throws ClassNotFoundException
	 */
	public Class<?> loadClass(String name) throws ClassNotFoundException{
		File file;
		String onlyClassName = name.replace('.', File.separatorChar);
		if(Functions.isDotNetPlatform()){
			String realFileName = Functions.classFolder() + File.separatorChar + onlyClassName + a.a("");
			file = new File(realFileName);
		} else {
			String realFileName = Functions.classFolder() + File.separatorChar + onlyClassName + ".java";
			file = new File(realFileName);
		}
		String md5 = sourceHash(file);
		return this.loadClass(name, md5);
	}
	
	/**
	 * Compile a source file to a class file in the class directory.
	 * 
	 * @param fileName the fullname of the java files
	 * @param additionalParameters some special parameters? ex.: classpath, enconding...
	 * @throws Exception
	 */
	public void compile(String fileName, String additionalParameters) throws Exception{		
		File fileToCompile = new File(fileName);
		String md5 = sourceHash(fileToCompile);
		this.compile(fileName, additionalParameters, md5);
	}

	/** The hash of a source: of its content, so that an edited source compiles and loads anew; of its path while it cannot be read. */
	private static String sourceHash(File source) {
		try {
			return Functions.getSignatureFromFile(source);
		} catch (IOException e) {
			return String.valueOf(Math.abs(source.hashCode()));
		}
	}
	
	/**
	 * A class loader for the rule...
	 *
	 */
	private class LocalClassLoader extends ClassLoader {
		
		private String hash = "";
		private String realName = "";
		private RulesClassLoader parentRulesClassLoader;
		
		public LocalClassLoader(RulesClassLoader parent, String realName, String hash) {
			super(RulesClassLoader.class.getClassLoader());
			this.hash = hash;
			this.realName = realName;
			this.parentRulesClassLoader = parent;
		}

		/**
		 * @return the hash
		 */
		public String getHash() {
			return this.hash;
		}
		/**
		 * @return the realName
		 */
		public String getRealName() {
			return this.realName;
		}
		
		@Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                if(WebrunClassLoader.hasUserDefinedClassLoader()){
                    return WebrunClassLoader.forName(name, this.hash);
                }else{
                    String onlyClassName = name.replace('.', File.separatorChar);
                    File file = new File(Functions.classFolder() + File.separatorChar + onlyClassName
                            + a.a("") + this.hash);
                    if(file.exists()){
                        FileInputStream fis = new FileInputStream(file);
                        byte[] b = new byte[fis.available()];
                        fis.read(b);
                        fis.close();
                        return defineClass(name, b, 0 , b.length);
                    }
                    return Class.forName(name);
                }
            } catch (Exception e) {
                throw new ClassNotFoundException(e.getMessage(), e);
            }
        }

		/**
		 * @return the parentRulesClassLoader
		 */
		public RulesClassLoader getParentRulesClassLoader() {
			return this.parentRulesClassLoader;
		}
	} // end of LocalClassLoader class
	
	
	/**
     * Used to filter only interested classes in the RulesClassLoader.compile(...)
     * method.
     * It is just a filter for file names.
     */
    private class FileRuleClassLoader implements FilenameFilter {

        private String name;
        private static final String REGEXP_DEFAULT_PART = ".*\\.class(\\.webrun\\..+)?";

        /**
         * Default constructor storing the file name
         * 
         * @param name the file name
         */
        FileRuleClassLoader(String name){
            super();
            this.name = name;
        }

        public boolean accept(File dir, String fname) {
                String clearName = this.name;
                clearName = clearName.replace(".java", "");
                clearName = clearName.replace(a.a(""), "");
                clearName = clearName.replace(a.a(""), "");
                clearName = clearName.replace(a.a(""), "");
                String regexp = a.a("") + clearName + REGEXP_DEFAULT_PART + a.a("");
                return (fname.matches(regexp) && (fname.indexOf(a.a("")) == -1));
        }
    } // end of the FileRuleClassLoader class
	
	/**
	 * Verify the existance of a class file.
	 * 
	 * @return true if class exists, false otherwise
	 */
	public boolean classFileExists(String fileName, String md5){
		try{
			return WebrunClassLoader.classFileExists(fileName, md5);
		}catch(Exception e){
			return false;
		}
	}
}
