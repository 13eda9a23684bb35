<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- an app page: the widget of the app and its properties --%>
<p>App <c:out value="${appId}"/> (<c:out value="${appWidget}"/>)</p>
<pre><c:out value="{${dojoProps}}"/></pre>
