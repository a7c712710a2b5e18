/*
 * Renders a form button as a client-side object and connects its click events, including an event
 * that opens a linked form filtered by the current record. designJsObject writes a constructor
 * call with codes, geometry, the escaped description and an optional image path to the inherited
 * writer, then adds the filter event. innerHTML and getGridShowValue build click commands in the
 * inherited onClick list through processEvents and doFilterEvent. An advanced system property read
 * at construction chooses between a compact grid event and the full grid click command.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLButton extends HTMLElement {    
    private static final long serialVersionUID = -7103713876894782942L;

    /**
     * Read once in the constructor; true makes grid cells send the compact event with the grid
     * code, button code, row and column.
     */
    private boolean optmizeGridComponents;
    private WFRComponent componentInterface;
    
    public HTMLButton(HTMLInterface htmlInterface, WFRData data, WFRSystem sys, 
            WFRComponent componentInterface, ResultSet rs, PrintWriter out) throws Exception {
        super(htmlInterface, data, sys, componentInterface, rs, out);        
        this.componentInterface = componentInterface;
        optmizeGridComponents = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
    }
    
    @Override
    public void designJsObject() throws Exception {                
        StringBuilder methodCall = new StringBuilder();
        methodCall.append(a.a(""));
        methodCall.append(componentInterface.getCode());
        methodCall.append(a.a(""));
        methodCall.append(this.getClass().getSimpleName());
        methodCall.append(a.a(""));
        
        methodCall.append(componentInterface.getForm().getSystem().getCode()).append(a.a(""));
        methodCall.append(componentInterface.getForm().getCode()).append(a.a(""));
        methodCall.append(componentInterface.getCode()).append(a.a(""));
        methodCall.append(getX()).append(a.a(""));
        methodCall.append(getY()).append(a.a(""));
        methodCall.append(getWidth()).append(a.a(""));
        methodCall.append(getHeight()).append(a.a(""));
        methodCall.append(Functions.stringToJs(componentInterface.getDescription())).append(a.a(""));
        // An image path made of the system code, form code string and image name is added only
        // when the IMAGEM property is set; otherwise a placeholder takes its place.
        if(componentInterface.getProperty(ComponentProperty.IMAGEM).length() > 0 && !componentInterface.getProperty(ComponentProperty.IMAGEM).equals("") ) {
            methodCall.append(a.a("") + sys.getCode() + a.a("") + 
                componentInterface.getForm().getCodeStr() + a.a("") + componentInterface.getProperty(ComponentProperty.IMAGEM) + a.a(""));
        } else {
            methodCall.append(a.a(""));
        }
        methodCall.append(a.a(""));
        out.println(methodCall);
        // Runs after the object call is printed and adds the open-form command to onClick for the
        // handlers emitted later.
        doFilterEvent();
    }
    
    @Override
    public void innerHTML(WFRPrintWriter out, String label) throws Exception {
        // Read-only or disabled buttons get no click handlers at all.
        if(!isReadOnly() && isEnabled()) {
            processEvents();
            doFilterEvent();
            doInnerJsEvent(a.a(""), onClick);
        }
    }
    
    @Override
    protected void setZIndexJS() {
        
    }
    
    @Override
    public void setPrintWriter(PrintWriter out) {
        super.setPrintWriter(out);
    }
    
    public void doFilterEvent() throws Exception {
        // The && chain short-circuits, so an empty CODIGO_FORM is never parsed; a value of "0"
        // skips the event, and a non-numeric value makes parseInt throw NumberFormatException.
        if(!isReadOnly() && isEnabled() && componentInterface.getProperty(ComponentProperty.CODIGO_FORM).length() > 0 &&
                Integer.parseInt(componentInterface.getProperty(ComponentProperty.CODIGO_FORM)) > 0 && data.hasData(rs) && !data.isInInsert(rs)) {
            WFRForm form = sys.getForm(componentInterface.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
            Criteria criteria;
            String target = null;
            String parms;
            String argument;
            // The PARAMETROS filter is evaluated against the current record and request and its
            // field types are aligned with the target form; with no parameters the target stays
            // null and the form opens unfiltered.
            if((parms = componentInterface.getProperty(ComponentProperty.PARAMETROS)).length() > 0) {                            
                criteria = data.parseFilter(rs, parms, request, false);
                criteria.updateFieldsType(form);
                target = criteria.toString();                
            }            
            argument = HTMLForm.getFormOpenCommand(form, target);
            onClick.add(argument);
        }         
    }  

    @Override
    public String getGridShowValue(HTMLElement gridComponent,
            int row, int column) {
        String img = null;
        try {
            if (componentInterface.getProperty(ComponentProperty.IMAGEM).length() > 0
                    && !componentInterface.getProperty(ComponentProperty.IMAGEM).equals("")) {
                img = a.a("") + sys.getCode() + a.a("")
                    + componentInterface.getForm().getCodeStr() + a.a("")
                    + componentInterface.getProperty(ComponentProperty.IMAGEM)
                    + a.a("");
            } else {
                img = a.a("");
            }
            // Cleared for each cell so click commands from earlier rows do not build up in the
            // shared list.
            onClick.clear();
            processEvents();
            doFilterEvent();
            String gridEvent;
            if(optmizeGridComponents) {
                gridEvent = a.a("") + gridComponent.getComponent().getCode() + a.a("") +
                        componentInterface.getCode() + a.a("") + row + a.a("") +
                        column + a.a("");
            } else {
                gridEvent = getGridClickCommand(gridComponent, row, column);
            }
            return a.a("") + gridComponent.getComponent().getCode() + a.a("") + 
                gridEvent + a.a("") +
                componentInterface.getCode() + a.a("") +
                img + a.a("") +
                getGridJSONProperties() + a.a("");
        } catch (Exception ex) {
            // When anything fails, the cell is still rendered, but without a click event.
            return a.a("") + gridComponent.getComponent().getCode() + a.a("") + 
                img + a.a("") +
                getGridJSONProperties() + a.a("");
        }
    }
}
