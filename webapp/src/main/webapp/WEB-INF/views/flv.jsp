<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the filtered list of the objects of a type --%>
<p>Objects of type <c:out value="${objectTypeName}"/> (<c:out value="${contentRange}"/>, <c:out value="${pageSize}"/> a page)</p>
<h2>Objects</h2>
<pre><c:out value="${initialData}"/></pre>
<h2>View</h2>
<pre><c:out value="${viewJson}"/></pre>
<h2>Views</h2>
<pre><c:out value="${viewListJson}"/></pre>
<h2>Filters</h2>
<pre><c:out value="${filterListJson}"/></pre>
