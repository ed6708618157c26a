<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Meldaria Place</title>
</head>
<body>
	<h1>Meldaria Place</h1>
	<p>Usuário: ${pageContext.request.userPrincipal.principal}</p>
</body>
</html>
