<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- a questionnaire template; its data is at app/questionnaire/{id} --%>
<p>Questionnaire template <c:out value="${questionnaireId}"/></p>
