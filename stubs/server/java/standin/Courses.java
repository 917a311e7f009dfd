package standin;

/*
 * Stand-in module (see StandIn.java) for the recommended courses and Olle trails of the CMS (TravelInfo.asmx getOlleCourseList,
 * getOlleCourseDetail, getTravelInfoMapSectorList) and the GPX track files. Course lists and
 * details go through getTravelInfoList/getTravelInfoDetail in Cms.java.
 *
 * - getOlleCourseList: the Olle trails (MCAT CS22) of the asked cities, in file order, each with CONTENT_ID.
 * - getOlleCourseDetail (CONTENT_ID): the trail's fields, images, AROUND_LIST (its <around> places and
 *   lodges), FACILITY_LIST (its <facility> entries) for XmlDomParser.
 * - getTravelInfoMapSectorList: places of the asked cities and LCATs inside the box LD/RU_LATITUDE,
 *   LD/RU_LONGITUDE; lodges (LCAT "H") in a second DATA_LIST of TYPE "H", for Xmlparser3.nearSearchParser.
 * - GET of each trail's GPS_URL: <gpx><trk><trkseg> of its <trkpt> points.
 */

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Courses {
    private Courses() {
    }

    static void register(StandIn s) {
        s.on(Cms.HOST, Cms.TRAVEL + "getOlleCourseList", Courses::olleList);
        s.on(Cms.HOST, Cms.TRAVEL + "getOlleCourseDetail", Courses::olleDetail);
        s.on(Cms.HOST, Cms.TRAVEL + "getTravelInfoMapSectorList", Courses::mapSectorList);
        for (Data.Item it : olle(null)) {
            String url = it.get("GPS_URL");
            if (url.startsWith("http://")) {
                String hostPath = url.substring(7);
                int slash = hostPath.indexOf('/');
                s.on(hostPath.substring(0, slash), hostPath.substring(slash), r -> gpx(r, it));
            }
        }
    }

    /** Olle trails in the given cities (all when null or empty). */
    private static List<Data.Item> olle(List<String> cities) {
        List<Data.Item> out = new ArrayList<>();
        for (Data.Item it : Data.items)
            if (it.mcat.equals("CS22") && (cities == null || cities.isEmpty() || cities.contains(it.city))) out.add(it);
        return out;
    }

    static void olleList(Req r) throws Exception {
        List<Data.Item> trails = olle(r.codes("CITY_LIST"));
        X list = new X("DATA_LIST").a("TYPE", "T").a("NEXTPAGE", "N");
        for (Data.Item it : trails) list.add(Cms.listItem(it, false));
        r.xml(X.result(trails.size(), list));
    }

    static void olleDetail(Req r) throws Exception {
        String id = r.attr("CONTENT_ID");
        Data.Item trail = null;
        for (Data.Item it : olle(null)) if (it.get("CONTENT_ID").equals(id)) trail = it;
        if (trail == null) {
            r.xml(X.result(0, new X("DATA_LIST").a("TYPE", "T").a("NEXTPAGE", "N")));
            return;
        }
        X d = new X("DATA").a("ID", trail.id).a("CODE", trail.code).a("MCAT", trail.mcat).a("LCAT", trail.lcat)
                .a("CONTENT_ID", trail.get("CONTENT_ID"));
        for (Map.Entry<String, String> f : trail.f.entrySet())
            if (!f.getKey().equals("CONTENT_ID")) d.leaf(f.getKey(), f.getValue());
        d.add(Cms.coordinate(trail), Cms.images(trail.images));
        X around = d.kid("AROUND_LIST");
        for (Element a : Data.children(trail.el, "around")) {
            Data.Item p = Data.item(a.getAttribute("code"));
            around.kid("DATA").a("MCAT", p.mcat).a("DETAIL_CODE", p.code)
                    .leaf("NAME", p.get("NAME")).leaf("INTRO", p.get("INTRO")).add(Cms.coordinate(p));
        }
        X facilities = d.kid("FACILITY_LIST");
        int n = 0;
        for (Element f : Data.children(trail.el, "facility")) {
            X e = facilities.kid("DATA").a("ID", ++n);
            for (Element c : Data.children(f)) if (c.getTagName().equals(c.getTagName().toUpperCase())) e.leaf(c.getTagName(), c.getTextContent().trim());
            if (f.hasAttribute("lat")) e.add(new X("COORDINATE").a("LATITUDE", f.getAttribute("lat")).a("LONGITUDE", f.getAttribute("lon")));
            e.add(Cms.images(Cms.images(f)));
        }
        r.xml(X.result(1, new X("DATA_LIST").a("TYPE", "T").a("NEXTPAGE", "N").add(d)));
    }

    static void mapSectorList(Req r) throws Exception {
        double ldLat = Double.parseDouble(r.text("LD_LATITUDE")), ruLat = Double.parseDouble(r.text("RU_LATITUDE"));
        double ldLon = Double.parseDouble(r.text("LD_LONGITUDE")), ruLon = Double.parseDouble(r.text("RU_LONGITUDE"));
        List<String> cities = r.codes("CITY_LIST");
        List<String> lcats = r.codes("INFO_LCAT_LIST");
        X travel = new X("DATA_LIST").a("TYPE", "T").a("NEXTPAGE", "N");
        X lodges = new X("DATA_LIST").a("TYPE", "H").a("NEXTPAGE", "N");
        int total = 0;
        for (Data.Item it : Data.items) {
            if (it.lat == null || it.lat < ldLat || it.lat > ruLat || it.lon < ldLon || it.lon > ruLon) continue;
            if (!cities.contains(it.city) || it.mcat.startsWith("CS")) continue;
            boolean asked = false;
            for (String c : lcats) asked |= !c.isEmpty() && it.lcat.startsWith(c);
            if (!asked) continue;
            (it.isLodge() ? lodges : travel).add(new X("DATA").a("ID", it.id).a("CODE", it.code).a("MCAT", it.mcat)
                    .a("LCAT", it.lcat).leaf("NAME", it.get("NAME")).add(Cms.coordinate(it)));
            total++;
        }
        r.xml(X.result(total, travel, lodges));
    }

    static void gpx(Req r, Data.Item trail) throws Exception {
        X seg = new X("trkseg");
        for (Element p : Data.children(trail.el, "trkpt"))
            seg.add(new X("trkpt").a("lat", p.getAttribute("lat")).a("lon", p.getAttribute("lon")));
        X gpx = new X("gpx");
        gpx.kid("trk").add(seg);
        r.sendText("application/gpx+xml; charset=utf-8", gpx.doc());
    }
}
