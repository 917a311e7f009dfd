package standin;

/*
 * Stand-in module (see StandIn.java) for the core of the CMS service on cms.travel.example/CmsService:
 * TravelInfo.asmx getTravelInfoSectorList, getTravelInfoList (also the Travelinfo/Travelinfo.asmx path the
 * guide list posts to), getTravelInfoDetail (places, lodges, courses, guides); LodgeInfo.asmx
 * getLodgeSectorList, getLodgeList, getLodgeDetail; Board.asmx getBoardTravelInfoList, getBoardLodgeList.
 * It also holds the CMS answer shapes (listItem, detailItem, lodgeDetail, boardItem,
 * sectorItem, coordinate, images, couponList) and the filters other modules reuse.
 */

import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Cms {
    static final String HOST = "cms.travel.example";
    static final String TRAVEL = "/CmsService/TravelInfo/TravelInfo.asmx/";
    static final String LODGE = "/CmsService/LodgeInfo/LodgeInfo.asmx/";
    static final String BOARD = "/CmsService/Board/Board.asmx/";
    /** Guide LCATs, matched by the request LCAT ZZ. */
    static final List<String> GUIDE_LCATS = List.of("CA", "CD", "CP", "CK");

    private Cms() {
    }

    static void register(StandIn s) {
        s.on(HOST, TRAVEL + "getTravelInfoSectorList", r -> sectorList(r, false));
        s.on(HOST, LODGE + "getLodgeSectorList", r -> sectorList(r, true));
        s.on(HOST, TRAVEL + "getTravelInfoList", r -> list(r, false));
        s.on(HOST, LODGE + "getLodgeList", r -> list(r, true));
        s.on(HOST, TRAVEL + "getTravelInfoDetail", Cms::detail);
        s.on(HOST, LODGE + "getLodgeDetail", Cms::detail);
        s.on(HOST, BOARD + "getBoardTravelInfoList", Cms::boardList);
        s.on(HOST, BOARD + "getBoardLodgeList", Cms::boardList);
    }

    // ------------------------------------------------------------------ filters

    /** City (empty list = all) and LCAT filter: LCAT codes match the item's lcat, ZZ matches guides. */
    public static boolean matches(Data.Item it, List<String> cities, List<String> lcats) {
        if (!cities.isEmpty() && !cities.contains(it.city)) return false;
        if (lcats.isEmpty()) return true;
        return lcats.contains(it.lcat) || lcats.contains(it.typeCode)
                || lcats.contains("ZZ") && GUIDE_LCATS.contains(it.lcat);
    }

    /** Items selected by the usual request fields: CITY_LIST, INFO_LCAT_LIST, MCATs, COUPON, SECTOR_WORD. */
    static List<Data.Item> select(Req r, boolean lodges) throws Exception {
        List<String> cities = r.codes("CITY_LIST"), lcats = r.codes("INFO_LCAT_LIST");
        List<String> mcats = new ArrayList<>(r.codes("INFO_MCAT_LIST"));
        mcats.addAll(r.codes("INFO_ADD_MCAT_LIST"));
        boolean coupon = "Y".equalsIgnoreCase(r.text("COUPON"));
        String sector = r.text("SECTOR_WORD");
        List<Data.Item> out = new ArrayList<>();
        for (Data.Item it : Data.items) {
            if (it.isLodge() != lodges || !matches(it, cities, lcats)) continue;
            if (!mcats.isEmpty() && !mcats.contains(it.mcat)) continue;
            if (coupon && it.validCoupon() == null) continue;
            if (Data.sameSector(it, sector)) out.add(it);
        }
        return out;
    }

    /** Great-circle distance in km. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Sorts by NAME, or by DISTANCE from (lat, lon) with unplaced items last. */
    public static void sort(List<Data.Item> items, String orderBy, double lat, double lon) {
        if ("DISTANCE".equalsIgnoreCase(orderBy)) {
            items.sort(Comparator.comparingDouble(it -> it.lat == null ? Double.MAX_VALUE : distance(lat, lon, it.lat, it.lon)));
        } else {
            items.sort(Comparator.comparing(it -> it.get("NAME").toLowerCase(Locale.ROOT)));
        }
    }

    /** Position from the app's Q value (Base64 of "lat,lon"), or null. */
    static double[] decodeQ(String q) {
        try {
            String[] p = new String(Base64.getDecoder().decode(q.trim()), StandardCharsets.UTF_8).split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double number(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Adds one page of entries to dataList and sets its NEXTPAGE; returns the page. Page numbers start at 1.
     */
    public static <T> List<T> page(XmlElement dataList, List<T> all, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize), to = Math.min(all.size(), from + pageSize);
        dataList.attr("NEXTPAGE", to < all.size() ? "Y" : "N");
        return from >= to ? new ArrayList<>() : all.subList(from, to);
    }

    // ------------------------------------------------------------------ endpoints

    /** SECTOR items for every sector, with its count of matching items (0 too), in the data's sector order. */
    static void sectorList(Req r, boolean lodges) throws Exception {
        List<Data.Item> items = select(r, lodges);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "S").attr("NEXTPAGE", "N");
        int total = 0, id = 0;
        for (String[] s : Data.sectors) {
            int n = 0;
            for (Data.Item it : items) if (it.sector.equalsIgnoreCase(s[0])) n++;
            dl.add(sectorItem(++id, s[0], n));
            total += n;
        }
        r.xml(XmlElement.result(total, dl));
    }

    public static XmlElement sectorItem(int id, String sector, int count) {
        return new XmlElement("DATA").attr("ID", id).leaf("SECTOR_NAME", sector.toUpperCase(Locale.ROOT)).leaf("CONTENT_CNT", count);
    }

    /** getTravelInfoList / getLodgeList: filter, sort, page. */
    static void list(Req r, boolean lodges) throws Exception {
        List<Data.Item> items = select(r, lodges);
        boolean coupon = "Y".equalsIgnoreCase(r.text("COUPON"));
        Element ob = Req.first(r.data(), "ORDERBY");
        String orderBy = ob == null ? "NAME" : ob.getAttribute("TYPE");
        double lat = ob == null ? 0 : number(ob.getAttribute("LATITUDE"), Double.NaN);
        double lon = ob == null ? 0 : number(ob.getAttribute("LONGITUDE"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            double[] q = decodeQ(r.text("Q"));
            lat = q == null ? 0 : q[0];
            lon = q == null ? 0 : q[1];
        }
        sort(items, orderBy, lat, lon);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", lodges ? "H" : "T");
        for (Data.Item it : page(dl, items, r.intAttr("PAGE_NUM", 1), r.intAttr("PAGE_SIZE", 20)))
            dl.add(listItem(it, coupon));
        r.xml(XmlElement.result(items.size(), dl));
    }

    /** getTravelInfoDetail (DETAIL_CODE: places, courses, guides, lodges) and getLodgeDetail (LODGE_CODE). */
    static void detail(Req r) throws Exception {
        String code = r.attr("DETAIL_CODE");
        if (code.isEmpty()) code = r.attr("LODGE_CODE");
        Data.Item it = Data.item(code);
        if (it == null) {
            r.xml(XmlElement.result("F", 0, "NO DATA", new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N")));
            return;
        }
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", it.isLodge() ? "H" : "T").attr("NEXTPAGE", "N");
        dl.add(it.isLodge() ? lodgeDetail(it) : detailItem(it));
        r.xml(XmlElement.result(1, dl));
    }

    /** getBoardTravelInfoList (DETAIL_CODE) / getBoardLodgeList (LODGE_CODE): newest first, AVG/CNT over all. */
    static void boardList(Req r) throws Exception {
        String code = r.attr("DETAIL_CODE");
        if (code.isEmpty()) code = r.attr("LODGE_CODE");
        List<Map<String, String>> posts = posts(code);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "B");
        List<Map<String, String>> page = page(dl, posts, r.intAttr("PAGE_NUM", 1), r.intAttr("PAGE_SIZE", 20));
        dl.attr("AVG", average(posts)).attr("CNT", posts.size());
        for (Map<String, String> p : page) dl.add(boardItem(p));
        r.xml(XmlElement.result(posts.size(), dl));
    }

    // ------------------------------------------------------------------ reviews

    /** The posts of one item, newest first (by WRITE_DAY, then NUM). */
    public static List<Map<String, String>> posts(String code) {
        List<Map<String, String>> out = new ArrayList<>();
        String key = Data.boardKey(code);
        synchronized (Data.reviews()) {
            for (Map<String, String> m : Data.reviews()) if (key.equals(m.get("ITEM"))) out.add(new LinkedHashMap<>(m));
        }
        out.sort(Comparator.comparing((Map<String, String> m) -> m.getOrDefault("WRITE_DAY", ""))
                .thenComparingInt(m -> (int) number(m.getOrDefault("NUM", "0"), 0)).reversed());
        return out;
    }

    static String gradeOf(Map<String, String> post) {
        String g = post.get("GRADEAVG");
        return g == null || g.isEmpty() ? post.getOrDefault("GRADE", "0") : g;
    }

    /** Average grade of the posts, one decimal ("0" when none). */
    public static String average(List<Map<String, String>> posts) {
        if (posts.isEmpty()) return "0";
        double sum = 0;
        for (Map<String, String> p : posts) sum += number(gradeOf(p), 0);
        return String.format(Locale.ROOT, "%.1f", sum / posts.size());
    }

    static final String[] BOARD_FIELDS = {"SUBJECT", "CONTENT", "FILE_NAME", "WRITER_MID", "WRITER_NAME", "WRITE_DAY",
            "GRADE", "TASTY_GRADE", "SERVICE_GRADE", "PRICE_GRADE", "FACILITY_GRADE", "POSITION_GRADE",
            "BREAKFAST_GRADE", "ROOM_GRADE", "VIEW_LEVEL", "DIFF_LEVEL"};

    /** BOARD item: DATA NUM GRADEAVG with the post's text fields (empty ones left out). */
    public static XmlElement boardItem(Map<String, String> p) {
        XmlElement d = new XmlElement("DATA").attr("NUM", p.get("NUM")).attr("GRADEAVG", gradeOf(p));
        for (String k : BOARD_FIELDS) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) d.leaf(k, v);
        }
        return d;
    }

    // ------------------------------------------------------------------ answer shapes

    public static XmlElement coordinate(Data.Item it) {
        return it.lat == null ? null : new XmlElement("COORDINATE").attr("LATITUDE", it.lat).attr("LONGITUDE", it.lon);
    }

    /** LIST item; with coupon, items end with their one valid coupon in a COUPON_LIST. */
    public static XmlElement listItem(Data.Item it, boolean coupon) {
        XmlElement d = new XmlElement("DATA").attr("ID", it.id).attr("CODE", it.code).attr("MCAT", it.mcat).attr("LCAT", it.lcat);
        if (it.fields.containsKey("CONTENT_ID")) d.attr("CONTENT_ID", it.get("CONTENT_ID"));
        String addr = it.isLodge() ? it.get("ADDRESS") : it.get("ADDR");
        String tel = it.isLodge() ? it.get("PHONE") : it.get("TEL");
        String grade = average(posts(it.code));
        String[][] fields = {{"NAME", it.get("NAME")}, {"INTRO", it.get("INTRO")}, {"ADDR", addr}, {"ADDRESS", addr},
                {"TEL", tel}, {"PHONE", tel}, {"COST", it.get("COST")}, {"GRADE", grade}, {"GRADEAVG", grade},
                {"PATH", it.get("PATH")}};
        for (String[] f : fields) if (!f[1].isEmpty()) d.leaf(f[0], f[1]);
        d.add(coordinate(it), type(it));
        if (!it.images.isEmpty()) d.kid("MULTIMEDIA").attr("TYPE", "IMG").attr("ID", 1).attr("URL", it.images.get(0)[0]);
        Map<String, String> c = it.validCoupon();
        d.kid("COUPON").attr("CODE", c == null ? "" : c.get("CODE"));
        if (coupon && c != null) d.kid("COUPON_LIST").add(coupon(c, false));
        return d;
    }

    static XmlElement type(Data.Item it) {
        return it.typeCode == null ? null : new XmlElement("TYPE").attr("CODE", it.typeCode).text(it.typeName);
    }

    /** MULTIMEDIA_LIST of image DATA (TYPE ID URL, caption text), or null when there are none. */
    public static XmlElement images(List<String[]> images) {
        if (images.isEmpty()) return null;
        XmlElement l = new XmlElement("MULTIMEDIA_LIST");
        for (int i = 0; i < images.size(); i++)
            l.kid("DATA").attr("TYPE", "IMG").attr("ID", i + 1).attr("URL", images.get(i)[0]).text(images.get(i)[1]);
        return l;
    }

    /** Images of a data-file element's image children. */
    public static List<String[]> images(Element e) {
        List<String[]> out = new ArrayList<>();
        for (Element i : Data.children(e, "image")) out.add(new String[]{i.getAttribute("url"), i.getTextContent().trim()});
        return out;
    }

    static XmlElement coupon(Map<String, String> c, boolean content) {
        XmlElement d = new XmlElement("DATA").attr("ID", c.get("ID")).attr("CODE", c.get("CODE")).leaf("TITLE", c.get("TITLE")).leaf("END_DAY", c.get("END_DAY"));
        return content ? d.leaf("CONTENT", c.get("CONTENT")) : d;
    }

    /** COUPON_LIST of the item's valid coupons, or null when there are none. */
    public static XmlElement couponList(Data.Item it) {
        XmlElement l = new XmlElement("COUPON_LIST");
        for (Map<String, String> c : it.coupons) if (Data.valid(c)) l.add(coupon(c, true));
        return l.kids.isEmpty() ? null : l;
    }

    /** The item's scalar fields plus GRADE and GRADEAVG from its posts. */
    static void scalars(XmlElement d, Data.Item it) {
        for (Map.Entry<String, String> e : it.fields.entrySet()) if (!e.getValue().isEmpty()) d.leaf(e.getKey(), e.getValue());
        String grade = average(posts(it.code));
        d.leaf("GRADE", grade).leaf("GRADEAVG", grade);
    }

    /** DETAIL item: scalars, COORDINATE, TYPE, MULTIMEDIA_LIST, COUPON_LIST, COURSE_LIST (course stops). */
    public static XmlElement detailItem(Data.Item it) {
        XmlElement d = new XmlElement("DATA").attr("ID", it.id).attr("CODE", it.code).attr("MCAT", it.mcat).attr("LCAT", it.lcat);
        scalars(d, it);
        d.add(coordinate(it), type(it), images(it.images), couponList(it));
        List<Element> stops = Data.children(it.el, "stop");
        if (!stops.isEmpty()) {
            XmlElement cl = d.kid("COURSE_LIST");
            for (Element s : stops) {
                Data.Item st = Data.item(s.getAttribute("code"));
                if (st == null) continue;
                XmlElement sd = cl.kid("DATA").attr("ID", st.id).attr("CODE", st.code).attr("MCAT", st.mcat).attr("LCAT", st.lcat);
                sd.leaf("NAME", st.get("NAME")).leaf("INTRO", st.get("INTRO"));
                sd.add(coordinate(st));
            }
        }
        return d;
    }

    /** Lodge sub-list (INTRO_LIST, ROOM_INFO_LIST, ...): entries DATA ID CODE with MULTIMEDIA_LIST then CONTENT. */
    public static XmlElement lodgeList(Data.Item it, String name) {
        XmlElement l = new XmlElement(name);
        int n = 0;
        for (Element list : Data.children(it.el, "list")) {
            if (!list.getAttribute("name").equals(name)) continue;
            for (Element e : Data.children(list, "entry")) {
                XmlElement d = l.kid("DATA").attr("ID", ++n).attr("CODE", it.code + "_" + name + "_" + n);
                d.add(images(images(e)));
                Element c = Req.first(e, "CONTENT");
                if (c != null) d.leaf("CONTENT", c.getTextContent().trim());
            }
        }
        return l;
    }

    static final String[] LODGE_LISTS = {"INTRO_LIST", "ROOM_INFO_LIST", "FAC_INFO_LIST", "PATH_LIST", "ETC_LIST"};

    /**
     * LODGE DETAIL: scalars, COORDINATE, TYPE, the lodge's own MULTIMEDIA_LIST (so CMSParser registers the
     * lodge first), the five sub-lists, COUPON_LIST.
     */
    public static XmlElement lodgeDetail(Data.Item it) {
        XmlElement d = new XmlElement("DATA").attr("ID", it.id).attr("CODE", it.code).attr("MCAT", it.mcat).attr("LCAT", it.lcat);
        scalars(d, it);
        d.add(coordinate(it), type(it), images(it.images));
        for (String l : LODGE_LISTS) d.add(lodgeList(it, l));
        d.add(couponList(it));
        return d;
    }
}
