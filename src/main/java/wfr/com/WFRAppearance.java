/*
 * Converts color and font settings written as text into values for HTML styling. getColor handles
 * colors: a numeric string is treated as a TColor integer and passed through tColorToHex and the
 * byte extractors, text with a particular prefix has its hex pairs reordered, and any other text
 * is matched by name in convertDelphiColor. WFRFont parses a delimited font description and sends
 * its optional color field through getColor. No state is shared between calls.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

import unnamed.a;

import wfr.util.Functions;

/**
 * Clase que procesa las propiedades de la apariencia del componente.  
 */
public class WFRAppearance {
	
	/**
	 * Integer.toHexString gives lower-case digits and only one digit for values under 16 (10 gives
	 * "a"), so the short case takes its own branch before upper-casing.
	 */
	private static String fix(final String value){
		if (value.length() < 2){
			return "" + value.toUpperCase();
		}
		return value.toUpperCase();
	}
	
    /**
     * Compares the name with fixed literals in order and returns the mapping of the first match;
     * one branch accepts either of two names, and a name matching none reaches the final branch.
     */
    private static String convertDelphiColor(String delphiColor) {
        if(delphiColor.equals(a.a(""))){
        	return a.a("");
        }
        else if (delphiColor.equals(a.a(""))){
        	return a.a("");
        }
    	else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
    	else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
        	return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
        	return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a(""))) {
            return a.a("");
        }
        else if (delphiColor.equals(a.a("")) || delphiColor.equals(a.a("")) ) {
            return a.a("");
        } 
        else if (delphiColor.equals(a.a("")) ) {
        	return a.a("");
        } 
        else {
            return "";
        }
    }

	
    /**
     * -1 and the other negative values each get their own result; a non-negative value is read low
     * byte to high as red, green, blue, e.g. 0x00336699 gives R 0x99, G 0x66, B 0x33, so "996633".
     */
    private static String tColorToHex(final int pTColor) {
    	final String result;
    	if (pTColor == -1){
    		result= a.a("");
    	}
    	else if (pTColor < 0) {
    		result= "";
    	}
    	else{
    		result= fix(Integer.toHexString(getRValue(pTColor))) 
                + fix(Integer.toHexString(getGValue(pTColor))) 
                + fix(Integer.toHexString(getBValue(pTColor)));
    	}
        return result;
    }

    /**
     * The shift and byte cast keep only the wanted 8 bits, and the mask turns a negative byte back
     * into 0 to 255, e.g. 0x00FF0000 >> 16 is 0xFF, the byte -1, masked to 255.
     */
    private static int getBValue(int BGR) {
        return (((byte) (BGR >> 16)) & 0xff);
    }

    private static int getGValue(int BGR) {
        return (((byte) (BGR >> 8)) & 0xff);
    }

    private static int getRValue(int BGR) {
    	return (((byte) (BGR)) & 0xff);
    }

    /**
     * Devuelve el color en formato HTML
     * independientemente que sea propiedad indicada en TColor o con formato HTML
     * 
     */
    public static String getColor(String tColor) {
        // A parse attempt detects numeric text; any exception marks it as non-numeric.
        boolean isINT = true;
        try {
            Integer.parseInt(tColor);
        } catch (Exception ex) {
            isINT = false;
        }

        String color = "";

        if (isINT) {
            color = tColorToHex(Integer.parseInt(tColor));
        } else if (tColor.startsWith(a.a(""))) {
            //Color en formato HTML !!!
            color = tColor.substring(3);
            // After the three-character prefix is cut, the first and last two-character pairs
            // swap, e.g. "112233" becomes "332211"; fewer than four remaining characters make
            // substring throw.
            color = color.substring(4, color.length()) + color.substring(2, 4) + color.substring(0, 2);
        } else {
            color = convertDelphiColor(tColor);
        }
        if (color.length()> 0 && !color.equals(a.a(""))){
            color = "" + color;
        }

        return color;
    }

    /**
     * Estilo especifico para una fuente
     * 
     */
    public static class WFRFont implements Serializable {

        private static final long serialVersionUID = -7719607933689463627L;
		
		/**
         * Tipo de fuente
         */
        public String FONT = "";

        /**
         * Tamaño de la fuente
         */
        public String SIZE = "";

        /**
         * Color de la fuente
         */
        public String COLOR = "";

        /**
         * true si la fuente es negrita
         */
        public boolean BOLD = false;

        /**
         * true si la fuente es cursiva
         */
        public boolean ITALIC = false;

        /**
         * true si la fuente esta subrayada
         */
        public boolean UNDERLINE = false;

        /**
         * true si la fuente tiene un tachado
         */
        public boolean STRIKEOUT = false;

        /**
         * With fewer than three parts every field keeps its default; part 0 is the name, part 1
         * the size with a suffix added when non-empty, part 2 the style flags, optional part 3 the
         * color.
         */
        public WFRFont(final String font) {
            final List list = Functions.stringToList(font, a.a(""));
            if (list.size() > 2) {
                FONT = (String) list.get(0);
                if (((String)list.get(1)).length()>0){
                    SIZE = list.get(1) + a.a("");
                }
                final String style = (String) list.get(2);
                // A position is on only when it holds '1', e.g. "1010" is bold and underlined; a
                // style shorter than four characters makes charAt throw.
                BOLD = style.charAt(0) == '1';
                ITALIC = style.charAt(1) == '1';
                UNDERLINE = style.charAt(2) == '1';
                STRIKEOUT = style.charAt(3) == '1';
                COLOR = list.size() > 3 ? getColor((String)list.get(3)) : COLOR;
            }

        }
    }

    public static WFRFont getFont(String font){
        return new WFRFont(font);
    }
    
}
