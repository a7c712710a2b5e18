package wfr.rules;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

/**
 * A client-side sub-rule seen from the server. The calling thread blocks until endExecution or a
 * debugger resume releases it.
 */
public class WFRJSRule extends WFRRule implements RulesConstants {
protected boolean dummyRunning = false;

private static Logger logger = Logger.getLogger(WFRJSRule.class);
protected Object variableSemaphore = new Object();
protected List<String> changedVariables = new ArrayList<String>();

/**
 * Processa os argumentos e aguarda o termino da execucao no cliente.
 */
@Override
public Variant run(Variant... arguments) throws Exception {
	// Coloca um tempo limite muito alto para a execucao no cliente.
	setTimeout(Long.MAX_VALUE);
	// currentInputs is sized by init from the PARAM count. More arguments than that throws
	// ArrayIndexOutOfBoundsException. With fewer arguments, the remaining inputs keep their
	// earlier values.
	for (int i=0;i<arguments.length;i++) {
		currentInputs[i]=arguments[i];
	}
	// Must be set before the loop. endExecution clears it from another thread to end the wait.
	dummyRunning=true;
	// Aguarda ate a regra ser encerrada ou retomada.
	while (dummyRunning) {
		try {
			// Polls once a second. Any exception from sleep, including interruption, is ignored,
			// so stopping depends on checkInterrupt and the flags below.
			Thread.sleep(1000);
		}
		catch (Exception e) {
			// Just a sleep
		}
		checkInterrupt();
		// A debugger resume leaves the wait even though dummyRunning is still true.
		if (resumedAll || resumedCurrent) {
			break;
		}
	}
	// The client's result is never returned here. The caller always gets null.
	return Variant.VARIANT_NULL;
}

@Override
public Variant debug(
		Variant bottomTabsInfo,
		Variant variableList) throws Exception {
	// Cleared before each debug step, so hasChanged reports only assignments made since the
	// previous step.
	clearChangedVariables();
	return super.debug(bottomTabsInfo, variableList);
}

/**
 * Sizes the inputs and variables from the PARAM and VAR children of the rule definition, all
 * starting as VARIANT_NULL. Each parameter's TYPE is appended to metaData in parameter order.
 */
private void init () throws Exception {
	Element root = this.manager.getRuleDefinition(this.connection, ruleName).getRoot();
	List l = root.getChildren(PARAM);
	inputNames=new String[l.size()];
	currentInputs=new Variant[l.size()];
	for (int i=0;i<l.size();i++) {
		Element el = (Element)l.get(i);
		inputNames[i]=el.getValue();
		currentInputs[i]=Variant.VARIANT_NULL;
		metaData.add(el.getAttributeValue(TYPE));
	}
	l = root.getChildren(RulesConstants.VAR);
	variableNames = new String[l.size()];
	currentVariables = new Variant[l.size()];
	for (int i = 0; i < l.size(); i++) {
		Element el = (Element) l.get(i);
		variableNames[i] = el.getValue();
		currentVariables[i] = Variant.VARIANT_NULL;
	}
}

private void clearChangedVariables() {
	changedVariables.clear();
}

/**
 * Cria a referencia de uma sub regra de cliente a partir da regra servidora.
 * 
 * @param manager
 *            Gerenciador de regras
 * @param client
 *            Informacoes sobre o cliente, formulario e componente
 * @param ruleName
 *            Nome da regra
 * @throws Exception
 *             Levanta uma excessao em caso de erro
 */
public WFRJSRule(WFRRuleManager manager, WFRRuleClient client, String ruleName) throws Exception {
	super(manager, client.getData().connection(), client, new WFRFormData());
	this.ruleName = ruleName;
	init();
}

public WFRJSRule() throws Exception {
	init();
}

public boolean hasChanged(String variableName) {
	return changedVariables.contains(variableName);
}

@Override
public void setVariableValue(String variableName, Variant variableValue) throws WFRRuleException {
	// Recorded before the value is stored, so the name is listed even if the store throws.
	// Repeated names are added again, but hasChanged only tests presence.
	changedVariables.add(variableName);
	super.setVariableValue(variableName,variableValue);
}

/**
 * Aguarda o termino da execucao.
 */
public void waitEnd() {
	// Exceptions are logged, not rethrown, so callers always get control back.
	try {
		while (dummyRunning) {
			try {
				Thread.sleep(1000);
			}
			catch (Exception e) {
				// Just a sleep
			}
			checkInterrupt();
			if (resumedAll || resumedCurrent) {
				break;
			}
		}
	}
	catch (Exception e) {
		logger.error(e);
	}
}

public void endExecution() {
	// Only WFRJSRule children are ended, depth first, before this rule's own wait is released.
	for (WFRRule r:children) {
		if (r instanceof WFRJSRule) {
			WFRJSRule jsr = (WFRJSRule)r;
			jsr.endExecution();
			jsr.waitEnd();
		}
	}
	dummyRunning=false;
}
@Override
public Variant execute(Variant... arguments) throws Exception {
	return execute(true,arguments);
}
}
