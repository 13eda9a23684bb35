<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- an app that creates objects (loss events): why it can't be used, and the properties of its widget --%>
<c:if test="${hasError}"><p><c:out value="${errorMessage}"/></p></c:if>
<c:if test="${not empty dojoProps}">
<p>New <c:out value="${objectTypeName}"/> (<c:out value="${appWidget}"/>)</p>
<pre><c:out value="{${dojoProps}}"/></pre>
</c:if>
