package standin;

/*
 * Part of the stand-in server (see StandIn.java): the server's state, loaded from stubs/server/cebu.xml at
 * start and kept in memory; writes change it until the next start.
 *
 * cebu.xml holds:
 *  - <sector name=".." cms=".."/>: the 8 areas.
 *  - <item code id lcat mcat city sector lat lon> (places CF/CC/CG/CH/CI, lodges H*, courses CS, Olle CS22,
 *    guides CA/CD/CP/CK): UPPER-CASE children are the item's scalar fields in answer order (NAME, INTRO, ADDR,
 *    ...; a <TYPE CODE="L001">Hotel</TYPE> child is the lodge kind); lower-case children are structure:
 *    <image url="..">caption</image>, <coupon code id end title>content</coupon>, <list name="INTRO_LIST">
 *    <entry><image/>..<CONTENT>..</CONTENT></entry></list>, <stop code/>, <around code/>, <facility>,
 *    <trkpt lat lon/> (read by the module that needs them from Item.el).
 *  - every other top-level element (review, member, notice, memo, comment, blog, twitter, ad, version, ...)
 *    is one record: its attributes plus the texts of its child elements, in Data.recs(tagName).
 */

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {

    /** A place, lodge, course, Olle trail or guide article. */
    public static final class Item {
        public String code, id, lcat, mcat, city, sector;
        /** null when the data gives no position. */
        public Double lat, lon;
        /** UPPER-CASE scalar fields in file order (NAME, INTRO, ADDR, ...). */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Lodge kind (TYPE@CODE, TYPE text), null if none. */
        public String typeCode, typeName;
        /** {url, caption}. */
        public final List<String[]> images = new ArrayList<>();
        /** Coupons: CODE, ID, TITLE, END_DAY, CONTENT. */
        public final List<Map<String, String>> coupons = new ArrayList<>();
        /** The item's element in the data file, for structure a module reads itself. */
        public Element el;

        public String get(String field) {
            String v = fields.get(field);
            return v == null ? "" : v;
        }

        public boolean isLodge() {
            return code.startsWith("H");
        }

        /** The first coupon whose END_DAY is today or later, or null. */
        public Map<String, String> validCoupon() {
            for (Map<String, String> c : coupons) if (valid(c)) return c;
            return null;
        }
    }

    public static final List<Item> items = new ArrayList<>();
    /** {display name, CMS name}, 8 areas. */
    public static final List<String[]> sectors = new ArrayList<>();
    /** Lower-case "host/path" of every image or file URL the data names (served by StandIn). */
    public static final Set<String> imageUrls = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<Map<String, String>>> recs = new ConcurrentHashMap<>();
    private static final Map<String, Item> byCode = new ConcurrentHashMap<>();

    private Data() {
    }

    static synchronized void load() throws Exception {
        items.clear();
        sectors.clear();
        imageUrls.clear();
        recs.clear();
        byCode.clear();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/server/cebu.xml"));
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("item")) {
                Item it = item(e);
                items.add(it);
                byCode.put(it.code, it);
                // a trail's board posts are asked for by its CONTENT_ID
                if (it.fields.containsKey("CONTENT_ID")) byCode.put(it.get("CONTENT_ID"), it);
            } else if (e.getTagName().equals("sector")) {
                sectors.add(new String[]{e.getAttribute("name"), e.getAttribute("cms")});
            } else {
                recs(e.getTagName()).add(record(e));
            }
        }
        collectUrls(doc.getDocumentElement());
    }

    private static Item item(Element e) {
        Item it = new Item();
        it.el = e;
        it.code = e.getAttribute("code");
        it.id = e.getAttribute("id");
        it.lcat = e.getAttribute("lcat");
        it.mcat = e.getAttribute("mcat");
        it.city = e.getAttribute("city");
        it.sector = e.getAttribute("sector");
        it.lat = e.hasAttribute("lat") ? Double.valueOf(e.getAttribute("lat")) : null;
        it.lon = e.hasAttribute("lon") ? Double.valueOf(e.getAttribute("lon")) : null;
        for (Element c : children(e)) {
            String t = c.getTagName();
            if (t.equals("TYPE")) {
                it.typeCode = c.getAttribute("CODE");
                it.typeName = c.getTextContent().trim();
            } else if (t.equals(t.toUpperCase())) {
                it.fields.put(t, c.getTextContent().trim());
            } else if (t.equals("image")) {
                it.images.add(new String[]{c.getAttribute("url"), c.getTextContent().trim()});
            } else if (t.equals("coupon")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("CODE", c.getAttribute("code"));
                m.put("ID", c.getAttribute("id"));
                m.put("TITLE", c.getAttribute("title"));
                m.put("END_DAY", c.getAttribute("end"));
                m.put("CONTENT", c.getTextContent().trim());
                it.coupons.add(m);
            }
        }
        return it;
    }

    /** Attributes plus the texts of the child elements. */
    private static Map<String, String> record(Element e) {
        Map<String, String> m = Collections.synchronizedMap(new LinkedHashMap<>());
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) m.put(((Attr) at.item(i)).getName(), at.item(i).getNodeValue());
        for (Element c : children(e)) m.put(c.getTagName(), c.getTextContent().trim());
        return m;
    }

    private static void collectUrls(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) addUrl(at.item(i).getNodeValue());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collectUrls((Element) n);
            else if (n.getNodeType() == Node.TEXT_NODE) addUrl(n.getNodeValue());
        }
    }

    private static void addUrl(String v) {
        v = v.trim();
        if (!v.startsWith("http://") || v.contains(" ")) return;
        String hp = v.substring(7);
        int q = hp.indexOf('?');
        if (q >= 0) hp = hp.substring(0, q);
        if (hp.matches("(?i).*\\.(jpg|jpeg|png|gif)$")) imageUrls.add(hp.toLowerCase());
    }

    /** Element children of e. */
    public static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    /** Element children of e with that tag name. */
    public static List<Element> children(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (Element c : children(e)) if (c.getTagName().equals(tag)) out.add(c);
        return out;
    }

    /** The mutable record list of one kind (e.g. "member", "review", "notice"); never null. */
    public static List<Map<String, String>> recs(String kind) {
        return recs.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Board posts (travel places and lodges alike, keyed by ITEM). */
    public static List<Map<String, String>> reviews() {
        return recs("review");
    }

    /** Next free number for the given key over a record kind (e.g. nextNum("review", "NUM")). */
    public static synchronized int nextNum(String kind, String key) {
        int max = 0;
        synchronized (recs(kind)) {
            for (Map<String, String> m : recs(kind)) {
                try {
                    max = Math.max(max, Integer.parseInt(m.getOrDefault(key, "0")));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max + 1;
    }

    public static Item item(String code) {
        return code == null ? null : byCode.get(code.trim());
    }

    /** The item code that a board request names (a trail is named by its CONTENT_ID); an unknown code as it is. */
    public static String boardKey(String code) {
        Item it = item(code);
        return it == null ? code : it.code;
    }

    /** Whether the item lies in sector s (compared case-insensitively; empty or null = every sector). */
    public static boolean sameSector(Item it, String s) {
        return s == null || s.trim().isEmpty() || it.sector.equalsIgnoreCase(s.trim());
    }

    /** Today as YYYY-MM-DD. */
    public static String today() {
        return LocalDate.now().toString();
    }

    /** A coupon is valid when its END_DAY (YYYY-MM-DD...) is today or later. */
    public static boolean valid(Map<String, String> coupon) {
        String end = coupon.getOrDefault("END_DAY", "");
        return end.length() >= 10 && end.substring(0, 10).compareTo(today()) >= 0;
    }
}
