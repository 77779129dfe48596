/*
 * Stand-in for the app's SOAP backend (catalogue sync, base and binary data, FAQ and substitution
 * services, product pages), which these machines cannot reach. A small JDK HTTP server on
 * http://localhost:8089/etool/ (R.string.urlPrefix) answering each request from the plain data of
 * stubs/backend/data, read from the working directory (the project root).
 * Start: mvn -q -o compile && java -cp target/classes backend.SoapBackend ; tests call start().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapBackend {

	public static final int PORT = 8089;
	private static final String DATA = "stubs/backend/data/";
	private static boolean started;

	public static void main(String[] args) {
		start();
		System.out.println("SOAP stand-in listening on http://localhost:" + PORT + "/etool/");
	}

	/**
	 * Starts the server once. While another process holds the port (a stand-in started by hand, a
	 * test run elsewhere) that one answers, and this one takes the port over when it is freed.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		if (!bind()) {
			System.out.println("SoapBackend: port " + PORT + " in use, using the server already there");
			Thread takeOver = new Thread(() -> {
				while (!bind()) {
					try {
						Thread.sleep(200);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			});
			takeOver.setDaemon(true);
			takeOver.start();
		}
	}

	private static boolean bind() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.createContext("/", SoapBackend::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			return true;
		}
		catch (BindException e) {
			return false;
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		String type = "text/xml; charset=utf-8";
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				type = "text/html; charset=utf-8";
				reply = productPage(query(exchange.getRequestURI().getRawQuery(), "commRef"));
				if (reply == null) {
					status = 404;
					reply = "<html><body><p>Unknown product</p></body></html>";
				}
			}
			else {
				Element op = operation(exchange.getRequestBody());
				String body = answer(op);
				if (body == null) {
					status = 500;
					reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown "
							+ op.getLocalName() + " " + op.getTextContent() + "</faultstring></soap:Fault>");
				}
				else {
					reply = envelope("<ns2:" + op.getLocalName() + "Response xmlns:ns2=\"urn:etool:ws\">" + body
							+ "</ns2:" + op.getLocalName() + "Response>");
				}
			}
		}
		catch (Exception e) {
			status = 500;
			reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e))
					+ "</faultstring></soap:Fault>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String envelope(String body) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	/** The first element inside the request's soap Body. */
	private static Element operation(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = firstChild(root, "Body");
		return firstChild(body, null);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
	}

	private static String arg(Element op, String name) {
		org.w3c.dom.NodeList list = op.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** The reply inside the response element, or null when the operation or its subject is unknown. */
	private static String answer(Element op) throws IOException {
		String name = op.getLocalName();
		if ("getUpdatedCategories".equals(name) || "getUpdatedRanges".equals(name) || "getUpdatedDocs".equals(name)) {
			return updates(name, arg(op, "sinceDate"), Integer.parseInt(arg(op, "firstResult")),
					Integer.parseInt(arg(op, "maxResults")));
		}
		if ("getCatAndSubcatList".equals(name) || "getRangesOfCat".equals(name)) {
			String[] c = find("categories.txt", 0, arg(op, "id"));
			// an unknown id gets an empty return: the app asks again on any HTTP error
			return c == null ? "<return/>" : "<return><id>" + esc(c[0]) + "</id><categoryName>" + esc(c[3])
					+ "</categoryName><pictureId>" + esc(c[4]) + "</pictureId></return>";
		}
		if ("searchFaq".equals(name)) {
			String query = arg(op, "query").toLowerCase();
			StringBuilder sb = new StringBuilder();
			for (String[] f : rows("faqs.txt")) {
				if (String.join(" ", f[2], f[3], f[4], f[5]).toLowerCase().contains(query)) {
					sb.append("<return><id>").append(esc(f[0])).append("</id><title>").append(esc(f[2]))
							.append("</title><excerpt>").append(esc(f[3])).append("</excerpt><url>")
							.append("http://localhost:" + PORT + "/etool/faq/" + esc(f[0])).append("</url><date>")
							.append(esc(f[1])).append("</date></return>");
				}
			}
			return sb.toString();
		}
		if ("getFaqContent".equals(name)) {
			String[] f = find("faqs.txt", 0, arg(op, "id"));
			String content = "<faqContent/>";
			if (f != null) {
				String faq = "<faq><QUESTION>" + esc(f[4]) + "</QUESTION><ANSWER>" + esc(f[5]) + "</ANSWER></faq>";
				content = "<faqContent><xml>" + base64(faq.getBytes(StandardCharsets.UTF_8)) + "</xml></faqContent>";
			}
			return "<return>" + esc(content) + "</return>";
		}
		if ("getCommRefSuggestions".equals(name)) {
			String query = arg(op, "query").toUpperCase();
			StringBuilder sb = new StringBuilder("<return>");
			for (String[] s : rows("substitutions.txt")) {
				if (s[0].toUpperCase().startsWith(query)) {
					sb.append("<commRefLists><commRef>").append(esc(s[0])).append("</commRef></commRefLists>");
				}
			}
			return sb.append("</return>").toString();
		}
		if ("getSubstitutionDetails".equals(name)) {
			return substitution(arg(op, "commRef"));
		}
		if ("getDocumentFile".equals(name) && "products.xml".equals(arg(op, "fileId"))) {
			return "<return>" + base64(productList().getBytes(StandardCharsets.UTF_8)) + "</return>";
		}
		if ("getDocumentFile".equals(name)) {
			String[] d = find("documents.txt", 7, arg(op, "fileId"));
			return d == null ? null : "<return>" + base64(pdf(d[2])) + "</return>";
		}
		if ("getPicture".equals(name)) {
			String[] p = find("pictures.txt", 0, arg(op, "name"));
			return p == null ? null : "<return>" + base64(png(Integer.parseInt(p[1].substring(1), 16))) + "</return>";
		}
		return null;
	}

	/**
	 * What changed after sinceDate, one element per category, range or document, paged by
	 * firstResult and maxResults; nrTotalResult is the number of elements of this page, on which
	 * the app pages.
	 */
	private static String updates(String op, String since, int first, int max) throws IOException {
		List<String> items = new ArrayList<String>();
		if ("getUpdatedCategories".equals(op)) {
			for (String[] c : rows("categories.txt")) {
				String kind = kind(c[5], c[6], c[7], since);
				if (kind != null) {
					items.add("<category type=\"" + kind + "\"><categoryId>" + esc(c[0]) + "</categoryId>"
							+ (c[2].isEmpty() ? "" : "<parentCategoryId>" + esc(c[2]) + "</parentCategoryId>")
							+ "<categoryTypeId>" + c[1] + "</categoryTypeId></category>");
				}
			}
		}
		else if ("getUpdatedRanges".equals(op)) {
			for (String[] r : rows("ranges.txt")) {
				String kind = kind(r[7], r[8], r[9], since);
				if (kind != null) {
					StringBuilder sb = new StringBuilder("<range rangeId=\"" + esc(r[0]) + "\" type=\"" + kind + "\">");
					sb.append("<rangeName>").append(esc(r[2])).append("</rangeName><pictureId>").append(esc(r[3]))
							.append("</pictureId><shortDescription>").append(esc(r[4]))
							.append("</shortDescription><presentation1>").append(esc(r[5]))
							.append("</presentation1><productSelectorUrl>").append(esc(r[6]))
							.append("</productSelectorUrl>");
					for (String family : r[1].split(",")) {
						sb.append("<categoriesIds>").append(esc(family)).append("</categoriesIds>");
					}
					items.add(sb.append("</range>").toString());
				}
			}
		}
		else {
			for (String[] d : rows("documents.txt")) {
				String kind = kind(d[10], d[11], d[12], since);
				if (kind != null) {
					StringBuilder sb = new StringBuilder("<doc type=\"" + kind + "\">");
					sb.append("<docId>").append(esc(d[0])).append("</docId><title>").append(esc(d[2]))
							.append("</title><reference>").append(esc(d[3])).append("</reference>");
					for (String locale : d[6].split(",")) {
						String[] cl = locale.split("-");
						sb.append("<locale><isoCountry>").append(cl[0]).append("</isoCountry><isoLanguage>")
								.append(cl[1]).append("</isoLanguage></locale>");
					}
					for (String range : d[1].split(",")) {
						sb.append("<range rangeId=\"").append(esc(range)).append("\"/>");
					}
					sb.append("<documentType id=\"").append(esc(d[4])).append("\" translation=\"").append(esc(d[5]))
							.append("\"/><file><extension>pdf</extension><id>").append(esc(d[7])).append("</id><size>")
							.append(pdf(d[2]).length).append("</size><filename>").append(esc(d[8]))
							.append("</filename></file><documentDate>").append(esc(d[9])).append("</documentDate>");
					items.add(sb.append("</doc>").toString());
				}
			}
		}
		List<String> page = items.subList(Math.min(first, items.size()), Math.min(first + max, items.size()));
		return "<return nrTotalResult=\"" + page.size() + "\">" + String.join("", page) + "</return>";
	}

	/**
	 * ADD when added after the date, UPDATE when changed after it, DELETE when deleted after it
	 * (a row the client never had is left out), null when nothing changed since.
	 */
	private static String kind(String added, String updated, String deleted, String since) {
		if (!deleted.isEmpty()) {
			return deleted.compareTo(since) > 0 && added.compareTo(since) <= 0 ? "DELETE" : null;
		}
		if (added.compareTo(since) > 0) {
			return "ADD";
		}
		return !updated.isEmpty() && updated.compareTo(since) > 0 ? "UPDATE" : null;
	}

	/** Details of a substitution; an unknown reference gets its reference and no products. */
	private static String substitution(String commRef) throws IOException {
		StringBuilder sb = new StringBuilder("<return><productLists>");
		String[] s = find("substitutions.txt", 0, commRef);
		if (s == null) {
			return sb.append("<commRef>").append(esc(commRef)).append("</commRef></productLists></return>").toString();
		}
		sb.append("<reason>").append(esc(s[2])).append("</reason><substitutionDate>").append(s[3])
				.append("T00:00:00-00:00</substitutionDate><commRef>").append(esc(s[0])).append("</commRef><id>")
				.append(esc(s[1])).append("</id><comments>").append(esc(s[4])).append("</comments>");
		for (String[] p : rows("products.txt")) {
			if (p[0].equals(s[0])) {
				sb.append("<substProduct><isProduct>").append(p[3]).append("</isProduct><commRef>").append(esc(p[2]))
						.append("</commRef><catId>").append(esc(p[4])).append("</catId><commStatus>").append(esc(p[5]))
						.append("</commStatus><id>").append(esc(p[1])).append("</id><nodeId>").append(esc(p[6]))
						.append("</nodeId><scopeId>").append(esc(p[7])).append("</scopeId><quantity>").append(p[8])
						.append("</quantity></substProduct>");
			}
		}
		return sb.append("</productLists></return>").toString();
	}

	private static String productPage(String commRef) throws IOException {
		String[] p = find("products.txt", 2, commRef);
		return p == null ? null : "<html><head><title>" + esc(p[2]) + "</title></head><body><h1>" + esc(p[2])
				+ "</h1><p>" + esc(p[9]) + "</p></body></html>";
	}

	private static String query(String rawQuery, String name) throws IOException {
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	/** The data lines of a file of stubs/backend/data, split on '|'. */
	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DATA + file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static String[] find(String file, int column, String value) throws IOException {
		for (String[] row : rows(file)) {
			if (row[column].equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** The product list file: the products of each range. */
	private static String productList() throws IOException {
		StringBuilder sb = new StringBuilder("<products>");
		for (String[] r : rows("ranges.txt")) {
			sb.append("<r><rId>").append(esc(r[0])).append("</rId>");
			for (String[] p : rows("range_products.txt")) {
				if (p[0].equals(r[0])) {
					sb.append("<p><pId>").append(esc(p[1])).append("</pId><par>").append(esc(p[2])).append("</par></p>");
				}
			}
			sb.append("</r>");
		}
		return sb.append("</products>").toString();
	}

	/** A one page PDF showing the title. */
	private static byte[] pdf(String title) {
		String text = "BT /F1 18 Tf 40 760 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
				+ ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			sb.append(String.format("%010d 00000 n \n", offset));
		}
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A plain 24x24 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < 24; y++) {
			deflater.write(0);
			for (int x = 0; x < 24; x++) {
				deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 24, 0, 0, 0, 24, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeAndData = (type + new String(data, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(typeAndData);
		out.writeInt(data.length);
		out.write(typeAndData);
		out.writeInt((int) crc.getValue());
	}
}
