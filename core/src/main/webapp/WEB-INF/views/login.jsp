<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Meldaria Place - Login</title>
</head>
<body>
	<h1>Meldaria Place</h1>
	<% if (request.getParameter("error") != null) { %>
	<p>Usuário ou senha inválidos.</p>
	<% } %>
	<form method="post" action="${pageContext.request.contextPath}/login">
		<label>Usuário <input type="text" name="username" autofocus></label>
		<label>Senha <input type="password" name="password"></label>
		<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
		<button type="submit">Entrar</button>
	</form>
</body>
</html>
