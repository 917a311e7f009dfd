package standin;

/*
 * Part of the stand-in server (see StandIn.java): an XML answer element and its writer. Writes what the
 * app's parsers need: one newline + indent between elements, no whitespace inside a
 * text-only element, attributes in the order given, entity-escaped text, no mixed content (an element
 * with children drops its text), UTF-8 with the xml declaration.
 */

import java.util.ArrayList;
import java.util.List;

public final class XmlElement {
    public final String name;
    public final List<String[]> attrs = new ArrayList<>();
    public final List<XmlElement> kids = new ArrayList<>();
    public String text;

    public XmlElement(String name) {
        this.name = name;
    }

    /** Adds an attribute (null becomes ""); returns this. */
    public XmlElement attr(String k, Object v) {
        attrs.add(new String[]{k, v == null ? "" : String.valueOf(v)});
        return this;
    }

    /** Sets the text; returns this. */
    public XmlElement text(Object text) {
        this.text = text == null ? null : String.valueOf(text);
        return this;
    }

    /** Adds children; returns this. */
    public XmlElement add(XmlElement... children) {
        for (XmlElement c : children) if (c != null) kids.add(c);
        return this;
    }

    /** Adds a new child element and returns the child. */
    public XmlElement kid(String name) {
        XmlElement c = new XmlElement(name);
        kids.add(c);
        return c;
    }

    /** Adds a text-only child element; returns this. */
    public XmlElement leaf(String name, Object text) {
        kid(name).text(text);
        return this;
    }

    /** The CMS envelope with RESULT_TYPE S and RESULT_MSG OK around the data lists. */
    public static String result(int total, XmlElement... dataLists) {
        return result("S", total, "OK", dataLists);
    }

    public static String result(String type, int total, String msg, XmlElement... dataLists) {
        XmlElement root = new XmlElement("RESULT");
        root.kid("HEADER").leaf("RESULT_TYPE", type).leaf("RESULT_DATA_TOTAL", total).leaf("RESULT_MSG", msg);
        root.kid("RESULT_INFO").add(dataLists);
        return root.doc();
    }

    /** This element as a whole document. */
    public String doc() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        write(sb, 0);
        return sb.toString();
    }

    private void write(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append('<').append(name);
        for (String[] a : attrs) sb.append(' ').append(a[0]).append("=\"").append(esc(a[1]).replace("\"", "&quot;")).append('"');
        if (!kids.isEmpty()) {
            sb.append(">\n");
            for (XmlElement k : kids) k.write(sb, depth + 1);
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append("</").append(name).append(">\n");
        } else if (text != null && !text.isEmpty()) {
            sb.append('>').append(esc(text)).append("</").append(name).append(">\n");
        } else {
            sb.append("/>\n");
        }
    }

    /** Escapes the characters & < > (attribute values also get the double quote escaped). */
    public static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
