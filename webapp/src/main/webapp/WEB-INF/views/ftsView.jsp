<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the results of a full-text search --%>
<p>Search: <c:out value="${searchCriteria}"/> (<c:out value="${isNewSearch ? 'new search' : 'cached'}"/>, cache <c:out value="${cacheId}"/>)</p>
<p>Objects: <c:out value="${objectUrl}"/>; files: <c:out value="${fileAttachmentUrl}"/>; dates: <c:out value="${dateHintFormat}"/></p>
<pre><c:out value="${nodeLevelMap}"/></pre>
