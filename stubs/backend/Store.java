/*
 * Stand-in backend (see StandInBackend): the in-memory state of the app's servers, seeded from
 * stubs/backend/seed.json, with the small helpers the endpoint classes share.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class Store {

    /** One record (user, app, news item, reply, ...): string fields, nested records and lists. */
    static class Rec extends LinkedHashMap<String, Object> {
        String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String key) {
            Object v = get(key);
            if (!(v instanceof List)) {
                v = new ArrayList<T>();
                put(key, v);
            }
            return (List<T>) v;
        }

        Rec rec(String key) {
            Object v = get(key);
            return v instanceof Rec ? (Rec) v : new Rec();
        }
    }

    static final String BASE = "http://news.example/";
    static final int PAGE = 10;

    final Rec seed;
    final List<Rec> users, apps, channels, news, columns, brokes;
    final List<Rec> replies = new ArrayList<>(), favs = new ArrayList<>(), brokeChat = new ArrayList<>(),
            nyfItems = new ArrayList<>(), joins = new ArrayList<>(), suggestions = new ArrayList<>(),
            devices = new ArrayList<>(), asks = new ArrayList<>();
    /** The apps each owner (user id, or "m:" + machine id before login) added, in their order. */
    final Map<String, List<String>> userApps = new HashMap<>();
    /** Phone -> {purpose, code} of the last verification code sent. */
    final Map<String, String[]> codes = new HashMap<>();
    /** Issued tokens -> owner; push registrations by owner. */
    final Map<String, String> tokens = new HashMap<>(), pushTags = new HashMap<>();
    final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    /** How many recommendation batches each owner has been given (each call gives the next batch). */
    final Map<String, Integer> recommendTurn = new HashMap<>();
    /** News ids each user opened as a page, newest last. */
    final Map<String, List<String>> history = new HashMap<>();
    final File uploadDir;
    private final Random random = new Random();
    private int seq = 10000;

    Store(File seedFile) {
        try (Reader in = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            seed = (Rec) value(JsonParser.parseReader(in));
            uploadDir = Files.createTempDirectory("stand-in-uploads").toFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + seedFile, e);
        }
        users = seed.list("users");
        apps = seed.list("apps");
        channels = seed.list("channels");
        news = seed.list("news");
        columns = seed.list("columns");
        brokes = seed.list("brokes");
        for (Rec r : seed.<Rec>list("replies")) replies.add(r);
        List<String> hot = seed.list("hotkeys");
        for (int i = 0; i < hot.size(); i++) searchCounts.put(hot.get(i), hot.size() - i);
        for (Rec g : seed.<Rec>list("generated")) {
            for (int i = 1; i <= num(g.s("count"), 0); i++) {
                Rec n = new Rec();
                n.putAll(g);
                n.remove("count");
                n.put("id", g.s("id") + i);
                n.put("title", g.s("title") + " " + i);
                n.put("time", String.format("2024-04-%02d 09:00:00", i));
                news.add(n);
            }
        }
    }

    private static Object value(JsonElement e) {
        if (e.isJsonObject()) {
            Rec r = new Rec();
            for (Map.Entry<String, JsonElement> m : ((JsonObject) e).entrySet()) r.put(m.getKey(), value(m.getValue()));
            return r;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(value(x));
            return l;
        }
        return e.isJsonNull() ? "" : e.getAsString();
    }

    static Rec rec(Object... kv) {
        Rec r = new Rec();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Rec ok(String msg) {
        return rec("success", "true", "msg", msg);
    }

    static Rec fail(String msg) {
        return rec("success", "false", "msg", msg);
    }

    String newId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Page {@code page} (from 1) of {@code size} items. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Rec find(List<Rec> list, String key, String value) {
        for (Rec r : list) if (r.s(key).equals(value) && !value.isEmpty()) return r;
        return null;
    }

    /** A picture's path on this server: a seed name ("n1") becomes a placeholder, a stored path stays. */
    static String picPath(String name) {
        return name.isEmpty() || name.startsWith("stub/") ? name : "stub/pic/" + name + ".png";
    }

    static String url(String path) {
        return path.isEmpty() ? "" : BASE + path;
    }

    Rec user(String id) {
        return find(users, "id", id);
    }

    /** The account named by a phone number, a user name or an e-mail address. */
    Rec userByLogin(String login) {
        for (Rec u : users) {
            if (!login.isEmpty() && (login.equals(u.s("tel")) || login.equals(u.s("name")) || login.equals(u.s("email")))) return u;
        }
        return null;
    }

    Rec addUser(String tel, String name, String passwd) {
        Rec u = rec("id", newId(), "tel", tel, "passwd", passwd, "name", name, "head", "head", "sex", "1");
        users.add(u);
        return u;
    }

    /** Whose apps and chat a main-version request is about: the logged-in user, else the device. */
    String owner(StandInBackend.Req r) {
        return user(r.get("cw_user_id")) != null ? r.get("cw_user_id") : "m:" + r.get("cw_machine_id");
    }

    List<String> appsOf(String owner) {
        List<String> list = userApps.get(owner);
        if (list == null) {
            list = new ArrayList<>(seed.<String>list("default_apps"));
            userApps.put(owner, list);
        }
        return list;
    }

    /** Sends a verification code "by SMS" (or mail): kept for the check and printed (also readable at /stub/verifycode). */
    String sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{purpose, code});
        System.out.println("[stand-in backend] code for " + phone + " (" + purpose + "): " + code);
        return code;
    }

    boolean checkCode(String phone, String purpose, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(purpose) || !sent[1].equals(code)) return false;
        codes.remove(phone);
        return true;
    }

    /** Sends a code for registering (to a new phone) or for a new password (to a registered one). */
    Rec sendCodeAnswer(String tel, String purpose) {
        if (!isPhone(tel)) return fail("请输入正确的手机号码");
        boolean known = find(users, "tel", tel) != null;
        if (purpose.equals("register") && known) return fail("该手机号已注册");
        if (!purpose.equals("register") && !known) return fail("该手机号未注册");
        sendCode(tel, purpose);
        return ok("验证码已发送");
    }

    Rec register(String tel, String code, String passwd) {
        if (find(users, "tel", tel) != null) return fail("该手机号已注册");
        if (passwd.length() < 6) return fail("密码至少6位");
        if (!checkCode(tel, "register", code)) return fail("验证码错误");
        addUser(tel, "用户" + tel.substring(tel.length() - 4), passwd);
        return ok("注册成功");
    }

    String token(String owner) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, owner);
        return t;
    }

    static boolean isPhone(String tel) {
        return tel.matches("1\\d{10}");
    }

    /** Stores an uploaded file and gives its path on this server. */
    String save(StandInBackend.Part part) throws IOException {
        String id = newId();
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(uploadDir, id);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), part.data);
        return "stub/upload/" + id + "/" + name;
    }

    /** All file parts of a request, stored, in their order. */
    List<String> saveAll(StandInBackend.Req r) throws IOException {
        List<String> paths = new ArrayList<>();
        for (StandInBackend.Part part : r.files.values()) paths.add(save(part));
        return paths;
    }

    File uploaded(String path) {
        File f = new File(uploadDir, path.substring("/stub/upload/".length()));
        return f.isFile() && f.getAbsolutePath().startsWith(uploadDir.getAbsolutePath()) ? f : null;
    }

    private static final Map<String, byte[]> PICTURES = new HashMap<>();

    /** A small solid placeholder picture whose colour follows its name. */
    static synchronized byte[] picture(String name) throws IOException {
        byte[] png = PICTURES.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(240, 150, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            PICTURES.put(name, png);
        }
        return png;
    }

    // ---- news ----

    Rec newsItem(String id) {
        return find(news, "id", id);
    }

    /** The news items whose {@code field} is {@code value}, newest first. */
    List<Rec> newsWhere(String field, String value) {
        List<Rec> out = new ArrayList<>();
        for (Rec n : news) if (n.s(field).equals(value)) out.add(n);
        newestFirst(out);
        return out;
    }

    static void newestFirst(List<Rec> list) {
        Collections.sort(list, (a, b) -> b.s("time").compareTo(a.s("time")));
    }

    List<Rec> newsByIds(List<String> ids) {
        List<Rec> out = new ArrayList<>();
        for (String id : ids) {
            Rec n = newsItem(id);
            if (n != null) out.add(n);
        }
        return out;
    }

    /** The news whose title or summary holds the keyword (all news for an empty keyword), newest first; a keyword that finds news counts for the hot list. */
    List<Rec> search(String keyword) {
        String k = keyword.trim().toLowerCase();
        List<Rec> out = new ArrayList<>();
        for (Rec n : news) {
            if ((n.s("title") + " " + n.s("summary")).toLowerCase().contains(k)) out.add(n);
        }
        if (!k.isEmpty() && !out.isEmpty()) searchCounts.put(keyword.trim(), searchCounts.getOrDefault(keyword.trim(), 0) + 1);
        newestFirst(out);
        return out;
    }

    List<Rec> repliesOf(String newsId) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : replies) if (r.s("newsid").equals(newsId)) out.add(r);
        newestFirst(out);
        return out;
    }

    /** The news detail page every version links to. */
    static String newsPage(String id) {
        return BASE + "apppage/AppNews/detail.html?cw_id=" + id;
    }

    List<String> picsOf(Rec n) {
        List<String> pics = new ArrayList<>(n.<String>list("pics"));
        if (pics.isEmpty() && !n.s("pic").isEmpty()) pics.add(n.s("pic"));
        return pics;
    }
}
