package wfr.sys.HTMLInterface;

/**
 * How an HTML interface shows a system: normal use, development (designer) or permission editing.
 */
public enum AccessType {
	NORMAL, DEVELOPMENT, PERMISSION
}
