/*
 * Renders an image component whose picture comes either from a database column (plain or digital
 * capture) or from a fixed URL or image property. The constructor sets imageType, url and dBAware
 * once. hasImage and getMD5 then read the current row of rs to tell the client whether a picture
 * exists and give a fingerprint of it. designJsObject, innerHTML and getGridShowValue emit script
 * or grid-cell values built from these. Values cannot be set through this element: both setValue
 * overloads return false.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRImage;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class HTMLImage extends HTMLElement {	
	/**
	 * One of DATABASE_IMAGE, DIGITAL_CAPTURE_IMAGE or URL_IMAGE, fixed by the constructor.
	 */
	private int imageType;

	private static final long serialVersionUID = 8954918532626266408L;
	public static final int DATABASE_IMAGE = 1;
	/**
	 * Holds either a request path built from the system, form and component codes plus the bound
	 * fields, or the URL or IMAGEM property. It stays null when the component is null or has no
	 * image source.
	 */
	private String url;
	
	/**
	 * Read from an advanced system property. When true, grid cells get a click command built from
	 * the grid code, component code, line and column instead of the one from getGridClickCommand.
	 */
	private boolean optmizeGridComponents;

	private Logger logger = Logger.getLogger(getClass());
	public static final int URL_IMAGE = 3;
	public static final int DIGITAL_CAPTURE_IMAGE = 2;

	/**
	 * The label wrapper is added only for a non-empty label, and each size part only for a
	 * positive value, so width 0 with height 20 yields just the height part.
	 */
	public String design(String image, String label, String name, int width, int height) {
		String labelStart = "";
		String labelEnd = "";
		if (label.length() > 0) {
			labelStart = a.a("") + label + a.a("");
			labelEnd = a.a("");
		}
		String size = "";
		if (width > 0)
			size = a.a("") + width + a.a("");
		if (height > 0)
			size += a.a("") + height + a.a("");
		return labelStart + a.a("") + image + a.a("") + name + a.a("") + name + a.a("") + size + a.a("") + labelEnd;
	}

	public String getShowValue() {
		return a.a("");
	}

	public String getValue() {
		String gridField = "";
		if (component != null) {
			for (String f : component.getFields()) {
				if (gridField.length() > 0)
					gridField = gridField.concat(a.a("")).concat(f);
				else
					gridField = f;
			}
			return gridField;
		}
		return gridField;
	}

	public boolean setValue(String gridField, String value) throws Exception {
		return false;
	}
	
	/**
	 * Components that are not database-bound, and URL images, always count as having an image.
	 * Otherwise each bound field of the current row is checked. A binary field counts when its
	 * stream opens; a failure is logged and counts as no image. A text field sets the result from
	 * whether it is non-blank, so a later text field overrides an earlier answer.
	 */
	private boolean hasImage() throws Exception {
		if (!component.isDBAware() || imageType == URL_IMAGE) {
			return true;
		}
		boolean hasImage = false;
		if (data.hasData(rs)) {
			for (String field: component.getFields()) {
				if (WFRData.isBinary(rs, field)) {
					InputStream pstr = null;
					try {
						pstr = rs.getBinaryStream(field);
					} catch (Exception e) {
						logger.error(htmli.getUser(), sys.getCode(), e);	
					}
					if (pstr != null) {
						hasImage = true;
					}
				} else {
					hasImage = rs.getString(field) != null && rs.getString(field).trim().length() > 0;
				}
			}
		}		
		return hasImage;
	}

	public String design(String image, String label, String name) {
		return design(image, label, name, 0, 0);
	}

	public String getImage(WFRImage wfrImage) {
		return wfrImage.getMainImage();
	}

	public String getOldShowValue() {
		return a.a("");
	}

	/**
	 * hasImage and getMD5 read rs, so the row for this component must be current before this is
	 * called.
	 */
	public void designJsObject() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("")).append(component.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
		sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
		sb.append(component.getForm().getCode()).append(a.a(""));
		sb.append(component.getCode()).append(a.a(""));
		sb.append(getX()).append(a.a(""));
		sb.append(getY()).append(a.a(""));
		sb.append(getWidth()).append(a.a(""));
		sb.append(getHeight()).append(a.a(""));
		sb.append(Functions.stringToJs(getDescription())).append(a.a(""));
		sb.append(url).append(a.a(""));
		sb.append(imageType).append(a.a(""));
		sb.append(component.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO));
		sb.append(a.a(""));
		out.println(sb);
		
		out.println(a.a("") + component.getCode() + a.a("") + hasImage() + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + component.getProperty(ComponentProperty.EXIBICAO) + a.a(""));
		if (htmli.getAccess() == AccessType.PERMISSION) {
			out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(component.getDescription()) + a.a(""));
		}
		out.println(a.a("") + component.getCode() + a.a("") + component.getPropertyAsInt(ComponentProperty.TIPO_EXIBICAO) + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + component.getPropertyAsInt(ComponentProperty.LARGURA_ZOOM) + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + component.getPropertyAsInt(ComponentProperty.ALTURA_ZOOM) + a.a(""));
		out.println(a.a("") + component.getCode() + a.a("") + getMD5() + a.a(""));
	}

	public String design(String image, String label, String name, int width, int height, String extraStart, String extraEnd) {
		String labelStart = "";
		String labelEnd = "";
		if (label.length() > 0) {
			labelStart = a.a("") + label + a.a("");
			labelEnd = a.a("");
		}
		String size = "";
		if (width > 0)
			size = a.a("") + width + a.a("");
		if (height > 0)
			size += a.a("") + height + a.a("");
		return labelStart + a.a("") + image + a.a("") + name + a.a("") + name + a.a("") + size + a.a("")
				+ extraStart + a.a("") + extraEnd + a.a("") + labelEnd;
	}

	/**
	 * The image source is chosen in order. A bound field makes a database image, switched to
	 * digital capture when CAMPO_COD_IMP_DIGITAL is set. Otherwise the URL property, or failing
	 * that IMAGEM, makes a URL image. Otherwise the element has no source. Only the bound-field
	 * case stays dBAware, and a null component leaves DATABASE_IMAGE with no url.
	 */
	public HTMLImage(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
		imageType = DATABASE_IMAGE;
		optmizeGridComponents = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		dBAware = true;
		if (com != null) {
			if (getField().length() > 0) {
				url = a.a("") + com.getForm().getSystem().getCode() + a.a("") + com.getForm().getCodeStr() + a.a("") + com.getCodeStr()
						+ a.a("") + getValue() + a.a("") + com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO);
				imageType = com.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim().length() == 0 ? DATABASE_IMAGE : DIGITAL_CAPTURE_IMAGE; 
			} else if (com.getProperty(ComponentProperty.URL).length() > 0 || com.getProperty(ComponentProperty.IMAGEM).length() > 0) {
				url = com.getProperty(ComponentProperty.URL);
				if (url.length() == 0) {
					url = com.getProperty(ComponentProperty.IMAGEM);
				}
				dBAware = false;
				imageType = URL_IMAGE;
				// A URL that starts and ends with the given literals is prefixed with the system
				// and form codes.
				if (url.startsWith(a.a("")) && url.endsWith(a.a(""))) {
					url = a.a("") + sys.getCode() + a.a("") + com.getForm().getCodeStr() + a.a("") + url;
				}
			} else {
				dBAware = false;
			}
		}
	}

	public boolean setValue(String value) throws Exception {
		return false;
	}

	public String design(WFRImage wfrImage, String label, String name) {
		return design(getImage(wfrImage), label, name);
	}
	
	

	@Override
	public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
		// A URL image keeps the url fixed by the constructor, so only database images emit a
		// refresh line with presence, value and fingerprint.
		if (imageType != URL_IMAGE) {	
			out.println(a.a("") + component.getCode() + a.a("") + hasImage() + a.a("") + value + a.a("") + getMD5() + a.a(""));
		}
	}	

	/**
	 * A non-blank click yields a JSON fragment with the enabled state, the read-only state, the
	 * click command and the hint, which is translated only when non-empty. Otherwise the inherited
	 * properties are used.
	 */
	protected String getGridJSONProperties(String click) {
		if (click != null && click.trim().length() > 0) {
			String hint = component.getProperty(ComponentProperty.DICA);
			if (hint != null && hint.length() > 0) {
				hint = Functions.translate(hint, component.getForm(), sys.getApplicationResources());
			}
			StringBuilder sb = new StringBuilder();
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(isEnabled());
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(isReadOnly());
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(click);
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(a.a(""));
			sb.append(Functions.stringToJs(hint));
			sb.append(a.a(""));
			sb.append(a.a(""));
			return sb.toString();
		}
		return getGridJSONProperties();
	}

	/**
	 * Returns an empty string when there is no image or when anything fails; the failure is
	 * logged. For database images the source is rebuilt for each row: a cached result set gets a
	 * path holding the line number, otherwise the path holds a criteria string built from the
	 * form's primary keys.
	 */
	public String getGridShowValue(HTMLElement grid, int line, int column) {
		String value = "";
		try {
			if (component != null && hasImage()) {
				String click = null;
				String img = url;
				if (imageType != URL_IMAGE) {
					Criteria criteria = new Criteria(component.getForm().getPrimaryKeys(), rs);
					String crit = criteria.toString();
					// rs must be a CachedResultSet here; any other type throws, and the cell stays
					// empty.
					if (((CachedResultSet) rs).isCached()) {
						img = a.a("") + component.getForm().getSystem().getCode() + a.a("") + component.getForm().getCodeStr() + a.a(""); 
						img += component.getCodeStr() + a.a("") + getValue() + a.a("") + 
								component.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO) + a.a("") + line;						
					} else {
						img = a.a("") + sys.getCode() + a.a("") + component.getForm().getCode() + a.a("") + getValue() + a.a("") + crit;	
					}
				}
				// The previous cell's handlers are dropped before processEvents runs for this
				// cell.
				onClick.clear();
				processEvents();
				if (optmizeGridComponents) {
					click = a.a("") + grid.getComponent().getCode() + a.a("") + 
							component.getCode() + a.a("") + line + a.a("") + column + a.a("");
				} else {
					click = getGridClickCommand(grid, line, column);
				}
				value = a.a("") + img + a.a("") + getWidth() + a.a("") + getHeight() + a.a("") +
						getGridJSONProperties(click) + a.a("") + grid.getComponent().getCode() + a.a("");
			}
		} catch (Exception e) {
			logger.error(htmli.getUser(), sys.getCode(), e);
		}
		return value;
	}
	
	/**
	 * Fingerprints the current row's picture for database images only and returns an empty string
	 * otherwise. A binary column is hashed by its bytes. A text column is treated as a file name
	 * under the configured files directory: the file's bytes are hashed when the file exists, and
	 * the name itself when it does not.
	 */
	private String getMD5() throws Exception {
		if (component.isDBAware() && imageType != URL_IMAGE && hasImage()) {
			if (WFRData.isBinary(rs, component.getField())) {				
				return Functions.MD5AsString(rs.getBytes(component.getField()));
			} else {
				File file = new File(WFRConfig.filesDir() + File.separator + rs.getString(component.getField()));
				if (file.exists()) {
					byte[] filebytes = Functions.getBytesFromFile(file.getAbsolutePath());
					return Functions.MD5AsString(filebytes);	
				} else {
					return Functions.MD5AsString(rs.getString(component.getField()));
				}
			}
		}
		return "";
	}

}
