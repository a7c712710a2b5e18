/*
 * A serializable bean that holds one rule's definition: its names, code, description, parameter
 * strings, function, variables, script and compiled text, path, destination, interface, date and
 * time values, a JDOM element tree, a hash and the profile and debug flags. Each field is read and
 * written only through a plain getter and setter, and nothing is validated or derived.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

public class Rule implements Serializable {
	private String nome;
	private Long codigo;
	private String descricao;
	private String params;
	private String paramsOut;
	private String function;
	private String nomeOriginal;
	private String variaveis;
	private String script;
	private String compilada;
	private String path;
	private Integer destino;
	/**
	 * It is only stored here; nothing in this class acts on it.
	 */
	private boolean profileMode;
	private boolean debugMode;
	private String rInterface;
	private Date data;
	private Date hora;
	/**
	 * The JDOM element tree is held by reference; the setter and getter pass the same object in
	 * and out.
	 */
	private Element root;
	/**
	 * It starts as false, but because it is boxed, setCompressedError can store null and
	 * getCompressedError would then return null.
	 */
	private Boolean compressedError = false;
	private String hash;
	/**
	 * The value is fixed, so serialized instances stay readable after recompilation as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -3137973156616407986L;

	public void setRoot(Element value) {
		this.root = value;
	}

	public void setCodigo(final Long value) {
		this.codigo = value;
	}

	public String getRInterface() {
		return rInterface;
	}

	public boolean isProfileMode() {
		return profileMode;
	}


	public boolean isDebugMode() {
		return debugMode;
	}

	public void setScript(final String value) {
		this.script = value;
	}

	public void setHash(final String value) {
		this.hash = value;
	}

	public void setNome(final String value) {
		this.nome = value;
	}

	public Element getRoot() {
		return root;
	}

	public Boolean getCompressedError() {
		return compressedError;
	}

	public void setPath(final String value) {
		this.path = value;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getHash() {
		return hash;
	}

	public void setFunction(final String value) {
		this.function = value;
	}

	public void setNomeOriginal(final String value) {
		this.nomeOriginal = value;
	}

	public String getPath() {
		return path;
	}

	public String getParams() {
		return params;
	}

	public String getNomeOriginal() {
		return nomeOriginal;
	}

	public void setParams(final String strValue) {
		this.params = strValue;
	}

	public void setHora(final Date dateValue) {
		this.hora = dateValue;
	}

	public String getDescricao() {
		return descricao;
	}

	public Integer getDestino() {
		return destino;
	}

	public void setCompilada(final String strValue) {
		this.compilada = strValue;
	}

	public String getNome() {
		return nome;
	}

	public void setProfileMode(final boolean booleanValue) {
		this.profileMode = booleanValue;
	}

	public void setVariaveis(final String strValue) {
		this.variaveis = strValue;
	}

	public void setDebugMode(final boolean booleanValue) {
		this.debugMode = booleanValue;
	}

	public Date getHora() {
		return hora;
	}

	public void setRInterface(final String rInterfaceValue) {
		this.rInterface = rInterfaceValue;
	}

	public String getCompilada() {
		return compilada;
	}

	public String getFunction() {
		return function;
	}

	public void setData(final Date dateValue) {
		this.data = dateValue;
	}

	public void setDescricao(final String strValue) {
		this.descricao = strValue;
	}

	public String getVariaveis() {
		return variaveis;
	}

	public void setCompressedError(final Boolean compressedErrorValue) {
		this.compressedError = compressedErrorValue;
	}

	public void setDestino(final Integer intValue) {
		this.destino = intValue;
	}

	public Date getData() {
		return data;
	}

	public String getScript() {
		return script;
	}

	public String getParamsOut() {
		return paramsOut;
	}

	public void setParamsOut(final String strValue) {
		this.paramsOut = strValue;
	}

}
