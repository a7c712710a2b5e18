package wfr.rules;

import java.io.File;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

/**
 * Flow methods manager for systems with .NET functions. After the Java functions, it writes the
 * WebrunFunctionsDotNet source from the .NET sources. It then has DOTNET_COMPILER either compile
 * that source or load its compiled class.
 */
public class DotNetFlowMethodsManager extends FlowMethodsManager {

	private static final long serialVersionUID = 1514116561673444889L;

	private final static String wfrDotNetRuleName = "WebrunFunctionsDotNet";

	/**
	 * Set from outside. Every path of compileDotNetFunctions calls it, so it must be assigned
	 * before any compile method runs.
	 */
	public static FlowDotNetInterface DOTNET_COMPILER = null;

	public DotNetFlowMethodsManager(WFRSystem system) {

		super(system);

	}

	/* Genera las funciones Java y luego el archivo de funciones .NET */
	@Override
	public String compileJavaFunctions(boolean compileFile) throws Exception {
		super.compileJavaFunctions(compileFile);

		return compileDotNetFunctions(compileFile);
	}

	/* Genera el archivo de funciones .NET y lo compila si es necesario */
	public String compileDotNetFunctions(boolean compileFile) throws Exception {
		String file_to_generate = fileDir + wfrDotNetRuleName + a.a("");
		if (sys.isReloadable()) {
			File backupFile = null;

			// Primero respaldo el archivo de funciones
			File f = new File(file_to_generate);
			// The backup lets a failed compile put back the file as it was before this run rewrote
			// it.
			if (f.exists()) {
				backupFile = new File(file_to_generate + a.a(""));
				Functions.copyFileTo(f, backupFile);
			}

			// The hash covers only the .NET sources, in map order. It is compared with the hash
			// kept in the first comment of the generated file.
			int currentHash = extractDotNetHash(methods);
			int lastGeneratedHash = Functions.getHashInFileComment(file_to_generate);
			boolean wasNotModified = currentHash == lastGeneratedHash;
			boolean exists = WebrunClassLoader.classFileExists(filePackage + a.a("") + wfrDotNetRuleName);
			if (!wasNotModified) {
				// Comienzo a generar el archivo de funciones a partir de la
				// lista en memoria
				byte[] fileData = getDotNetSource(methods, currentHash).getBytes(Settings.CHARSET);
				Functions.saveBytesToFile(fileData, file_to_generate);
			} else {
				// Unchanged sources with an existing compiled class need neither writing nor
				// compiling. Unchanged sources without a compiled class still fall through to the
				// compile.
				if (exists) {
					// Si no se modificó el archivo, no es necesario
					// generarlo ni compilarlo
					DOTNET_COMPILER.assignWrapperClass(filePackage, wfrDotNetRuleName);
					return file_to_generate;
				}
			}

			if (compileFile) {
				try {
					// On failure the backup is restored and deleted, then the exception is
					// rethrown so the caller sees the compile error.
					DOTNET_COMPILER.compile(file_to_generate, wfrDotNetRuleName, null, true);
				} catch (Exception e) {
					// Si hubo fallos volver el archivo de funciones al estado
					// original en que estaba antes de regenerarlo
					if (backupFile != null) {
						// Restaurar el respaldo
						Functions.copyFileTo(backupFile, f);

						// Eliminar el respaldo
						backupFile.delete();
					}
					throw e;
				}
			} else {
				// Without compileFile the written source is not compiled, and the class already
				// compiled is assigned.
				DOTNET_COMPILER.assignWrapperClass(filePackage, wfrDotNetRuleName);
			}
		} else {
			// Si no es reloadable, asignar la clase donde estan las funciones
			// compiladas
			DOTNET_COMPILER.assignWrapperClass(filePackage, wfrDotNetRuleName);
		}
		return file_to_generate;
	}

	/* Genera el archivo de funciones .NET y lo compila */
	public String compileDotNetFunctions() throws Exception {
		return compileDotNetFunctions(true);
	}

	@Override
	protected int getHashInFileComment() {
		// The Java functions' hash is read from the side file that afterMethodsCreation writes,
		// not from WebrunFunctions.java itself.
		return Functions.getHashInFileComment((fileDir + "WebrunFunctions" + ".java").replace(".java", a.a("")));
	}

	/**
	 * Compiles WebrunFunctions again with the extra libraries, whether or not the base call
	 * already compiled it.
	 */
	public String compileJavaFunctions(boolean compileFile, String libreriasAdicionales) throws Exception {
		String jfn = super.compileJavaFunctions(compileFile);
		Functions.compileFile(jfn, "WebrunFunctions", libreriasAdicionales);

		return compileDotNetFunctions(compileFile);
	}

	/**
	 * Stores the Java functions' hash in a file beside WebrunFunctions.java, where
	 * getHashInFileComment reads it back.
	 */
	@Override
	protected void afterMethodsCreation(int currentHash) throws Exception {
		/* El hashcode se guarda en un archivo junto al de funciones java */
		StringBuffer sb = new StringBuffer();
		sb.append(a.a("")).append("\n");
		sb.append(a.a("")).append(a.a("")).append(currentHash).append("\n");
		sb.append(a.a("")).append("\n");
		Functions.saveBytesToFile(sb.toString().getBytes(Settings.CHARSET),
				fileToGenerate.replace(".java", a.a("")));
	}

	private String getDotNetSource(Map<String, FlowMethod> methods, int currentHash) {
		StringBuilder s = new StringBuilder();

		s.append(a.a("")).append("\n");
		s.append(a.a("")).append(a.a("")).append(currentHash).append("\n");
		s.append(a.a("")).append("\n");
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a(""));
		s.append(a.a("") + filePackage + a.a("")).append(a.a(""));
		s.append(a.a("")).append(wfrDotNetRuleName).append(a.a(""));
		for (FlowMethod method : methods.values()) {
			// Only .NET functions with a non-blank source are written, each after its description
			// as a comment.
			if (method.isDotNetFunction()) {
				String dotNetSource = method.getDotNetSource();
				String description = method.getDescription();
				if (dotNetSource != null && dotNetSource.trim().length() > 0) {
					s.append("\n");
					insertJavaComment(s, description);
					s.append("  ").append(dotNetSource.trim());
					s.append("\n");
				}
			}

		}
		s.append(a.a(""));

		return s.toString();
	}

	private int extractDotNetHash(Map<String, FlowMethod> methods) {
		StringBuilder s = new StringBuilder();

		if (methods != null && !methods.isEmpty()) {
			for (FlowMethod meth : methods.values()) {
				if (meth.isDotNetFunction())
					s.append(meth.getDotNetSource());
			}
		}

		// An empty or null methods map hashes the empty string and gives 0. Math.abs leaves
		// Integer.MIN_VALUE negative.
		return Math.abs(s.toString().hashCode());
	}

	@Override
	public String compileJavaFunctions() throws Exception {
		super.compileJavaFunctions();
		return compileDotNetFunctions();
	}

}
