package standin;

/*
 * Stand-in module (see StandIn.java) for the board service of cms.travel.example (Board/Board.asmx: getBoardTravelInfoWrite, getBoardTravelInfoDel,
 * getBoardLodgeWrite, getBoardLodgeDel) and member login on sso.travel.example (member/member.asmx/getLogin).
 * Board reads (getBoardTravelInfoList, getBoardLodgeList) are in Cms.java; posts are Data.reviews(),
 * members Data.recs("member").
 */

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class Board {
    private Board() {
    }

    static void register(StandIn s) {
        s.on("sso.travel.example", "/member/member.asmx/getLogin", Board::login);
        s.on(Cms.HOST, Cms.BOARD + "getBoardTravelInfoWrite", r -> write(r, false));
        s.on(Cms.HOST, Cms.BOARD + "getBoardLodgeWrite", r -> write(r, true));
        s.on(Cms.HOST, Cms.BOARD + "getBoardTravelInfoDel", r -> delete(r, false));
        s.on(Cms.HOST, Cms.BOARD + "getBoardLodgeDel", r -> delete(r, true));
    }

    /** The member whose EMAIL and PASSWORD match; a wrong pair answers an empty DATA_LIST (no member). */
    static void login(Req r) throws Exception {
        String email = r.text("EMAIL_ID"), pw = r.text("PASSWD");
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "M");
        synchronized (Data.recs("member")) {
            for (Map<String, String> m : Data.recs("member")) {
                if (email.equalsIgnoreCase(m.get("EMAIL")) && pw.equals(m.get("PASSWORD"))) {
                    dl.add(new XmlElement("DATA").leaf("MID", m.get("MID")).leaf("NAME", m.get("NAME"))
                            .leaf("MEMBER_ID", m.get("MEMBER_ID")).leaf("EMAIL", m.get("EMAIL")));
                    break;
                }
            }
        }
        r.xml(XmlElement.result(dl.kids.size(), dl));
    }

    static final String[] TRAVEL_FIELDS = {"WRITER_MID", "WRITER_NAME", "SUBJECT", "CONTENT", "FILE_NAME", "GRADE",
            "TASTY_GRADE", "SERVICE_GRADE", "PRICE_GRADE", "FACILITY_GRADE", "VIEW_LEVEL", "DIFF_LEVEL"};
    static final String[] LODGE_FIELDS = {"WRITER_MID", "WRITER_NAME", "IP", "MAIL", "SUBJECT", "CONTENT", "FILE_NAME",
            "BREAKFAST_GRADE", "POSITION_GRADE", "ROOM_GRADE", "SERVICE_GRADE", "TOTAL_GRADE"};

    /** Stores a member's post on a known place or lodge with today's date (a lodge's grade is its TOTAL_GRADE). */
    static void write(Req r, boolean lodge) throws Exception {
        String code = r.attr(lodge ? "LODGE_CODE" : "DETAIL_CODE");
        if (Data.item(code) == null || r.text("WRITER_MID").isEmpty()) {
            answer(r, false);
            return;
        }
        Map<String, String> post = Collections.synchronizedMap(new LinkedHashMap<>());
        post.put("NUM", String.valueOf(Data.nextNum("review", "NUM")));
        post.put("ITEM", Data.boardKey(code));
        if (lodge) post.put("BOARD_CODE", r.attr("BOARD_CODE"));
        for (String k : lodge ? LODGE_FIELDS : TRAVEL_FIELDS) {
            String v = r.text(k);
            if (!v.isEmpty()) post.put(k, v);
        }
        if (lodge) post.put("GRADE", r.text("TOTAL_GRADE"));
        post.put("WRITE_DAY", Data.today());
        Data.reviews().add(post);
        answer(r, true);
    }

    /** Removes post BOARD_NUM of the place or lodge; the lodge delete also needs the writer's WRITER_MID. */
    static void delete(Req r, boolean lodge) throws Exception {
        String code = Data.boardKey(r.attr(lodge ? "LODGE_CODE" : "DETAIL_CODE")), num = r.attr("BOARD_NUM");
        boolean done = false;
        synchronized (Data.reviews()) {
            for (Iterator<Map<String, String>> i = Data.reviews().iterator(); i.hasNext(); ) {
                Map<String, String> m = i.next();
                if (code.equals(m.get("ITEM")) && num.equals(m.get("NUM"))
                        && (!lodge || r.text("WRITER_MID").equals(m.get("WRITER_MID")))) {
                    i.remove();
                    done = true;
                    break;
                }
            }
        }
        answer(r, done);
    }

    /** RESULT item: RESULT_MSG OK, or FAIL. */
    static void answer(Req r, boolean ok) throws Exception {
        r.xml(XmlElement.result(ok ? "S" : "F", 1, ok ? "OK" : "FAIL",
                new XmlElement("DATA_LIST").attr("TYPE", "R").add(new XmlElement("DATA").leaf("RESULT_MSG", ok ? "OK" : "FAIL"))));
    }
}
