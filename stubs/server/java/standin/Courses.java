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
        XmlElement list = new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N");
        for (Data.Item it : trails) list.add(Cms.listItem(it, false));
        r.xml(XmlElement.result(trails.size(), list));
    }

    static void olleDetail(Req r) throws Exception {
        String id = r.attr("CONTENT_ID");
        Data.Item trail = null;
        for (Data.Item it : olle(null)) if (it.get("CONTENT_ID").equals(id)) trail = it;
        if (trail == null) {
            r.xml(XmlElement.result(0, new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N")));
            return;
        }
        XmlElement d = new XmlElement("DATA").attr("ID", trail.id).attr("CODE", trail.code).attr("MCAT", trail.mcat).attr("LCAT", trail.lcat)
                .attr("CONTENT_ID", trail.get("CONTENT_ID"));
        for (Map.Entry<String, String> f : trail.fields.entrySet())
            if (!f.getKey().equals("CONTENT_ID")) d.leaf(f.getKey(), f.getValue());
        d.add(Cms.coordinate(trail), Cms.images(trail.images));
        XmlElement around = d.kid("AROUND_LIST");
        for (Element a : Data.children(trail.el, "around")) {
            Data.Item p = Data.item(a.getAttribute("code"));
            around.kid("DATA").attr("MCAT", p.mcat).attr("DETAIL_CODE", p.code)
                    .leaf("NAME", p.get("NAME")).leaf("INTRO", p.get("INTRO")).add(Cms.coordinate(p));
        }
        XmlElement facilities = d.kid("FACILITY_LIST");
        int n = 0;
        for (Element f : Data.children(trail.el, "facility")) {
            XmlElement e = facilities.kid("DATA").attr("ID", ++n);
            for (Element c : Data.children(f)) if (c.getTagName().equals(c.getTagName().toUpperCase())) e.leaf(c.getTagName(), c.getTextContent().trim());
            if (f.hasAttribute("lat")) e.add(new XmlElement("COORDINATE").attr("LATITUDE", f.getAttribute("lat")).attr("LONGITUDE", f.getAttribute("lon")));
            e.add(Cms.images(Cms.images(f)));
        }
        r.xml(XmlElement.result(1, new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N").add(d)));
    }

    static void mapSectorList(Req r) throws Exception {
        double ldLat = Double.parseDouble(r.text("LD_LATITUDE")), ruLat = Double.parseDouble(r.text("RU_LATITUDE"));
        double ldLon = Double.parseDouble(r.text("LD_LONGITUDE")), ruLon = Double.parseDouble(r.text("RU_LONGITUDE"));
        List<String> cities = r.codes("CITY_LIST");
        List<String> lcats = r.codes("INFO_LCAT_LIST");
        XmlElement travel = new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N");
        XmlElement lodges = new XmlElement("DATA_LIST").attr("TYPE", "H").attr("NEXTPAGE", "N");
        int total = 0;
        for (Data.Item it : Data.items) {
            if (it.lat == null || it.lat < ldLat || it.lat > ruLat || it.lon < ldLon || it.lon > ruLon) continue;
            if (!cities.contains(it.city) || it.mcat.startsWith("CS")) continue;
            boolean asked = false;
            for (String c : lcats) asked |= !c.isEmpty() && it.lcat.startsWith(c);
            if (!asked) continue;
            (it.isLodge() ? lodges : travel).add(new XmlElement("DATA").attr("ID", it.id).attr("CODE", it.code).attr("MCAT", it.mcat)
                    .attr("LCAT", it.lcat).leaf("NAME", it.get("NAME")).add(Cms.coordinate(it)));
            total++;
        }
        r.xml(XmlElement.result(total, travel, lodges));
    }

    static void gpx(Req r, Data.Item trail) throws Exception {
        XmlElement seg = new XmlElement("trkseg");
        for (Element p : Data.children(trail.el, "trkpt"))
            seg.add(new XmlElement("trkpt").attr("lat", p.getAttribute("lat")).attr("lon", p.getAttribute("lon")));
        XmlElement gpx = new XmlElement("gpx");
        gpx.kid("trk").add(seg);
        r.sendText("application/gpx+xml; charset=utf-8", gpx.doc());
    }
}
