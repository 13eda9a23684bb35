<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the launch of the import from the regulatory-content service; it is started at app/process/type/{processType} --%>
<%@ include file="process_launch.jspf" %>
