<%@ page contentType="text/plain; charset=ISO-8859-1" %><%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
functions: ${wfr:version()} ${wfr:type()} ${wfr:charset()} ${wfr:isEnterpriseType()} ${wfr:isStandardType()} ${wfr:isProfessionalType()} ${wfr:toHTML(param.html)} [${wfr:locale(pageContext.request)}] ${wfr:locales()} ${wfr:translate(param.text, null, null)}
message: <wfr:message key="${param.key}"/> <wfr:message key="{0}!" useProperties="false"><wfr:param value="${param.p}"/></wfr:message>
import: <wfr:import src="${param.src}"/>
controller: <wfr:controller showLoadTime="false">body</wfr:controller>
admin: <wfr:adminController requiresAuthentication="false"/>${!empty pageScope['']}
