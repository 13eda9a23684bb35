<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the outcome of reloading or validating an app's configuration --%>
<p><c:out value="${displayMessage}"/></p>
<c:if test="${hasSyntaxError or hasConfigError}">
<p><c:out value="${errorDetails}"/></p>
<ul>
<c:forEach items="${deckConfigIssues}" var="issue">
  <li><c:if test="${issue.fatal}">Fatal: </c:if><c:out value="${issue.message}"/></li>
</c:forEach>
</ul>
</c:if>
