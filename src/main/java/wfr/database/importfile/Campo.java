package wfr.database.importfile;

public class Campo {
	
	
	/*
	 * posição inicial
	 */
	private int inicio;
	
	/**
	 * posição final
	 */
	private int fim;
	
	/**
	 * name do campo
	 */
	private String name;
	
	private String tipo;
	
	/**
	 * valor da máscara
	 */
	private String mascara;
	
	/**
	 * construtor
	 * @param name name do campo
	 * @param inicio posição inicial
	 * @param fim posição final
	 * @param tipo tipo do campo
	 * */
	public Campo (String name, int inicio, int fim, String tipo) {
		this.name = name;
		setInicio(inicio);
		setFim(fim);
		this.tipo = tipo;
	}
	
	
	public String extractValue(String linha) {
		String val = "";
		int ini = inicio<0?0:inicio;
		int fim2 = linha == null ? 0 : (fim > linha.length() ? linha.length() : fim);
		if (linha == null || linha.equals("") || fim2 <= ini) {
			return val;
		}
		val = linha.substring(ini, fim2);
		return val.trim();
	}
	
	/**
	 * @param fim the fim to set
	 */
	public void setFim(int fim) {
		this.fim = fim;
	}


	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}


	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}




	/**
	 * @return the inicio
	 */
	public int getInicio() {
		return inicio;
	}


	/**
	 * @param inicio the inicio to set
	 */
	public void setInicio(int inicio) {
		this.inicio = inicio;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the fim
	 */
	public int getFim() {
		return fim;
	}


	public void setMascara(String pattern) {
		this.mascara = pattern;
		
	}


	public String getMascara() {
		return this.mascara;
	}
	
	

}
