/*
 * Forwards compilation requests to a WebrunCompilerInterface implementation, either named by a
 * system property and created on first use or set through setCompiler. When none is configured,
 * compileFile does nothing and reports no error.
 */
package wfr.util;

import unnamed.a;

public class WebrunCompiler {

	private static boolean initializated=false;
	private static WebrunCompilerInterface definedCompiler=null;
	
	public static void compileFile(String[] files,String outputDir,String classPath, String encoding) throws Exception
	{
		init();
		if(definedCompiler!=null)
		{
			definedCompiler.compileFile(files, outputDir, classPath, encoding);
		}
		
	}
	
	public static void compileFile(String[] files,String outputDir,String classPath) throws Exception
	{
		init();
		if(definedCompiler!=null)
		{
			definedCompiler.compileFile(files, outputDir, classPath);
		}
		
	}

	/**
	 * Instantiation exceptions propagate unwrapped, and initializated stays false, so the next
	 * call retries.
	 */
	private static void init() throws Exception
	{
		if(!initializated)
		{
			String className=System.getProperty(a.a(""));
			
			if(className!=null&&className.length()>0)
			{
				definedCompiler=(WebrunCompilerInterface)Class.forName(className).newInstance();
			}
			
			initializated=true;
		}
	}
	
	
	public static boolean hasUserDefinedCompiler() throws Exception
	{
		init();
		return definedCompiler!=null;
	}

	public static void setCompiler(WebrunCompilerInterface compiler)
	{
		definedCompiler=compiler;
	}

	
}
