/*
 * A JasperReports scriptlet that report expressions call to fetch values by running SQL on the
 * fill's connection, and to format numbers, dates, times and strings with a mask. getString and
 * getBinaryStream share one cache of result sets keyed by query text, so each query runs once and
 * every later call reads from its first row. Binary columns are also copied into memory, so the
 * same bytes can be handed out repeatedly. Each masked getter loads its value into a Variant and
 * passes it, with a type code, to getMasked for formatting.
 */
package wfr.com.report;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import unnamed.a;

public class ScriptletReportScriplet extends JRDefaultScriptlet {

    // each fill has a scriptlet of its own: a query runs once per fill, on that fill's connection
    private final Map<String, InputStream> streamMap = new HashMap<String, InputStream>();
    private final Map<String, ResultSet> resultSetMap = new HashMap<String, ResultSet>();

    public ScriptletReportScriplet() {
    }

    /**
     * Runs the query on the connection taken from a report parameter, moves to the first row and
     * caches the result set under the exact query text, so queries that differ only in spacing run
     * separately.
     */
    private ResultSet getResultSet(String query) throws JRScriptletException {

        try {
            ResultSet resultSet = resultSetMap.get(query);
            if (resultSet == null) {
                Connection connection = (Connection) getParameterValue(a.a(""));

                resultSet = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY).executeQuery(query);
                resultSet.next();
                resultSetMap.put(query, resultSet);
            }

            return resultSet;
        } catch (SQLException e) {
            throw new JRScriptletException(e.getMessage());
        }
    }

    public String getDoubleMasked(Double value, String mask) {
        Variant variant = new Variant();
        variant.setDouble(value);

        return getMasked(variant, mask, 7);
    }

    /**
     * Uses the same cache as getResultSet, so getString and getBinaryStream calls with the same
     * query share one execution and both read the first row.
     */
    public String getString(String query, String field) throws JRScriptletException {
        try {
            ResultSet resultSet = resultSetMap.get(query);
            if (resultSet == null) {
                Connection connection = (Connection) getParameterValue(a.a(""));

                Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                resultSet = statement.executeQuery(query);
                resultSet.next();
                resultSetMap.put(query, resultSet);
            }

            return resultSet.getString(field);
        } catch (SQLException e) {
            throw new JRScriptletException(e.getMessage());
        }
    }

    public InputStream getBinaryStream(String sql, String field) throws JRScriptletException {
        try {
            // The cache key joins the query's hash code and the field name as a string: hash 1234
            // and field "PHOTO" give "1234PHOTO".
            InputStream is = streamMap.get(sql.hashCode() + field);

            if (is == null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                InputStream in = getResultSet(sql).getBinaryStream(field);
                // A null column is returned without caching, so the next call for it reads the
                // result set again.
                if (in == null) {
                    return null;
                }
                int w = 0;

                // Reads byte by byte until -1, so the whole column is held in memory and later
                // calls no longer read it from the result set.
                w = in.read();
                while (w != -1) {
                    os.write(w);
                    w = in.read();
                }

                is = new ByteArrayInputStream(os.toByteArray());
                streamMap.put(sql.hashCode() + field, is);
                // Marking at the full length lets later calls reset to the start and hand out the
                // same bytes again.
                is.mark(is.available());
            } else {
                // A cached stream is rewound, so each caller reads from the first byte; all
                // callers share the one stream object.
                is.reset();
            }

            return is;
        } catch (SQLException e) {
            throw new JRScriptletException(e.getMessage());
        } catch (IOException e) {
            throw new JRScriptletException(e.getMessage());
        }
    }

    public String getDateMasked(Date value, String mask) {

        // The mask is rewritten by two pattern replacements before formatting; afterwards three
        // substrings are stripped from the result and it is trimmed.
        mask = mask.replaceAll(a.a(""), a.a(""));
        mask = mask.replaceAll(a.a(""), a.a(""));

        Variant variant = new Variant();
        variant.setDate(value);

        String returnValue = getMasked(variant, mask, 13);

        returnValue = returnValue.replace(a.a(""), "");
        returnValue = returnValue.replace(a.a(""), "");
        returnValue = returnValue.replace(a.a(""), "");
        return returnValue.trim();
    }

    public String getIntegerMasked(Integer value, String mask) {
        Variant variant = new Variant();
        variant.setInt(value);

        return getMasked(variant, mask, 4);
    }

    /**
     * Prints sample formatted values for a string, a double and the date at epoch zero.
     */
    public static void main(String[] args) {
        System.out.println(a.a(""));
        ScriptletReportScriplet r = new ScriptletReportScriplet();
        System.out.println(r.getStringMasked(a.a(""), a.a("")));
        System.out.println(r.getDoubleMasked(Double.valueOf(1.57777454454E08), a.a("")));
        System.out.println(r.getDateMasked(new Date(0), a.a("")));
    }

    public String getTimeMasked(Time value, String mask) {
        mask = mask.replaceAll(a.a(""), a.a(""));
        mask = mask.replaceAll(a.a(""), a.a(""));

        Variant variant = new Variant();
        variant.setTime(value);
        return getMasked(variant, mask, 14);
    }

    public String getDoubleMasked(BigDecimal value, String mask) {
        Variant variant = new Variant();
        variant.setBigDecimal(value);

        return getMasked(variant, mask, 10);
    }

    public String getTimestampMasked(Timestamp value, String mask) {
        mask = mask.replaceAll(a.a(""), a.a(""));
        mask = mask.replaceAll(a.a(""), a.a(""));

        Variant variant = new Variant();
        variant.setTimestamp(value);

        return getMasked(variant, mask, 15);
    }

    // typeVariant is the Variant type code of the value being formatted
    private String getMasked(Variant variant, String mask, int typeVariant) {
        // With an empty mask the Variant's own toString is the result; otherwise VariantFormatStr
        // formats the value with the given type code and a fixed locale.
        String value = variant.toString();

        if (mask.length() > 0) {
            VariantFormatStr variantFormatStr = new VariantFormatStr(mask, typeVariant, new Locale(a.a(""), a.a("")));
            value = variantFormatStr.format(variant);
        }

        // A null from either path becomes the empty string, so the masked getters never return
        // null.
        if (value == null) {
            value = "";
        }

        return value;
    }

    public String getStringMasked(String value, String mask) {
        Variant variant = new Variant();
        variant.setString(value);

        return getMasked(variant, mask, 16);
    }
}
