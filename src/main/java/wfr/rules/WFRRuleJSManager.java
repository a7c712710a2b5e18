/*
 * Builds the client-side JavaScript file of rule functions for one form and supplies the script
 * name a page should load. process runs the dependency-generation rule for the form inside a
 * transaction, then uses WFRRuleJSDependence to get a hash and the form's rules. It compiles each
 * new or changed rule into a function, caches it by code and by name, and writes the assembled
 * text under the jsRule directory when no file exists yet. getJsName later chooses which name to
 * return from the reloadable flag, the debug session state, development mode and the
 * dynamic-import setting. Without distinct JS support the name is taken from the system's JS
 * manager instead.
 */
package wfr.rules;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRRuleJSManager {

    /**
     * Compiled rules cached by name and by code; only the code map is written into the file, so
     * each code yields one function.
     */
    private Map<String, Rule> rulesMapByNome = new HashMap<>();
    private Map<Long, Rule> rulesMapByCodigo = new HashMap<>();

    private WFRRuleJSCompiler ruleJSCompiler;

    private static Logger logger = Logger.getLogger(WFRRuleJSManager.class);

    private WFRSystem sys;

    private String jsName;

    /**
     * Makes processRules run only on the first getJsName call made while a debug session is
     * active.
     */
    private boolean firstGetJsName = true;

    private WFRForm form;

    /** Nome do diretório onde são salvos os arquivos de javascript gerados */
    private static final String FILE_DIR = "jsRule";

    /** Regra para carga das dependências dos js */
    public static final String RULE_DEP_NAME = "WFR - Gerar depend\u00eancias"; //$NON-NLS-1$

    /**
     * @param rulesMapByCodigo
     * @return
     */
    private String getJsFunctions(Map<Long, Rule> rulesMapByCodigo) {
        // Joins the function text of every cached rule in HashMap iteration order, which the map
        // does not fix.
        StringBuilder strJsRules = new StringBuilder();
        for (Rule rule : rulesMapByCodigo.values()) {
            strJsRules.append(rule.getFunction());
        }
        return strJsRules.toString();
    }

    /**
     * @return nome do arquivo js para a requisição corrente
     */
    public String getJsName() {
        // The HTMLInterface is read from an attribute of the current request; if that attribute is
        // absent, null is passed and the overload handles it.
        return getJsName((HTMLInterface) HTMLInterface.CURRENT_REQUEST.get().getAttribute(a.a("")));
    }

    /**
     * Carrega as informações de dependências e funções do JS.
     * 
     * @param CC
     * @throws Exception
     */
    public void process(DBConnection CC) throws Exception {
        if (sys.getJSManager().distinctJSSupport()) {
            try {
                // The rule client writes to a StringWriter that is never read, so any text the
                // rule prints is dropped; the commit happens before the dependence queries run.
                WFRRule rule = sys.getRuleManager().getRuleClass(RULE_DEP_NAME, new WFRRuleClient(sys, null, new PrintWriter(new StringWriter())), CC, new WFRFormData(), false);
                CC.startTransaction();
                rule.start(new Variant(form.getCode()));
                CC.commitTransaction();

                WFRRuleJSDependence dependence = new WFRRuleJSDependence(sys, form.getCode());
                dependence.process(CC);

                // A hash of 0, which includes the case of no dependences, skips generation and
                // leaves jsName unchanged.
                if (dependence.getHash() != 0) {
                    String jsName = FILE_DIR + File.separator + dependence.getJSFileName();
                    File file = new File(WFRConfig.dir() + File.separator + jsName);
                    List<Rule> ruleByForm = dependence.getJSRules(CC);
                    StringBuilder strFinal = new StringBuilder();
                    strFinal.append(a.a("")); //$NON-NLS-1$
                    strFinal.append("\n");

                    for (Rule r : ruleByForm) {
                        // New codes and cached codes whose hash differs are compiled; a
                        // placeholder fragment in the compiled text is replaced by the rule's
                        // reduced name.
                        if (generateFunction(r, rulesMapByCodigo)) {
                            String functionText = ruleJSCompiler.getJsFunction(r);
                            r.setFunction(functionText.replace(a.a(""), r.getNome()));
                            rulesMapByCodigo.put(r.getCodigo(), r);
                            rulesMapByNome.put(r.getNome(), r);
                        }
                    }
                    strFinal.append(getJsFunctions(rulesMapByCodigo));

                    strFinal.append(a.a("")); //$NON-NLS-1$
                    logger.info("SYSTEM", sys.getCode(), a.a("")); //$NON-NLS-1$
                    // Backslashes become forward slashes, so a name built with the Windows
                    // separator can also be used as a URL path.
                    this.jsName = jsName.replace('\\', '/');
                    // An existing file is never overwritten, so functions regenerated here reach
                    // disk only when the file is absent.
                    if (!file.exists()) {
                        saveFile(strFinal.toString(), this.jsName);
                    }
                }
            } catch (Exception e) {
                // Failures are rolled back and logged instead of thrown, so jsName can stay null
                // and hasJsFile then returns false.
                CC.rollbackTransaction();
                logger.error("SYSTEM", sys.getCode(), e.getMessage(), e);
            }
        } else {
            this.jsName = sys.getJSManager().getJsName();
        }
    }

    /**
     * Salva o arquivo contendo as regras do formulário sendo acessado pelo cliente.
     * 
     * @param str
     * @param fileName
     * @throws IOException
     */
    private void saveFile(String str, String fileName) throws IOException {
        // Creates the jsRule directory when needed before writing the text encoded with
        // Settings.CHARSET.
        File dir = new File(WFRConfig.dir() + File.separator + FILE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Functions.saveBytesToFile(str.getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + fileName);
    }

    /**
     * 
     * @param htmlInterface
     * @return
     */
    public String getJsName(HTMLInterface htmlInterface) {
        // In a reloadable system with an active debug session, rules are processed once and the
        // name gets the debug session ID inserted; in every other case the reduced name is
        // returned outside development mode when dynamic import is on, and jsName otherwise.
        if (sys.isReloadable()) {
            DebugManager debugManager = DebugManager.getDebugManager(HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys);
            boolean isActive = debugManager.isActive();
            if (isActive) {
                if (firstGetJsName) {
                    if (htmlInterface != null) {
                        try {
                            sys.getJSManager().processRules(htmlInterface.getData().connection());
                        } catch (Exception e) {
                            logger.error(htmlInterface.getUser(), sys.getCode(), e);
                        }
                    }
                    firstGetJsName = false;
                }
            } else {
                if ((htmlInterface != null) && (!htmlInterface.isDevelopmentMode()) && (sys.isDynamicallyImportJSRule())) {
                    return sys.getJSManager().getReducedJsName();
                } else {
                    return this.jsName;
                }
            }
            // Replacing a fragment with one that holds the session ID gives each debug session its
            // own script name.
            return this.jsName.replace(a.a(""), a.a("") + debugManager.getSessionID() + a.a("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            if ((htmlInterface != null) && (!htmlInterface.isDevelopmentMode()) && (sys.isDynamicallyImportJSRule())) {
                return sys.getJSManager().getReducedJsName();
            } else {
                return this.jsName;
            }
        }
    }

    /**
     * 
     * @return
     */
    public String getRulesFunctionsName() {
        return sys.getFlowMethodsManager().getRulesFunctionsName();
    }

    /**
     * Cria a classe com todas as informações para gerar o JS.
     * 
     * @param sys
     * @param form
     * @throws Exception
     */
    public WFRRuleJSManager(WFRSystem sys, WFRForm form) throws Exception {
        this.sys = sys;
        this.form = form;
        this.ruleJSCompiler = new WFRRuleJSCompiler(sys);
    }

    /**
     * 
     * @param dep
     * @return
     * @throws Exception
     */
    public boolean isJSRule(String dep) throws Exception {
        return sys.getJSManager().isJSRule(dep);
    }

    /**
     * 
     * @param rule
     * @param rulesMapByCodigo
     * @return
     */
    private boolean generateFunction(Rule rule, Map<Long, Rule> rulesMapByCodigo) {
        // Returns true for a code not yet cached, storing the rule at once, or for a cached rule
        // whose hash differs from the new one; a cached rule must have a non-null hash for the
        // comparison.
        boolean generate = false;
        Rule ruleloaded = rulesMapByCodigo.get(rule.getCodigo());

        if (ruleloaded == null) {
            rulesMapByCodigo.put(rule.getCodigo(), rule);
            generate = true;
        } else if (!ruleloaded.getHash().equals(rule.getHash())) {
            generate = true;
        }
        return generate;
    }

    /**
     * 
     * @return
     */
    public boolean hasJsFile() {
        // True once process has set a name, including an empty one.
        return this.jsName != null;
    }
}
