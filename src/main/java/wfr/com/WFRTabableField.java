/*
 * Holds one field code and compares fields by that code, so a list can find and remove an entry by
 * value. Two fields whose codes are both null are equal, and a null code never equals a non-null
 * one.
 */
package wfr.com;

import java.io.Serializable;

public class WFRTabableField implements Serializable {

    private static final long serialVersionUID = 190827379733714152L;
    private String codigo;

    @Override
    public boolean equals(Object obj) {
        boolean itsEquals = this == obj;
        if (!itsEquals) {
            if (obj != null && obj instanceof WFRTabableField) {
                WFRTabableField otherField = (WFRTabableField) obj;
                // Reference comparison covers the case of the same string and the case of both
                // codes being null. The equals call below runs only when this code is not null.
                itsEquals = (this.getCodigo() == otherField.getCodigo());
                if (!itsEquals && this.getCodigo() != null) {
                    itsEquals = (this.getCodigo().equals(otherField.getCodigo()));
                }
            }
        }
        return itsEquals;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
