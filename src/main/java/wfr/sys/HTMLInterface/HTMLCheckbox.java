/*
 * Renders a checkbox component. designJsObject prints one script call with its identity, geometry,
 * description, current value and checked/unchecked values, and innerHTML prints only the value for
 * data-bound components. In a grid, the value becomes a tri-state and event calls are added when
 * an advanced system property enables them.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLCheckbox extends HTMLElement{

	private static final long serialVersionUID = 2769074306566322486L;
	
	public HTMLCheckbox(HTMLInterface htmlInterface, WFRData data,WFRSystem sys, WFRComponent comp, ResultSet rs, PrintWriter out) throws Exception{
		super(htmlInterface, data, sys, comp, rs, out);
		// Read once at construction; getGridShowValue uses it to decide whether to append the
		// event call.
		executeEventsOnGrid = Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), ""));
	}
	
	@Override
	public void designJsObject() throws Exception {
		StringBuilder sb = new StringBuilder();
		
		sb.append(a.a("")).append(component.getCode()).append(a.a(""))
			.append(this.getClass().getSimpleName()).append(a.a(""));
		
		sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
		sb.append(component.getForm().getCode()).append(a.a(""));
		sb.append(component.getCode()).append(a.a(""));
		
		sb.append(this.getX()).append(a.a(""));
		sb.append(this.getY()).append(a.a(""));
		sb.append(this.getWidth()).append(a.a(""));
		sb.append(this.getHeight()).append(a.a(""));
		
		sb.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
		sb.append(this.getJsShowValue()).append(a.a(""));
		sb.append(component.getProperty(ComponentProperty.VALOR_CHECK)).append(a.a(""));
		sb.append(component.getProperty(ComponentProperty.VALOR_UNCHECK)).append(a.a(""));

		sb.append(a.a(""));

		out.println(sb);
	}
	
	public int getRow()
	{
		// Returns -1 when there is no result set or when reading the row throws.
		int row = -1;
		
		try
		{
			if(rs!=null)row = rs.getRow();
		}catch(Exception e)
		{
			
		}
		
		return row;
	}
	
	@Override
	public String getOldShowValue()
	{
		// Trimming both values lets them match the check values in getGridShowValue despite
		// surrounding spaces.
		return super.getOldShowValue().trim();
	}
	
	@Override
	public void innerHTML(WFRPrintWriter out, String tabs) throws Exception {
		if (component.isDBAware()) this.out.println(a.a("") + component.getCode() + a.a("") + this.getJsShowValue() + a.a(""));
	}
	
	@Override
	public String getShowValue(){
		return super.getShowValue().trim();
	}
	
	@Override
	public String getGridShowValue(HTMLElement grid, int row, int col) {
		// Example: with VALOR_CHECK "S" and a shown value " s ", the trimmed value matches
		// ignoring case, giving 1. A value matching neither check value keeps 2.
		int checkState = 2;
		
		if(component.getProperty(ComponentProperty.VALOR_CHECK).equalsIgnoreCase(this.getShowValue()))
		{
			checkState = 1;
		}else if(component.getProperty(ComponentProperty.VALOR_UNCHECK).equalsIgnoreCase(this.getShowValue()))
		{
			checkState = 0;
		}
		
		String events = "";
		
		if(executeEventsOnGrid)
		{
			events = a.a("") + grid.getComponent().getCode() + a.a("") + component.getCode() + a.a("") +
					row + a.a("") + col + a.a("");
		}
		
		return 
			a.a("") + grid.getComponent().getCode() + a.a("") +
					checkState + a.a("") +
					a.a("") + Functions.stringToJs(component.getProperty(ComponentProperty.VALOR_CHECK)) + a.a("") +
					a.a("") + Functions.stringToJs(component.getProperty(ComponentProperty.VALOR_UNCHECK)) + a.a("") +
					component.getCode() + a.a("") +
					this.getRow() + a.a("") + this.getGridJSONProperties()+ events +
					a.a("");
	}
	
	boolean executeEventsOnGrid = false;
	
	public String getGridClickAndChangeCommand(HTMLElement grid, int row, int col, boolean onChangeValue) throws Exception{
		
		
		// Rule execution is switched to synchronous while both action lists are gathered, then
		// reset to the default before the command is built.
		action.setExecuteRuleType(HTMLAction.SYNC_EXECUTE_RULE);
		
			ArrayList ops = new ArrayList<>(); 
			ops.addAll(action.getAction(a.a("")));
			ops.addAll(action.getAction(a.a("")));
		ops.trimToSize();
		
		action.setExecuteRuleTypeAsDefault();
		
		return getGridCommand(grid, ops, row, col, onChangeValue);
	}
	
	/**
	 * Defaults onChangeValue to true.
	 */
	public String getGridClickAndChangeCommand(HTMLElement grid, int row, int col) throws Exception {
		return getGridClickAndChangeCommand(grid, row, col, true);
	}
}
