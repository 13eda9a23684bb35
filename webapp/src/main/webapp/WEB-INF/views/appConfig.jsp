<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the configuration page of an app; its configuration is at app/{appId}/config --%>
<p>Configuration of app <c:out value="${appId}"/>:
  <a href="${pageContext.request.contextPath}/app/<c:out value="${appId}"/>/config"><c:out value="${appId}"/>/config</a></p>
