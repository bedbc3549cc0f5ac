/*
 * Stand-in backend (see StandInBackend): the plain HTML pages the app's web screens load (news pages, the user
 * centre pages, Q&A, weather, the old version's live and topic pages), the update package, and the debug path
 * /stub/verifycode?phone=... that gives a run the last verification code "sent by SMS".
 */
package backend;

import backend.StandInBackend.Handler;
import backend.StandInBackend.Req;
import backend.StandInBackend.Resp;
import backend.Store.Rec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Store.picPath;
import static backend.Store.rec;
import static backend.Store.url;

class Pages {

    private final Store st;

    Pages(Store st) {
        this.st = st;
    }

    void register(Map<String, Handler> routes) {
        routes.put("/stub/verifycode", r -> {
            String[] sent = st.codes.get(r.get("phone"));
            return sent == null ? Resp.text(404, "no code sent to " + r.get("phone")) : Resp.text(200, sent[1]);
        });
        routes.put("/stub/app/update.apk", r -> new Resp(200, "application/vnd.android.package-archive", apk()));
        // the old version's recommended apps (its asset recommend_app.json)
        for (String app : new String[]{"/app/reader.apk", "/app/weather.apk"}) {
            routes.put(app, r -> new Resp(200, "application/vnd.android.package-archive", apk()));
        }
        routes.put("/apppage/appnews/detail.html", this::news);
        // the old version's share link (SystemConfig.ShareConfig): the same news page
        routes.put("share.wb", r -> {
            r.p.put("cw_id", r.get("news_id"));
            return news(r);
        });
        routes.put("/apppage/appuser/collect.html", r -> newsListPage("我的收藏", field(st.favs, "memberid", r.get("cw_user_id"), "newsid")));
        routes.put("/apppage/appuser/history.html", r -> {
            List<String> ids = new ArrayList<>(st.history.getOrDefault(r.get("cw_user_id"), new ArrayList<String>()));
            Collections.reverse(ids);
            return newsListPage("浏览历史", ids);
        });
        routes.put("/apppage/appuser/comment.html", r -> {
            StringBuilder b = new StringBuilder();
            for (Rec c : st.replies) {
                Rec n = st.newsItem(c.s("newsid"));
                if (c.s("memberid").equals(r.get("cw_user_id")) && n != null) {
                    b.append("<li>").append(esc(c.s("info"))).append("<br><a href=\"").append(Store.newsPage(n.s("id")))
                            .append("\">").append(esc(n.s("title"))).append("</a> ").append(c.s("time")).append("</li>");
                }
            }
            return page("我的评论", list(b));
        });
        routes.put("/apppage/appuser/activity.html", r -> newsListPage("我的活动", field(st.joins, "userid", r.get("cw_user_id"), "newsid")));
        routes.put("/apppage/appuser/manage.html", r -> {
            StringBuilder b = new StringBuilder();
            for (String id : st.appsOf(st.owner(r))) {
                Rec app = Store.find(st.apps, "id", id);
                if (app != null) b.append("<li>").append(esc(app.s("name"))).append(" - ").append(esc(app.s("subtitle"))).append("</li>");
            }
            return page("我的应用", list(b));
        });
        routes.put("/apppage/appuser/feedback.html", r -> {
            if (!r.get("info").trim().isEmpty()) {
                st.suggestions.add(rec("memberid", r.get("cw_user_id"), "info", r.get("info"), "time", Store.now()));
                return page("意见反馈", "<p>感谢您的反馈！</p>");
            }
            return page("意见反馈", "<form method=\"post\"><input type=\"hidden\" name=\"cw_user_id\" value=\"" + esc(r.get("cw_user_id"))
                    + "\"><textarea name=\"info\"></textarea><button type=\"submit\">提交</button></form>");
        });
        routes.put("/apppage/appask/ask_index.html", r -> {
            if (!r.get("question").trim().isEmpty()) {
                st.asks.add(rec("userid", r.get("cw_user_id"), "question", r.get("question"), "time", Store.now()));
            }
            StringBuilder b = new StringBuilder();
            for (Rec a : st.asks) b.append("<li>").append(esc(a.s("question"))).append(" ").append(a.s("time")).append("</li>");
            return page("问答", list(b) + "<form method=\"post\"><input type=\"hidden\" name=\"cw_user_id\" value=\""
                    + esc(r.get("cw_user_id")) + "\"><input name=\"question\"><button type=\"submit\">提问</button></form>");
        });
        routes.put("/apppage/appweather/index.html", r -> {
            Rec w = st.seed.rec("weather").rec("default");
            return page("天气", "<img src=\"" + url(picPath(w.s("pic"))) + "\"><p>" + esc(w.s("weather")) + " " + esc(w.s("temperature")) + "</p>");
        });
        routes.put("/stub/live.html", r -> {
            Rec n = st.newsItem(r.get("id"));
            if (n == null) return Resp.text(404, "no such live");
            StringBuilder b = new StringBuilder();
            List<Rec> items = new ArrayList<>(n.<Rec>list("live"));
            Store.newestFirst(items);
            for (Rec i : items) {
                b.append("<li>").append(i.s("time")).append(" ").append(esc(i.s("name"))).append("：").append(esc(i.s("content")));
                for (String f : i.<String>list("files")) {
                    b.append(f.endsWith(".mp3") || f.endsWith(".amr") ? "<audio controls src=\"" : "<img src=\"").append(url(f)).append("\">");
                }
                b.append("</li>");
            }
            return page(n.s("title"), "<p>" + esc(n.s("summary")) + "</p>" + list(b));
        });
        routes.put("/stub/nyf.html", r -> {
            StringBuilder b = new StringBuilder();
            for (Rec t : st.seed.<Rec>list("nyf")) {
                b.append("<li><b>").append(esc(t.s("title"))).append("</b> ").append(esc(t.s("summary"))).append("<ul>");
                for (Rec i : st.nyfItems) {
                    if (!i.s("newyearid").equals(t.s("id"))) continue;
                    b.append("<li>").append(esc(i.s("content")));
                    for (String f : i.<String>list("files")) b.append("<img src=\"").append(url(f)).append("\">");
                    b.append("</li>");
                }
                b.append("</ul></li>");
            }
            return page("年夜饭", list(b));
        });
        routes.put("/stub/resetpwd.html", r -> {
            Rec u = Store.find(st.users, "email", r.get("email"));
            String[] sent = st.codes.get(r.get("email"));
            if (u == null || sent == null || !sent[1].equals(r.get("code"))) return page("重设密码", "<p>链接已失效</p>");
            if (r.get("passwd").length() >= 6 && st.checkCode(r.get("email"), "email", r.get("code"))) {
                u.put("passwd", r.get("passwd"));
                return page("重设密码", "<p>密码已重设</p>");
            }
            return page("重设密码", "<form method=\"post\"><input type=\"hidden\" name=\"email\" value=\"" + esc(r.get("email"))
                    + "\"><input type=\"hidden\" name=\"code\" value=\"" + esc(r.get("code"))
                    + "\"><input type=\"password\" name=\"passwd\"><button type=\"submit\">确定</button></form>");
        });
        // any other page under /apppage/ (channel and app pages named in the seed)
        routes.put("/apppage/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
            Rec p = st.seed.rec("pages").rec(name);
            return page(p.isEmpty() ? name : p.s("title"), "<p>" + esc(p.s("body")) + "</p>");
        });
    }

    private Object news(Req r) {
        Rec n = st.newsItem(r.get("cw_id"));
        if (n == null) return Resp.text(404, "no such news");
        n.put("click", String.valueOf(Store.num(n.s("click"), 0) + 1));
        String user = r.get("cw_user_id");
        if (st.user(user) != null) {
            List<String> seen = st.history.computeIfAbsent(user, k -> new ArrayList<String>());
            seen.remove(n.s("id"));
            seen.add(n.s("id"));
        }
        StringBuilder b = new StringBuilder("<p>").append(esc(n.s("source"))).append(" ").append(n.s("time")).append("</p>");
        for (String pic : st.picsOf(n)) b.append("<img src=\"").append(url(picPath(pic))).append("\">");
        b.append(n.s("content"));
        return page(n.s("title"), b.toString());
    }

    private static List<String> field(List<Rec> list, String key, String value, String field) {
        List<String> out = new ArrayList<>();
        for (Rec r : list) if (r.s(key).equals(value)) out.add(r.s(field));
        return out;
    }

    private Resp newsListPage(String title, List<String> ids) {
        StringBuilder b = new StringBuilder();
        for (Rec n : st.newsByIds(ids)) {
            b.append("<li><a href=\"").append(Store.newsPage(n.s("id"))).append("\">").append(esc(n.s("title"))).append("</a></li>");
        }
        return page(title, list(b));
    }

    private static String list(StringBuilder items) {
        return items.length() == 0 ? "<p>暂无内容</p>" : "<ul>" + items + "</ul>";
    }

    static Resp page(String title, String body) {
        return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The update package: an archive with a manifest entry (enough for the download and the installer call). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Unlike a real Android package, this archive holds only one text entry, with no
            // binary manifest, compiled code or signature, so Android's package installer would
            // refuse to install it.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("stand-in update package".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
