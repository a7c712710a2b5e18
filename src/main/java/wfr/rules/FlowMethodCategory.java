/*
 * Describes one category of flow functions as a serializable node: a code, a description and a
 * link to a parent category, read and written through plain accessors without checks.
 */
package wfr.rules;

import java.io.Serializable;

public class FlowMethodCategory implements Serializable {

    private static final long serialVersionUID = -2692991514629464699L;
    private Long code;
    /**
     * Enclosing category, which lets categories nest.
     */
    private FlowMethodCategory parent;
    private String description;

    public Long getCode() {
        return code;
    }

    public FlowMethodCategory getParent() {
        return parent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setParent(FlowMethodCategory parent) {
        this.parent = parent;
    }
}
