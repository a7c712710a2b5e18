package wfr.code;

/**
 * One class handed to a code generator for compiling (CodeGenerator.addFile): the path of its source file and its source.
 */
public class ClassCode {

	/**
	 * Path of the source file. afterStart writes code there only when no file exists at that path.
	 */
	private final String name;

	private final String code;

	public ClassCode(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
