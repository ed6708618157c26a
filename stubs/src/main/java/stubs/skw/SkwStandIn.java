/*
 * Stand-in for the company ERP (Meldaria-W), written for running and testing this project: it is
 * not the ERP itself. Own code, worked out from the portal's callers. It
 * answers the ERP services the portal uses over HTTP, from an H2 database in memory.
 */
package stubs.skw;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Serves {@code POST /<mge|mgefin|mgeos>/service.sbr?serviceName=<name>} on 127.0.0.1. Start:
 * {@code SkwStandIn <port> <data.sql>} (port 0 = a free port), or {@link #start(int, String)}.
 */
public class SkwStandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/** Datas de entrada: dd/MM/yyyy com hora opcional. */
	private static final DateTimeFormatter DATE_IN = new DateTimeFormatterBuilder().appendPattern("dd/MM/yyyy[ HH:mm[:ss]]")
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter();
	private static final Pattern THIS = Pattern.compile("(?i)\\bthis\\.");
	private static final Pattern NULL_VALUE = Pattern.compile("(?i)\\bnullValue\\s*\\(");
	private static final String COBRANCA = "GerenciaCobranca.";

	private final Connection con;
	private final HttpServer server;
	/** Tabelas e views do esquema, por nome em maiúsculas. */
	private final Map<String, Table> tables = new HashMap<>();
	/** Relações de cada entidade (tabela Relacao), por nome em maiúsculas. */
	private final Map<String, Map<String, Relation>> relations = new HashMap<>();

	private record Column(String name, int type) {
	}

	private record Relation(String name, String target, String[] columns, String[] targetColumns, String descrField) {
	}

	private static class Table {
		final String name;
		final Map<String, Column> columns = new LinkedHashMap<>();
		final List<String> keys = new ArrayList<>();

		Table(String name) {
			this.name = name;
		}

		Column column(String name) {
			Column col = name == null ? null : columns.get(name.trim().toUpperCase(Locale.ROOT));
			if (col == null)
				throw new IllegalArgumentException("Campo desconhecido: " + this.name + "." + name);
			return col;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("uso: SkwStandIn <porta> <dados.sql>");
			System.exit(2);
		}
		SkwStandIn standIn = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("http://localhost:" + standIn.getPort() + "/mge");
	}

	/** Creates a fresh in-memory database from schema.sql and the given data file, and serves it. */
	public static SkwStandIn start(int port, String dataSqlPath) throws Exception {
		return new SkwStandIn(port, dataSqlPath);
	}

	private SkwStandIn(int port, String dataSqlPath) throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:skw" + UUID.randomUUID().toString().replace("-", ""), "sa", "");
		try {
			try (Statement st = con.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
				st.execute("RUNSCRIPT FROM '" + dataSqlPath.replace("'", "''") + "' CHARSET 'UTF-8'");
			}
			readSchema();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (Exception e) {
			con.close();
			throw e;
		}
		for (String module : new String[] { "mge", "mgefin", "mgeos" })
			server.createContext("/" + module + "/service.sbr", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		try {
			con.close();
		} catch (SQLException e) {
			// the in-memory database goes with the connection anyway
		}
	}

	private void readSchema() throws SQLException {
		DatabaseMetaData md = con.getMetaData();
		try (ResultSet rs = md.getColumns(null, "PUBLIC", null, null)) {
			while (rs.next())
				tables.computeIfAbsent(rs.getString("TABLE_NAME"), Table::new).columns
						.put(rs.getString("COLUMN_NAME"), new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE")));
		}
		for (Table t : tables.values()) {
			Map<Short, String> keys = new TreeMap<>();
			try (ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", t.name)) {
				while (rs.next())
					keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
			t.keys.addAll(keys.values());
		}
		for (Object[] r : query("SELECT ENTIDADE, NOME, ALVO, COLUNAS, COLUNASALVO, CAMPODESCR FROM RELACAO ORDER BY ENTIDADE, NOME"))
			relations.computeIfAbsent(upper(r[0]), k -> new LinkedHashMap<>()).put(upper(r[1]), new Relation((String) r[1],
					(String) r[2], ((String) r[3]).split(","), ((String) r[4]).split(","), (String) r[5]));
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Element answer = new Element("serviceResponse");
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element request = builder.build(exchange.getRequestBody()).getRootElement();
			String serviceName = queryParam(exchange.getRequestURI().getRawQuery(), "serviceName");
			if (serviceName == null)
				serviceName = request.getAttributeValue("serviceName");
			Element responseBody = new Element("responseBody");
			con.setAutoCommit(false);
			try {
				call(serviceName, need(request, "requestBody"), responseBody);
				con.commit();
			} catch (Exception e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(true);
			}
			answer.setAttribute("status", "1").addContent(responseBody);
		} catch (Exception e) {
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			answer.setAttribute("status", "0").addContent(new Element("statusMessage").setText(message));
		}
		byte[] out = new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).outputString(new Document(answer))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String queryParam(String rawQuery, String name) {
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		return null;
	}

	private void call(String serviceName, Element body, Element out) throws SQLException {
		switch (String.valueOf(serviceName)) {
		case "LoginSP.login" -> out.addContent(new Element("jsessionid").setText(UUID.randomUUID().toString().replace("-", "").toUpperCase()));
		case "crud.find" -> find(need(body, "entity"), out);
		case "crud.save" -> save(need(body, "entity"), out);
		case "CRUDServiceProvider.loadRecords" -> loadRecords(need(body, "dataSet"), out);
		case "BoletoSP.getUltimoRemBco" -> ultimoRemBco(need(body, "criterio"), out);
		case "BoletoSP.buildPreVisualizacao" -> preVisualizacao(need(body, "configBoleto"), out);
		case "JurosMultaSP.gravarJurosMultaCalculados" -> gravarJurosMulta(need(body, "listaTitulos"));
		case "LicencaMeldariaSP.getInformacoesAdicionais" -> informacoesAdicionais(need(body, "params"), out);
		default -> throw new IllegalArgumentException("Serviço desconhecido: " + serviceName);
		}
	}

	// ---------------------------------------------------------------- crud.find, crud.save, loadRecords

	private void find(Element entity, Element out) throws SQLException {
		Select q = new Select(entity.getAttributeValue("name"));
		Element fields = entity.getChild("fields");
		if (fields == null)
			q.root.columns.keySet().forEach(q::field);
		else
			for (Element f : fields.getChildren("field"))
				q.field(f.getAttributeValue("name"));
		for (Element ref : entity.getChildren("referenceFetch"))
			for (Element f : ref.getChildren("field"))
				q.pathField(ref.getAttributeValue("name"), f.getAttributeValue("name"));
		if ("S".equals(entity.getAttributeValue("includePresentationFields")))
			for (Relation r : relations.getOrDefault(q.root.name, Map.of()).values())
				if (r.descrField() != null && !q.names.contains(r.name() + "_" + r.descrField()))
					q.pathField(r.name(), r.descrField());

		List<String> where = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (Element c : entity.getChildren("criterio")) {
			Column col = q.root.column(c.getAttributeValue("nome"));
			where.add("T0." + col.name() + " = ?");
			params.add(value(col, c.getAttributeValue("valor")));
		}
		Element literal = entity.getChild("literalCriteria");
		if (literal != null)
			where.add(expression(literal, params));

		Element entidades = new Element("entidades");
		for (Object[] row : q.run(where, params, null)) {
			Element entidade = new Element("entidade");
			for (int i = 0; i < q.names.size(); i++)
				entidade.addContent(new Element(q.names.get(i)).setText(text(row[i])));
			entidades.addContent(entidade);
		}
		out.addContent(entidades);
	}

	/** Atualiza a linha quando todas as chaves vêm e ela existe; senão insere, gerando as chaves que faltam. */
	private void save(Element entity, Element out) throws SQLException {
		Table t = table(entity.getAttributeValue("name"));
		Map<String, Object> values = new LinkedHashMap<>();
		for (Element campo : entity.getChildren("campo")) {
			Column col = t.column(campo.getAttributeValue("nome"));
			values.put(col.name(), value(col, campo.getText()));
		}
		List<Object> keyValues = new ArrayList<>();
		for (String k : t.keys)
			keyValues.add(values.get(k));
		String keyWhere = String.join(" = ? AND ", t.keys) + " = ?";
		boolean exists = !t.keys.isEmpty() && !keyValues.contains(null)
				&& !query("SELECT 1 FROM " + t.name + " WHERE " + keyWhere, keyValues.toArray()).isEmpty();
		if (exists) {
			List<String> sets = new ArrayList<>();
			List<Object> params = new ArrayList<>();
			values.forEach((col, v) -> {
				if (!t.keys.contains(col)) {
					sets.add(col + " = ?");
					params.add(v);
				}
			});
			params.addAll(keyValues);
			if (!sets.isEmpty())
				update("UPDATE " + t.name + " SET " + String.join(", ", sets) + " WHERE " + keyWhere, params.toArray());
		} else {
			if (values.isEmpty() && t.keys.isEmpty())
				throw new IllegalArgumentException("Nenhum campo para gravar em " + t.name);
			for (String k : t.keys)
				if (values.get(k) == null)
					values.put(k, nextKey(t, k, values));
			update("INSERT INTO " + t.name + " (" + String.join(", ", values.keySet()) + ") VALUES ("
					+ "?, ".repeat(values.size() - 1) + "?)", values.values().toArray());
		}
		Element entidade = new Element("entidade");
		for (String k : t.keys)
			entidade.addContent(new Element(k).setText(text(values.get(k))));
		out.addContent(entidade);
	}

	/** Maior valor da chave + 1 entre as linhas com as mesmas outras chaves já dadas. */
	private Object nextKey(Table t, String key, Map<String, Object> values) throws SQLException {
		List<String> where = new ArrayList<>(List.of("1 = 1"));
		List<Object> params = new ArrayList<>();
		for (String k : t.keys)
			if (!k.equals(key) && values.get(k) != null) {
				where.add(k + " = ?");
				params.add(values.get(k));
			}
		return query("SELECT COALESCE(MAX(" + key + "), 0) + 1 FROM " + t.name + " WHERE " + String.join(" AND ", where),
				params.toArray()).get(0)[0];
	}

	private void loadRecords(Element dataSet, Element out) throws SQLException {
		Select q = new Select(dataSet.getAttributeValue("rootEntity"));
		Map<String, String> props = new HashMap<>();
		Element txProperties = dataSet.getChild("txProperties");
		if (txProperties != null)
			for (Element p : txProperties.getChildren("prop"))
				props.put(p.getAttributeValue("name"), p.getAttributeValue("value"));
		boolean cobranca = q.root.name.equals("FINANCEIRO") && props.keySet().stream().anyMatch(k -> k.startsWith(COBRANCA));

		List<Integer> juroAt = new ArrayList<>(), multaAt = new ArrayList<>();
		for (Element entity : dataSet.getChildren("entity")) {
			String path = entity.getAttributeValue("path", "");
			Element fieldset = need(entity, "fieldset");
			for (String f : fieldset.getAttributeValue("list", "").split(",")) {
				f = f.trim();
				if (f.isEmpty())
					continue;
				if (!path.isEmpty())
					q.pathField(path, f);
				else if (cobranca && (f.equals("VLRJUROCALC") || f.equals("VLRMULTACALC"))) {
					(f.equals("VLRJUROCALC") ? juroAt : multaAt).add(q.names.size());
					q.exprs.add("NULL");
					q.names.add(f);
				} else
					q.field(f);
			}
		}
		int fieldCount = q.names.size();
		if (cobranca) { // valor e vencimento para os campos calculados, depois dos pedidos
			q.exprs.add("T0.VLRDESDOB");
			q.exprs.add("T0.DTVENC");
		}

		List<String> where = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		Element criteria = dataSet.getChild("criteria");
		if (criteria != null && criteria.getChild("expression") != null)
			where.add(expression(criteria, params));
		List<String> orderBy = new ArrayList<>();
		for (String part : dataSet.getAttributeValue("orderByExpression", "").split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			if (words.length > 2 || words.length == 2 && !words[1].matches("(?i)ASC|DESC"))
				throw new IllegalArgumentException("Ordenação inválida: " + part);
			orderBy.add("T0." + q.root.column(THIS.matcher(words[0]).replaceFirst("")).name() + (words.length == 2 ? " " + words[1] : ""));
		}

		Element entities = new Element("entities");
		Element metaFields = new Element("fields");
		entities.addContent(new Element("metadata").addContent(metaFields));
		for (int i = 0; i < fieldCount; i++)
			metaFields.addContent(new Element("field").setAttribute("name", q.names.get(i)));
		for (Object[] row : q.run(where, params, orderBy)) {
			if (cobranca) {
				BigDecimal[] jm = jurosMulta(props, (BigDecimal) row[fieldCount], (LocalDateTime) row[fieldCount + 1]);
				juroAt.forEach(i -> row[i] = jm[0]);
				multaAt.forEach(i -> row[i] = jm[1]);
			}
			Element e = new Element("entity");
			for (int i = 0; i < fieldCount; i++)
				e.addContent(new Element("f" + i).setText(text(row[i])));
			entities.addContent(e);
		}
		out.addContent(entities);
	}

	/** {juro, multa} do título na data-base das propriedades GerenciaCobranca.*; juroDia e multa em %. */
	private static BigDecimal[] jurosMulta(Map<String, String> props, BigDecimal valor, LocalDateTime vencimento) {
		String dataBase = props.get(COBRANCA + "dataBase");
		LocalDate base = dataBase == null || dataBase.isBlank() ? LocalDate.now() : parseDate(dataBase).toLocalDate();
		long dias = vencimento == null ? 0 : ChronoUnit.DAYS.between(vencimento.toLocalDate(), base);
		dias = Math.max(0, dias - decimal(props.getOrDefault(COBRANCA + "diasCarencia", "0")).longValue());
		BigDecimal v = valor == null ? BigDecimal.ZERO : valor;
		BigDecimal juro = v.multiply(decimal(props.getOrDefault(COBRANCA + "juroDia", "0"))).multiply(BigDecimal.valueOf(dias))
				.divide(BigDecimal.valueOf(100));
		BigDecimal multa = dias > 0 ? v.multiply(decimal(props.getOrDefault(COBRANCA + "multa", "0"))).divide(BigDecimal.valueOf(100))
				: BigDecimal.ZERO;
		return new BigDecimal[] { juro.setScale(2, RoundingMode.HALF_UP), multa.setScale(2, RoundingMode.HALF_UP) };
	}

	/**
	 * Expressão vinda do código do portal (literalCriteria, criteria do loadRecords): {@code this.} passa a
	 * ser a tabela raiz, {@code nullValue(} vira COALESCE; os {@code <parameter type>} vão como parâmetros.
	 */
	private static String expression(Element criteria, List<Object> params) {
		for (Element p : criteria.getChildren("parameter")) {
			String type = p.getAttributeValue("type", "S");
			String v = p.getText();
			params.add(type.equals("N") ? decimal(v) : type.equals("D") ? parseDate(v) : v);
		}
		String expr = need(criteria, "expression").getText();
		return "(" + THIS.matcher(NULL_VALUE.matcher(expr).replaceAll("COALESCE(")).replaceAll("T0.") + ")";
	}

	/** SELECT sobre a entidade raiz (alias T0) com LEFT JOINs para os caminhos de relações pedidos. */
	private class Select {
		final Table root;
		final List<String> exprs = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		private final StringBuilder from;
		/** caminho em maiúsculas -> {alias, tabela} */
		private final Map<String, String[]> joins = new HashMap<>();

		Select(String entity) {
			root = table(entity);
			from = new StringBuilder(root.name).append(" T0");
		}

		void field(String name) {
			Column col = root.column(name);
			exprs.add("T0." + col.name());
			names.add(col.name());
		}

		/** Campo de uma relação: {@code Cidade.UnidadeFederativa} + UF dá {@code Cidade_UnidadeFederativa_UF}. */
		void pathField(String path, String field) {
			if (path == null || path.isBlank())
				throw new IllegalArgumentException("Caminho de relação vazio");
			String alias = "T0", tableName = root.name, key = "";
			for (String segment : path.trim().split("\\.")) {
				key += "." + segment.toUpperCase(Locale.ROOT);
				String[] joined = joins.get(key);
				if (joined == null) {
					Relation r = relations.getOrDefault(tableName, Map.of()).get(segment.toUpperCase(Locale.ROOT));
					if (r == null)
						throw new IllegalArgumentException("Relação desconhecida: " + tableName + "." + segment);
					Table target = table(r.target());
					joined = new String[] { "T" + (joins.size() + 1), target.name };
					from.append(" LEFT JOIN ").append(target.name).append(' ').append(joined[0]).append(" ON ");
					for (int i = 0; i < r.columns().length; i++)
						from.append(i > 0 ? " AND " : "").append(joined[0]).append('.').append(r.targetColumns()[i].trim())
								.append(" = ").append(alias).append('.').append(r.columns()[i].trim());
					joins.put(key, joined);
				}
				alias = joined[0];
				tableName = joined[1];
			}
			Column col = tables.get(tableName).column(field);
			exprs.add(alias + "." + col.name());
			names.add(path.trim().replace('.', '_') + "_" + col.name());
		}

		List<Object[]> run(List<String> where, List<Object> params, List<String> orderBy) throws SQLException {
			StringBuilder sql = new StringBuilder("SELECT ").append(exprs.isEmpty() ? "1" : String.join(", ", exprs))
					.append(" FROM ").append(from);
			if (!where.isEmpty())
				sql.append(" WHERE ").append(String.join(" AND ", where));
			if (orderBy != null && !orderBy.isEmpty())
				sql.append(" ORDER BY ").append(String.join(", ", orderBy));
			return query(sql.toString(), params.toArray());
		}
	}

	// ---------------------------------------------------------------- boletos, juros e multa, licenças

	private void ultimoRemBco(Element criterio, Element out) throws SQLException {
		out.addContent(new Element("rembco").setText(text(one("SELECT ULTNOSSONUM FROM CONTABANCARIA WHERE CODCTABCOINT = ?",
				"Conta bancária não encontrada", criterio.getAttributeValue("CONTABANCARIA"))[0])));
	}

	/** Um {@code <titulo>} por título do configBoleto; com gerarNumeroBoleto="true", numera a partir de nossoNumComecando + 1. */
	private void preVisualizacao(Element config, Element out) throws SQLException {
		boolean gerar = "true".equals(config.getAttributeValue("gerarNumeroBoleto"));
		BigDecimal numero = gerar ? decimal(config.getAttributeValue("nossoNumComecando")) : null;
		Element boleto = new Element("boleto").setAttribute("chave", UUID.randomUUID().toString());
		for (Element titulo : config.getChildren("titulo")) {
			String nufin = titulo.getTextTrim();
			Object[] row = one("SELECT NUFIN, NOSSONUM, DTVENC, VLRDESDOB FROM FINANCEIRO WHERE NUFIN = ?", "Título não encontrado", nufin);
			String nossoNumero = text(row[1]);
			if (gerar) {
				numero = numero.add(BigDecimal.ONE);
				nossoNumero = numero.toPlainString();
				update("UPDATE FINANCEIRO SET NOSSONUM = ? WHERE NUFIN = ?", nossoNumero, row[0]);
			}
			LocalDateTime vencimento = (LocalDateTime) row[2];
			boleto.addContent(new Element("titulo").addContent(new Element("nufin").setText(text(row[0])))
					.addContent(new Element("nossoNumero").setText(nossoNumero))
					.addContent(new Element("vencimento").setText(vencimento == null ? "" : DATE.format(vencimento)))
					.addContent(new Element("valor").setText(text(row[3]))));
		}
		if (gerar) {
			String conta = config.getAttributeValue("codCtaBcoInt");
			if (update("UPDATE CONTABANCARIA SET ULTNOSSONUM = ? WHERE CODCTABCOINT = ?", numero, decimal(conta)) == 0)
				throw new IllegalArgumentException("Conta bancária não encontrada: " + conta);
		}
		out.addContent(boleto);
	}

	private void gravarJurosMulta(Element lista) throws SQLException {
		for (Element titulo : lista.getChildren("titulo")) {
			String nufin = titulo.getAttributeValue("numeroUnico");
			if (update("UPDATE FINANCEIRO SET VLRJURO = ?, VLRMULTA = ? WHERE NUFIN = ?", decimalOrNull(titulo.getAttributeValue("juro")),
					decimalOrNull(titulo.getAttributeValue("multa")), decimal(nufin)) == 0)
				throw new IllegalArgumentException("Título não encontrado: " + nufin);
		}
	}

	private void informacoesAdicionais(Element params, Element out) throws SQLException {
		Element empresas = new Element("empresas");
		for (Object[] r : query("SELECT CNPJCPF, RAZAOSOCIAL, NOME FROM EMPRESALICENCIADA WHERE CODPARC = ? ORDER BY SEQ",
				decimal(params.getAttributeValue("CODPARC"))))
			empresas.addContent(new Element("empresa").addContent(new Element("cnpjCpf").setText(text(r[0])))
					.addContent(new Element("razaoSocial").setText(text(r[1]))).addContent(new Element("nome").setText(text(r[2]))));
		out.addContent(new Element("infosAdicionais").addContent(empresas));
	}

	// ---------------------------------------------------------------- JDBC e conversões

	private Table table(String entity) {
		Table t = entity == null ? null : tables.get(entity.trim().toUpperCase(Locale.ROOT));
		if (t == null)
			throw new IllegalArgumentException("Entidade desconhecida: " + entity);
		return t;
	}

	/** Primeira linha da consulta por uma chave numérica; sem linha, erro "<notFound>: <key>". */
	private Object[] one(String sql, String notFound, String key) throws SQLException {
		List<Object[]> rows = query(sql, decimal(key));
		if (rows.isEmpty())
			throw new IllegalArgumentException(notFound + ": " + key);
		return rows.get(0);
	}

	private List<Object[]> query(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List<Object[]> rows = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[md.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = switch (md.getColumnType(i + 1)) {
					case Types.DATE -> rs.getObject(i + 1, LocalDate.class);
					case Types.TIMESTAMP -> rs.getObject(i + 1, LocalDateTime.class);
					default -> rs.getObject(i + 1);
					};
				rows.add(row);
			}
			return rows;
		}
	}

	private int update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	/** Valor de uma requisição para a coluna: datas dd/MM/yyyy [HH:mm[:ss]], números; vazio vira NULL fora dos textos. */
	private static Object value(Column col, String text) {
		return switch (col.type()) {
		case Types.DATE -> text == null || text.isBlank() ? null : parseDate(text).toLocalDate();
		case Types.TIMESTAMP -> text == null || text.isBlank() ? null : parseDate(text);
		case Types.INTEGER, Types.BIGINT, Types.SMALLINT, Types.TINYINT, Types.DECIMAL, Types.NUMERIC -> decimalOrNull(text);
		default -> text;
		};
	}

	private static LocalDateTime parseDate(String text) {
		try {
			return LocalDateTime.parse(text.trim(), DATE_IN);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Data inválida (dd/MM/yyyy): " + text);
		}
	}

	private static BigDecimal decimal(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Número inválido: " + text);
		}
	}

	private static BigDecimal decimalOrNull(String text) {
		return text == null || text.isBlank() ? null : decimal(text);
	}

	private static String text(Object v) {
		if (v == null)
			return "";
		if (v instanceof LocalDateTime d)
			return DATE_TIME.format(d);
		if (v instanceof LocalDate d)
			return DATE.format(d);
		if (v instanceof BigDecimal d)
			return d.toPlainString();
		return v.toString();
	}

	private static String upper(Object name) {
		return ((String) name).trim().toUpperCase(Locale.ROOT);
	}

	private static Element need(Element parent, String name) {
		Element child = parent.getChild(name);
		if (child == null)
			throw new IllegalArgumentException("Elemento <" + name + "> ausente em <" + parent.getName() + ">");
		return child;
	}
}
