package standin;

/*
 * Stand-in for every remote server the app calls (the CMS service on cms.travel.example, member login on
 * sso.travel.example, the dailyspots feed, Naver and Daum blog search, Twitter and TwitPic, the ad feed,
 * static map images and the image and GPX files the data names). One small HTTP server (JDK
 * com.sun.net.httpserver) bound to port 80 of the address cms.travel.example resolves to (the hosts file
 * given as -Djdk.net.hosts.file maps every host to one loopback address). It answers by Host header (without
 * port, lower case) and path (lower case), working from the data file stubs/server/cebu.xml (see Data.java);
 * what a write stores lives in memory until stop().
 *
 * Endpoints live in module classes of package standin, each registering its handlers like this:
 *   class Foo {
 *       static void register(StandIn s) {
 *           s.on("cms.travel.example", "/CmsService/TravelInfo/TravelInfo.asmx/getSomething", Foo::something);
 *       }
 *       static void something(Req r) throws Exception {
 *           Element d = r.data();                         // <DATA> of the posted reqStrXML (real XML parser)
 *           String code = d.getAttribute("DETAIL_CODE");  // or r.text("SECTOR_WORD"), r.codes("CITY_LIST"),
 *                                                         // r.query("key") for GETs, r.form("name") for forms
 *           XmlElement list = new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N");
 *           list.add(Cms.listItem(Data.item(code), false)); // a CMS answer shape (see Cms.java)
 *           r.xml(XmlElement.result(1, list));            // the CMS envelope, pretty-printed UTF-8
 *       }
 *   }
 * with Foo.register(s) called in start() below. Paths are matched case-insensitively; a trailing "?" or query
 * is not part of the path.
 * Data: Data.items (places, lodges, courses, Olle trails, guides as Data.Item), Data.recs("member") etc. (one
 * mutable list of field maps per other element kind of cebu.xml), Data.reviews() (board posts).
 * Other replies: r.send(status, contentType, bytes), r.sendText(contentType, string), r.notFound().
 * Files kept in memory (uploads): StandIn.files.put("host/path-lower-case", new StandIn.Blob(type, bytes));
 * they and every image URL the data names are served on GET; StandIn.image(name, "jpg") makes a solid image.
 * A failing server: StandIn.failOnce.add("host/path-lower-case") answers the next request there with a
 * 500 error page instead.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandIn {

    /** One endpoint. */
    public interface Handler {
        void handle(Req r) throws Exception;
    }

    /** A file served from memory. */
    public static final class Blob {
        public final String type;
        public final byte[] bytes;

        public Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Uploaded/stored files, key "host/path" in lower case. */
    public static final Map<String, Blob> files = new ConcurrentHashMap<>();

    /** "host/path" in lower case whose next request gets a 500 error page. */
    public static final Set<String> failOnce = ConcurrentHashMap.newKeySet();

    private static StandIn running;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;

    /** Registers a handler for host + path (both case-insensitive). */
    public void on(String host, String path, Handler h) {
        handlers.put(host.toLowerCase() + path.toLowerCase(), h);
    }

    public static synchronized void start() {
        if (running != null) return;
        StandIn s = new StandIn();
        try {
            Data.load();
            Cms.register(s);
            Board.register(s);
            Search.register(s);
            Courses.register(s);
            Spots.register(s);
            Blogs.register(s);
            Downloads.register(s);
            Notices.register(s);
            InetAddress addr = InetAddress.getByName("cms.travel.example");
            try {
                // Only plain HTTP on port 80 is served, for all hosts at once. A request sent over
                // HTTPS or to another port never reaches this stub.
                s.server = HttpServer.create(new InetSocketAddress(addr, 80), 50);
            } catch (BindException e) {
                System.err.println("stand-in: port 80 of " + addr + " in use, assuming it is running");
                running = s;
                return;
            }
            s.server.createContext("/", s::dispatch);
            s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.server.start();
            running = s;
        } catch (Exception e) {
            throw new RuntimeException("stand-in server failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (running == null) return;
        if (running.server != null) running.server.stop(0);
        running = null;
        files.clear();
        failOnce.clear();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        try {
            Handler h = handlers.get(r.host + r.path);
            // The key is removed as it is tested, so the forced 500 page answers only the next
            // request to that host and path. Later requests reach the handler again, unlike a real
            // host that answers normally.
            if (failOnce.remove(r.host + r.path)) r.send(500, "text/html; charset=utf-8", "<html><body><h1>500 Internal Server Error</h1></body></html>".getBytes("UTF-8"));
            else if (h != null) h.handle(r);
            else serveFile(r);
        } catch (Throwable e) {
            e.printStackTrace();
            if (!r.answered) r.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** Stored files, then images the data names, else 404. */
    private static void serveFile(Req r) throws IOException {
        Blob b = files.get(r.host + r.path);
        if (b != null) {
            r.send(200, b.type, b.bytes);
        } else if (Data.imageUrls.contains(r.host + r.path)) {
            String ext = r.path.substring(r.path.lastIndexOf('.') + 1);
            r.send(200, "png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "image/jpeg", image(r.path, ext));
        } else {
            r.notFound();
        }
    }

    /** A small solid-colour image whose colour is derived from the name; format "jpg", "png" or "gif". */
    public static byte[] image(String name, String format) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpeg".equals(format) ? "jpg" : "png".equals(format) || "gif".equals(format) ? format : "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
