package standin;

/*
 * Stand-in module (see StandIn.java) for the CMS keyword search: TravelInfo.asmx getTravelLodgeSearchList.
 * The guide list (Travelinfo/Travelinfo.asmx/getTravelInfoList with INFO_ADD_MCAT_LIST) and the guide
 * detail (getTravelInfoDetail) are answered by Cms.java.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Search {
    private Search() {
    }

    static void register(StandIn s) {
        s.on(Cms.HOST, Cms.TRAVEL + "getTravelLodgeSearchList", Search::search);
    }

    /** Travel items of the asked LCATs and lodges whose NAME holds the word, by name; all in one answer (the request has no page). */
    static void search(Req r) throws Exception {
        String word = r.text("SEARCH_WORD").toLowerCase(Locale.ROOT);
        List<String> cities = r.codes("CITY_LIST"), lcats = r.codes("INFO_LCAT_LIST");
        List<Data.Item> found = new ArrayList<>();
        for (Data.Item it : Data.items) {
            if (!Cms.matches(it, cities, it.isLodge() ? List.of() : lcats)) continue;
            if (!word.isEmpty() && it.get("NAME").toLowerCase(Locale.ROOT).contains(word)) found.add(it);
        }
        Cms.sort(found, "NAME", 0, 0);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N");
        for (Data.Item it : found) dl.add(Cms.listItem(it, false));
        r.xml(XmlElement.result(found.size(), dl));
    }
}
