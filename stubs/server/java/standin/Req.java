package standin;

/*
 * Part of the stand-in server (see StandIn.java): one HTTP request and its answer. Reads the query string,
 * a url-encoded form body (UTF-8) and the CMS request XML posted as the form field reqStrXML.
 */

import com.sun.net.httpserver.HttpExchange;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final HttpExchange ex;
    /** Host header without port, lower case. */
    public final String host;
    /** Path, lower case. */
    public final String path;
    public final Map<String, String> query;
    public final byte[] body;
    private Map<String, String> form;
    private Document doc;
    boolean answered;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        host = (colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h).toLowerCase();
        path = ex.getRequestURI().getRawPath().toLowerCase();
        query = parse(ex.getRequestURI().getRawQuery());
        body = ex.getRequestBody().readAllBytes();
    }

    /** Decodes a=b&c=d (UTF-8, '+' = space) keeping order. */
    public static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public String query(String name) {
        return query.get(name);
    }

    /** Fields of a url-encoded form body. */
    public Map<String, String> form() {
        if (form == null) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.toLowerCase().startsWith("multipart/") ? new LinkedHashMap<>()
                    : parse(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    public String form(String name) {
        return form().get(name);
    }

    /** The posted reqStrXML parsed into a DOM document (null if absent). */
    public Document xml() throws Exception {
        if (doc == null) {
            String s = form("reqStrXML");
            if (s == null) return null;
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(s.trim())));
        }
        return doc;
    }

    /** The request's DATA element (first DATA in the document). */
    public Element data() throws Exception {
        return first(xml().getDocumentElement(), "DATA");
    }

    /** Trimmed text of the first element of that name under DATA ("" if none). */
    public String text(String name) throws Exception {
        Element e = first(data(), name);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** DATA attribute ("" if none). */
    public String attr(String name) throws Exception {
        return data().getAttribute(name).trim();
    }

    /** DATA attribute as int, or the default when absent or not a number. */
    public int intAttr(String name, int def) throws Exception {
        try {
            return Integer.parseInt(attr(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** CODE attributes of the children of the element listName (e.g. CITY_LIST, INFO_LCAT_LIST). */
    public List<String> codes(String listName) throws Exception {
        List<String> out = new ArrayList<>();
        Element l = first(data(), listName);
        if (l == null) return out;
        for (Node n = l.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) out.add(((Element) n).getAttribute("CODE").trim());
        return out;
    }

    /** First descendant element with that tag name, or null. */
    public static Element first(Element parent, String name) {
        if (parent == null) return null;
        NodeList l = parent.getElementsByTagName(name);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    public void send(int status, String type, byte[] bytes) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    public void sendText(String type, String s) throws IOException {
        send(200, type, s.getBytes(StandardCharsets.UTF_8));
    }

    /** An XML document string (as made by XmlElement.result / XmlElement.doc), UTF-8. */
    public void xml(String s) throws IOException {
        sendText("text/xml; charset=utf-8", s);
    }

    public void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
    }
}
