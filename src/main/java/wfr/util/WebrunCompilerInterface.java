package wfr.util;

/**
 * A Java compiler that WebrunCompiler can use instead of the default one.
 */
public interface WebrunCompilerInterface {

	/**
	 * Compiles the given source files into outputDir with the given class path and source
	 * encoding.
	 */
	public void compileFile(String[] files, String outputDir, String classPath, String encoding) throws Exception;

	public void compileFile(String[] files, String outputDir, String classPath) throws Exception;
}
