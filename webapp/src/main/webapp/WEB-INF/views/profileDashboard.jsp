<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the home page of an object profile; its configuration is at app/dashboard?profile={profileId} --%>
<p><c:out value="${title}"/></p>
<p><a href="${pageContext.request.contextPath}/app/dashboard/export?profile=<c:out value="${profileId}"/>"><c:out value="${exportButtonLabel}"/></a></p>
