/*
 * Implements a compiler variant that turns rule constant elements into SQL literal text and
 * registers its own SQLCONCAT operator. parseSQLConstant reads the NULL and TYPE attributes and
 * appends text to the caller's builder according to the reduced type. getSqlFunctionOp rewrites
 * the inherited operators map on each call before delegating to the base lookup.
 */
package wfr.rules;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.Functions;

public class WFRRuleCompilerInterbase extends WFRRuleCompiler{

	public WFRRuleCompilerInterbase(WFRSystem sys, boolean serverSide) {
		super(sys, serverSide);		
	}

	@Override
	protected void parseSQLConstant(Element comp, String form, String op, StringBuilder sql) throws Exception {
		// Boolean.valueOf is true only for the text "true" in any case; a missing attribute yields
		// false, so type handling runs.
		boolean isNull	=	Boolean.valueOf(comp.getAttributeValue("NULL"));		
		if (isNull)
			sql.append("NULL");
		else {
			String type	=	RulesFunctions.reduceVariable(comp.getAttributeValue("TYPE"), true);
			String value 	=	comp.getValue();	
			// A type matching none of these branches appends nothing to the builder.
			if ("INTEIRO".equals(type))
				sql.append(Functions.toNumber(value).intValue());
			else if ("FRACIONADO".equals(type) || "NUMERO".equals(type))
				sql.append(Functions.toNumber(value).doubleValue());
			else if ("DATA".equals(type)){
				Date d = Functions.toDate(value);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				// Calendar.MONTH is zero-based
				int month	=	c.get(Calendar.MONTH) + 1;
				int day		=	c.get(Calendar.DAY_OF_MONTH);
				int year	=	c.get(Calendar.YEAR);
				int hour	=	c.get(Calendar.HOUR_OF_DAY);
				int minute	=	c.get(Calendar.MINUTE);
				int second	=	c.get(Calendar.SECOND);
				// Parts are assembled month first, then day, then year, then the time.
				StringBuilder date = new StringBuilder();
				date.append(month).append(a.a(""));
				date.append(day).append(a.a(""));
				date.append(year).append(a.a(""));
				// Fields are not zero-padded, so minute 7 prints as "7", not "07".
				date.append(hour).append(":").append(minute).append(":").append(second);
				sql.append(a.a("")).append(date.toString()).append(a.a(""));
			} else if ("HORA".equals(type))
				sql.append(a.a("")).append(value).append(a.a(""));
			else if ("LOGICO".equals(type))
				sql.append(new Boolean(value) ? "1" : "0");
			else if ("LETRAS".equals(type) || "CAMPO".equals(type) || "COMPONENTE".equals(type)){				
				sql.append(a.a(""));
				// SOLIKE and SOLIKEEND add a piece before the value; SOLIKE and SOLIKESTARTING add
				// one after, so SOLIKE gets both.
				if ("SOLIKE".equals(op) || "SOLIKEEND".equals(op))					
					sql.append(a.a(""));				
				sql.append(value);
				if ("SOLIKE".equals(op) || "SOLIKESTARTING".equals(op))
					sql.append(a.a(""));
				sql.append(a.a(""));
			}	
		}
	}

	@Override
	public RuleOperator getSqlFunctionOp(Element comp, String component)
	throws Exception {
		// The SQLCONCAT entry is replaced on every call, so the superclass lookup sees this
		// variant's operator.
		operators.put("SQLCONCAT", new RuleOperator(a.a("")));
		return super.getSqlFunctionOp(comp, component);
	}	

}
