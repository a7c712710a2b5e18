package wfr.web.actions;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import wfr.web.Action;
import wfr.web.UploadProgressBar;

/**
 * Uploads files with a progress bar: "uploadFolder" registers a folder (HTMLUpload.put, answering its key), "upload"
 * reads the multipart request through commons-fileupload with an UploadProgressBar as its listener, kept in the
 * session, writes each file into the folder of the key (HTMLUpload.get), where the system checks its extension
 * (uploadValidateExtension: a blocked one is deleted) and, given a field, into that field of the
 * form's record (HTMLInterface.updateFile); "uploadProgress" answers the session's bar. Parameters (in the query
 * string): folder (the key), field.
 */
public class UploadAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("upload", "uploadProgress", "uploadFolder");

	/**
	 * One bar per session: a second upload in the same session replaces the first one's bar.
	 */
	private static final String PROGRESS_BAR = "UploadProgressBar";

	private String name;

	public UploadAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String name) throws Exception {
		super(request, response, servletContext);
		this.name = name;
		setCacheable(false);
		setShowLoadTime(false);
		// Only upload needs a logged user and form authorization; uploadFolder and uploadProgress
		// run without them.
		if (name.equals("upload")) {
			setRequiresAuthentication(true);
			setCheckFormAuthorization(true);
		}
	}

	protected void execute() throws Exception {
		if (name.equals("uploadFolder"))
			out.print(system.getHtmlUpload().put(getParameter("folder")));
		else if (name.equals("uploadProgress")) {
			UploadProgressBar progressBar = (UploadProgressBar) session.getAttribute(PROGRESS_BAR);
			// Before any upload in this session there is no bar, so the null instance is printed
			// and the poll always gets an answer.
			out.print(progressBar != null ? progressBar : UploadProgressBar.nullInstance());
		} else {
			UploadProgressBar progressBar = new UploadProgressBar(resources);
			// Stored before parsing starts, so uploadProgress requests made while the body is
			// still being read find this bar.
			session.setAttribute(PROGRESS_BAR, progressBar);
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setProgressListener(progressBar);
			String folder = system.getHtmlUpload().get(getParameter("folder"));
			String field = getParameter("field");
			for (Iterator i = upload.parseRequest(request).iterator(); i.hasNext();) {
				FileItem item = (FileItem) i.next();
				// Plain form fields in the multipart body are skipped; only file parts are
				// written.
				if (item.isFormField())
					continue;
				// Only the last element of the client's file name is kept, so "../a.txt" or
				// "dir/a.txt" is written as "a.txt" inside the folder.
				File file = new File(folder, new File(item.getName()).getName());
				item.write(file);
				system.getSecurityProperties().uploadValidateExtension(file);
				// With an empty field the file is only stored in the folder.
				if (field.length() > 0)
					htmlInterface.updateFile(form, field, file, out, request, response);
			}
		}
	}
}
