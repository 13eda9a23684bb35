<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the classifiers and where their configurations are edited --%>
<p>Configurations are edited at <c:out value="${editConfigURL}"/></p>
<pre><c:out value="${classifierList}"/></pre>
