package wfr.com;

/**
 * How a form's background image is shown (form property EXIBICAO_IMAGEM_FUNDO). STRETCH is drawn as a sized image by HTMLForm;
 * the others are a CSS background whose position is getCssKey(). The property's texts are not known here: the description is the
 * constant's name.
 */
public enum ImageType {
	/**
	 * STRETCH and TILE share the same CSS key.
	 */
	STRETCH("0 0"), CENTER("center"), TILE("0 0");

	private final String cssKey;

	private ImageType(String cssKey) {
		this.cssKey = cssKey;
	}

	public String getCssKey() {
		return cssKey;
	}

	/**
	 * Matches constant names, ignoring case and surrounding spaces; unknown text returns null.
	 */
	public static ImageType getByDescription(String description) {
		for (ImageType type : values()) {
			if (type.name().equalsIgnoreCase(description.trim())) {
				return type;
			}
		}
		return null;
	}
}
