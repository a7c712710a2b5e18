<%@ page contentType="text/html; charset=ISO-8859-1" import="java.io.PrintWriter,java.util.Arrays,unnamed.a,wfr.com.WFREFile,wfr.exceptions.ChangePasswordException,wfr.exceptions.WFRUserNotLogged,wfr.sys.WFRLoader,wfr.sys.HTMLInterface.HTMLAdminInterface" %><%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %><%--
The commands of HTMLAdminInterface, one per value of cmd (none: the list of systems); file is the system's code.
logon and password run without a logon, every other command after one.
--%><%
String cmd = String.valueOf(request.getParameter("cmd"));
boolean open = cmd.equals("logon") || cmd.equals("password");
%><wfr:adminController requiresAuthentication="<%= !open %>"/><%
// the interface, under the name the tag gives it
HTMLAdminInterface admin = (HTMLAdminInterface) pageContext.getAttribute(a.a(""));
PrintWriter w = new PrintWriter(out);
String file = request.getParameter("file");
String user = String.valueOf(request.getParameter("user"));
String password = String.valueOf(request.getParameter("password"));
String i = request.getParameter("i");
String j = request.getParameter("j");
try {
	if (cmd.equals("logon"))
		admin.logon(w, user, password, request, response);
	else if (cmd.equals("password"))
		admin.changeAdminPassword(w, user, password, String.valueOf(request.getParameter("newPassword")), request, response);
	else if (cmd.equals("add"))
		admin.wfreAddFile(request, w);
	else if (cmd.equals("remove"))
		admin.wfreRemoveFile(file, request, w);
	else if (cmd.equals("reload"))
		admin.resetSystem(file, w, request);
	else if (cmd.equals("endReload"))
		admin.endReset(file, w);
	else if (cmd.equals("info"))
		admin.changeInfo(file, request, w);
	else if (cmd.equals("newParameter") && i == null)
		admin.configNewParameter(file, request, w);
	else if (cmd.equals("newParameter"))
		admin.configNewParameter(file, Integer.valueOf(i), Integer.valueOf(j), request, w);
	else if (cmd.equals("removeParameter") && i == null)
		admin.configRemoveParameter(file, request, w);
	else if (cmd.equals("removeParameter"))
		admin.configRemoveParameter(file, Integer.valueOf(i), Integer.valueOf(j), request, w);
	else if (cmd.equals("changeAll"))
		admin.configChangeAll(file, request, w);
	else if (cmd.equals("changeAllTemp"))
		admin.configChangeAllTemp(file, request, w, request.getParameter("tmp"));
	else if (cmd.equals("connections"))
		admin.loadAllConnections(file, Integer.valueOf(i), request, w);
	else if (cmd.equals("saveTemporary"))
		admin.saveTemporaryChangesOnActiveConnection(file, Integer.valueOf(i), request);
	else if (cmd.equals("activeConnection"))
		admin.changeActiveConnection(file, Integer.valueOf(i), request, w);
	else if (cmd.equals("saveConnections"))
		admin.saveConnectionsChanges(file, request, w);
	else if (cmd.equals("compile"))
		admin.compile(file, Boolean.parseBoolean(request.getParameter("openAfter")), Boolean.parseBoolean(request.getParameter("jar")),
				Boolean.parseBoolean(request.getParameter("onlyAccessed")), Boolean.parseBoolean(request.getParameter("returnJar")), w);
	else if (cmd.equals("war"))
		admin.generateWarFile(file, w, Arrays.asList(request.getParameterValues("system")), Boolean.parseBoolean(request.getParameter("jar")),
				Boolean.parseBoolean(request.getParameter("onlyAccessed")), Boolean.parseBoolean(request.getParameter("openAfter")),
				request.getParameter("warName"));
	else if (cmd.equals("removeCompiled"))
		admin.removeCompiledSystem(file, w);
	else
		for (WFREFile f : WFRLoader.systemsList())
			w.println(f.getCode() + " " + f.getName());
} catch (WFRUserNotLogged e) {
	admin.designLogon(w, user, e);
} catch (ChangePasswordException e) {
	admin.designChangePassword(w, e);
}
w.flush();
%>
