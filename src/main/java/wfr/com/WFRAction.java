package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

/**
 * Acciones que maneja el sistema web.
 * <p>
 * Agrupa los tipos de acciones, y sus parametros, como asi tambien
 * los carga de un archivo XML.
 * 
 */
public class WFRAction implements Serializable {

	private static final long serialVersionUID = -7563937872655087659L;

	protected ActionType type = ActionType.UNKNOW;
	protected WebrunProperties parameters;
	protected String moment;
	protected int code;
	protected ArrayList<String> fields;

	/**
	 * Devuelve el tipo de accion.
	 */
	public ActionType getType() {
		return type;
	}

	protected void create(ActionType type, String moment,
			WebrunProperties params) throws Exception {

		this.type = type;
		// The code always comes from the type; isRule compares against it.
		this.code = this.type.getCode();
		this.moment = moment;
		this.parameters = params;
		this.fields = new ArrayList<String>();

		//Carga los campos dependientes de los cambios de valor:
		if (this.type == ActionType.CHANGE_VALUE) {
			// Each line of this parameter yields one field name.
			final String items = getParam(a.a(""));
			final StringTokenizer tokens = new StringTokenizer(items, "\n");
			String item;
			while (tokens.hasMoreTokens()) {
				item = tokens.nextToken();
				item = item.substring(0, item.indexOf(""));
				this.fields.add(item);
			}
			this.fields.trimToSize();
		}

	}

	/**
	 * Los parametros propios de cada accion.
	 */
	public WebrunProperties getParameters() {
		return parameters;
	}

	/**
	 * Obtiene uno de los parametros particulares de cada accion por su clave
	 * 
	 * @param key
	 *            Nombre del parametro a dar.
	 */
	public String getParam(String key) {
		return parameters.getString(key);
	}

	/**
	 * Carga un listado de todas las acciones desde un archivo XML.
	 * <p>
	 * El archivo contiene todas las acciones organizadas por el momento
	 * en que se ejecutan.
	 * 
	 * @param file
	 *            Archivo de donde se cargan los datos.
	 * 
	 * @return Una coleccion de las acciones.
	 * 
	 * @throws Exception
	 *             Si se produce un problema al leer las acciones del archivo.
	 */
	public static Map<String, List<WFRAction>> loadActionsFromXML(final File file)
			throws Exception {

		//Coleccion principal. Mapeo "momento" -> "acciones"
		final Map<String, List<WFRAction>> actions = new HashMap<String, List<WFRAction>>();

		// A missing file gives an empty map, not an error.
		if (file.exists()) {

			Document doc = null;
			final SAXBuilder builder = new SAXBuilder();
			//Desactiva la resolucion de entidades externas:
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(file);

			//NODO RAIZ -------------------------------------------
			final List rootNodes = doc.getRootElement().getChildren(
					a.a(""));
			for (Iterator iter = rootNodes.iterator(); iter
					.hasNext();) {

				//Grupo de acciones de un momento:
				Element groupElement = (Element) iter.next();
				final String momentAssociated = groupElement
						.getAttributeValue("TYPE");
				final List subACtions = groupElement.getChildren("ACTION");

				//Para cada grupo, obtenemos la lista de acciones.
				final ArrayList<WFRAction> list = new ArrayList<WFRAction>();

				for (Iterator iterActions = subACtions.iterator(); iterActions
						.hasNext();) {
					//Accion
					final Element actionElement = (Element) iterActions.next();
					final ActionType type = ActionType.getByDescription(actionElement.getAttributeValue("TYPE"));

					//Cuerpo principal de la accion:
					final WebrunProperties params = new WebrunProperties();
					params.load(actionElement.getChild(a.a("")));

					//Instanciamos la accion:
					final WFRAction action = new WFRAction(type,momentAssociated, params);
					
					//Agregamos la accion:
					list.add(action);
				}

				//Cierra lista de comandos:
				list.trimToSize();

				//Lista de acciones por momento:
				actions.put(momentAssociated, list);
			}
		}
		return actions;
	}

	/**
	 * Devuelve el codigo de accion de WebRun que se usa en sus datos y archivos
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * Identifica si es una regla
	 * <p>
	 * de modificacion de campos o de validacion
	 * 
	 */
	public boolean isRule() {
		return this.code == 12;
	}

	/**
	 * Devuelve una coleccion de los campos dependientes para
	 * <p>
	 * el caso de acciones que modifican valores de campos
	 * 
	 */
	public List<String> getDependentFields() {
		return this.fields;
	}
	
	public boolean isServerRule(){
		final String value = getParam(a.a(""));
		// Without the parameter an action is neither a server rule nor a client rule.
		return isRule() && value != null && value.equals(a.a(""));
	}
	
	public boolean isClientRule() {
		final String value = getParam(a.a(""));
		return isRule() && value != null && value.equals("");
	}

	public WFRAction(ActionType type, String moment, WebrunProperties params)
			throws Exception {
		// All fields are set through create, which is shared with subclasses.
		create(type, moment, params);
	}

	/**
	 * Leaves type UNKNOW and parameters and fields null. getParam then throws NullPointerException
	 * until create has run.
	 */
	public WFRAction() throws Exception {
	}

	//momento al que esta asociado
	public String getMoment() {
		return moment;
	}
}
