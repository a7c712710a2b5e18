package wfr.web;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.code.SystemCodeGenerator;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WebrunException;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRLoader;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public class WFRAdminWebService {

	/**
	 * Funcao de validacao do usuario. Checa se o usuario e senha
	 * conferem com os do administrador na configuracao
	 * 
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 */
	private synchronized void checkAccess(String user, String password) throws Exception {
		Config config = WFRConfig.admin();
		if (!(
				config.get("Administrador","login").equalsIgnoreCase(user) && 
				config.get("Administrador","senha").equalsIgnoreCase(password)
		)) {
			throw new Exception(Resources.getThreadResources().getString(
				ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password
			));
		}
	}
	
	/**
	 * A funcao getVersion ira retornar a versao atual do sistema
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 */
	public String getVersion(String user, String password) {
		return "2.7.0.44";
	}

	/**
	 * Lista todos os sistemas existentes em formato XML
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 */
	public String getSystems(String user, String password) {
		try {
			List<WFREFile> systems = WFRLoader.systemsList();
			StringBuffer result = new StringBuffer();
			result.append("<systems>\n");
			for (WFREFile wfreFile : systems) {
				result.append("  <system>\n");
				result.append("    <code>").append(wfreFile.getCode()).append("</code>\n");
				result.append("    <name>").append(Functions.stringToXMLString(wfreFile.getName())).append("</name>\n");
				result.append("    <loaded>").append(WFRLoader.getSystem(wfreFile.getCode())!=null).append("</loaded>\n");
				result.append("  </system>\n");
			}
			result.append("</systems>");
			return result.toString();
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}
	}
	
	/**
	 * Reinicia o sistema cuja a WFRE esteja definida em systemCode
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 * @param systemCode codigo do sistema que iremos ler para reiniciar
	 */
	public String restartSystem(String user, String password, String systemCode) {
		try {
			checkAccess(user, password);
			return WFRLoader.reloadSystem(systemCode);
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}
	}

	/**
	 * Reinicia todos os sistemas
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 */
	public String restartAllSystems(String user, String password) {
		try {
			checkAccess(user, password);
			WFRLoader.reloadAll();
			return "";
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}
	}

	/**
	 * Recarrega o dicionario de dados do sistema
	 *
	 * @param user o usuario que ira ser passado como parametro
	 * @param password a senha que ira ser passado como parametro
	 * @param systemCode codigo do sistema que ira ser recarregado
	 */
	public String reloadDataDictionary(String user, String password, String systemCode) {
		try {
			checkAccess(user, password);
			WFRSystem system = WFRLoader.getSystem(systemCode);
			if (system==null) 
				return Resources.getThreadResources().getString(ExceptionMessage.INFO_SYSTEM_NOT_STARTED);
			system.loadDataDictonary();
			return "";
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}
	}
	
	/**
	 * Adiciona a wfre em seu devido diretorio
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 * @param wfreName nome do arquivo
	 * @param wfreContent conteudo do arquivo em base 64
	 */
	public String addWFRE(String user, String password, String wfreName, String wfreContent) {
		try {
			checkAccess(user, password);
			wfreName = new File(wfreName).getName();
			File destFile = new File(WFRConfig.systemsDir(), wfreName);
			if (destFile.exists()) 
				return Resources.getThreadResources().getString(ExceptionMessage.INFO_SELECTED_FILE_ALREADY_EXISTS);
			FileOutputStream fos;
			File tempFile = new File(WFRConfig.dir()+"/tmp/", wfreName);
			fos = new FileOutputStream(tempFile);
			fos.write(Functions.getFromBase64(wfreContent));
			fos.flush();
			fos.close();
			tempFile.renameTo(destFile);
			WFRLoader.addWFRE(destFile);
			return "";
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}
	}	

	/**
	 * Gera o jar do sistema
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 * @param systemCode codigo da WFRE que sera passado como parametro para gerar o arquivo
	 * @param compileClasses os arquivos de classes serao compilados ?
	 * @param generateReports relatorios serao criados?
	 * @param generateAllRules todas as regras serao geradas ?
	 * @return retorna o link de download do arquivo gerado
	 */
	public String compileJAR(String user, String password, String systemCode, boolean compileClasses, boolean generateReports, boolean generateAllRules) {
		try {
			checkAccess(user, password);
			WFREFile wfre = WFRLoader.getWFREFile(systemCode);
			wfre.setCode(wfre.getRealCode());
			wfre.setInstance("");
			WFRSystem appOriginal = WFRSystem.getInstance(wfre, false, true);
			if (!appOriginal.isReloadable()) 
				return Resources.getThreadResources().getString(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			String downloadName = wfre.getRealCode();
			SystemCodeGenerator scg = new wfr.code.SystemCodeGenerator(appOriginal);
		    String originalLocale = null;
			try {
				originalLocale = appOriginal.getResources().getLocale().toString();
				Resources.getInstance(request,appOriginal.getApplicationResources().getBaseLanguage());
				scg.start(compileClasses, generateReports, generateAllRules);
			} finally {
				if (originalLocale!=null) Resources.getInstance(request,originalLocale);
			}
			if (downloadName.equals("")) downloadName += "System";
			String filename = WFRConfig.dir()+"/tmp/" + wfre.getName().replace(".wfre","") +".jar";
			String link = "download?id=" + HTMLDownload.createRequest(filename) +"&hash=" + Functions.hashCode(filename) +"&name=" 
					+ downloadName + (Functions.isDotNetPlatform()?".zip":".jar");
			scg.createJarFile(wfre.getName().replace(".wfre", ""), compileClasses);
			return link;
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}			
	}
	
	/**
	 * Gera o war do sistema
	 *
	 * @param user usuario que ira ser passado como parametro
	 * @param password senha que ira ser passado como parametro
	 * @param systemCode codigo da WFRE que sera passado como parametro para gerar o war
	 * @param compileClasses as classes serao compiladas ?
	 * @param generateReports relatorios serao gerados ?
	 * @param generateAllRules todas as regras serao geradas ?
	 * @param generateEnvironment
	 * @param ignoredValues caminhos ignorados na geracao do arquivo
	 * @return retorna o link de download do war
	 */
	public String compileWAR(String user, String password, String systemCode, boolean compileClasses, boolean generateReports, boolean generateAllRules, boolean generateEnvironment, String[] ignoredValues) {
		try {
			checkAccess(user, password);
			WFREFile wfre = WFRLoader.getWFREFile(systemCode);
			wfre.setCode(wfre.getRealCode());
			wfre.setInstance("");
			String guid = RandomGUID.newGUID();
			File wfreLocalFile = new File(WFRConfig.dir()+"/tmp/"+guid+"/" + wfre.getFile());
			Functions.copyFileTo(wfre.getLocalFile(),wfreLocalFile);

			WFRSystem appOriginal = WFRSystem.getInstance(wfre, false, true);
			if (!appOriginal.isReloadable()) return Resources.getThreadResources().getString(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			String downloadName = wfre.getRealCode();
			SystemCodeGenerator scg = new wfr.code.SystemCodeGenerator(appOriginal);
		    String originalLocale = null;
			try {
				originalLocale = appOriginal.getResources().getLocale().toString();
				Resources.getInstance(request,appOriginal.getApplicationResources().getBaseLanguage());
				scg.start(compileClasses, generateReports, generateAllRules);
			} finally {
				if (originalLocale!=null) Resources.getInstance(request,originalLocale);
			}
			if (downloadName.equals("")) downloadName += "System";
			
			String filename = "tmp" + File.separatorChar + new RandomGUID().toString() + File.separatorChar + downloadName + (Functions.isDotNetPlatform()?".zip":"");
			String link = "download?id=" + HTMLDownload.createRequest(WFRConfig.dir()+"/" + filename) +"&hash=" + Functions.hashCode(filename) +"&name=" + downloadName + (Functions.isDotNetPlatform()?".zip":"");
			List<String> extractsList = new ArrayList<String>();
			if ((ignoredValues!=null) && (ignoredValues.length>0)) {
				for (String extract : ignoredValues) {
					extractsList.add(extract);
				}
			}
			
			scg.createWarFile(WFRConfig.dir()+File.separatorChar + filename,extractsList,generateEnvironment, guid, systemCode);
			Functions.deleteFolder(new File(WFRConfig.dir()+"/tmp/"+guid));
			
			return link;
		} catch (Exception e) {
			return "<!-- ERROR: " + handleException(e) + " -->";
		}			
	}

	/**
	 * Retorna a mensagem da excecao no formato String
	 *
	 * @param e a excecao para ser tratada
	 * @return retorna a mensagem de erro
	 */
	private String handleException(Exception e) {
		String exceptionMessage;
		if (e instanceof WebrunException) {
			exceptionMessage = ((WebrunException) e).getShowMessage(Resources.getThreadResources());
		} else if (e.getMessage()!=null){
			exceptionMessage = e.getMessage();	
		} else  {
			exceptionMessage = Resources.getThreadResources().getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		return exceptionMessage;
	}
	
}
