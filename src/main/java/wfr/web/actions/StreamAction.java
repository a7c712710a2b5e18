package wfr.web.actions;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * Streams an image or a binary field, opens a report and exports data:
 * "image": a system image by its file name (parameter file), else the field of the form's record that criteria
 * selects (HTMLInterface.designImageStream); "stream": the column field of a table's row whose key fields (parameters
 * key, repeated) hold the values (parameters value) (HTMLInterface.writeStream); "report": the form's report
 * (HTMLInterface.createReport, an HTMLReportBuilder); "export": the session's export (HTMLInterface.getExport).
 */
public class StreamAction extends Action {
	private static final long serialVersionUID = 1L;

	public static final List<String> NAMES = Arrays.asList("image", "stream", "report", "export");

	private String name;

	public StreamAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String name) throws Exception {
		super(request, response, servletContext);
		this.name = name;
		setCacheable(false);
		// Image and stream answers are raw bytes, so they go to the output stream with no
		// load-time text added.
		if (name.equals("image") || name.equals("stream")) {
			setOutputType(OUTPUT_STREAM);
			setShowLoadTime(false);
		}
		// Each name gets its own gate: image checks the form, stream and export require a logged
		// user, report checks the report.
		if (name.equals("image"))
			setCheckFormAuthorization(true);
		if (name.equals("stream") || name.equals("export"))
			setRequiresAuthentication(true);
		if (name.equals("report"))
			setCheckReportAuthorization(true);
		if (name.equals("export"))
			setShowLoadTime(false);
	}

	protected void execute() throws Exception {
		// Any name other than image, stream or report is taken as export; NAMES limits the names
		// to these four.
		if (name.equals("image")) {
			String file = getParameter("file");
			// A nonempty file names a system image; otherwise the field of the form's record that
			// criteria selects is streamed.
			if (file.length() > 0)
				htmlInterface.designImageStream(file, response, servletContext);
			else
				htmlInterface.designImageStream(form, getParameter("field"), getParameter("criteria"), response, request, servletContext);
		} else if (name.equals("stream"))
			htmlInterface.writeStream(getParameter("table"), getParameter("field"), list("key"), list("value"), response, servletContext);
		else if (name.equals("report"))
			htmlInterface.createReport(form, out, request, response, getParameter("criteria"), getBooleanParameter("readOnly"));
		else
			htmlInterface.getExport(out);
	}

	/**
	 * Answers every value of a repeated parameter, in request order: key=a&key=b gives [a, b]. An
	 * absent parameter gives an empty list, never null.
	 */
	private List<String> list(String name) {
		String[] values = request.getParameterValues(name);
		return values != null ? Arrays.asList(values) : Arrays.<String>asList();
	}
}
