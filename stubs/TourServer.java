// Stand-in for the HappyTour app's content server (JSP pages giving XML, and pictures).
// It is NOT the real server: every answer is computed from stubs/tourdata.tsv and the request.
// Run: java stubs/TourServer.java [port] [data file]   (default 1234, stubs/tourdata.tsv; binds 127.0.0.1)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class TourServer {
    static Path dataFile;
    static final String NO_PRICE = "暂无"; // written for a missing event price; the schedule shows it as 暂无票价信息, as it would an absent element

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1234;
        dataFile = Path.of(args.length > 1 ? args[1] : "stubs/tourdata.tsv");
        if (!Files.exists(dataFile) && Files.exists(Path.of("tourdata.tsv"))) dataFile = Path.of("tourdata.tsv");
        load(); // fail early on a missing or broken data file
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", TourServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        System.out.println("TourServer (stand-in) on 127.0.0.1:" + port + ", data " + dataFile);
    }

    // ---- data ----
    static class Data {
        final Map<String, List<String[]>> recs = new HashMap<>();
        List<String[]> all(String type) { return recs.getOrDefault(type, List.of()); }
        String[] byId(String type, String id) {
            if (id == null) return null;
            for (String[] r : all(type)) if (f(r, 1).equals(id)) return r;
            return null;
        }
        String cfg(String key) { String[] r = byId("config", key); return r == null ? "" : f(r, 2); }
        String sportName(String id) { String[] r = byId("sport", id); return r == null ? "" : f(r, 2); }
        String[] gym(String id) { return byId("gym", id); }
        /** Venue name of an event: the gym's name, or the public place written on the event. */
        String place(String[] ev) { String[] g = gym(f(ev, 3)); return g != null ? f(g, 2) : f(ev, 9); }
    }

    static String f(String[] r, int i) { return i < r.length ? r[i].trim() : ""; }

    static Data load() throws Exception {
        Data d = new Data();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] r = line.split("\t", -1);
            d.recs.computeIfAbsent(r[0].trim(), k -> new ArrayList<>()).add(r);
        }
        return d;
    }

    /** A request id in plain form ("07" -> "7"); null when absent, "" when not a number (matches nothing). */
    static String id(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) return null;
        try { return String.valueOf(Integer.parseInt(v.trim())); } catch (NumberFormatException e) { return ""; }
    }

    static boolean num(String s) { return s.matches("[0-9]+"); }

    // ---- XML ----
    static class X {
        final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        X o(String n) { b.append('<').append(n).append('>'); return this; }
        X c(String n) { b.append("</").append(n).append('>'); return this; }
        /** A text element; an empty value writes nothing (the app never gets an empty element). */
        X e(String n, String v) {
            if (v == null || v.isEmpty()) return this;
            o(n); b.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")); return c(n);
        }
        X empty(String n) { b.append('<').append(n).append("/>"); return this; }
    }

    // ---- HTTP ----
    static void handle(HttpExchange ex) {
        try {
            java.net.URI uri = ex.getRequestURI(); // "//Nanchang/x" parses as an authority: put it back into the path
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String p = URLDecoder.decode(raw.replace("%5C", "/").replace("%5c", "/").replace("+", "%2B"), StandardCharsets.UTF_8)
                    .replace('\\', '/').replaceAll("/{2,}", "/");
            Map<String, String> q = new HashMap<>();
            String rq = uri.getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            Data d = load();
            String lower = p.toLowerCase(Locale.ROOT);
            if (p.equals("/HappyTour/refresh/HappyTour_Universiade.jpg")) {
                // A server may send the package either way: asked by the name server.example (the more tab's download),
                // the stand-in streams it chunked with no Content-Length; under the other names it gives the length.
                if (ex.getRequestMethod().equals("GET") && String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("server.example:")) {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, 0);
                    try (OutputStream os = ex.getResponseBody()) { os.write(pack(d)); }
                } else send(ex, 200, "application/octet-stream", pack(d));
            } else if (lower.endsWith(".jsp")) {
                String xml = jsp(d, p, q);
                if (xml == null) send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if ((p.startsWith("/HappyTour_NC/") || p.startsWith("/Nanchang/")) && (lower.endsWith(".jpg") || lower.endsWith(".png"))) {
                boolean png = lower.endsWith(".png");
                send(ex, 200, png ? "image/png" : "image/jpeg", picture(p, png));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try { send(ex, 500, "text/plain; charset=UTF-8", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** A small solid-colour picture whose colour comes from a hash of the path. */
    static byte[] picture(String path, boolean png) throws Exception {
        int h = path.hashCode() * 0x9E3779B1;
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color((h >>> 8) & 0xFFFFFF));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", bos);
        return bos.toByteArray();
    }

    /** The "new package": deterministic bytes of the configured size, seeded by the version. */
    static byte[] pack(Data d) {
        String n = d.cfg("packagesize");
        byte[] b = new byte[num(n) ? Integer.parseInt(n) : 51200];
        new Random(d.cfg("version").hashCode()).nextBytes(b);
        return b;
    }

    // ---- pages ----
    static String jsp(Data d, String p, Map<String, String> q) {
        X x = new X();
        switch (p) {
            case "/HappyTour_NC/refresh/fresh.jsp", "/HappyTour/refresh/fresh.jsp" ->
                x.o("fresh").e("version", d.cfg("version")).e("info", d.cfg("info")).c("fresh");
            case "/HappyTour_NC/homepage.jsp" -> homepage(d, x);
            case "/HappyTour_NC/medallist.jsp" -> medals(d, x);
            case "/HappyTour_NC/sportslist.jsp" -> {
                x.o("sportslist");
                for (String[] t : d.all("feature")) {
                    String[] ev = d.byId("event", f(t, 2));
                    if (ev == null) continue;
                    x.o("sportitem").e("sportid", f(t, 1)).e("sportname", title(d, ev)).e("sporttime", f(ev, 4) + " " + f(ev, 5))
                     .e("sportplayer", f(t, 3)).e("gympic", gymPic(ev)).c("sportitem");
                }
                x.c("sportslist");
            }
            case "/HappyTour_NC/sportsdetail.jsp" -> {
                String[] t = d.byId("feature", id(q, "sportid"));
                String[] ev = t == null ? null : d.byId("event", f(t, 2));
                if (ev == null) x.empty("start");
                else x.o("start").e("sportname", title(d, ev)).e("sportpic", gymPic(ev)).e("sporttime", f(ev, 4) + " " + f(ev, 5))
                      .e("sportgym", d.place(ev)).e("sportplayer", f(t, 3)).e("sportcontent", f(t, 4)).c("start");
            }
            case "/HappyTour_NC/fooddetail.jsp" -> {
                String[] r = d.byId("food", id(q, "foodid"));
                if (r == null) x.empty("start");
                else x.o("start").e("foodname", f(r, 2)).e("foodpic", f(r, 1)).e("foodcomment", f(r, 5)).e("foodaddr", f(r, 6))
                      .e("foodtel", f(r, 7)).e("foodintro", f(r, 8)).c("start");
            }
            case "/HappyTour_NC/sightdetail.jsp" -> {
                String[] r = d.byId("sight", id(q, "sightid"));
                if (r == null) x.empty("start");
                else x.o("start").e("sightname", f(r, 2)).e("sightpic", f(r, 1)).e("sightaddr", f(r, 6)).e("sightprice", price(f(r, 4)))
                      .e("sightcomment", f(r, 5)).e("sighttel", f(r, 7)).e("sightintro", f(r, 8)).c("start");
            }
            case "/HappyTour_NC/tourlist.jsp" -> {
                x.o("tourlist");
                if ("2".equals(id(q, "tag"))) for (String[] r : d.all("food"))
                    x.o("fooditem").e("foodid", f(r, 1)).e("foodpic", f(r, 1)).e("foodname", f(r, 2)).e("foodaddr", f(r, 3))
                     .e("foodcomment", f(r, 5)).c("fooditem");
                else for (String[] r : d.all("sight"))
                    x.o("sightitem").e("sightid", f(r, 1)).e("sightpic", f(r, 1)).e("sightname", f(r, 2)).e("sightaddr", f(r, 3))
                     .e("sightprice", price(f(r, 4))).e("sightcomment", f(r, 5)).c("sightitem");
                x.c("tourlist");
            }
            case "/Nanchang/match.jsp" -> {
                String sid = id(q, "sports_id");
                x.o("match");
                for (String[] ev : d.all("event")) {
                    if (sid != null && !sid.equals(f(ev, 2))) continue;
                    x.o("sports").e("event_id", f(ev, 2)).e("event_name", f(ev, 6)).e("sports_name", d.sportName(f(ev, 2)))
                     .e("event_time", f(ev, 5)).e("gym_name", d.place(ev)).e("event_date", f(ev, 4))
                     .e("price_a", f(ev, 7).isEmpty() ? NO_PRICE : f(ev, 7)).e("price_b", f(ev, 8).isEmpty() ? NO_PRICE : f(ev, 8))
                     .e("gym_id", f(ev, 3)).c("sports");
                }
                x.c("match");
            }
            case "/Nanchang/gym.jsp" -> {
                x.o("gyms");
                if ("2".equals(id(q, "tag"))) {
                    String[] g = d.gym(id(q, "gym_id"));
                    if (g != null) x.o("gym").e("id", f(g, 1)).e("adress", f(g, 4)).e("intro", f(g, 6)).e("tel", f(g, 5)).c("gym");
                } else for (String[] g : d.all("gym"))
                    x.o("gym").e("id", f(g, 1)).e("name", f(g, 2)).e("region", f(g, 3)).c("gym");
                x.c("gyms");
            }
            case "/Nanchang/gym_findmatch.jsp" -> {
                String gid = id(q, "gym_id");
                TreeMap<Integer, String> names = new TreeMap<>();
                for (String[] ev : d.all("event"))
                    if (f(ev, 3).equals(gid) && !gid.equals("0")) names.put(Integer.parseInt(f(ev, 2)), d.sportName(f(ev, 2)));
                x.o("gym_matches");
                names.values().stream().limit(6).forEach(n -> x.e("gym_match", n)); // the app has six slots
                x.c("gym_matches");
            }
            case "/Nanchang/hotel.jsp" -> {
                String gid = id(q, "gym_id");
                x.o("hotels");
                for (String[] h : d.all("hotel")) {
                    List<String> gyms = Arrays.stream(f(h, 2).split(",")).map(String::trim).toList();
                    // all hotels: each once, under its first venue; by venue: the hotel under that venue
                    String g = gid == null ? gyms.get(0) : gyms.contains(gid) ? gid : null;
                    if (g != null) x.o("hotel").e("hotel_id", f(h, 1)).e("hotel_name", f(h, 3)).e("hotel_address", f(h, 4))
                                    .e("hotel_tel", f(h, 5)).e("Gym_id", g).c("hotel");
                }
                x.c("hotels");
            }
            case "/Nanchang/restaurant.jsp" -> {
                String gid = id(q, "gym_id");
                x.o("restaurants");
                for (String[] r : d.all("restaurant"))
                    if (gid == null || gid.equals(f(r, 2)))
                        x.o("restaurant").e("res_id", f(r, 1)).e("res_name", f(r, 3)).e("res_address", f(r, 4)).e("res_tel", f(r, 5)).c("restaurant");
                x.c("restaurants");
            }
            case "/Nanchang/sightindex.jsp" -> {
                boolean food = "2".equals(id(q, "tag"));
                x.o(food ? "foods" : "sights");
                for (String[] r : d.all(food ? "food" : "sight"))
                    x.o(food ? "food" : "sight").e("id", f(r, 1)).e("name", f(r, 2)).e("region", f(r, 3))
                     .e("price", food || num(f(r, 4)) ? f(r, 4) : "免费").e("comment", f(r, 5)).c(food ? "food" : "sight");
                x.c(food ? "foods" : "sights");
            }
            case "/Nanchang/sight_detail.jsp" -> {
                String[] r = d.byId("sight", id(q, "sight_id"));
                x.o("sights");
                if (r != null) x.o("sight").e("address", f(r, 6)).e("tel", f(r, 7)).e("intro", f(r, 8)).c("sight");
                x.c("sights");
            }
            case "/Nanchang/food_detail.jsp" -> {
                String[] r = d.byId("food", id(q, "food_id"));
                x.o("foods");
                if (r != null) x.o("food").e("address", f(r, 6)).e("tel", f(r, 7)).e("intro", f(r, 8)).e("type", f(r, 9)).c("food");
                x.c("foods");
            }
            default -> { return null; }
        }
        return x.b.toString();
    }

    static String title(Data d, String[] ev) { return d.sportName(f(ev, 2)) + f(ev, 6); }
    static String gymPic(String[] ev) { return "pic\\gym\\" + f(ev, 3) + ".jpg"; }
    static String price(String v) { return num(v) ? v + "元" : v.isEmpty() ? "免费" : v; }

    static void homepage(Data d, X x) {
        List<String[]> news = d.all("news");
        List<String[]> feats = new ArrayList<>(); // today's features first, then the rest in data order
        String today = d.cfg("today");
        boolean anyToday = false;
        for (String[] t : d.all("feature")) {
            String[] ev = d.byId("event", f(t, 2));
            if (ev == null) continue;
            feats.add(t);
            anyToday |= f(ev, 4).equals(today);
        }
        feats.sort(Comparator.comparing(t -> !f(d.byId("event", f(t, 2)), 4).equals(today))); // stable sort keeps data order
        List<String[]> foods = picks(d, "food", d.cfg("homefood")), sights = picks(d, "sight", d.cfg("homesight"));
        x.o("start");
        if (!news.isEmpty()) x.e("newspic", f(news.get(0), 3));
        x.e("sportpic", anyToday ? gymPic(d.byId("event", f(feats.get(0), 2))) : d.cfg("nomatch"));
        if (!foods.isEmpty()) x.e("foodpic", f(foods.get(0), 1));
        if (!sights.isEmpty()) x.e("sightpic", f(sights.get(0), 1));
        for (int i = 0; i < 3; i++) {
            if (i < news.size()) x.e("newsitem" + (i + 1), f(news.get(i), 2));
            if (i < feats.size()) x.e("sportitem" + (i + 1), title(d, d.byId("event", f(feats.get(i), 2))));
            if (i < foods.size()) x.e("fooditem" + (i + 1), f(foods.get(i), 2));
            if (i < sights.size()) x.e("sightitem" + (i + 1), f(sights.get(i), 2));
        }
        if (!news.isEmpty()) x.e("newsid", f(news.get(0), 1));
        if (!feats.isEmpty()) x.e("sportid", f(feats.get(0), 1));
        if (!foods.isEmpty()) x.e("foodid", f(foods.get(0), 1));
        if (!sights.isEmpty()) x.e("sightid", f(sights.get(0), 1));
        x.c("start");
    }

    /** The records named by a comma list of ids (unknown ids skipped); all records when the list is empty. */
    static List<String[]> picks(Data d, String type, String ids) {
        if (ids.isEmpty()) return d.all(type);
        List<String[]> out = new ArrayList<>();
        for (String i : ids.split(",")) { String[] r = d.byId(type, i.trim()); if (r != null) out.add(r); }
        return out;
    }

    static void medals(Data d, X x) {
        List<int[]> rows = new ArrayList<>(); // index into medal list, gold, silver, bronze
        List<String[]> m = d.all("medal");
        for (int i = 0; i < m.size(); i++)
            rows.add(new int[] {i, Integer.parseInt(f(m.get(i), 3)), Integer.parseInt(f(m.get(i), 4)), Integer.parseInt(f(m.get(i), 5))});
        rows.sort((a, b) -> a[1] != b[1] ? b[1] - a[1] : a[2] != b[2] ? b[2] - a[2] : b[3] - a[3]);
        x.o("medallist").e("updatetime", d.cfg("medaltime"));
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) {
            int[] r = rows.get(i);
            if (i == 0 || !Arrays.equals(Arrays.copyOfRange(r, 1, 4), Arrays.copyOfRange(rows.get(i - 1), 1, 4))) rank = i + 1;
            String[] rec = m.get(r[0]);
            x.o("medalitem").e("rank", String.valueOf(rank)).e("nationalflag", "pic\\flag\\" + f(rec, 1) + ".jpg").e("country", f(rec, 2))
             .e("gold", "" + r[1]).e("silver", "" + r[2]).e("bronze", "" + r[3]).e("total", "" + (r[1] + r[2] + r[3])).c("medalitem");
        }
        x.c("medallist");
    }
}
