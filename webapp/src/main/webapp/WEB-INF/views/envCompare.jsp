<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the comparison of two configuration exports: uploaded to app/envCompare/compare --%>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/app/envCompare/compare">
  <input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<c:out value="${ajaxToken}"/>">
  <p><input type="file" name="uploadedfile"> <input type="file" name="uploadedfile1"></p>
  <p><input type="hidden" name="filterData" value="{}"><button type="submit">Compare</button></p>
</form>
