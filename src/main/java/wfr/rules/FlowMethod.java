/*
 * Holds one flow function as a serializable bean: its identity (code, name, call name), its
 * signature (params, type, variant return), its category and its source in several languages, read
 * and written through plain accessors without checks. The .NET manager uses isDotNetFunction and
 * getDotNetSource to choose what goes into the generated .NET file and its hash, and
 * getDescription becomes the comment above each emitted body.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.List;

public class FlowMethod implements Serializable {

    private static final long serialVersionUID = 2956791296062691057L;
    private String summary;
    private List<String> params;
    private Integer type;
    private String description;
    private String callName;
    private String name;
    private String variantReturn;
    /**
     * Category this function belongs to; that category may point to a parent, so a function can
     * sit inside a tree of categories.
     */
    private FlowMethodCategory category;
    private Long code;
    private String bdSource;
    private String javaSource;
    private String javascriptSource;
    /**
     * The only test used when building the .NET file and its hash: a method with this flag off is
     * left out of both, whatever its dotNetSource holds.
     */
    private boolean dotNetFunction;
    /**
     * Body written into the .NET file after trimming, with a two-space indent; a null or blank
     * value is skipped there, yet it still feeds the hash, where a null is appended as the text
     * null.
     */
    private String dotNetSource;
    private String compatibility;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public FlowMethodCategory getCategory() {
        return category;
    }

    public void setCategory(FlowMethodCategory category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getVariantReturn() {
        return variantReturn;
    }

    public void setVariantReturn(String variantReturn) {
        this.variantReturn = variantReturn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    public String getCompatibility() {
        return compatibility;
    }

    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getBdSource() {
        return bdSource;
    }

    public void setBdSource(String bdSource) {
        this.bdSource = bdSource;
    }

    public String getJavaSource() {
        return javaSource;
    }

    public void setJavaSource(String javaSource) {
        this.javaSource = javaSource;
    }

    public boolean isDotNetFunction() {
        return dotNetFunction;
    }

    public void setDotNetFunction(boolean dotFunctionNet) {
        this.dotNetFunction = dotFunctionNet;
    }

    public String getDotNetSource() {
        return dotNetSource;
    }

    public void setDotNetSource(String dotNetSource) {
        this.dotNetSource = dotNetSource;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getJavascriptSource() {
        return javascriptSource;
    }

    public void setJavascriptSource(String javascriptSource) {
        this.javascriptSource = javascriptSource;
    }

}
