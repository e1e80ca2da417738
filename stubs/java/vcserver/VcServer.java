// Stand-in for the app's own PHP server (it cannot be had here). It answers the requests of the
// Retrofit interfaces in com.vc.app.getNetUtil and the image loads, which reach it through the
// http.proxyHost/http.proxyPort setting with the absolute URL as the request target. Its state lives
// in memory, seeded from vc-data.json: films, today's films, topics and the version reply; users,
// C counts, tickets and couple-matching rooms are made by the requests. The system property
// vc.version sets the version that getVersion.php offers.
package vcserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class VcServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Data data;
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final List<String[]> tickets = new ArrayList<>();
    private final Map<String, String[]> rooms = new LinkedHashMap<>();

    static class FilmData {
        String id, image, title, oneword, desr, url;
        String[] type, deim;
    }

    static class Topic {
        String image, title, filmArr;
    }

    static class Version {
        float version;
        String title, content, downurl;
    }

    static class Data {
        List<FilmData> films;
        List<String> live;
        List<Topic> topics;
        Version version;
    }

    static class User {
        String id, phone, pwd, name, img;
        int cnum;
    }

    public VcServer(int port) throws IOException {
        data = gson.fromJson(new InputStreamReader(VcServer.class.getResourceAsStream("/vc-data.json"),
                StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new VcServer(port);
        System.out.println("VC stand-in server on 127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A"));
        Object reply = path.startsWith("/vc/phpcode/") ? answer(name, form) : null;
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (reply != null) {
            body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } else if (name.matches(".*\\.(png|jpg|jpeg)")) {
            body = placeholder(path);
            type = "image/png";
        } else if (name.endsWith(".apk")) {
            // Any .apk path gets 64 KiB of zero bytes sent with the package content type, not a
            // real package, so an update download can run to the end but the saved file will not
            // install.
            body = new byte[64 * 1024];
            type = "application/vnd.android.package-archive";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(Scanner body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = body.hasNext() ? body.next() : "";
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Object answer(String name, Map<String, String> form) {
        User user = userById(form.get("userid"));
        int num = form.containsKey("updatenum") ? Integer.parseInt(form.get("updatenum")) : 0;
        switch (name) {
            case "getLiveFilm.php":
                return films(filmsWhere(f -> data.live.contains(f.id)));
            case "getRandFilm.php":
                List<FilmData> shuffled = new ArrayList<>(data.films);
                Collections.shuffle(shuffled);
                return films(shuffled);
            case "getMoreFilm.php":
                return films(filmsWhere(f -> !f.id.equals(form.get("currentid"))));
            case "getZiZhuan.php":
                List<String> ids = Arrays.asList(form.getOrDefault("filmid", "").split(","));
                return films(filmsWhere(f -> ids.contains(f.id)));
            case "getZhuanTi.php":
                return topics(page(data.topics, Integer.parseInt(form.get("beginNum"))));
            case "userReg.php":
                if (usersByPhone.containsKey(form.get("phone"))) {
                    return status(0);
                }
                User added = new User();
                added.id = String.valueOf(usersByPhone.size() + 1);
                added.phone = form.get("phone");
                added.pwd = form.get("pwd");
                added.name = "影迷" + added.id;
                added.img = "http://203.0.113.10/uploadpic/head" + added.id + ".png";
                usersByPhone.put(added.phone, added);
                return user(added);
            case "userLogin.php":
                User found = usersByPhone.get(form.get("phone"));
                return found != null && found.pwd.equals(form.get("pwd")) ? user(found) : status(0);
            case "cnumUpdate.php":
                if (user == null) {
                    return status(0);
                }
                user.cnum += num;
                return status(1);
            case "cnumZhifu.php":
                if (user == null || user.cnum < num) {
                    return status(0);
                }
                user.cnum -= num;
                return status(1);
            case "postTicket.php":
                tickets.add(new String[]{form.get("userid"), form.get("image"), form.get("title"), form.get("price")});
                return status(1);
            case "getTicket.php":
                List<String[]> own = new ArrayList<>();
                for (String[] t : tickets) {
                    if (t[0].equals(form.get("userid"))) {
                        own.add(0, t);
                    }
                }
                return tickets(page(own, Integer.parseInt(form.get("beginNum"))));
            case "getPipei.php":
                List<String[]> waiting = new ArrayList<>();
                rooms.forEach((id, room) -> {
                    if (room[0].equals(form.get("filmid"))) {
                        waiting.add(new String[]{room[1], id});
                    }
                });
                return pipei(waiting);
            case "postPipei.php":
                rooms.put(form.get("roomid"), new String[]{form.get("filmid"), form.get("headimg")});
                return status(1);
            case "deletePipei.php":
                return status(rooms.remove(form.get("roomid")) != null ? 1 : 0);
            case "getDelete.php":
                String[] room = rooms.get(form.get("roomid"));
                return pipei(room == null ? Collections.emptyList()
                        : Collections.singletonList(new String[]{room[1], form.get("roomid")}));
            case "getVersion.php":
                Version v = data.version;
                float offered = Float.parseFloat(System.getProperty("vc.version", String.valueOf(v.version)));
                return columns(Collections.singletonList(v), new String[]{"version", "title", "content", "downurl"},
                        x -> offered, x -> v.title, x -> v.content, x -> v.downurl);
            default:
                return null;
        }
    }

    private User userById(String id) {
        for (User u : usersByPhone.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private List<FilmData> filmsWhere(Predicate<FilmData> test) {
        List<FilmData> out = new ArrayList<>();
        for (FilmData f : data.films) {
            if (test.test(f)) {
                out.add(f);
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int begin) {
        return begin >= all.size() ? Collections.emptyList() : all.subList(begin, Math.min(all.size(), begin + 5));
    }

    private static Map<String, Object> status(int status) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("status", status);
        return reply;
    }

    private static Map<String, Object> user(User u) {
        Map<String, Object> reply = status(1);
        reply.put("userid", u.id);
        reply.put("username", u.name);
        reply.put("userimg", u.img);
        reply.put("cnum", u.cnum);
        return reply;
    }

    private static Map<String, Object> films(List<FilmData> films) {
        return columns(films, new String[]{"id", "image", "title", "oneword", "desr", "url", "type", "deim"},
                f -> f.id, f -> f.image, f -> f.title, f -> f.oneword, f -> f.desr, f -> f.url, f -> f.type, f -> f.deim);
    }

    private static Map<String, Object> topics(List<Topic> topics) {
        return columns(topics, new String[]{"image", "title", "filmArr"}, t -> t.image, t -> t.title, t -> t.filmArr);
    }

    private static Map<String, Object> tickets(List<String[]> tickets) {
        return columns(tickets, new String[]{"image", "title", "price"}, t -> t[1], t -> t[2], t -> t[3]);
    }

    private static Map<String, Object> pipei(List<String[]> rooms) {
        return columns(rooms, new String[]{"headimg", "roomid"}, r -> r[0], r -> r[1]);
    }

    /** The app's list replies: one array a field, one entry an item; no items, no arrays. */
    @SafeVarargs
    private static <T> Map<String, Object> columns(List<T> items, String[] names, Function<T, Object>... fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int i = 0; i < fields.length && !items.isEmpty(); i++) {
            List<Object> column = new ArrayList<>();
            for (T item : items) {
                column.add(fields[i].apply(item));
            }
            reply.put(names[i], column);
        }
        return reply;
    }

    /**
     * Every .png, .jpg or .jpeg path gets a 60 by 90 PNG filled with one colour, not the picture
     * the URL names; the hue is the low 8 bits of the path's hash divided by 255, so one path
     * always gets the same colour.
     */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 60, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
