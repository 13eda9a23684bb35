<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the configuration page of an app; the regulatory-content import's part serves its configuration and metadata at
     rca/fetchConfig and rca/fetchConfigMetadata, the classifiers' part their metadata at classifier/fetchConfigMetadata and
     their list on the page jspview/classifiers, other apps' configurations are at app/{appId}/config --%>
<c:set var="app" value="${pageContext.request.contextPath}/app/${appId}"/>
<p>Configuration of app <c:out value="${appId}"/>:
<c:choose>
  <c:when test="${appId == 'rca'}">
  <a href="<c:out value="${app}"/>/fetchConfig"><c:out value="${appId}"/>/fetchConfig</a>,
  <a href="<c:out value="${app}"/>/fetchConfigMetadata"><c:out value="${appId}"/>/fetchConfigMetadata</a></p>
  </c:when>
  <c:when test="${appId == 'classifier'}">
  <a href="<c:out value="${app}"/>/fetchConfigMetadata"><c:out value="${appId}"/>/fetchConfigMetadata</a>,
  <a href="<c:out value="${pageContext.request.contextPath}"/>/app/jspview/classifiers">jspview/classifiers</a></p>
  </c:when>
  <c:otherwise>
  <a href="<c:out value="${app}"/>/config"><c:out value="${appId}"/>/config</a></p>
  </c:otherwise>
</c:choose>
