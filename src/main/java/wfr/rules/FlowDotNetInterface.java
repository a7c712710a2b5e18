package wfr.rules;

/**
 * The .NET compiler of a system's flow functions (DotNetFlowMethodsManager.DOTNET_COMPILER), set by the .NET platform.
 */
public interface FlowDotNetInterface {

	/** Compiles the source file into class className, into destination (the default place when null). */
	void compile(String file, String className, String destination, boolean reload) throws Exception;

	/** Makes the already compiled class of the package the one the rules call. */
	void assignWrapperClass(String filePackage, String className) throws Exception;
}
