package wfr.web;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import wfr.util.RandomGUID;

/**
 * Gerencia o wrapper da sessao
 *
 */
public class WebrunSessionWrapper implements HttpSession {
	
	private String guid;

	/**
	 * Gera o GUID usado como identificador da sessao
	 */
	public WebrunSessionWrapper() {
		guid = RandomGUID.newGUID();
	}

	
	/**
	 * Getter do contexto
	 *
	 * @return null
	 */
	public ServletContext getServletContext() {
		return null;
	}
	
	
	/**
	 * Getter do ID
	 *
	 * @return guid
	 */
	public String getId() {
		return guid;
	}

	
	/**
	 * Webrun does not implements this method
	 * Do nothing.
	 * 
	 * @param name
	 */
	public void removeAttribute(String name) {
	}

	
	/**
	 * Getter do atributo
	 *
	 * @return null
	 */
	public Object getAttribute(String name) {
		return null;
	}

	
	/**
	 * Getter do valor 
	 *
	 * @return null
	 */
	public Object getValue(String name) {
		return null;
	}

	
	/**
	 * Getter do contexto da sessao
	 *
	 * @return null
	 */
	public HttpSessionContext getSessionContext() {
		return null;
	}

	
	/**
	 * O wrapper nao implementa este metodo
	 * 
	 * Do nothing.
	 * 
	 * @param interval
	 */
	public void setMaxInactiveInterval(int interval) {
	}

	
	/**
	 * O wrapper nao implementa este metodo
	 * 
	 * Do nothing.
	 * 
	 * @param name
	 */
	public void removeValue(String name) {
	}

	
	/**
	 * Getter dos nomes de atributos
	 *
	 * @return null
	 */
	public Enumeration getAttributeNames() {
		return null;
	}

	
	/**
	 * Verifica se a sessao e nova
	 *
	 * @return false
	 */
	public boolean isNew() {
		return false;
	}

	
	/**
	 * Getter do tempo de criacao
	 *
	 * @return zero
	 */
	public long getCreationTime() {
		return 0;
	}

	
	/**
	 * Getter do intervalo maximo de inatividade
	 *
	 * @return zero
	 */
	public int getMaxInactiveInterval() {
		return 0;
	}

	
	/**
	 * Getter do tempo do ultimo acesso
	 *
	 * @return zero
	 */
	public long getLastAccessedTime() {
		return 0;
	}

	
	/**
	 * O wrapper nao implementa este metodo
	 * 
	 * Do nothing.
	 * 
	 * @param name
	 * @param value
	 */
	public void putValue(String name, Object value) {
	}

	
	/**
	 * O wrapper nao implementa este metodo
	 * 
	 * Do nothing.
	 * 
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, Object value) {
	}

	
	/**
	 * Getter dos nomes de valores
	 *
	 * @return null
	 */
	public String[] getValueNames() {
		return null;
	}

	
	/**
	 * O wrapper nao implementa este metodo
	 * 
	 * Do nothing.
	 */
	public void invalidate() {
	}

}
