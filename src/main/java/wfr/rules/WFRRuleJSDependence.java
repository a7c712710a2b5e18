/*
 * Collects the rule codes a form depends on, derives a hash from rows selected for those codes,
 * and loads the rules themselves with their XML bodies parsed. process must run first: it fills
 * the dependence list from a form query and then computes jsHash from that list, and both
 * getJSRules and getHash read this state. getJSRules builds one SQL statement naming every
 * dependence code, turns each row into a Rule, inflates GZip or decodes plain binary text where
 * the column is binary, and parses non-empty text into a JDOM root element. The manager in the
 * next file uses the hash to decide whether to build a JS file and uses these rules to generate
 * its functions.
 */
package wfr.rules;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Settings;

/**
 * Classe que carrega as dependências do js.
 */
public class WFRRuleJSDependence {
    public static final String FILE_NAME = "";
    /**
     * Form code appended to the dependence query in createDependences.
     */
    private int codForm = 0;
    private WFRSystem system;
    public static final String TAB_NAME = "";
    private String jsName;
    /**
     * Java String hashCode of the concatenated rows read in createRulesHash; it stays 0 when there
     * are no dependences, and the manager treats 0 as nothing to generate.
     */
    private int jsHash = 0;

    /**
     * Rule codes found for the form, kept in query order; an empty list makes both getJSRules and
     * createRulesHash skip their queries.
     */
    private List<Integer> dependences = new ArrayList<>();

    /**
     * Retorna uma lista de {@link Rule}
     * 
     * @param CC conexão com o banco
     * @return regras das dependências do formulário
     * @throws Exception
     */
    public List<Rule> getJSRules(DBConnection CC) throws Exception {
        // With no dependences no statement is built, because the code list would be empty; an
        // empty immutable list is returned instead.
        if (dependences.size() > 0) {
            List<Rule> ret = new ArrayList<>();
            ResultSet rs = null;
            PreparedStatement pstmt = null;
            // Declared outside the try so the wrapped exception can name the rule being read, or
            // an empty name if the failure comes before any row.
            String ruleName = "";
            try {
                StringBuilder sql = new StringBuilder();
                sql.append(a.a("")); //$NON-NLS-1$
                sql.append(a.a("")); //$NON-NLS-1$
                sql.append(a.a("")); //$NON-NLS-1$
                // One fragment and one code are appended per dependence, with a different prefix
                // for the first code than for the rest and a closing fragment after the last; for
                // codes 4 and 9 this appends first-prefix, fragment plus 4, other-prefix, fragment
                // plus 9, then the closing fragment.
                for (int j = 0; j < dependences.size(); j++) {
                    Integer d = dependences.get(j);
                    if (j == 0) {
                        sql.append(a.a("")); //$NON-NLS-1$
                    } else {
                        sql.append(a.a("")); //$NON-NLS-1$
                    }
                    sql.append(a.a("") + d); //$NON-NLS-1$
                    if (j == dependences.size() - 1) {
                        sql.append(a.a("")); //$NON-NLS-1$
                    }
                }

                // The codes are concatenated into the SQL text, so the prepared statement has no
                // parameters to bind.
                pstmt = CC.getPreparedStatement(sql.toString());
                rs = pstmt.executeQuery();

                while (rs.next()) {
                    Rule rule = new Rule();
                    rule.setCodigo(rs.getLong(a.a(""))); //$NON-NLS-1$
                    ruleName = rs.getString(a.a("")); //$NON-NLS-1$
                    // Nome receives the form reduced by RulesFunctions.reduceVariable, while
                    // NomeOriginal keeps the raw column value.
                    rule.setNome(RulesFunctions.reduceVariable(ruleName));
                    rule.setNomeOriginal(ruleName);
                    rule.setDescricao(rs.getString(a.a(""))); //$NON-NLS-1$
                    rule.setHash(rs.getString(a.a(""))); //$NON-NLS-1$

                    String code = null;

                    // The column's SQL type decides how the code is read, since it may be stored
                    // as binary or as text.
                    int columnIndex = rs.findColumn(a.a("")); //$NON-NLS-1$
                    int columnType = rs.getMetaData().getColumnType(columnIndex);
                    switch (columnType) {
                        case java.sql.Types.LONGVARBINARY:
                        case java.sql.Types.VARBINARY:
                        case java.sql.Types.BINARY:
                        case java.sql.Types.BLOB:
                            // colunas binárias podem conter o código compactado em GZip
                            byte[] byteArray = rs.getBytes(columnIndex);
                            // GZip content is inflated to text; any other binary content is
                            // decoded with Settings.CHARSET.
                            if (Functions.isGZipCompressed(byteArray)) {
                                code = Functions.uncompressing(byteArray);
                            } else {
                                code = new String(rs.getBytes(columnIndex), Settings.CHARSET);
                            }
                            break;
                        default:
                            code = rs.getString(columnIndex);
                            break;
                    }

                    // Null or blank code leaves the rule without a root and sets its
                    // compressed-error flag, but the rule is still added to the result.
                    if ((code != null) && (!code.trim().equals(""))) { //$NON-NLS-1$
                        SAXBuilder builder = new SAXBuilder();
                        // External general and parameter entities are turned off so parsing the
                        // stored XML does not resolve external resources.
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                        Document doc = builder.build(new StringReader(code.trim()));
                        Element ruleRoot = doc.getRootElement();
                        rule.setRoot(ruleRoot);
                    } else {
                        rule.setCompressedError(true);
                    }
                    ret.add(rule);
                }
            } catch (Exception e) {
                // Any failure, including SQL and XML parse errors, is wrapped with the name of the
                // rule read most recently.
                throw new WFRException(e, ExceptionMessage.ERROR_BUILDING_CLIENT_RULE, ruleName);
            } finally {
                DBConnection.close(pstmt);
                DBConnection.close(rs);
            }
            return ret;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @return valor absoluto de jsHash
     */
    public int getHash() {
        // Returns 0 only when jsHash is 0, which the manager reads as its signal to skip file
        // generation.
        return Math.abs(jsHash);
    }

    /**
     * @return jsName
     */
    public String getJSFileName() {
        return jsName;
    }

    /**
     * @param system
     * @param codForm
     */
    public WFRRuleJSDependence(WFRSystem system, int codForm) {
        this.system = system;
        this.codForm = codForm;
    }

    public WFRSystem getSystem() {
        return system;
    }

    /**
     * Order matters: createDependences fills the list that createRulesHash builds its query from.
     * jsName is then set to an empty string, and getJSFileName returns that value.
     */
    public void process(DBConnection CC) throws Exception {
        createDependences(CC);
        createRulesHash(CC);
        this.jsName = "";
    }

    /**
     * Cria o hash base de como estão as regras para o formulário.
     * 
     * @param CC
     * @throws Exception
     */
    private void createRulesHash(DBConnection CC) throws Exception {
        // With no dependences jsHash keeps its current value, which is 0 on a new instance.
        if (dependences.size() > 0) {
            ResultSet rs = null;
            PreparedStatement pstmt = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append(a.a("")); //$NON-NLS-1$
                sql.append(a.a("")); //$NON-NLS-1$
                sql.append(a.a("")); //$NON-NLS-1$
                for (int j = 0; j < dependences.size(); j++) {
                    Integer d = dependences.get(j);
                    if (j == 0) {
                        sql.append(a.a("")); //$NON-NLS-1$
                    } else {
                        sql.append(a.a("")); //$NON-NLS-1$
                    }

                    sql.append(a.a("") + d); //$NON-NLS-1$

                    if (j == dependences.size() - 1) {
                        sql.append(a.a("")); //$NON-NLS-1$
                    }
                }

                pstmt = CC.getPreparedStatement(sql.toString());
                rs = pstmt.executeQuery();

                // Values from all rows are joined in result order, so the hash changes when any
                // value or the row order changes; a null column adds the text null.
                String strBase = ""; //$NON-NLS-1$

                while (rs.next()) {
                    strBase += rs.getString(a.a("")); //$NON-NLS-1$
                }
                jsHash = strBase.hashCode();
            } catch (Exception e) {
                throw new WFRException(ExceptionMessage.ERROR_CATCH_HASH_CLIENT_RULES);
            } finally {
                DBConnection.close(pstmt);
                DBConnection.close(rs);
            }
        }
    }

    /**
     * Cria uma lista de dependências a partir de um formulário.
     * 
     * @param CC
     * @throws Exception
     */
    private void createDependences(DBConnection CC) throws Exception {
        ResultSet rs = null;
        // The form code is appended directly to the query text.
        String query = a.a("") + codForm; //$NON-NLS-1$
        try {
            rs = CC.getResultSet(query);
            // A fresh list replaces the old one, so repeated calls do not pile up codes; if the
            // query throws first, the previous list stays.
            dependences = new ArrayList<>();
            while (rs.next()) {
                dependences.add(rs.getInt(a.a(""))); //$NON-NLS-1$
            }
        } finally {
            DBConnection.close(rs);
        }
    }
}
