package wfr.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

import wfr.util.Functions;
import wfr.util.JSMin;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Classe que efetua a compactação e o cache da página que está sendo solicita.
 * Os parâmetros do filtro no deployment descriptor são enviados como cabeçalhos da resposta.
 */
public class CompressAndCacheFilter implements Filter {
	
	private FilterConfig filterConfig;
	private static final Object semaphore = new Object();
	private static SimpleDateFormat format;
	private static Logger logger = Logger.getLogger(CompressAndCacheFilter.class);
	
	static {
		format = new SimpleDateFormat(StringDecoder.decode("ccQ<Gz>7@4QP9;pR8N:!mnXLU2?B,Z!mK)P<gfBTN+KnmBB8%"), Locale.US);
	}
	
	public void init(FilterConfig config) {
		this.filterConfig = config;
	}
	
	public void destroy() {
		this.filterConfig = null;
	}
 
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletResponse response = (HttpServletResponse)res;
		HttpServletRequest request = (HttpServletRequest)req;

		WFRConfig.setContext(request.getSession().getServletContext(), request);
		for (Enumeration _enu = filterConfig.getInitParameterNames(); _enu.hasMoreElements();)	{
			String name = (String)_enu.nextElement();
			response.addHeader(name, filterConfig.getInitParameter(name));
		}

		URL url = new URL(URLDecoder.decode(request.getRequestURL().toString(),""));
		
		String fileName 	= url.getFile().toLowerCase().substring(url.getFile().toLowerCase().lastIndexOf(StringDecoder.decode("W0")) + 1);
		File file = new File(WFRConfig.dir() + url.getFile().replaceFirst(request.getContextPath(), ""));
		response.addHeader(StringDecoder.decode("QglBX3NhbgV5BXR1OQ=="), Functions.getContentType(fileName));
		response.addHeader(StringDecoder.decode("QglBX3NhbgV5BWRkLgVvBXY="), format.format(new Date(file.lastModified())));
		response.addHeader(StringDecoder.decode("aF9eMV9vBQ=="), String.valueOf(Math.abs(file.hashCode())));

		response.addHeader(StringDecoder.decode("SHRMX2VzQwV1OSEJamh0ZHVBSHJuX1Jwa2ZvO2h0dGdukfRBJ2VybG9kS1VPSDAxNDc3PiZSRmVFTCNBSChQSCFKYHVBSHJuX1Jw"), StringDecoder.decode(""));
		response.addHeader(StringDecoder.decode(""), StringDecoder.decode(""));
				
		if (!(WFRConfig.config().getBoolean(StringDecoder.decode("cw=="), StringDecoder.decode("Zw=="))))
		{
			String tempDir = WFRConfig.dir() + File.separatorChar + StringDecoder.decode("VV4=");
			new File(new File(tempDir + File.separatorChar + url.getPath()).getParent()).mkdirs();

			String version = request.getParameter(StringDecoder.decode("Ng==")); 
			if (version == null || version.length() <= 0) version = String.valueOf(Math.abs(file.hashCode()));
			version = new File(version).getName();
			
			File file2, file3;
			
			file2 = new File(tempDir + url.getFile() + version + StringDecoder.decode("IzVOK0kz"));
			file3 = new File(tempDir + url.getFile() + version + StringDecoder.decode("IzVOK0kzbBxV"));
		
			if (url.getFile().toLowerCase().endsWith(StringDecoder.decode("M0zCiw=="))) {
				if (!file2.exists()) {
					
					synchronized (semaphore) {
						if (!file2.exists()) {
							
							InputStream in = null;
							OutputStream out = null;
							
							try {
								logger.debug("", "", StringDecoder.decode("PmM8MFw0AVxJBXsZMglrMgcHKXA=") + file2.getAbsolutePath());
								JSMin jsmin = new JSMin(in = new FileInputStream(file), out = new FileOutputStream(file2));
								jsmin.jsmin();
								
							} catch (Exception e) {
								logger.error("", "", StringDecoder.decode("PmM8MFw0AVxJBXsZMglrMgcHKXA=") + file2.getAbsolutePath(), e);
								if (out != null) out.close();
								file2.delete();
								file2 = file;
								
							} finally {
								if (in != null) in.close();
								if (out != null) out.close();
							}
						}
					}
				}
			} else {
				file2 = file;
			}

			boolean compress = true;

			if (!file3.exists()) {
				synchronized (semaphore) {
					if (!file3.exists()) {
						try {
							logger.debug("", "", StringDecoder.decode("OiVUElowIzVcCXkOMl5ADQ1fLXUlESdFPA==") + file3.getAbsolutePath());
							Functions.compressWithGZIP(file2, file3);
							compress = true;
						} catch (Exception e) {
							logger.error("", "", StringDecoder.decode("OiVUElowIzVcCXkOMl5ADQ1fLXUlESdFPA==") + file3.getAbsolutePath(), e);
							file3.delete();
							compress = false;
						}
					}
				}
			}
			
			compress = compress ? request.getHeader(StringDecoder.decode("Yj5AQzQ=")) != null && request.getHeader(StringDecoder.decode("Yj5AQzQ=")).indexOf(StringDecoder.decode("IzVN")) != -1 : false;

			InputStream in = null;
			
			if (!compress) {
				in = new FileInputStream(file2);
			} else {
				in = new FileInputStream(file3);
				response.addHeader(StringDecoder.decode("Yj5AQzQ5Q1c="), StringDecoder.decode("IzVN"));
			}

			response.addHeader(StringDecoder.decode("Yj5AQzQ5XyU="), String.valueOf(compress ? file3.length() : file2.length()));

			OutputStream out = null;
			
			try {
				int length = 0;
				out = response.getOutputStream();
				byte [] buffer = new byte[1024];
				int len = 0;
				
				while ((len = in.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
					length += len;
				}
	
				response.setContentLength(length);
				
			} finally {
				if (in != null) in.close();
				if (out != null) out.close();
			}
		} else {
			String header = request.getHeader(StringDecoder.decode("Yj5AQzQ="));
			boolean excl = "".equalsIgnoreCase(req.getParameter(StringDecoder.decode("bzUwQw==")));
			
			if (header != null && header.indexOf(StringDecoder.decode("IzVN")) != -1 && !excl) {
				GZIPResponseWrapper wrappedResponse = new GZIPResponseWrapper(response);
				wrappedResponse.setContentType(Functions.getContentType(fileName));
				chain.doFilter(req, wrappedResponse);
				wrappedResponse.finishResponse();
				return;
			}
			
			chain.doFilter(request, response);
		}
	}

}
