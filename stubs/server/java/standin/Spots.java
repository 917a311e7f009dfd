package standin;

/*
 * Stand-in module (see StandIn.java) for the dailyspots real-time feed on spots.travel.example (dailyspots-get-xml, dailyspots-comment-get-xml,
 * dailyspots-web-comment-insert, spots-recommend), Twitter (api.twitter.com: oauth/access_token,
 * statuses/update, friendships/create) and TwitPic upload. Data: Data.recs("memo"), ("comment"),
 * ("twitter").
 * Feed: memos of the area, theme (main_theme, absent or 0 = all) and language, newest first, count per page
 * (page from 1). A tweet naming @daily_spots becomes a memo of the data's area (the first memo's area_code),
 * theme from its tag (#food 1, #spot 2, #festival 3, #hotel 4, #weather 5), language "en" with #en, and the
 * TwitPic URL it starts with as its picture. Answers to the app's form posts stay ASCII (the app reads MS949).
 */

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Spots {
    private Spots() {
    }

    static final String[] THEMES = {"#food", "#spot", "#festival", "#hotel", "#weather"};
    private static final AtomicLong ids = new AtomicLong(100000);

    static void register(StandIn s) {
        s.on("spots.travel.example", "/dailyspots-get-xml", Spots::feed);
        s.on("spots.travel.example", "/dailyspots-comment-get-xml", Spots::comments);
        s.on("spots.travel.example", "/dailyspots-web-comment-insert", Spots::insertComment);
        s.on("spots.travel.example", "/spots-recommend", Spots::recommend);
        s.on("api.twitter.com", "/oauth/access_token", Spots::accessToken);
        s.on("api.twitter.com", "/1/statuses/update.json", Spots::update);
        s.on("api.twitter.com", "/1/friendships/create.json", Spots::follow);
        s.on("twitpic.com", "/api/2/upload.json", Spots::upload);
    }

    static void feed(Req r) throws Exception {
        String area = orEmpty(r.query("area_code")), theme = orEmpty(r.query("main_theme")), lang = orEmpty(r.query("language"));
        List<Map<String, String>> memos = new ArrayList<>();
        synchronized (Data.recs("memo")) {
            for (Map<String, String> m : Data.recs("memo")) {
                if (area.equals(orEmpty(m.get("area_code"))) && lang.equals(orEmpty(m.get("language")))
                        && (theme.isEmpty() || theme.equals("0") || theme.equals(m.get("main_theme")))) memos.add(m);
            }
        }
        memos.sort((a, b) -> {
            int c = orEmpty(b.get("date")).compareTo(orEmpty(a.get("date")));
            return c != 0 ? c : Integer.parseInt(b.get("memo_id")) - Integer.parseInt(a.get("memo_id"));
        });
        int count = (int) Cms.number(r.query("count"), 10), page = Math.max(1, (int) Cms.number(r.query("page"), 1));
        XmlElement root = new XmlElement("dailyspots");
        for (int i = (page - 1) * count; i < Math.min(memos.size(), page * count); i++) {
            Map<String, String> m = memos.get(i);
            XmlElement it = root.kid("item").attr("id", m.get("memo_id"));
            for (String k : new String[]{"memo_id", "twt_id", "content", "img_path", "mini_img_path", "thumb_img_path", "date",
                    "usr_img", "source", "link", "twt_link", "hp_no", "scr_name", "recommend"}) it.leaf(k, m.get(k));
            it.leaf("reply_count", commentsOf(m.get("memo_id")).size()).leaf("comment_parent", 0);
        }
        r.xml(root.doc());
    }

    static void comments(Req r) throws Exception {
        XmlElement root = new XmlElement("dailyspots");
        for (Map<String, String> c : commentsOf(r.query("memo_id"))) {
            XmlElement it = root.kid("item").attr("id", c.get("comment_id"));
            for (String k : new String[]{"comment_id", "memo_id", "memo_name", "memo_email", "comment_date", "comment_content",
                    "comment_parent"}) it.leaf(k, c.get(k));
        }
        r.xml(root.doc());
    }

    /** Every field is required and the memo must exist; error_code -1 otherwise. */
    static void insertComment(Req r) throws Exception {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("comment_id", String.valueOf(Data.nextNum("comment", "comment_id")));
        for (String k : new String[]{"memo_id", "memo_name", "memo_email", "comment_content", "comment_parent"}) {
            String v = r.form(k);
            if (v == null || v.trim().isEmpty()) {
                r.xml("<result><error_code>-1</error_code><message>missing " + k + "</message></result>");
                return;
            }
            c.put(k, v.trim());
        }
        if (memo(c.get("memo_id")) == null) {
            r.xml("<result><error_code>-1</error_code><message>no such memo</message></result>");
            return;
        }
        c.put("comment_date", now());
        Data.recs("comment").add(c);
        r.xml("<result><error_code>0</error_code><comment_id>" + c.get("comment_id") + "</comment_id></result>");
    }

    static void recommend(Req r) throws Exception {
        Map<String, String> m = memo(r.form("memo_id"));
        if (m == null) {
            r.xml("<result><error_code>-1</error_code></result>");
            return;
        }
        synchronized (m) {
            m.put("recommend", String.valueOf((int) Cms.number(m.get("recommend"), 0) + 1));
        }
        r.xml("<result><error_code>0</error_code><item><return>OK</return></item></result>");
    }

    /** xAuth: the account's token pair for a right screen name and password, else 401. */
    static void accessToken(Req r) throws Exception {
        // Only the screen name and password are checked here; Twitter's xAuth also needs a signed
        // OAuth request from a consumer key granted xAuth access, which this stub neither reads
        // nor checks.
        Map<String, String> a = find("twitter", "screen_name", r.form("x_auth_username"));
        if (a == null || !a.get("password").equals(r.form("x_auth_password"))) {
            r.send(401, "text/plain; charset=utf-8", "Invalid user name or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        r.sendText("text/plain; charset=utf-8", "oauth_token=" + a.get("token") + "&oauth_token_secret=" + a.get("secret")
                + "&user_id=" + a.get("user_id") + "&screen_name=" + a.get("screen_name"));
    }

    static void update(Req r) throws Exception {
        Map<String, String> a = account(r);
        if (a == null) return;
        // Any status is stored and answered as a new tweet, even an empty one or one that repeats
        // the last. Twitter answers those with an error instead.
        String text = orEmpty(r.form("status"));
        long id = ids.incrementAndGet();
        Map<String, String> st = new LinkedHashMap<>();
        st.put("id", String.valueOf(id));
        st.put("screen_name", a.get("screen_name"));
        st.put("text", text);
        Data.recs("status").add(st);
        if (text.contains("@daily_spots")) Data.recs("memo").add(memoOf(text, id, a));
        r.sendText("application/json; charset=utf-8", "{\"id\":" + id + ",\"text\":" + json(text)
                + ",\"created_at\":\"" + twitterDate() + "\",\"source\":\"web\",\"truncated\":false,\"favorited\":false,"
                + "\"user\":" + user(a) + "}");
    }

    static void follow(Req r) throws Exception {
        Map<String, String> a = account(r);
        if (a == null) return;
        // The name is taken as given and recorded, even if it repeats. Twitter answers an unknown
        // screen name with an error instead of following it.
        String name = orEmpty(r.query("screen_name"));
        Map<String, String> f = new LinkedHashMap<>();
        f.put("screen_name", a.get("screen_name"));
        f.put("follows", name);
        Data.recs("follow").add(f);
        Map<String, String> u = new LinkedHashMap<>();
        // Every followed account gets the fixed user_id 9000, whereas Twitter answers with the
        // followed account's own id.
        u.put("user_id", "9000");
        u.put("screen_name", name);
        r.sendText("application/json; charset=utf-8", user(u));
    }

    /** Multipart upload: stores the "media" part and answers its URL, which serves the picture back. */
    static void upload(Req r) throws Exception {
        // Only the media part is read. The API key, the message and the OAuth echo headers that
        // TwitPic's upload takes are ignored.
        byte[] media = part(r, "media");
        if (media == null) {
            r.send(400, "application/json; charset=utf-8", "{\"errors\":[{\"code\":400,\"message\":\"no media\"}]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = Long.toString(ids.incrementAndGet(), 36);
        StandIn.files.put("twitpic.com/" + id, new StandIn.Blob("image/jpeg", media));
        // Width and height are always 0 and the type is always jpg, whatever was uploaded. TwitPic
        // reports the picture's own values.
        r.sendText("application/json; charset=utf-8", "{\"id\":\"" + id + "\",\"text\":\"\",\"url\":\"http://twitpic.com/" + id
                + "\",\"width\":0,\"height\":0,\"size\":" + media.length + ",\"type\":\"jpg\"}");
    }

    private static Map<String, String> memoOf(String text, long twtId, Map<String, String> a) {
        Map<String, String> m = new LinkedHashMap<>();
        String area = Data.recs("memo").isEmpty() ? "" : Data.recs("memo").get(0).get("area_code");
        String theme = "0";
        for (int i = 0; i < THEMES.length; i++) if (Pattern.compile(THEMES[i] + "\\b").matcher(text).find()) theme = String.valueOf(i + 1);
        Matcher pic = Pattern.compile("^\\s*(http://twitpic\\.com/\\S+)").matcher(text);
        String img = pic.find() ? pic.group(1) : "";
        m.put("memo_id", String.valueOf(Data.nextNum("memo", "memo_id")));
        m.put("twt_id", String.valueOf(twtId));
        m.put("area_code", area);
        m.put("main_theme", theme);
        m.put("language", Pattern.compile("#en\\b").matcher(text).find() ? "en" : "");
        m.put("scr_name", a.get("screen_name"));
        m.put("date", now());
        m.put("recommend", "0");
        m.put("source", "twitter");
        m.put("hp_no", "");
        m.put("usr_img", "");
        m.put("img_path", img);
        m.put("mini_img_path", img);
        m.put("thumb_img_path", img);
        m.put("link", "");
        m.put("twt_link", "http://mobile.twitter.com/" + a.get("screen_name"));
        m.put("content", text);
        return m;
    }

    /** The account whose token is in the OAuth Authorization header; answers 401 and returns null if none. */
    private static Map<String, String> account(Req r) throws Exception {
        String auth = orEmpty(r.ex.getRequestHeaders().getFirst("Authorization"));
        // Only the oauth_token value is looked up. Twitter also verifies the OAuth signature,
        // nonce and timestamp; here these are ignored, so any request naming a known token is
        // accepted.
        Matcher t = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth);
        Map<String, String> a = t.find() ? find("twitter", "token", java.net.URLDecoder.decode(t.group(1), "UTF-8")) : null;
        if (a == null) r.send(401, "application/json; charset=utf-8", "{\"error\":\"Could not authenticate you.\"}".getBytes(StandardCharsets.UTF_8));
        return a;
    }

    private static byte[] part(Req r, String name) {
        String type = orEmpty(r.ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] delim = ("\r\n--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int h = body.indexOf("name=\"" + name + "\"");
        if (h < 0) return null;
        int start = body.indexOf("\r\n\r\n", h) + 4;
        int end = body.indexOf(new String(delim, StandardCharsets.ISO_8859_1), start);
        return end < 0 ? null : body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String user(Map<String, String> a) {
        // Apart from the id and the names, every field is fixed (location Cebu, zero counts, one
        // shared profile image, following true). Twitter gives the account's own values.
        return "{\"id\":" + a.get("user_id") + ",\"name\":" + json(a.get("screen_name")) + ",\"screen_name\":" + json(a.get("screen_name"))
                + ",\"location\":\"Cebu\",\"description\":\"\",\"profile_image_url\":\"http://spots.travel.example/img/u1.jpg\","
                + "\"url\":null,\"protected\":false,\"followers_count\":0,\"friends_count\":0,\"favourites_count\":0,"
                + "\"statuses_count\":0,\"created_at\":\"" + twitterDate() + "\",\"utc_offset\":0,\"time_zone\":\"UTC\","
                + "\"geo_enabled\":false,\"verified\":false,\"following\":true}";
    }

    static List<Map<String, String>> commentsOf(String memoId) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (Data.recs("comment")) {
            for (Map<String, String> c : Data.recs("comment")) if (orEmpty(memoId).equals(c.get("memo_id"))) out.add(c);
        }
        return out;
    }

    static Map<String, String> memo(String memoId) {
        return find("memo", "memo_id", memoId);
    }

    private static Map<String, String> find(String kind, String key, String value) {
        if (value == null) return null;
        synchronized (Data.recs(kind)) {
            for (Map<String, String> m : Data.recs(kind)) if (value.trim().equals(m.get(key))) return m;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String twitterDate() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : orEmpty(s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
