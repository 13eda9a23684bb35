<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the start of creating an object: the creation view to use; or why none can be made --%>
<c:choose>
<c:when test="${hasError}"><p><c:out value="${errorMessage}"/></p></c:when>
<c:otherwise>
<p>New <c:out value="${objectTypeName}"/> under <c:out value="${parentObjType}"/> <c:out value="${parentObjId}"/></p>
<p><c:out value="${selectViewTitle}"/>
<select name="viewName">
<c:forEach items="${creationViewsOptionsList}" var="option">
  <option value="<c:out value="${option.value}"/>"><c:out value="${option.label}"/></option>
</c:forEach>
</select></p>
</c:otherwise>
</c:choose>
