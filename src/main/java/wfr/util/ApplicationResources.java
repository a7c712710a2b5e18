package wfr.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

public class ApplicationResources implements Serializable {
    /**
     * Referencia al WFRSystem.
     */
    private WFRSystem system;
    private String BASE_LANGUAGE;
    private List<String> translatedLangList;
    private static final long serialVersionUID = -7363217491942147645L;
    /**
     * Ruta del fichero de traducciones de la aplicación.
     */
    private String translationsFilePath;
    /**
     * Log de la clase.
     */
    private static Logger logger = Logger.getLogger(ApplicationResources.class);
    /**
     * Conexi\u00F3n a la base de datos.
     */
    private DBConnection connection;
    /**
     * Consulta SQL para la selección de los idiomas de una aplicación.
     */
    private static final String LANGUAGES_QUERY = "";

    /**
     * Indica si el sistema tiene activadas las traducciones en base de datos o no.
     */
    private boolean isDBTranslationActivated = true;
    /**
     * Consulta SQL para la selección de las traducciones de una aplicación.
     */
    private static final String TRANSLATIONS_QUERY = "";

    /**
     * Tabla de traducciones organizada por idioma base, idioma de traducción y cadena a traducir.
     */
    private Map<String, Map<String, Map<String, String>>> translationsLanguage =
       Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, String>>>());

    /**
     * Genera la identación correspondiente a un nivel de profundidad.
     * @param depth Nivel de profundidad.
     * @return Cadena que conforma la identación.
     */
    private String ident(int depth) {
        int d = depth*2;

        String result = "";
        while (d-- > 0) result += a.a("");

        return result;
    }

    /**
     * Define el idioma base del sistema a partir de las propiedades externas.
     */
    private void defineBaseLanguage() {
        //Obtiene el idioma base, si no está definido se usa el por defecto.
        BASE_LANGUAGE = system.getProperty(ComponentProperty.IDIOMA_BASE);
        if (BASE_LANGUAGE.trim().length() == 0)
            BASE_LANGUAGE = Resources.DEFAULT_LOCALE.toString();
    }

    /**
     * Genera un fichero que contiene todas las traducciones de la aplicación, obtenidas
     * desde la base de datos de traducciones.
     * @param outputFolder Carpeta de salida.
     * @param db Referencia a la interfaz de acceso a base de datos.
     * @throws Exception 
     */
    public void generateTranslationsFile(String outputFolder, DBConnection db) throws Exception {
        if (system.isReloadable() && isDBTranslationActivated) {
            if (db != null) connection = db;

            //Lista de idiomas en los que se puede traducir.
            List<ApplicationResourcesLanguage> languages = new ArrayList<ApplicationResourcesLanguage>();

            //Obtiene los idiomas a los que se puede traducir en esta aplicación.
            ResultSet rs = null;
            try {
                rs = connection.getResultSetParameterized(
                        a.a("") + a.a("") + a.a(""), BASE_LANGUAGE);

                while (rs.next()) {
                    long code = rs.getLong(a.a(""));
                    String lang = rs.getString(a.a(""));

                    ApplicationResourcesLanguage language = new ApplicationResourcesLanguage(code, lang);
                    languages.add(language);
                }
            } finally {
                DBConnection.close(rs);
            }

            StringBuffer xml = new StringBuffer();

            xml.append(a.a("")).
               append(Settings.CHARSET).
               append(a.a("")); xml.append(a.a(""));
            xml.append(ident(1)).append(a.a("")).
               append(BASE_LANGUAGE).append(a.a(""));

            ResultSet rs2 = null;
            try {
                rs2 = connection.getResultSetParameterized(
                        a.a(""));

                while (rs2.next()) {
                    //Obtiene el identificador de la sentencia y la sentencia original.
                    long keyCode = rs2.getLong(a.a(""));
                    String keyText = Functions.stringToXMLString(rs2.getString(a.a("")));

                    //Genera el elemento para la sentencia.
                    xml.append(ident(2)).append(a.a("")).append(keyText).append(a.a(""));

                    //Genera las traducciones para cada idioma.
                    Iterator it = languages.iterator();
                    while(it.hasNext()) {
                        ApplicationResourcesLanguage language = (ApplicationResourcesLanguage)it.next();
                        ResultSet rs3 = null;
                        try {
                            String query = a.a("") + a.a("");

                            rs3 = connection.getResultSetParameterized(query, keyCode, language.code);
                            while (rs3.next()) {
                                String translation = Functions.stringToXMLString(rs3.getString(a.a("")));

                                xml.append(ident(3)).append(a.a("")).append(language.lang).
                                    append(a.a("")).append(translation).append(a.a(""));
                            }
                        } finally {
                            DBConnection.close(rs3);
                        }
                    }
                    xml.append(ident(2)).append(a.a(""));
                }
            } finally {
                DBConnection.close(rs2);
            }
            
            xml.append(ident(1)).append(a.a(""));

            xml.append(a.a(""));

            String path = a.a("") + 
                          File.separator + a.a("") + 
                          File.separator + a.a("") + 
                          File.separator + a.a("") + system.getCode().toLowerCase() +
                          File.separator;

            String rulesSrcFile = Functions.rulesSourceFolder() + File.separator + path;
            String rulesFile = Functions.classFolder() + File.separator + path;

            if (outputFolder!=null && outputFolder.trim().length()>0) {
                rulesFile = outputFolder + File.separator + path;
            }

            //salva el fichero también en src
            Functions.saveBytesToFile(xml, rulesSrcFile + a.a(""));
            Functions.saveBytesToFile(xml, rulesFile + a.a(""));
        }
    }

    /**
     * Crea las entradas de traducción para un idioma independientemente de la implementación.
     * @param language Referencia al idioma que se está procesando.
     * @throws Exception
     */
    private void createFromDB(ApplicationResourcesLanguage language) throws Exception {
        Map<String, String> langMap = translationsLanguage.get(BASE_LANGUAGE).
                get(language.lang);

        ResultSet rs2 = null;
        try {
            rs2 = connection.getResultSetParameterized(
                    TRANSLATIONS_QUERY, language.code);

            while (rs2.next()) {
                String original = rs2.getString(a.a(""));
                original = original.replace(a.a(""), "");

                String translation = rs2.getString(a.a(""));
                translation = translation.replace(a.a(""), "");

                langMap.put(original, translation);
            }
        } finally {
            DBConnection.close(rs2);
        }
    }

    /**
     * Constructor de la tabla de traducciones.
     * @param system Referencia al WFRSystem.
     * @param db Conexi\u00F3n a la base de datos.
     * @throws Exception
     */
    public ApplicationResources(WFRSystem system, DBConnection db) throws Exception {
        this.translatedLangList = new ArrayList<String>();
        this.system = system;
        connection = db;

        defineBaseLanguage();

        //Determina si tenemos traducciones en la base de datos o no.
        isDBTranslationActivated =
                Functions.tableExists(a.a(""), db) &&
                Functions.tableExists(a.a(""), db) &&
                Functions.tableExists(a.a(""), db);

        create();
    }

    /**
     * Retorna el mapa de traducciones.
     * @return Mapa de traducciones.
     */
    public Map<String, Map<String, Map<String, String>>> getTranslationsLanguage() {
        return translationsLanguage;
    }

    /**
     * Retorna la ruta del fichero de traducciones.
     * @return Ruta del fichero de traducciones
     */
    public String getTranslationsFilePath() {
        return translationsFilePath;
    }

    /**
     * Retorna una lista con los identificadores de los idiomas disponibles.
     * @return Lista de identificadores de idiomas.
     */
    public List<String> getTranslatedLangList() {
        return translatedLangList;
    }

    /**
     * Retorna el idioma base definido para el componente.
     * @return Idioma base.
     */
    public String getBaseLanguage() {
        return BASE_LANGUAGE;
    }

    /**
     * Retorna si tiene implementadas las tablas de traducci\u00F3n en base de datos.
     * @return Si tiene traducci\u00F3n en base de datos o no.
     */
    public boolean isDBTranslationActivated() {
        return isDBTranslationActivated;
    }

    /**
     * Genera el fichero de traducción de reglas.
     * @throws Exception
     */
    public void generateTranslationsFile() throws Exception {
        generateTranslationsFile(null, null);
    }

    /**
     * Traduce una cadena al idioma especificado. No se hace distinción
     * por tipo de literal.
     * @param literal Cadena a traducir.
     * @param from Idioma de la cadena.
     * @param to Idioma al que se traduce.
     * @return Cadena traducida.
     */
    public String translate(String literal, String from, String to) {

        if (from == null || from.length() == 0) from = getBaseLanguage();

        if (from.equals(to)) return literal;

        String result = literal;

        if (translationsLanguage.containsKey(from) &&
                translationsLanguage.get(from).containsKey(to) &&
                translationsLanguage.get(from).get(to).containsKey(literal)) {
            result = translationsLanguage.get(from).get(to).get(literal);
            if (result == null || result.length() == 0) result = literal;
        }

        return result;
    }

/**
   * Función de creación de la tabla de traducciones.
   * @throws Exception Excepción en caso de error.
   */
  private void create() throws Exception {
      String path = Functions.classFolder() + a.a("");
      translationsFilePath = path + a.a("") + system.getCode().toLowerCase() + a.a("");

      //Obtiene el fichero de traducciones de la carpeta de clases.
      Document doc = Functions.parseXML(Functions.classFolder() + a.a(""), null, false);

      if (doc != null) {
          Element root = doc.getRootElement();
          Iterator it = root.getChildren(a.a("")).iterator();

          while(it.hasNext()) {
              Element languageElement = (Element)it.next();
              
              if (languageElement != null) {
                  String language = languageElement.getAttributeValue(a.a(""));

                  //Crea el mapa asociado al idioma si no existe ya
                  if (!translationsLanguage.containsKey(language))
                      translationsLanguage.put(language, new HashMap<String, Map<String, String>>());

                  List entries = languageElement.getChildren(a.a(""));
                  if (entries != null && entries.size() > 0) {
                      Iterator it2 = entries.iterator();

                      while(it2.hasNext()) {
                          Element stringElement = (Element)it2.next();

                          //Crea las entradas de traducción.
                          createFromXML(language, stringElement);
                      }
                  }
              }
          }
      }
      //Obtiene el fichero \u00FAnico de la aplicación.
      try {
          doc = Functions.parseXML(path + a.a(""), null, false);

          if (doc != null) {
              Element root = doc.getRootElement();
              Iterator it = root.getChildren(a.a("")).iterator();

              while(it.hasNext()) {
                  Element languageElement = (Element)it.next();

                  if (languageElement != null) {
                      String language = languageElement.getAttributeValue(a.a(""));

                      //Crea el mapa asociado al idioma si no existe ya
                      if (!translationsLanguage.containsKey(language))
                          translationsLanguage.put(language, new HashMap<String, Map<String, String>>());

                      List entries = languageElement.getChildren(a.a(""));
                      if (entries != null && entries.size() > 0) {
                          Iterator it2 = entries.iterator();

                          while(it2.hasNext()) {
                              Element stringElement = (Element)it2.next();

                              //Crea las entradas de traducción.
                              createFromXML(language, stringElement);
                          }
                      }
                  }
              }
          }
      } catch (FileNotFoundException fnfe) {
          //No hacemos nada.
      }

    //Si el sistema es reparsable y hay traducciones activadas.
    if (system.isReloadable()) {
        if (isDBTranslationActivated) {
            //Obtiene los idiomas disponibles para la aplicación.
            ResultSet rs = null;
            try {
                rs = connection.getResultSetParameterized(
                        a.a("") + a.a("") + a.a(""), BASE_LANGUAGE);

                while(rs.next()) translatedLangList.add(rs.getString(a.a("")));
            } finally {
                DBConnection.close(rs);
            }

            //Obtiene las traducciones para cada idioma de la aplicación.
            ResultSet rs2 = null;
            try {
                if (!translationsLanguage.containsKey(BASE_LANGUAGE))
                    translationsLanguage.put(BASE_LANGUAGE, new HashMap<String, Map<String, String>>());

                rs2 = connection.getResultSetParameterized(
                        LANGUAGES_QUERY, BASE_LANGUAGE);

                while(rs2.next()) {
                    Long code = rs2.getLong(a.a(""));
                    String name = rs2.getString(a.a(""));
                    String lang = rs2.getString(a.a(""));

                    ApplicationResourcesLanguage language =
                            new ApplicationResourcesLanguage(code, name, lang);

                    //Crea la entrada del mapa de traducciones.
                    if (!translationsLanguage.get(BASE_LANGUAGE).containsKey(lang))
                        translationsLanguage.get(BASE_LANGUAGE).put(
                            lang, new HashMap<String, String>());

                    //Añade las traducciones para ese lenguaje con los datos cargados.
                    createFromDB(language);
                }
            } finally {
                DBConnection.close(rs2);
            }
        }
    } else {
        try {
            //Obtiene el fichero de traducciones.
            doc = Functions.parseXML(translationsFilePath, null, false);

            if (doc != null) {
                Element root = doc.getRootElement();
                Iterator it = root.getChildren(a.a("")).iterator();

                while(it.hasNext()) {
                    Element languageElement = (Element)it.next();

                    if (languageElement != null) {
                        String language = languageElement.getAttributeValue(a.a(""));

                        //Crea el mapa asociado al idioma si no existe ya
                        if (!translationsLanguage.containsKey(language))
                            translationsLanguage.put(language, new HashMap<String, Map<String, String>>());

                        List entries = languageElement.getChildren(a.a(""));
                        if (entries != null && entries.size() > 0) {
                            Iterator it2 = entries.iterator();

                            while(it2.hasNext()) {
                                Element stringElement = (Element)it2.next();

                                //Crea las entradas de traducción.
                                createFromXML(language, stringElement);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            //No se cargaron traducciones.
            logger.info("",
                    system.getCode(), a.a(""), fnfe);
        }
    }
  }

  /**
   * Crea la tabla de traducciones a partir del XML con todas ellas. Estas traducciones
   * han sido generadas a partir de la base de datos.
   * @param fromLanguage Idioma original.
   * @param stringElement Elemento donde se encuentra la cadena original.
   * @throws Exception
   */
  private void createFromXML(
      String fromLanguage,
      Element stringElement
  ) throws Exception {
      //Obtiene la cadena original.
      if (stringElement != null) {
          String original = stringElement.getAttributeValue(a.a(""));
          original = original.replace(a.a(""), "");

          //Obtiene las traducciones para esa cadena.
          List entries = stringElement.getChildren(a.a(""));
          if (entries != null && entries.size() > 0) {
              Iterator it3 = entries.iterator();

              while (it3.hasNext()) {
                  //Obtiene la cadena traducida.
                  Element transElement = (Element)it3.next();
                  String toLanguage = transElement.getAttributeValue(a.a(""));
                  String translated = transElement.getValue();
                  translated = translated.replace(a.a(""), "");

                  //Crea la entrada del mapa de traducciones.
                  if (!translationsLanguage.get(fromLanguage).containsKey(toLanguage))
                      translationsLanguage.get(fromLanguage).put(toLanguage, new HashMap<String, String>());

                  translationsLanguage.get(fromLanguage).get(toLanguage).put(original, translated);
              }
          }
      }
  }

  private class ApplicationResourcesLanguage {
      /**Identificador en base de datos de traducción.**/
      Long code;
      /**Nombre del idioma.**/
      String name;
      /**Acrónimo del idioma.**/
      String lang;

      ApplicationResourcesLanguage(Long code, String name, String lang) {
          this.code = code;
          this.name = name;
          this.lang = lang;
      }

      ApplicationResourcesLanguage(Long code, String lang) {
          this(code, null, lang);
      }
  }
}
// fin wfr.util.ApplicationResources
