<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="tiles" uri="http://tiles.apache.org/tags-tiles" %>
<!DOCTYPE html>
<html lang="<c:out value="${isoLanguageCode}"/>">
<head>
<meta charset="UTF-8">
<title>${viewTitle}</title>
</head>
<body>
<header>
  <strong><c:out value="${productName}"/></strong>
  | ${userDisplayName}
</header>
<main>
<h1>${viewTitle}</h1>
<tiles:insertAttribute name="mainContent"/>
</main>
</body>
</html>
