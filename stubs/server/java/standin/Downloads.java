package standin;

/*
 * Stand-in module (see StandIn.java) for the CMS download endpoints (TravelInfo.asmx getTravelInfoAllDetail, LodgeInfo.asmx
 * getLodgeAllDetail, the guide all-detail) and static map images (maps.google.com/maps/api/staticmap).
 * Data versions: Data.recs("version").
 *
 * getTravelInfoAllDetail / getLodgeAllDetail with TIME_CHECK Y answer the data time of the kind and sector
 * as one DATA DATETIME, a yyyyMMddHHmmss stamp whose seconds are the data version; with N every item of the kind and
 * sector in the CMS ALL-DETAIL shape (every list present, possibly empty, plus the board posts).
 * getGuideAllDetail posts to the same travel path with INFO_LCAT ZZ and the guide MCATs (no TIME_CHECK).
 *
 * Static maps: the app's map URLs carry a raw '|' (markers=color:blue|lat,lon). A device's HTTP stack escapes it,
 * but the JDK's HttpURLConnection sends it as it is and the JDK HTTP server answers 400 to such a request
 * line. So requests to maps.google.com are routed, through the JVM's proxy selector, to a small socket here
 * that answers every request with a map image.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class Downloads {
    /** The data time of version 0: 2024-03-01 12:00:00. */
    private static final long DATA_TIME = 20240301120000L;
    /** Added to every stored data version; raiseVersion() stands for new data on the server. */
    private static int raised;
    /** When set, the entry lists (TIME_CHECK N and the guide) answer a text that is not XML, as a failing server does. */
    public static boolean unreadable;
    private static ServerSocket maps;

    private Downloads() {
    }

    static void register(StandIn s) throws IOException {
        raised = 0;
        s.on(Cms.HOST, Cms.TRAVEL + "getTravelInfoAllDetail", r -> allDetail(r, false));
        s.on(Cms.HOST, Cms.LODGE + "getLodgeAllDetail", r -> allDetail(r, true));
        startMaps();
    }

    /** The static-map socket and the proxy selector entry that leads maps.google.com to it (once per JVM). */
    private static synchronized void startMaps() throws IOException {
        if (maps != null) return;
        InetAddress addr = InetAddress.getByName(Cms.HOST);
        maps = new ServerSocket(0, 50, addr);
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr.getHostAddress(), maps.getLocalPort()));
        final ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "maps.google.com".equalsIgnoreCase(uri.getHost()) ? List.of(proxy) : previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                previous.connectFailed(uri, sa, e);
            }
        });
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket c = maps.accept()) {
                    map(c);
                } catch (IOException e) {
                    if (maps.isClosed()) return;
                }
            }
        }, "stand-in maps");
        t.setDaemon(true);
        t.start();
    }

    /** Answers one request (whatever its line and headers) with a map image. */
    private static void map(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
        }
        byte[] image = StandIn.image("map " + request, "jpg");
        OutputStream out = c.getOutputStream();
        // Every request gets a 200 answer with a JPEG here, whatever its path or parameters,
        // unlike the Google Static Maps API, which draws the map for the asked center, zoom, size
        // and markers and answers an error status to a malformed or unauthorised request.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + image.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(image);
        out.flush();
    }

    /** The server's data changed: every data version rises by one (until the next start). */
    public static void raiseVersion() {
        raised++;
    }

    /** Data version of a kind (0 food, 1 sights, 2 entertainment, 3 lodges) and sector; 1 when the data names none. */
    static int version(String kind, String sector) {
        synchronized (Data.recs("version")) {
            for (Map<String, String> v : Data.recs("version"))
                if (kind.equals(v.get("kind")) && sector.equalsIgnoreCase(v.get("sector")))
                    return Integer.parseInt(v.get("value")) + raised;
        }
        return 1 + raised;
    }

    static void allDetail(Req r, boolean lodges) throws Exception {
        if ("Y".equalsIgnoreCase(r.text("TIME_CHECK"))) {
            List<String> lcats = r.codes("INFO_LCAT_LIST");
            String kind = lodges ? "3" : lcats.contains("CF") ? "0" : lcats.contains("CC") || lcats.contains("CG") ? "1" : "2";
            XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", "T").attr("NEXTPAGE", "N");
            dl.kid("DATA").attr("DATETIME", DATA_TIME + version(kind, r.text("SECTOR_WORD")));
            r.xml(XmlElement.result(1, dl));
            return;
        }
        if (unreadable) {
            r.sendText("text/html; charset=utf-8", "Service Unavailable");
            return;
        }
        List<Data.Item> items = Cms.select(r, lodges);
        XmlElement dl = new XmlElement("DATA_LIST").attr("TYPE", lodges ? "H" : "T").attr("NEXTPAGE", "N");
        for (Data.Item it : items) dl.add(allDetailItem(it));
        r.xml(XmlElement.result(items.size(), dl));
    }

    /** The DETAIL (or LODGE DETAIL) item with MULTIMEDIA_LIST, COUPON_LIST and BOARD_DATA/BOARD_LIST always present. */
    static XmlElement allDetailItem(Data.Item it) {
        XmlElement d = it.isLodge() ? Cms.lodgeDetail(it) : Cms.detailItem(it);
        if (kid(d, "MULTIMEDIA_LIST") == null) d.kid("MULTIMEDIA_LIST");
        if (kid(d, "COUPON_LIST") == null) d.kid("COUPON_LIST");
        if (it.isLodge()) {
            for (String l : Cms.LODGE_LISTS)
                for (XmlElement entry : kid(d, l).kids)
                    if (kid(entry, "MULTIMEDIA_LIST") == null) entry.kids.add(0, new XmlElement("MULTIMEDIA_LIST"));
        }
        XmlElement board = d.kid("BOARD_DATA").kid("BOARD_LIST");
        for (Map<String, String> p : Cms.posts(it.code)) board.add(Cms.boardItem(p));
        return d;
    }

    private static XmlElement kid(XmlElement x, String name) {
        for (XmlElement k : x.kids) if (k.name.equals(name)) return k;
        return null;
    }
}
