/*
 * Turns the actions configured on a form component for one event into a list of command strings,
 * usually one per action that yields output. getAction goes through the actions in order and picks
 * a builder by each action's numeric code. The builders cover opening a form, a stored procedure
 * after submit, expression-driven functions, a report, a digital capture or a rule call. Each
 * builder reads the action's parameters and joins them with system, form and component codes. The
 * data access object, record set, system and form code set at construction are shared by every
 * builder, and hasRuleAction only reports something after getAction has met a rule action.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Encoder;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.RulesFunctions;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.LogicalExpression;
import wfr.util.Resources;

public class HTMLAction implements Serializable {
    private static final long serialVersionUID = 3958066271702799572L;
    
    public static final int SYNC_EXECUTE_RULE = 1;
    public static final int ASYNC_EXECUTE_RULE = 2;
    /**
     * Read only by executeRule for non-JS rules; it starts as asynchronous and
     * setExecuteRuleTypeAsDefault puts it back to that.
     */
    private int executeRuleType = ASYNC_EXECUTE_RULE;
    
    /**
     * The three patterns are compiled once and shared by all instances; executeRule tries literal,
     * then fieldNoDBAware, then field, and uses capture group 1 of the first match.
     */
    private static final Pattern literalPattern = Pattern.compile(a.a(""));
    private static final Pattern fieldPattern = Pattern.compile(a.a(""));
    private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));
    
    private ResultSet rs;
    private ComponentInterface componentInterface;
    private WFRData data;
    private WFRSystem sys;
    private Resources resources;
    private String formID;
    private HTMLElement elem;
    /**
     * Set to true when getAction meets a code-12 action and never reset, so it stays true across
     * later getAction calls on the same instance.
     */
    private boolean hasRuleAction = false;
    private static Logger logger = Logger.getLogger(HTMLAction.class);
    
    public HTMLAction(WFRData data, WFRSystem sys, ComponentInterface componentInterface, 
            ResultSet rs, HTMLElement elem) throws Exception {
        super();
        this.data = data;
        this.sys = sys;
        this.componentInterface = componentInterface;
        this.elem = elem;
        this.rs = rs;
        this.resources = sys.getResources();
        // formID stays null when there is no form; translateExpression passes it unchanged to the
        // component lookups.
        if(componentInterface != null && componentInterface.getForm() != null) {
            formID = String.valueOf(componentInterface.getForm().getCode());
        }
    }
        
    public void setExecuteRuleTypeAsDefault() {
        executeRuleType = ASYNC_EXECUTE_RULE;
    }
    
    /**
     * Any int is accepted; executeRule uses the asynchronous prefix only for ASYNC_EXECUTE_RULE
     * and the other prefix for every other value.
     */
    public void setExecuteRuleType(int type) {
        executeRuleType = type;        
    }
            
    public List<String> getAction(String event) throws Exception {
        // Uses JAVA_AND_JS, so executeRule filters out neither kind of rule.
        return getAction(event, WFRAvailableRuleType.JAVA_AND_JS);
    }
    
    public List<String> getAction(String event, WFRAvailableRuleType ruleType) throws Exception {
        List<String> response = new ArrayList<String>();       
        // Actions are handled in list order and their results keep that order; codes with no case,
        // such as 9 or 10, add nothing.
        List<WFRAction> actions = componentInterface.getActions(event);
        WFRAction action = null;
        String resp = "";
        if (actions != null) {
            for(int i = 0; i < actions.size(); i++) {
                action = actions.get(i);
                switch(action.getCode()) {
                    case 1: 
                        resp = openForm(action);
                        // openForm returns an empty string when it has nothing to open, so only
                        // non-empty commands are added.
                        if(resp.length() > 0)
                            response.add(resp);
                        break;
                    case 2: 
                        // The stored-procedure command is built only when the record set holds
                        // data.
                        if(data.hasData(rs)) {
                            response.add(storedProcedureAfterSubmit(action));
                        } break;
                    // Codes 3 to 7 all go through function with a fixed type name and key; the
                    // last argument is true for 3 to 5 and false for 6 and 7, which picks the
                    // output layout in translateExpression.
                    case 3: response.addAll(function(action, a.a(""), a.a(""), true)); break;
                    case 4: response.addAll(function(action, a.a(""), a.a(""), true)); break;
                    case 5: response.addAll(function(action, a.a(""), a.a(""), true)); break;
                    case 6: response.addAll(function(action, a.a(""), a.a(""), false)); break;
                    case 7: response.addAll(function(action, a.a(""), a.a(""), false)); break;
                    case 8: response.add(report(action)); break;
                    case 11: response.add(openDigitalCapture(action)); break;
                    case 12: 
                        // The flag is set before the rule-type filter runs, so it is true even
                        // when executeRule returns null for this action.
                        hasRuleAction = true;
                        resp = executeRule(event, action, ruleType);
                        if(resp != null) {
                            response.add(resp);
                        }
                        break;
                }
            }
        }
        return response;
    }
    
    /**
     * Reads the parameter named by a prefix plus key, normalises it, splits it into separate
     * commands, translates each one and keeps only the non-empty results.
     */
    private List<String> function(WFRAction action, String actionTypeName, String key, boolean isJS) throws Exception {
        List<String> rules = new ArrayList<String>();
        String cmd = action.getParam(a.a("") + key);
        List<String> lst;
        if(cmd != null) {
            cmd = cmd.replaceAll(a.a(""), a.a(""));
            cmd = cmd.replaceAll(a.a(""), a.a(""));
            // Newlines are replaced so that a multi-line parameter is split into commands as one
            // line.
            cmd = cmd.replaceAll("\n", a.a(""));
            cmd = cmd.replaceAll(a.a(""), a.a(""));
        }
        lst = Functions.stringToList(cmd, a.a(""));
        String cmdStr = "";
        for(int j = 0; j < lst.size(); j++) {
            cmdStr = translateExpression(actionTypeName, lst.get(j), isJS);
            if(cmdStr.length() > 0) {
                rules.add(cmdStr);
            }
        }
        return rules;
    }
       
    /**
     * Splits a command into a component name and an expression and resolves the component. An
     * optional actions part that comes before a second separator is quoted or transformed. Field
     * names inside the expression are replaced by component codes, and the result is laid out as a
     * JS or non-JS command.
     */
    private String translateExpression(String actionTypeName, String cmd, boolean isJS) throws Exception {
        String componentName = "";
        String expression = "";
        String actions = "";
        String result = "";
        WFRComponent component = null;
        List <WFRComponent> components;
        if(cmd.indexOf("") != -1) {
            expression = cmd.substring(cmd.indexOf("") + 1);
            componentName = cmd.substring(0, cmd.indexOf(""));
            // For one type name the component is the first one bound to the field of that name;
            // for the others it is looked up by name in formID.
            if(!actionTypeName.equals(a.a("")))
                component = componentInterface.getForm().getComponentByName(componentName, formID);
            else {
                components = componentInterface.getForm().getComponentsByField2(componentName);
                if(components.size() > 0)
                    component = components.get(0);
            }
            if(expression.indexOf(a.a("")) != -1) {
                boolean aspas_dupla = true;
                actions = expression.substring(0, expression.indexOf(a.a("")));
                expression = expression.substring(expression.indexOf(a.a("")) + 1);
                if(actions.trim().length() > 0) {
                    // The trimmed actions lose their first five and last two characters, then are
                    // Base64-encoded with newlines removed and wrapped with the element's
                    // component code; a 12-character text keeps the 5 characters at indexes 5 to
                    // 9, and fewer than 7 characters makes substring throw.
                    if(actionTypeName.equals(a.a("")) && (actions.toUpperCase().startsWith(a.a("")) || actions.toUpperCase().startsWith(a.a("")))) {
                        actions = actions.trim();
                        actions = actions.substring(5, actions.length() - 2);
                        actions = a.a("") + Base64Encoder.encode(actions).replaceAll("\n", "") + a.a("") + elem.getComponent().getCode() + a.a("");
                        aspas_dupla = false;
                    } else if(actionTypeName.equals(a.a(""))) {
                        // For this type name the actions text is mapped through
                        // WFRAppearance.getColor before the delimiters are added.
                        actions = WFRAppearance.getColor(actions);
                    }
                }
                // Every actions value except the encoded one is wrapped in delimiters, including
                // when it is blank.
                if(aspas_dupla) {
                    actions = a.a("") + actions + a.a("");
                }
            }
        } else {
            // The whole command is taken as a component name, so the expression is empty.
            component = componentInterface.getForm().getComponentByName(cmd, formID);
            expression = "";
        }
        // When no component is found the result stays empty and function drops it, except for the
        // type name that is wrapped below.
        if(component != null) {
            expression = expression.replaceAll(a.a(""), a.a(""));
            // System parameters are substituted before parsing, so only the remaining names are
            // treated as variables.
            expression = data.parseSystemParams(expression);
            LogicalExpression logicalExpression = new LogicalExpression(expression);
            List<WFRComponent> comps;
            for(int i = 0; i < logicalExpression.variableNames().length; i++) {
                // Each variable that names a field on the form is replaced by the code of the
                // first component bound to it; variables with no matching component are left as
                // written.
                comps = componentInterface.getForm().getComponentsByField(logicalExpression.variableNames()[i], formID);
                if(comps != null && comps.size() > 0) {
                    WFRComponent comp = comps.get(0);
                    expression = expression.replaceAll(logicalExpression.variableNames()[i], a.a("") + comp.getCode() + a.a(""));
                }
            }
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll("", a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            expression = expression.replaceAll(a.a(""), a.a(""));
            // The JS layout puts the component code and type name before the expression; the other
            // layout puts the expression first and the actions last.
            if(isJS) {
                result = a.a("") + component.getCode() + a.a("") + actionTypeName + a.a("") + expression + a.a("");
            } else {
                result = a.a("") + expression + a.a("") + component.getCode() + a.a("") + actionTypeName + a.a("") + actions + a.a("");
            }
        }
        // This type name is always wrapped, even when result is empty, so its command is never
        // dropped by function.
        if(actionTypeName.equals(a.a(""))) {
            return a.a("") + result + a.a("");
        } else
            return result;             
    }
    
    /**
     * Looks the report up by name on the data connection; an unknown name returns an interaction
     * error message naming it instead of throwing.
     */
    private String report(WFRAction action) throws Exception {
        String param = action.getParam(a.a(""));
        if(param == null || param.equals("") || param.equals(""))
            return "";
        WFRReport report = sys.getReport(param, data.connection());
        if(report != null) {
            return a.a("") + sys.getCode() + a.a("") + report.getID() + a.a("") + componentInterface.getForm().getCode() + a.a("");
        } else {
            return Functions.getInteractionErrorMessage(
                resources.getString(ExceptionMessage.ERROR_REPORT_NAME_NOT_FOUND, param));
        }
    }
        
    /**
     * The five parameters are inserted as read, in a fixed order after the system code.
     */
    private String openDigitalCapture(WFRAction action) throws Exception {                
        String templates = action.getParam(a.a(""));
        String options = action.getParam(a.a(""));
        String identify = action.getParam(a.a(""));
        String str = action.getParam(a.a(""));
        String rule = action.getParam(a.a(""));
        return a.a("") + sys.getCode() + a.a("") + templates + a.a("") + options + a.a("") + identify + a.a("") + str + a.a("") + rule + a.a("");
    }

    
    private String openForm(WFRAction action) throws Exception {
        String param = action.getParam(a.a(""));
        String openParam = null;
        // The mode stays -1 when the open parameter is absent or has neither recognised value, and
        // becomes 1 or 2 otherwise.
        Integer modo = -1;
        
        if(param == null || param.equals("") || param.equals(""))
            return "";
        
        openParam = action.getParam(a.a(""));
        if(openParam != null && !openParam.equals("")) {
            if(openParam.equals("")) {
                modo = 1;
            } else if(openParam.equals(a.a(""))) {
                modo = 2;
            }
        }                
        
        if(param.length() > 0 && !param.equals("")) {            
            // Passes no filter target, so the form opens without a record filter.
            return HTMLForm.getFormOpenCommand(sys.getForm(param, data.connection()), null, modo);
        }
        return "";      
    }
    
    /**
     * Returns null when the rule's kind does not match ruleType. Otherwise it builds the argument
     * list from the configured parameters and a list of all component codes on the form, and wraps
     * them into a client call or an asynchronous or synchronous server call.
     */
    private String executeRule(String event, WFRAction action, WFRAvailableRuleType ruleType) throws Exception {                
        String rule = action.getParam(a.a(""));
        boolean isJsRule = action.getParam(a.a("")).equals("");
        // Skip rules that don't match the requested rule type
        if((!isJsRule && ruleType == WFRAvailableRuleType.JS) || 
                (isJsRule && ruleType == WFRAvailableRuleType.JAVA)) {
            return null;
        }                       
        List<String> params;
        List<WFRComponent> components;
        StringBuilder paramPassed = new StringBuilder();
        String cod = "";
        String value = "";
        Matcher matcher;
        try {                                                            
            // Each entry is a literal, which is escaped with stringToJs, or a field reference,
            // which becomes a component code or a fallback; an entry matching none of the three
            // patterns adds only its separator.
            params = Functions.stringToList(action.getParam(a.a("")), a.a(""));                                     
            paramPassed.append(""); 
            for(Iterator<String> i = params.iterator(); i.hasNext();) {
                value = i.next();                        
                matcher = literalPattern.matcher(value);                        
                // Literals are checked first, so a value that matches more than one pattern is
                // always taken as a literal.
                if(matcher.find()) {
                    paramPassed.append(a.a(""));
                    paramPassed.append(Functions.stringToJs(matcher.group(1)));
                    paramPassed.append(a.a(""));
                } else {
                    matcher = fieldNoDBAwarePattern.matcher(value);                
                    if(matcher.find()) {
                        String fieldName = matcher.group(1);
                        WFRComponent component = componentInterface.getForm().getComponentByName(fieldName); 
                        if(component != null) {
                            paramPassed.append(component.getCode());
                        } else
                            paramPassed.append(a.a(""));
                    } else {
                        matcher = fieldPattern.matcher(value);                        
                        if(matcher.find()) {
                            // An empty captured field name takes the fallback value without a
                            // lookup.
                            if((value = matcher.group(1)).length() > 0) {
                                components = componentInterface.getForm().getComponentsByField2(value);
                                if(components != null && !components.isEmpty() && components.get(0) != null) {
                                    value = String.valueOf(components.get(0).getCode());
                                } else {
                                    value = a.a("");
                                }
                            } else {
                                value = a.a("");
                            }
                            paramPassed.append(value);
                        }
                    }
                }
                // Separators go only between entries, so three parameters give two separators.
                if(i.hasNext()) {
                    paramPassed.append(a.a(""));
                }
            }                                                   
            paramPassed.append("");
            
            StringBuilder allCodes = new StringBuilder();
            allCodes.append("");
            // Without a form, a placeholder stands in for the form code and allCodes collects no
            // codes.
            final boolean hasForm = componentInterface.getForm() != null;
            if(hasForm) {                
                final List<WFRComponent> allComponents = componentInterface.getForm().getAllComponents();               
                for(final Iterator<WFRComponent> i = allComponents.iterator(); i.hasNext();) {
                    final WFRComponent component = i.next();
                    if(allCodes.length() > 1) {
                        allCodes.append(a.a(""));
                    }
                    allCodes.append(component.getCode());
                }
            }
            allCodes.append("");
            
            if(isJsRule) {                
                // JS rules pass the name reduced by RulesFunctions.reduceVariable and leave out
                // the component-code list.
                cod = a.a("") + sys.getCode() + a.a("") +  
                        (hasForm ? componentInterface.getForm().getCode() : a.a("")) + a.a("") + 
                        RulesFunctions.reduceVariable(rule, false) + a.a("") + 
                        paramPassed + a.a("");
            } else {
                cod = executeRuleType == ASYNC_EXECUTE_RULE ?
                        a.a("")
                        :
                        a.a("");
                cod += a.a("") + sys.getCode() + a.a("") + 
                        (hasForm ? componentInterface.getForm().getCode() : a.a("")) + a.a("") + 
                        Functions.stringToJs(rule) + a.a("") + 
                        paramPassed + a.a("") +
                        allCodes + a.a("");                
            }
        } catch(Exception e) {
            // Any failure while building the command is logged with the system code and rule name
            // and returned as an error-message command, so the remaining actions in getAction
            // still run.
            logger.error("", sys.getCode(), 
                    a.a("") + rule + a.a(""), e);
            cod = Functions.getInteractionErrorMessage(
                resources.getString(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED, 
                    rule), e, resources);
        }                                                                                
        return cod;
    }
       
    private String storedProcedureAfterSubmit(WFRAction action) throws Exception {
        // msgLoading stays empty when the loading-message parameter is absent.
        String msgLoading = "";
        if(action.getParam(a.a("")) != null) {
            msgLoading = action.getParam(a.a("")).replaceAll("", "");
        }
        return a.a("") + sys.getCode() + 
                        a.a("") + componentInterface.getForm().getCode() + 
                        a.a("") + action.getParam(a.a("")) +
                        a.a("") + msgLoading + a.a("");
    }       

    /**
     * Meaningful only after getAction has run at least once on this instance.
     */
    public boolean hasRuleAction() {
        return hasRuleAction;
    }    
}
