<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the launch of a program's process; it is started at app/process/type/{processType} --%>
<%@ include file="process_launch.jspf" %>
