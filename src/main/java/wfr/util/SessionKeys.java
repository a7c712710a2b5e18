/*
 * Names of session attributes; LOCALE equals the attribute Resources uses for its per-session
 * instance.
 */
package wfr.util;

public interface SessionKeys {
    public static final String LOCALE = "locale";
    
    public static final String AUTHENTICATION_DATA = "AuthenticationData";
    
    public static final String RULE_PROGRESS_BAR = "ruleProgressBar";
}
