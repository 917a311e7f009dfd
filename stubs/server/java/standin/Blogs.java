package standin;

/*
 * Stand-in module (see StandIn.java) for Naver blog search (openapi.naver.com/search) and Daum blog search (apis.daum.net/search/blog).
 * Data: Data.recs("blog"), each with source naver or daum.
 * A post matches when its title or description holds every word of the query (words split at '+' and
 * spaces, case-insensitive). Pages by start (from 1) and display (default 10). Naver answers RSS items
 * ending in bloggerlink; Daum answers items ending in pubDate, with no pubDate on the channel.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Blogs {
    private Blogs() {
    }

    static void register(StandIn s) {
        // No key or target parameter is read or checked here, while Naver's search API requires
        // both.
        s.on("openapi.naver.com", "/search", r -> {
            XmlElement ch = new XmlElement("channel").leaf("title", "Naver Blog Search").leaf("link", "http://openapi.naver.com")
                    .leaf("description", "blog search result");
            List<Map<String, String>> all = find("naver", r.query("query"));
            for (Map<String, String> b : page(r, all)) {
                ch.kid("item").leaf("title", b.get("title")).leaf("link", b.get("link")).leaf("description", b.get("description"))
                        .leaf("bloggername", b.get("bloggername")).leaf("bloggerlink", b.get("bloggerlink"));
            }
            r.xml(new XmlElement("rss").attr("version", "2.0").add(ch.leaf("total", all.size())).doc());
        });
        s.on("apis.daum.net", "/search/blog", r -> {
            XmlElement ch = new XmlElement("channel").leaf("title", "Daum Blog Search").leaf("description", "blog search result");
            List<Map<String, String>> all = find("daum", r.query("q"));
            for (Map<String, String> b : page(r, all)) {
                ch.kid("item").leaf("title", b.get("title")).leaf("description", b.get("description"))
                        .leaf("link", b.get("link")).leaf("pubDate", b.get("pubDate"));
            }
            r.xml(ch.leaf("totalCount", all.size()).doc());
        });
    }

    /** The posts of that source matching every word of the query, in data order. */
    static List<Map<String, String>> find(String source, String query) {
        String[] words = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("[+\\s]+");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (Data.recs("blog")) {
            for (Map<String, String> b : Data.recs("blog")) {
                if (!source.equals(b.get("source"))) continue;
                String text = (b.get("title") + " " + b.get("description")).toLowerCase(Locale.ROOT);
                boolean all = true;
                // A post matches by plain containment of every word, not by the services' own
                // ranked search.
                for (String w : words) all &= text.contains(w);
                if (all) out.add(b);
            }
        }
        return out;
    }

    static List<Map<String, String>> page(Req r, List<Map<String, String>> all) {
        int start = Math.max(1, (int) Cms.number(r.query("start"), 1)), display = Math.max(1, (int) Cms.number(r.query("display"), 10));
        // Start and display have no upper limit here, while Naver caps display at 100 and start at
        // 1000.
        return all.subList(Math.min(all.size(), start - 1), Math.min(all.size(), start - 1 + display));
    }
}
