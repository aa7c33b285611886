// Stand-in for the app's own API server (the endpoints of in.fennevex.Config.ApiInterface), which
// can't be had here. Written from what the app's callers send and read: an in-memory store seeded
// from seed.json beside this file, served on 127.0.0.1 with a port the system picks. The "media/..."
// files that seed.json names are answered with placeholders made here: a small solid picture, one
// colour per file, for .png/.jpg and a blank one-page PDF for .pdf (the .mp4 is not served).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every reply is a JSON array whose element 0 holds "status", written as UTF-8 bytes but declared
 * ISO-8859-1: the app reads the Latin-1 characters back as UTF-8 bytes.
 */
public class ApiServer {

    /** The one tax rate, in percent of a cart's item total. */
    public static final double TAX_PERCENT = 5;

    /** The width and height of the placeholder pictures. */
    private static final int PICTURE_SIZE = 48;

    /** Messages "sent" to an email address or mobile number (as the user typed it), oldest first. */
    public final Map<String, List<String>> outbox = new HashMap<>();

    private static class User {
        String uid, type, name = "User", email = "", mobile = "", password, deviceId = "", otp;
        boolean otpMatched;
    }

    private final List<JsonObject> homes = new ArrayList<>();
    private final Map<String, JsonObject> items = new HashMap<>();       // item id -> item, with home_id
    private final List<JsonObject> posts = new ArrayList<>();            // newest first
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<>(); // cart key -> item id -> quantity
    private final List<JsonObject> donations = new ArrayList<>();        // oldest first
    private final Map<String, Set<String>> likes = new HashMap<>();      // post id -> user ids
    private final Set<String> media = new HashSet<>();                   // "media/..." paths seed.json names
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private String base;
    private int nextUser = 1, nextDonation = 1;

    public ApiServer() throws IOException {
        this(0);
    }

    /** On the given port (0: one the system picks), e.g. where a stopped one served, to come back. */
    public ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        for (Matcher m = Pattern.compile("\"(media/[^\"]+)\"").matcher(text); m.find(); )
            media.add(m.group(1));
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        for (JsonElement h : seed.getAsJsonArray("homes")) {
            JsonObject home = h.getAsJsonObject();
            homes.add(home);
            for (JsonElement i : home.getAsJsonArray("items")) {
                i.getAsJsonObject().addProperty("home_id", s(home, "id"));
                items.put(s(i.getAsJsonObject(), "id"), i.getAsJsonObject());
            }
        }
        for (JsonElement p : seed.getAsJsonArray("posts")) posts.add(p.getAsJsonObject());
        Collections.sort(posts, (a, b) -> s(b, "created").compareTo(s(a, "created")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts serving and returns the base address, e.g. "http://127.0.0.1:41234/". */
    public String start() {
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The device token last sent for this user, or null for an unknown user. */
    public synchronized String deviceId(String uid) {
        User u = users.get(uid);
        return u == null ? null : u.deviceId;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> f = new HashMap<>();
        for (String pair : body.toString("US-ASCII").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out = media.contains(path) ? placeholder(path) : null;
        String type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "image/jpeg";
        if (out == null) {
            JsonArray reply;
            try {
                reply = answer(path, f);
            } catch (RuntimeException e) {   // e.g. a number that doesn't parse
                System.out.println("[api stand-in] " + path + " failed: " + e);
                reply = one("error");
            }
            out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=ISO-8859-1";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonArray answer(String path, Map<String, String> f) {
        switch (path) {
            case "Register": return register(f);
            case "Login": {
                User u = find(v(f, "user_name"));
                if (u == null || !u.password.equals(v(f, "password"))) return one("invalid");
                adopt(v(f, "temp_user_id"), u.uid);
                return userReply(u);
            }
            case "TempRegister": {
                User u = newUser("un-registered");
                u.deviceId = v(f, "device_id");
                return userReply(u);
            }
            case "TempUserUpdate":
            case "UpdateDeviceId": {
                User u = users.get(f.containsKey("user_id") ? v(f, "user_id") : v(f, "temp_user_id"));
                if (u == null) return one("invalid");
                u.deviceId = v(f, "device_id");
                return one("success");
            }
            case "ForgotPassword": {
                User u = find(v(f, "user_name"));
                if (u == null) return one("not_exist");
                u.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                u.otpMatched = false;
                String msg = "Your OTP to reset your password is " + u.otp;
                System.out.println("[api stand-in] to " + v(f, "user_name") + ": " + msg);
                outbox.computeIfAbsent(v(f, "user_name"), k -> new ArrayList<>()).add(msg);
                return one("otp_sent");
            }
            case "VerifyOTP": {
                User u = find(v(f, "user_name"));
                if (u == null) return one("not_exist");
                if (u.otp == null || !u.otp.equals(v(f, "otp"))) return one("otp_wrong");
                u.otp = null;
                u.otpMatched = true;
                return one("otp_matched");
            }
            case "PasswordReset": {
                User u = find(v(f, "user_name"));
                if (u == null || !u.otpMatched) return one("invalid");
                u.password = v(f, "password");
                u.otpMatched = false;
                return one("success");
            }
            case "PasswordChange": {
                User u = users.get(v(f, "user_id"));
                if (u == null || u.password == null) return one("invalid");
                if (!u.password.equals(v(f, "old_password"))) return one("wrong_old_password");
                if (u.password.equals(v(f, "password"))) return one("same_old_password");
                u.password = v(f, "password");
                return one("success");
            }
            case "HomeListLocation":
            case "HomeSearch": {
                JsonArray data = new JsonArray();
                if (path.equals("HomeSearch")) {
                    String q = v(f, "search_text").toLowerCase(Locale.ROOT);
                    for (JsonObject h : homes)
                        if ((s(h, "name") + "\n" + s(h, "city") + "\n" + s(h, "description")).toLowerCase(Locale.ROOT).contains(q))
                            data.add(home(h));
                } else {
                    for (JsonObject h : near(f)) if (s(h, "category_id").equals(v(f, "category_id"))) data.add(home(h));
                }
                return data.size() == 0 ? one("empty") : withData("success", data);
            }
            case "HomeDetails": {
                JsonObject h = homeById(v(f, "home_id"));
                if (h == null) return one("empty_list");
                JsonArray data = new JsonArray();
                data.add(home(h));
                return withData("success", data);
            }
            case "HomeRequirements":
            case "StoreRequirements": {
                boolean store = path.equals("StoreRequirements");
                List<JsonObject> from = new ArrayList<>();
                if (store) from.addAll(near(f));
                else if (homeById(v(f, "home_id")) != null) from.add(homeById(v(f, "home_id")));
                Map<String, Integer> cart = cart(v(f, "user_id"), store ? "store" : "home", v(f, "home_id"));
                JsonArray data = new JsonArray();
                for (JsonObject h : from)
                    for (JsonElement e : h.getAsJsonArray("items")) {
                        JsonObject i = out(e.getAsJsonObject());
                        Integer q = cart.get(s(i, "id"));
                        i.addProperty("cart_quantity", String.valueOf(q == null ? 0 : q));
                        i.addProperty("home_name", s(h, "name"));
                        data.add(i);
                    }
                if (data.size() == 0) return one("empty");
                double[] t = totals(cart);
                JsonObject total = new JsonObject();
                total.addProperty("total_amount", money(t[0]));
                total.addProperty("total_tax", money(t[2]));
                total.addProperty("final_total", money(t[3]));
                JsonArray reply = withData("success", data);
                reply.get(0).getAsJsonObject().add("cart_total", array(total));
                return reply;
            }
            case "UserItemAdd": {
                JsonObject item = items.get(v(f, "item_id"));
                if (item == null || !s(item, "home_id").equals(v(f, "home_id"))) return one("invalid");
                Map<String, Integer> cart = cart(v(f, "user_id"), v(f, "source"), v(f, "home_id"));
                int q = Integer.parseInt(v(f, "quantity"));
                if (q <= 0) cart.remove(s(item, "id"));
                else cart.put(s(item, "id"), q);
                double[] t = totals(cart);
                JsonObject total = new JsonObject();
                total.addProperty("total_item_amount", money(t[0]));
                total.addProperty("total_quantity", money(t[1]));
                total.addProperty("total_tax", money(t[2]));
                total.addProperty("total_amount", money(t[3]));
                JsonObject head = status("success");
                head.add("data_total", array(total));
                return array(head);
            }
            case "AddDonation": return addDonation(f);
            case "DonationList": {
                JsonArray data = new JsonArray();
                for (int i = donations.size() - 1; i >= 0; i--) {
                    JsonObject d = donations.get(i);
                    if (!s(d, "user_id").equals(v(f, "user_id"))) continue;
                    d = d.deepCopy();
                    // The app decodes data_list once as a field and once more per line value, so
                    // its text travels encoded twice.
                    d.addProperty("data_list", new String(s(d, "data_list").getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
                    data.add(d);
                }
                return data.size() == 0 ? one("empty") : withData("success", data);
            }
            case "GetPostList":
            case "GetPostView": {
                JsonArray reply = array(status("success"));
                for (JsonObject p : posts) {
                    if (path.equals("GetPostView") && !s(p, "id").equals(v(f, "post_id"))) continue;
                    JsonObject o = out(p);
                    Set<String> l = likes(s(p, "id"));
                    o.addProperty("total_likes", String.valueOf(l.size()));
                    o.addProperty("is_liked", l.contains(v(f, "user_id")) ? "yes" : "no");
                    reply.add(o);
                }
                return reply.size() == 1 ? one("empty_list") : reply;
            }
            case "AddPostLike":
            case "AddPostUnLike": {
                if (!posts.stream().anyMatch(p -> s(p, "id").equals(v(f, "post_id"))) || users.get(v(f, "user_id")) == null)
                    return one("invalid");
                Set<String> l = likes(v(f, "post_id"));
                if (path.equals("AddPostLike")) l.add(v(f, "user_id"));
                else l.remove(v(f, "user_id"));
                JsonObject head = status("success");
                head.addProperty("total", String.valueOf(l.size()));
                return array(head);
            }
            default:
                return null;
        }
    }

    private JsonArray register(Map<String, String> f) {
        for (User u : users.values()) {
            if (u.type.equals("registered") && u.email.equalsIgnoreCase(v(f, "email"))) return one("email_found");
            if (u.type.equals("registered") && u.mobile.equals(v(f, "mobile"))) return one("mobile_found");
        }
        // A temporary user who registers keeps their id, and with it their carts.
        User u = users.get(v(f, "temp_user_id"));
        if (u == null || !u.type.equals("un-registered")) u = newUser("registered");
        u.type = "registered";
        u.name = v(f, "name");
        u.email = v(f, "email");
        u.mobile = v(f, "mobile");
        u.password = v(f, "password");
        u.deviceId = v(f, "device_id");
        return userReply(u);
    }

    private JsonArray addDonation(Map<String, String> f) {
        String source = v(f, "source"), uid = v(f, "user_id");
        Map<String, Integer> cart = cart(uid, source, v(f, "home_id"));
        if (users.get(uid) == null) return one("invalid");
        if (cart.isEmpty()) return one("empty");
        JsonArray lines = new JsonArray();
        Set<String> homeNames = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject item = items.get(e.getKey());
            JsonObject line = new JsonObject();
            line.addProperty("description", s(item, "name"));
            line.addProperty("quantity", String.valueOf(e.getValue()));
            line.addProperty("unit_amount", s(item, "amount"));
            line.addProperty("t_amount", money(Integer.parseInt(s(item, "amount")) * e.getValue()));
            lines.add(line);
            homeNames.add(s(homeById(s(item, "home_id")), "name"));
        }
        double[] t = totals(cart);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        int n = nextDonation++;
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(n));
        d.addProperty("user_id", uid);
        d.addProperty("source", source);
        d.addProperty("home_id", source.equals("store") ? "0" : v(f, "home_id"));
        d.addProperty("home_name", String.join(", ", homeNames));
        d.addProperty("donation_id", String.format(Locale.ROOT, "DON%05d", n));
        d.addProperty("transaction_id", String.format(Locale.ROOT, "TXN%012X", random.nextLong() & 0xFFFFFFFFFFFFL));
        d.addProperty("donation_amount", money(t[0]));
        d.addProperty("tax_amount", money(t[2]));
        d.addProperty("total_amount", money(t[3]));
        d.addProperty("donor_message", v(f, "donor_message"));
        d.addProperty("is_anonymous", v(f, "is_anonymous"));
        d.addProperty("data_list", lines.toString());
        d.addProperty("created", utc.format(new Date()));
        donations.add(d);
        cart.clear();
        JsonObject head = status("success");
        head.addProperty("donation_id", s(d, "donation_id"));
        head.addProperty("transaction_id", s(d, "transaction_id"));
        return array(head);
    }

    // ---- users ----

    private User newUser(String type) {
        User u = new User();
        u.uid = String.valueOf(nextUser++);
        u.type = type;
        users.put(u.uid, u);
        return u;
    }

    /** A registered user by email (any case) or mobile number. */
    private User find(String name) {
        for (User u : users.values())
            if (u.type.equals("registered") && !name.isEmpty() && (u.email.equalsIgnoreCase(name) || u.mobile.equals(name))) return u;
        return null;
    }

    private JsonArray userReply(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.mobile);
        o.addProperty("photo", "");
        JsonArray a = one("success");
        a.add(o);
        return a;
    }

    /** Moves a temporary user's carts to the user who just logged in. */
    private void adopt(String tempId, String uid) {
        User t = users.get(tempId);
        if (t == null || !t.type.equals("un-registered")) return;
        for (String k : new ArrayList<>(carts.keySet()))
            if (k.startsWith(tempId + "|"))
                carts.computeIfAbsent(uid + k.substring(tempId.length()), x -> new LinkedHashMap<>()).putAll(carts.remove(k));
    }

    // ---- homes and carts ----

    private JsonObject homeById(String id) {
        for (JsonObject h : homes) if (s(h, "id").equals(id)) return h;
        return null;
    }

    private JsonObject home(JsonObject h) {
        JsonObject o = out(h);
        o.remove("items");
        return o;
    }

    /** Homes within "radius" km of "latitude","longitude" (great-circle), nearest first. */
    private List<JsonObject> near(Map<String, String> f) {
        double lat = Double.parseDouble(v(f, "latitude")), lng = Double.parseDouble(v(f, "longitude"));
        double radius = Double.parseDouble(v(f, "radius"));
        Map<JsonObject, Double> dist = new HashMap<>();
        for (JsonObject h : homes) {
            double d = km(lat, lng, Double.parseDouble(s(h, "latitude")), Double.parseDouble(s(h, "longitude")));
            if (d <= radius) dist.put(h, d);
        }
        List<JsonObject> list = new ArrayList<>(dist.keySet());
        Collections.sort(list, (a, b) -> Double.compare(dist.get(a), dist.get(b)));
        return list;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }

    /** A user's cart: one for the store, one per home. */
    private Map<String, Integer> cart(String uid, String source, String homeId) {
        String key = uid + "|" + (source.equals("store") ? "store" : "home|" + homeId);
        return carts.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** {item total, quantity, tax, item total + tax} */
    private double[] totals(Map<String, Integer> cart) {
        double sum = 0, qty = 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            sum += Integer.parseInt(s(items.get(e.getKey()), "amount")) * e.getValue();
            qty += e.getValue();
        }
        double tax = Math.round(sum * TAX_PERCENT) / 100.0;
        return new double[]{sum, qty, tax, sum + tax};
    }

    /** A picture of one colour per path, a blank one-page PDF, or null for what isn't served. */
    private static byte[] placeholder(String path) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (path.endsWith(".pdf")) {
            String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                    "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
            for (int i = 0; i < objects.length; i++) {
                xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj ").append(objects[i]).append(" endobj\n");
            }
            int start = pdf.length();
            pdf.append(xref).append("trailer <</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
            b.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
            for (int x = 0; x < PICTURE_SIZE; x++)
                for (int y = 0; y < PICTURE_SIZE; y++) img.setRGB(x, y, rgb);
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", b);
        } else {
            return null;
        }
        return b.toByteArray();
    }

    /** Whole numbers without decimals ("0" for an empty cart), others with two. */
    private static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    private Set<String> likes(String postId) {
        return likes.computeIfAbsent(postId, k -> new HashSet<>());
    }

    // ---- JSON ----

    /** A copy whose "media/..." values point at this server. */
    private JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : o.keySet())
            if (o.get(k).isJsonPrimitive() && s(o, k).startsWith("media/")) c.addProperty(k, base + s(o, k));
        return c;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String v(Map<String, String> f, String key) {
        String s = f.get(key);
        return s == null ? "" : s;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray one(String status) {
        return array(status(status));
    }

    private static JsonArray withData(String status, JsonArray data) {
        JsonObject head = status(status);
        head.add("data", data);
        return array(head);
    }
}
