/*
 * Stand-in backend (see StandInBackend): the main version's JSON endpoints (/api/..., the upload service), shaped
 * as the app's entity classes and JSONHelper (Gson) read them. Every request carries XutilsManage's common fields
 * (cw_user_id, cw_machine_id, ...); the user is cw_user_id, a device not logged in is cw_machine_id.
 */
package backend;

import backend.StandInBackend.Handler;
import backend.StandInBackend.Req;
import backend.Store.Rec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.PAGE;
import static backend.Store.fail;
import static backend.Store.num;
import static backend.Store.ok;
import static backend.Store.picPath;
import static backend.Store.rec;
import static backend.Store.url;

class MainApi {

    private final Store st;

    MainApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Handler> routes) {
        routes.put("/api/appapi/auth.html", this::auth);
        routes.put("/api/appapi/appinit.html", this::appInit);
        routes.put("/api/appapi/logout.html", this::logout);
        routes.put("/api/user/getusercenterinfo.html", this::userCenter);
        routes.put("/api/appapi/getandroidversioninfo.html", r -> {
            Rec u = st.seed.rec("update");
            return rec("success", "true", "version", u.s("version"), "leave", u.s("leave"), "msg", u.s("msg"),
                    "filepath", Store.BASE + "stub/app/update.apk");
        });
        routes.put("/api/appapi/getappinfo.html", this::appInfo);
        routes.put("/api/appapi/getnewslist.html", r -> {
            Rec channel = Store.find(st.channels, "id", r.get("cw_channel_id"));
            if (channel == null) return fail("频道不存在");
            List<Rec> rows = new ArrayList<>();
            for (Rec row : channel.<Rec>list("rows")) rows.add(row(row, st.owner(r)));
            return listPage(r, rows, st.newsWhere("channel", channel.s("id")));
        });
        routes.put("/api/microapi/getlistitems.html", this::recommendBatch);
        routes.put("/api/appapi/adduserapp.html", this::addApp);
        routes.put("/api/appapi/deluserapp.html", r -> {
            if (!st.appsOf(st.owner(r)).remove(r.get("cw_app_id"))) return fail("该应用未添加");
            return ok("删除成功");
        });
        routes.put("/api/appapi/getapplist.html", this::appList);
        routes.put("/api/appapi/updateappsortindex.html", this::sortApps);
        routes.put("/api/appapi/setpushtag.html", r -> {
            st.pushTags.put(st.owner(r), r.get("cw_registration"));
            return ok("");
        });
        routes.put("/api/appapi/getpushinfo.html", this::pushInfo);
        routes.put("/api/user/phone_auth.html", r -> {
            Rec u = st.userByLogin(r.get("tel"));
            if (u == null || !u.s("passwd").equals(r.get("passwd"))) return fail("用户名或密码错误");
            return login(u, r);
        });
        routes.put("/api/user/thirduserlogin.html", r -> {
            String third = r.get("login_type") + ":" + r.get("login_id");
            Rec u = Store.find(st.users, "third", third);
            if (u == null) {
                if (r.get("login_id").isEmpty()) return fail("登录信息不完整");
                u = st.addUser("", r.get("login_name"), "");
                u.put("third", third);
            }
            return login(u, r);
        });
        routes.put("/api/login/gettoken", r -> {
            if (st.user(r.get("cw_user_id")) == null) return fail("请先登录");
            return rec("success", "true", "msg", "", "auth_token", st.token(r.get("cw_user_id")));
        });
        // these three answer "type" (what the screens test) as well as "success"
        routes.put("/api/user/send_verifycode_register.html", r -> typed(st.sendCodeAnswer(r.get("tel"), "register")));
        routes.put("/api/user/phone_register.html", r -> typed(st.register(r.get("tel"), r.get("code"), r.get("passwd"))));
        routes.put("/api/user/send_verifycode_findpwd.html", r -> typed(st.sendCodeAnswer(r.get("tel"), "findpwd")));
        routes.put("/api/user/password_modify.html", r -> {
            Rec u = Store.find(st.users, "tel", r.get("tel"));
            if (u == null) return fail("该手机号未注册");
            if (r.get("passwd").length() < 6) return fail("密码至少6位");
            if (!st.checkCode(r.get("tel"), "findpwd", r.get("code"))) return fail("验证码错误");
            u.put("passwd", r.get("passwd"));
            return ok("密码修改成功");
        });
        routes.put("/api/appapi/getweatherinfo.html", r -> {
            Rec w = st.seed.rec("weather").rec(r.get("cw_city"));
            if (w.isEmpty()) w = st.seed.rec("weather").rec("default");
            Rec out = ok("");
            out.put("data", rec("temperature", w.s("temperature"), "weather", w.s("weather"),
                    "dayPictureUrl", url(picPath(w.s("pic")))));
            return out;
        });
        routes.put("/api/appapi/newsshare.html", r -> {
            Rec n = st.newsItem(r.get("cw_id"));
            if (n == null) return fail("分享的内容不存在");
            Rec out = ok("");
            out.put("data", rec("id", n.s("id"), "app_share_type", r.get("cw_type"), "title", n.s("title"),
                    "summary", n.s("summary"), "share_url", Store.newsPage(n.s("id")), "share_id", "",
                    "share_pic_path", url(picPath(n.s("pic")))));
            return out;
        });
        routes.put("/api/appapi/morenewslist.html", r -> listPage(r, new ArrayList<Rec>(), more(r.get("cw_id"))));
        routes.put("/api/appapi/morenewsrecommendlist.html", r -> listPage(r, new ArrayList<Rec>(), more(r.get("cw_type"))));
        routes.put("/api/appapi/newssearch.html", r -> {
            List<Rec> found = st.search(r.get("cw_keyword"));
            if (Store.find(st.channels, "id", r.get("cw_channel_id")) != null) found.retainAll(st.newsWhere("channel", r.get("cw_channel_id")));
            return listPage(r, new ArrayList<Rec>(), found);
        });
        routes.put("/api/appapi/newssearchhot.html", r -> {
            List<Map.Entry<String, Integer>> keys = new ArrayList<>(st.searchCounts.entrySet());
            Collections.sort(keys, (a, b) -> b.getValue() - a.getValue());
            List<Rec> list = new ArrayList<>();
            for (Map.Entry<String, Integer> k : Store.page(keys, 1, 8)) list.add(rec("name", k.getKey()));
            Rec out = ok("");
            out.put("list", list);
            return out;
        });
        routes.put("/api/appbroke/getbrokelist.html", this::brokeList);
        routes.put("/api/appbroke/addbroke.html", this::addBroke);
        routes.put("/resource/upload/uploadfile.html", this::upload);
        routes.put("/newinterfaces/test/test.html", r -> ok("ok"));
    }

    // ---- start, apps ----

    private Object auth(Req r) {
        Rec client = st.seed.rec("client");
        if (!client.s("key").equals(r.get("key")) || !client.s("secret").equals(r.get("secret"))) return fail("应用认证失败");
        Rec out = ok("");
        out.put("data", st.token(st.owner(r)));
        return out;
    }

    private Object appInit(Req r) {
        Rec ad = st.seed.rec("advertise");
        Rec out = ok("");
        out.put("cw_browser_type", st.seed.s("browser_type"));
        out.put("advertise", rec("id", ad.s("id"), "pic", url(picPath(ad.s("pic"))), "url", ad.s("url"),
                "type", ad.s("type"), "time", ad.s("time"), "isfull", ad.s("isfull")));
        putApps(out, st.owner(r));
        return out;
    }

    /** appList: the system apps, then the owner's apps in their order; fixList: the apps fixed in the foot bar. */
    private void putApps(Rec out, String owner) {
        List<Rec> list = new ArrayList<>(), fixed = new ArrayList<>();
        for (Rec app : st.apps) if (app.s("type").equals("sys")) list.add(appRow(app, list.size()));
        for (String id : st.appsOf(owner)) {
            Rec app = Store.find(st.apps, "id", id);
            if (app != null) list.add(appRow(app, list.size()));
        }
        for (Rec app : st.apps) if (app.s("fixed").equals("true")) fixed.add(appRow(app, fixed.size()));
        out.put("appList", list);
        out.put("fixList", fixed);
    }

    private static Rec appRow(Rec app, int index) {
        return rec("id", app.s("id"), "name", app.s("name"), "url", app.s("url"), "type", app.s("type"),
                "logo_pic_path", url(picPath("app" + app.s("id"))), "sort_index", String.valueOf(index));
    }

    private Object logout(Req r) {
        String user = r.get("cw_user_id");
        st.tokens.values().removeIf(user::equals);
        String device = "m:" + r.get("cw_machine_id");
        Rec out = ok("已退出登录");
        out.put("jwt", st.token(device));
        putApps(out, device);
        return out;
    }

    private Object appInfo(Req r) {
        Rec app = Store.find(st.apps, "id", r.get("cw_app_id"));
        if (app == null) return fail("应用不存在");
        List<Rec> channels = new ArrayList<>();
        for (String id : app.<String>list("channels")) {
            Rec c = Store.find(st.channels, "id", id);
            if (c != null) channels.add(rec("id", c.s("id"), "name", c.s("name"), "type", c.s("type"), "url", c.s("url")));
        }
        Rec out = ok("");
        out.put("ad", r.get("cw_show").equals("1") ? app.s("ad") : "");
        out.put("channelList", channels);
        return out;
    }

    private Object addApp(Req r) {
        Rec app = Store.find(st.apps, "id", r.get("cw_app_id"));
        if (app == null || app.s("type").equals("sys")) return fail("应用不存在");
        List<String> mine = st.appsOf(st.owner(r));
        if (mine.contains(app.s("id"))) return fail("应用号已存在，请不要重复添加");
        mine.add(app.s("id"));
        Rec out = ok("添加成功");
        List<Rec> one = new ArrayList<>();
        one.add(appRow(app, sysCount() + mine.size() - 1));
        out.put("appList", one);
        return out;
    }

    private int sysCount() {
        int n = 0;
        for (Rec app : st.apps) if (app.s("type").equals("sys")) n++;
        return n;
    }

    /** The app market, all on page 1 (the panel asks for no other): the featured apps, the poster, every group. */
    private Object appList(Req r) {
        String owner = st.owner(r);
        Map<String, List<Rec>> groups = new LinkedHashMap<>();
        for (Rec app : st.apps) {
            if (app.s("type").equals("sys")) continue;
            List<Rec> g = groups.get(app.s("group"));
            if (g == null) groups.put(app.s("group"), g = new ArrayList<>());
            g.add(appBean(app, owner));
        }
        int page = num(r.get("cw_page"), 1);
        List<Rec> data = new ArrayList<>();
        if (page == 1) {
            List<Rec> focus = new ArrayList<>();
            for (String id : st.seed.<String>list("app_focus")) {
                Rec app = Store.find(st.apps, "id", id);
                if (app != null) focus.add(appBean(app, owner));
            }
            data.add(rec("show_type", "focus", "name", "精选应用", "more_url", "", "list", focus));
            Rec ad = st.seed.rec("app_ad");
            Rec poster = rec("id", "", "name", "", "subtitle", "", "url", ad.s("url"), "logo_pic_path", "",
                    "bg_pic_path", url(picPath(ad.s("pic"))), "checked", "false");
            data.add(rec("show_type", "adurl", "name", "", "more_url", "", "list", Collections.singletonList(poster)));
            for (Map.Entry<String, List<Rec>> g : groups.entrySet()) {
                data.add(rec("show_type", "addapp", "name", g.getKey(), "more_url", "", "list", g.getValue()));
            }
        }
        Rec out = ok("");
        out.put("data", data);
        return out;
    }

    private Rec appBean(Rec app, String owner) {
        return rec("id", app.s("id"), "name", app.s("name"), "subtitle", app.s("subtitle"), "url", app.s("url"),
                "logo_pic_path", url(picPath("app" + app.s("id"))), "bg_pic_path", url(picPath("appbg" + app.s("id"))),
                "checked", String.valueOf(st.appsOf(owner).contains(app.s("id"))));
    }

    private Object sortApps(Req r) {
        final Map<String, Integer> order = new HashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("cw_appList")).getAsJsonArray()) {
                order.put(e.getAsJsonObject().get("id").getAsString(), num(e.getAsJsonObject().get("sort_index").getAsString(), 0));
            }
        } catch (RuntimeException e) {
            return fail("排序数据有误");
        }
        List<String> mine = st.appsOf(st.owner(r));
        Collections.sort(mine, (a, b) -> order.getOrDefault(a, Integer.MAX_VALUE).compareTo(order.getOrDefault(b, Integer.MAX_VALUE)));
        return ok("排序已保存");
    }

    private Object pushInfo(Req r) {
        String type = r.get("cw_type"), id = r.get("cw_id");
        Rec out = ok("");
        out.put("url", "");
        out.put("function", "");
        if (type.equals("news") && st.newsItem(id) != null) out.put("url", Store.newsPage(id));
        else if (type.equals("url") && !id.isEmpty()) out.put("url", id);
        else if (type.matches("user|qrcode|ar|search")) out.put("function", type);
        else return fail("推送内容不存在");
        return out;
    }

    // ---- account ----

    /** The user goes on with the apps the phone holds (the device's, or those of whoever was logged in on it). */
    private Rec login(Rec u, Req r) {
        st.userApps.put(u.s("id"), new ArrayList<>(st.appsOf(st.owner(r))));
        Rec out = ok("登录成功");
        out.put("data", rec("id", u.s("id"), "user_id", u.s("id"), "tel", u.s("tel"), "name", u.s("name"),
                "head_pic_path", url(picPath(u.s("head")))));
        return out;
    }

    private static Rec typed(Rec answer) {
        answer.put("type", answer.s("success"));
        return answer;
    }

    private Object userCenter(Req r) {
        Rec u = st.user(r.get("cw_user_id"));
        if (u == null) return fail("请先登录");
        String id = u.s("id");
        boolean answered = false;
        for (Rec reply : st.replies) {
            Rec to = Store.find(st.replies, "id", reply.s("replyid"));
            if (to != null && to.s("memberid").equals(id) && !reply.s("memberid").equals(id)) answered = true;
        }
        boolean brokeAnswered = false;
        for (Rec b : st.brokes) if (b.s("memberid").equals(id) && !b.s("results").isEmpty()) brokeAnswered = true;
        Rec out = ok("");
        out.put("data", rec("collection", String.valueOf(Store.find(st.favs, "memberid", id) != null),
                "reply", String.valueOf(answered), "broke", String.valueOf(brokeAnswered),
                "app", "false", "history", String.valueOf(st.history.containsKey(id)),
                "notice", "false", "card", "false", "cart", "false", "order", "false",
                "activity", String.valueOf(Store.find(st.joins, "userid", id) != null), "config", "false",
                "name", u.s("name"), "head_pic_path", url(picPath(u.s("head"))), "bg_pic_path", url(picPath(u.s("bg")))));
        return out;
    }

    // ---- news lists ----

    /** A page of a feed: the channel's own rows, then its news; later pages only hold news older than cw_time. */
    private Rec listPage(Req r, List<Rec> rows, List<Rec> items) {
        int page = num(r.get("cw_page"), 1);
        String time = page > 1 && !r.get("cw_time").isEmpty() ? r.get("cw_time") : Store.now();
        List<Rec> all = new ArrayList<>(rows);
        for (Rec n : items) if (n.s("time").compareTo(time) <= 0) all.add(newsRow(n));
        Rec out = ok("");
        out.put("cw_time", time);
        out.put("newsList", Store.page(all, page, PAGE));
        return out;
    }

    /** The news behind a feed row's "more" link (by row id), or of a channel. */
    private List<Rec> more(String id) {
        for (Rec c : st.channels) {
            Rec row = Store.find(c.<Rec>list("rows"), "id", id);
            if (row != null) {
                List<Rec> list = st.newsByIds(row.<String>list("news"));
                Store.newestFirst(list);
                return list;
            }
        }
        return st.newsWhere("channel", id);
    }

    private static Rec newsRow(Rec n) {
        return rec("id", n.s("id"), "show_type", "news", "in_type", "news", "title", n.s("title"), "add_time", n.s("time"),
                "app_name", n.s("source"), "pic_path", url(picPath(n.s("pic"))), "click_num", n.s("click"),
                "url", Store.newsPage(n.s("id")), "type_name", n.s("source"), "more_url", "",
                "list", new ArrayList<Rec>(), "focus", new ArrayList<Rec>());
    }

    /** A feed row from the seed: its items are news (by id), apps (show_type app) or written out in the seed. */
    private Rec row(Rec s, String owner) {
        Rec out = rec("id", s.s("id"), "show_type", s.s("show_type"), "in_type", s.s("in_type").isEmpty() ? "news" : s.s("in_type"),
                "title", s.s("title"), "add_time", s.s("time"), "app_name", "", "pic_path", url(picPath(s.s("pic"))),
                "click_num", "0", "url", s.s("url"), "type_name", s.s("name"), "more_url", s.s("more_url"));
        List<Rec> list = new ArrayList<>(), focus = new ArrayList<>();
        for (Rec n : st.newsByIds(s.<String>list("news"))) {
            list.add(item(rec("id", n.s("id"), "title", n.s("title"), "url", Store.newsPage(n.s("id")), "in_type", "news",
                    "pic", n.s("pic"), "time", n.s("time"), "type_name", n.s("source"), "click_num", n.s("click"),
                    "summary", n.s("summary"))));
        }
        for (Rec i : s.<Rec>list("list")) list.add(item(i));
        if (s.s("show_type").equals("app")) {
            for (Rec app : st.apps) {
                if (app.s("type").equals("sys")) continue;
                Rec bean = appBean(app, owner);
                list.add(item(rec("id", app.s("id"), "title", app.s("name"), "summary", app.s("subtitle"), "url", app.s("url"),
                        "in_type", "app", "logo_pic_path", bean.s("logo_pic_path"), "bg_pic_path", bean.s("bg_pic_path"),
                        "checked", bean.s("checked"))));
            }
        }
        for (Rec i : s.<Rec>list("focus")) focus.add(item(i));
        out.put("list", list);
        out.put("focus", focus);
        return out;
    }

    /** A row item with every field the bind views read ("pic" and "time" in the seed's short form). */
    private static Rec item(Rec i) {
        String pic = url(picPath(i.s("pic")));
        Rec out = rec("id", i.s("id"), "title", i.s("title"), "url", i.s("url"), "in_type", i.s("in_type").isEmpty() ? "url" : i.s("in_type"),
                "pic_path", pic, "add_time", i.s("time"), "type_name", i.s("type_name"), "click_num", i.s("click_num"),
                "price", i.s("price"), "store", i.s("store"), "summary", i.s("summary"), "checked", "false",
                "bg_pic_path", pic, "logo_pic_path", pic);
        for (String k : new String[]{"checked", "bg_pic_path", "logo_pic_path"}) if (i.containsKey(k)) out.put(k, i.s(k));
        return out;
    }

    /** "Recommended for you": each call gives the owner the next three news items. */
    private Object recommendBatch(Req r) {
        List<Rec> all = new ArrayList<>(st.news);
        Store.newestFirst(all);
        String owner = st.owner(r);
        int turn = st.recommendTurn.getOrDefault(owner, 0);
        st.recommendTurn.put(owner, turn + 1);
        List<Rec> items = new ArrayList<>();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            Rec n = all.get((turn * 3 + i) % all.size());
            List<Rec> imgs = new ArrayList<>();
            if (!n.s("pic").isEmpty()) imgs.add(rec("url", url(picPath(n.s("pic")))));
            items.add(rec("feedID", n.s("id"), "title", n.s("title"), "createTime", n.s("time"), "imgs", imgs));
        }
        Rec out = ok("");
        out.put("listItems", items);
        return out;
    }

    // ---- tip-offs, uploads ----

    /** The owner's tip-off chat, newest first, ten a page; a new chat starts with the newsroom's greeting. */
    private Object brokeList(Req r) {
        String owner = st.owner(r);
        List<Rec> chat = new ArrayList<>();
        for (Rec m : st.brokeChat) if (m.s("owner").equals(owner)) chat.add(m);
        if (chat.isEmpty()) {
            Rec staff = st.seed.rec("broke_staff");
            Rec hello = rec("owner", owner, "id", st.newId(), "type", "1", "send_type", "0", "content", staff.s("greeting"),
                    "file_url", "", "video_picpath", "", "timelength", "0", "head_pic", url(picPath(staff.s("head"))),
                    "time", Store.now());
            st.brokeChat.add(hello);
            chat.add(hello);
        }
        Collections.reverse(chat);
        List<Rec> data = new ArrayList<>();
        for (Rec m : Store.page(chat, num(r.get("cw_page"), 1), PAGE)) {
            Rec out = new Rec();
            out.putAll(m);
            out.remove("owner");
            data.add(out);
        }
        Rec out = ok("");
        out.put("data", data);
        return out;
    }

    private Object addBroke(Req r) {
        String type = r.get("cw_type");
        if (!type.matches("[1234]|99")) return fail("消息类型有误");
        if (type.equals("1") ? r.get("cw_content").trim().isEmpty() : r.get("cw_file_url").isEmpty()) return fail("消息内容为空");
        Rec u = st.user(r.get("cw_user_id"));
        st.brokeChat.add(rec("owner", st.owner(r), "id", st.newId(), "type", type, "send_type", "1",
                "content", r.get("cw_content"), "file_url", r.get("cw_file_url"), "video_picpath", r.get("cw_video_picpath"),
                "timelength", r.get("cw_timelength").isEmpty() ? "0" : r.get("cw_timelength"),
                "head_pic", u == null ? "" : url(picPath(u.s("head"))), "user_name", r.get("cw_user_name"), "time", Store.now()));
        return ok("发送成功");
    }

    private Object upload(Req r) throws IOException {
        StandInBackend.Part file = r.files.get("file");
        if (file == null) return fail("没有上传文件");
        String path = st.save(file);
        boolean image = r.get("uploadType").equals("image");
        Rec out = ok("上传成功");
        out.put("data", rec("id", path.split("/")[2], "url", url(path), "path", path,
                "pic_path", image ? url(path) : url(picPath("file")), "pic_path_w", url(path),
                "time", r.get("time").isEmpty() ? "0" : r.get("time")));
        return out;
    }
}
