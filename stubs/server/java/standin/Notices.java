package standin;

/*
 * Stand-in module (see StandIn.java) for the CMS notices (Board.asmx getNoticeList, getNoticeDetail,
 * getPopupNotice), Common.asmx MailSend and the ad feed (ads.example/xml/MobileAdList.php; the ad images
 * are served by StandIn as images the data names) with its show and click counts (MobileAdView.php,
 * MobileAdClick.php). Data: Data.recs("notice"), ("ad"); sent mails go to Data.recs("mail") (fields MID,
 * MAIL_FROM, NAME_FROM, RECVMAIL, REPLY_TO, SUBJECT, TMP_BODY), counts to Data.recs("adshow"), ("adclick")
 * (field AdIdx).
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notices {
    static final String[] MAIL_FIELDS = {"APP_TYPE", "MID", "MAIL_FROM", "NAME_FROM", "RECVMAIL", "REPLY_TO", "SUBJECT", "TMP_BODY"};

    private Notices() {
    }

    static void register(StandIn s) {
        s.on(Cms.HOST, Cms.BOARD + "getNoticeList", Notices::list);
        s.on(Cms.HOST, Cms.BOARD + "getNoticeDetail", Notices::detail);
        s.on(Cms.HOST, Cms.BOARD + "getPopupNotice", Notices::popup);
        s.on(Cms.HOST, "/CmsService/Common/Common.asmx/MailSend", Notices::mail);
        s.on("ads.example", "/xml/MobileAdList.php", Notices::ads);
        s.on("ads.example", "/xml/MobileAdView.php", r -> count(r, "adshow"));
        s.on("ads.example", "/xml/MobileAdClick.php", r -> count(r, "adclick"));
    }

    /** The notices, newest first (INP_DATE, then SEQ_ID). */
    static List<Map<String, String>> newest() {
        List<Map<String, String>> out = new ArrayList<>(Data.recs("notice"));
        out.sort(Comparator.comparing((Map<String, String> m) -> m.getOrDefault("INP_DATE", ""))
                .thenComparingInt(m -> (int) Cms.number(m.getOrDefault("SEQ_ID", "0"), 0)).reversed());
        return out;
    }

    /** Notice item: DATA SEQ_ID NOTICE_TYPE with TITLE, INP_DATE and, in full, CONTENT FILE_NAME FILE_POSITION. */
    static XmlElement item(Map<String, String> n, boolean full) {
        XmlElement d = new XmlElement("DATA").attr("SEQ_ID", n.get("SEQ_ID")).attr("NOTICE_TYPE", n.get("NOTICE_TYPE"))
                .leaf("TITLE", n.get("TITLE")).leaf("INP_DATE", n.get("INP_DATE"));
        if (full) d.leaf("CONTENT", n.get("CONTENT")).leaf("FILE_NAME", n.get("FILE_NAME")).leaf("FILE_POSITION", n.get("FILE_POSITION"));
        return d;
    }

    static void list(Req r) throws Exception {
        List<Map<String, String>> all = newest();
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "N");
        for (Map<String, String> n : Cms.page(dl, all, r.intAttr("PAGE_NUM", 1), r.intAttr("PAGE_SIZE", 20))) dl.add(item(n, false));
        r.xml(XmlElement.result(all.size(), dl));
    }

    static void detail(Req r) throws Exception {
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "N").attr("NEXTPAGE", "N");
        for (Map<String, String> n : newest()) if (n.get("SEQ_ID").equals(r.attr("SEQ_ID"))) dl.add(item(n, true));
        r.xml(dl.kids.isEmpty() ? XmlElement.result("F", 0, "NO DATA", dl) : XmlElement.result(1, dl));
    }

    /** The ROWCNT newest notices marked POPUP="Y". */
    static void popup(Req r) throws Exception {
        int rows = r.intAttr("ROWCNT", 3);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "N").attr("NEXTPAGE", "N");
        for (Map<String, String> n : newest()) if ("Y".equals(n.get("POPUP")) && dl.kids.size() < rows) dl.add(item(n, true));
        r.xml(XmlElement.result(dl.kids.size(), dl));
    }

    /** Stores the mail in Data.recs("mail") and answers OK. */
    static void mail(Req r) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        for (String f : MAIL_FIELDS) m.put(f, r.text(f));
        Data.recs("mail").add(m);
        Board.answer(r, true);
    }

    /** An ad shown or clicked: stores its AdIdx in Data.recs(kind) and answers OK. */
    static void count(Req r, String kind) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("AdIdx", r.query("AdIdx"));
        Data.recs(kind).add(m);
        r.sendText("text/plain; charset=utf-8", "OK");
    }

    /** The ad list: article records with idx, url and url_image. */
    static void ads(Req r) throws Exception {
        XmlElement list = new XmlElement("list");
        for (Map<String, String> a : Data.recs("ad"))
            list.kid("article").leaf("idx", a.get("idx")).leaf("url", a.get("url")).leaf("url_image", a.get("url_image"));
        r.xml(list.doc());
    }
}
