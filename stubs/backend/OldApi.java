/*
 * Stand-in backend (see StandInBackend): the old version's ".wb" endpoints (/ios/news2_0/..., /ios/shoot/...), form
 * or multipart POSTs answered with the JSON the old entities and screens read by hand (org.json). The user is
 * "memberid" / "userid" / "user_id"; pictures are paths the screens put after their own host.
 */
package backend;

import backend.StandInBackend.Handler;
import backend.StandInBackend.Part;
import backend.StandInBackend.Req;
import backend.Store.Rec;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.fail;
import static backend.Store.num;
import static backend.Store.ok;
import static backend.Store.picPath;
import static backend.Store.rec;

class OldApi {

    private final Store st;

    OldApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Handler> routes) {
        routes.put("getcolumn.wb", r -> {
            List<Rec> all = new ArrayList<>(), custom = new ArrayList<>();
            for (Rec c : st.columns) {
                Rec col = rec("name", c.s("name"), "id", c.s("id"), "index", all.size() + 1, "type", c.s("type"), "isnews", "1");
                all.add(col);
                if (c.s("custom").equals("1")) custom.add(col);
            }
            Rec out = ok("");
            out.put("data", all);
            out.put("newsColumn", custom);
            // the welcome picture's period: the seed's "days" either side of today
            Rec w = st.seed.rec("welcome_pic");
            out.put("starttime", LocalDate.now().minusDays(num(w.s("days"), 0)).toString());
            out.put("endtime", LocalDate.now().plusDays(num(w.s("days"), 0)).toString());
            out.put("exedata", w.s("exedata"));
            return out;
        });
        routes.put("getnewslist.wb", this::newsList);
        routes.put("searchnewslist.wb", r -> items(r, st.search(r.get("newstitle")), r.get("userid")));
        routes.put("getnewsdetail.wb", this::newsDetail);
        routes.put("getnewspicinfo.wb", r -> {
            Rec n = st.newsItem(r.get("newsid"));
            if (n == null) return fail("图集不存在");
            List<Rec> pics = new ArrayList<>();
            List<Rec> texts = n.list("pictexts");
            for (String p : st.picsOf(n)) {
                Rec t = pics.size() < texts.size() ? texts.get(pics.size()) : rec("title", n.s("title"), "info", n.s("summary"));
                pics.add(rec("imgPath", picPath(p), "news_info", t.s("info"), "id", n.s("id") + "-" + (pics.size() + 1),
                        "title", n.s("title"), "othertitle", t.s("title")));
            }
            Rec out = ok("");
            out.put("total", String.valueOf(pics.size()));
            out.put("piclist", pics);
            return out;
        });
        routes.put("getnewsreply.wb", r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec c : pageOf(r, st.repliesOf(r.get("news_id")))) list.add(reply(c));
            Rec out = ok("");
            out.put("newslist", list);
            return out;
        });
        routes.put("addnewsreply.wb", r -> {
            if (st.user(r.get("memberid")) == null) return fail("请先登录");
            if (r.get("reply_info").trim().isEmpty()) return fail("评论内容不能为空");
            if (st.newsItem(r.get("news_id")) == null) return fail("新闻不存在");
            String id = st.newId();
            st.replies.add(rec("id", id, "newsid", r.get("news_id"), "memberid", r.get("memberid"), "info", r.get("reply_info"),
                    "replyid", r.get("reply_id"), "time", Store.now()));
            Rec out = ok("评论成功");
            out.put("id", id);
            return out;
        });
        routes.put("getmyreplylist.wb", this::myReplies);
        routes.put("addnewsfav.wb", r -> {
            if (st.user(r.get("memberid")) == null) return fail("请先登录");
            if (st.newsItem(r.get("news_id")) == null) return fail("新闻不存在");
            for (Rec f : st.favs) {
                if (f.s("memberid").equals(r.get("memberid")) && f.s("newsid").equals(r.get("news_id"))) return fail("您已收藏过了");
            }
            st.favs.add(rec("id", st.newId(), "memberid", r.get("memberid"), "newsid", r.get("news_id"), "time", Store.now()));
            return ok("收藏成功");
        });
        routes.put("getnewsfavlist.wb", r -> {
            List<Rec> mine = new ArrayList<>();
            for (Rec f : st.favs) if (f.s("memberid").equals(r.get("memberid"))) mine.add(0, f);
            List<Rec> list = new ArrayList<>();
            for (Rec f : pageOf(r, mine)) {
                Rec n = st.newsItem(f.s("newsid"));
                if (n == null) continue;
                Rec item = item(n, r.get("memberid"));
                item.put("fid", f.s("id"));
                list.add(item);
            }
            return listOut(list, mine.size(), r.get("memberid"));
        });
        routes.put("delnewsfav.wb", r -> {
            Rec f = Store.find(st.favs, "id", r.get("fid"));
            if (f == null || !f.s("memberid").equals(r.get("memberid"))) return fail("收藏不存在");
            st.favs.remove(f);
            return ok("删除成功");
        });
        routes.put("getvote.wb", r -> {
            Rec n = st.newsItem(r.get("news_id"));
            Rec vote = n == null ? new Rec() : n.rec("vote");
            if (vote.isEmpty()) return fail("没有投票");
            Rec out = ok("");
            out.put("id", "v" + n.s("id"));
            out.put("type", vote.s("type"));
            out.put("title", vote.s("title"));
            out.put("list", vote.list("options"));
            return out;
        });
        routes.put("addvote.wb", r -> {
            int counted = 0;
            for (String id : r.get("opid").split(",")) {
                for (Rec n : st.news) {
                    Rec option = Store.find(n.rec("vote").<Rec>list("options"), "id", id.trim());
                    if (option == null) continue;
                    option.put("click_num", String.valueOf(num(option.s("click_num"), 0) + 1));
                    counted++;
                }
            }
            return counted == 0 ? fail("请选择投票项") : ok("投票成功");
        });
        routes.put("myinfo.wb", r -> {
            Rec u = st.user(r.get("memberid"));
            if (u == null) return fail("用户不存在");
            Rec out = ok("");
            out.putAll(rec("head", picPath(u.s("head")), "head_pic_n", picPath(u.s("head")), "login_name", u.s("name"),
                    "sign_word", u.s("sign"), "tel", u.s("tel"), "realname", u.s("realname"),
                    "sex", rec("1", "男", "2", "女", "3", "保密").s(u.s("sex")),
                    "brithday", u.s("birthday"), "email", u.s("email")));
            return out;
        });
        routes.put("editemyinfo.wb", r -> {
            Rec u = st.user(r.get("memberid"));
            if (u == null) return fail("请先登录");
            if (r.get("loginname").trim().isEmpty()) return fail("昵称不能为空");
            u.putAll(rec("name", r.get("loginname"), "realname", r.get("realname"), "sex", r.get("sex"),
                    "birthday", r.get("brithday"), "tel", r.get("tel"), "sign", r.get("signword")));
            return ok("保存成功");
        });
        routes.put("setheadpic.wb", r -> {
            Rec u = st.user(r.get("memberid"));
            Part file = r.files.get("file");
            if (u == null) return fail("请先登录");
            if (file == null) return fail("请选择头像");
            u.put("head", st.save(file));
            return ok("头像已更新");
        });
        routes.put("addsug.wb", r -> {
            if (r.get("info").trim().isEmpty()) return fail("请输入您的意见");
            st.suggestions.add(rec("memberid", r.get("memberid"), "info", r.get("info"), "time", Store.now()));
            return ok("感谢您的反馈");
        });
        routes.put("forgotpassword.wb", r -> {
            if (Store.find(st.users, "email", r.get("email")) == null) return fail("该邮箱未注册");
            String code = st.sendCode(r.get("email"), "email");
            Rec out = ok("重设密码的链接已发到您的邮箱");
            out.put("url", Store.BASE + "stub/resetpwd.html?email=" + URLEncoder.encode(r.get("email"), "UTF-8") + "&code=" + code);
            return out;
        });
        routes.put("register.wb", r -> {
            if (r.get("name").trim().isEmpty() || r.get("password").isEmpty() || !r.get("email").contains("@")) return fail("请填写完整的注册信息");
            if (st.userByLogin(r.get("name")) != null || st.userByLogin(r.get("email")) != null) return fail("用户名或邮箱已被注册");
            st.addUser("", r.get("name"), r.get("password")).put("email", r.get("email"));
            return ok("注册成功");
        });
        routes.put("getverifycode.wb", r -> st.sendCodeAnswer(r.get("mobile"), "register"));
        routes.put("regiestverify.wb", r -> st.register(r.get("mobile"), r.get("verifycode"), r.get("password")));
        routes.put("joinaction.wb", r -> {
            if (r.get("name").trim().isEmpty() || !Store.isPhone(r.get("tel"))) return fail("请填写姓名和正确的手机号码");
            for (Rec j : st.joins) {
                if (j.s("newsid").equals(r.get("newsid")) && j.s("tel").equals(r.get("tel"))) return fail("您已报名");
            }
            st.joins.add(rec("name", r.get("name"), "tel", r.get("tel"), "newsid", r.get("newsid"), "userid", r.get("userid"), "time", Store.now()));
            return ok("报名成功");
        });
        routes.put("getspecialcontent.wb", this::topic);
        routes.put("getspecialmorecolumn.wb", r -> {
            List<String> ids = new ArrayList<>();
            for (Rec n : st.news) {
                Rec col = Store.find(n.rec("topic").<Rec>list("news"), "id", r.get("columnid"));
                if (col != null) ids = col.list("items");
            }
            List<Rec> list = new ArrayList<>();
            for (Rec n : pageOf(r, st.newsByIds(ids))) list.add(topicNews(n));
            Rec out = ok("");
            out.put("newslist", list);
            return out;
        });
        routes.put("getzhibourl.wb", r -> {
            Rec n = st.newsItem(r.get("newsid"));
            if (n == null) return fail("直播不存在");
            Rec out = ok("");
            out.putAll(rec("url", Store.BASE + "stub/live.html?id=" + n.s("id"), "user_type", liveRight(r.get("userid")),
                    "summary", n.s("summary"), "title", n.s("title"), "imgPath", Store.url(picPath(n.s("pic")))));
            return out;
        });
        routes.put("receiveliveitem.wb", this::addLiveItem);
        routes.put("receiveliveitem_nopic.wb", this::addLiveItem);
        routes.put("receivelivelist.wb", r -> {
            Rec u = st.user(r.get("memberid"));
            if (u == null || !liveRight(u.s("id")).equals("1")) return fail("您没有发起直播的权限");
            if (r.get("title").trim().isEmpty()) return fail("请输入直播标题");
            List<String> files = st.saveAll(r);
            Rec column = Store.find(st.columns, "type", "5");
            st.news.add(rec("id", st.newId(), "title", r.get("title"), "summary", r.get("summary"), "pic", files.isEmpty() ? "" : files.get(0),
                    "time", Store.now(), "source", r.get("realname"), "column", column == null ? "" : column.s("id"), "news_type", "3", "newstatus", "1"));
            return ok("直播已创建");
        });
        routes.put("getnyflist.wb", r -> {
            Rec out = ok("");
            out.put("data", st.seed.list("nyf"));
            return out;
        });
        routes.put("receivenyfitem.wb", r -> {
            if (st.user(r.get("user_id")) == null) return fail("请先登录");
            if (Store.find(st.seed.<Rec>list("nyf"), "id", r.get("newyearid")) == null) return fail("请选择话题");
            if (r.get("content").trim().isEmpty()) return fail("请输入内容");
            st.nyfItems.add(rec("user_id", r.get("user_id"), "newyearid", r.get("newyearid"), "content", r.get("content"),
                    "tel", r.get("tel"), "files", st.saveAll(r), "time", Store.now()));
            return ok("发布成功");
        });
        routes.put("addbrokenews.wb", this::addBroke);
        routes.put("getbrokenewslist.wb", r -> {
            List<Rec> mine = new ArrayList<>();
            for (Rec b : st.brokes) if (b.s("memberid").equals(r.get("memberid"))) mine.add(b);
            Store.newestFirst(mine);
            List<Rec> list = new ArrayList<>();
            for (Rec b : pageOf(r, mine)) {
                List<Rec> infos = b.list("info");
                List<Rec> images = b.rec("first").list("images");
                list.add(rec("id", b.s("id"), "depict_info", b.s("depict_info"), "broke_type", b.s("broke_type"), "add_time", b.s("time"),
                        "user_email", b.s("user_email"), "user_name", b.s("user_name"), "user_qq", b.s("user_qq"), "user_tel", b.s("user_tel"),
                        "memberid", b.s("memberid"), "add_depict", infos.isEmpty() ? "" : infos.get(infos.size() - 1).s("depict_info"),
                        "picpath", images.isEmpty() ? "" : images.get(0).s("image_path"), "results", b.s("results")));
            }
            Rec out = ok("");
            out.put("newslist", list);
            return out;
        });
        routes.put("delbrokenews.wb", r -> {
            Rec b = myBroke(r.get("memberid"), r.get("brokenewsid"));
            if (b == null) return fail("爆料不存在");
            if (!b.s("broke_type").equals("1")) return fail("已受理的爆料不能删除");
            st.brokes.remove(b);
            return ok("删除成功");
        });
        routes.put("getbrokenewsdetail.wb", r -> {
            Rec b = myBroke(r.get("memberid"), r.get("brokenewsid"));
            if (b == null) return fail("爆料不存在");
            Rec d = rec("id", b.s("id"), "broke_type", b.s("broke_type"), "add_time", b.s("time"), "user_email", b.s("user_email"),
                    "user_name", b.s("user_name"), "user_qq", b.s("user_qq"), "user_tel", b.s("user_tel"), "memberid", b.s("memberid"),
                    "results", b.s("results"), "position", b.s("position"), "positionx", b.s("positionx"), "positiony", b.s("positiony"),
                    "first", Collections.singletonList(b.rec("first")), "info", b.list("info"));
            Rec out = ok("");
            out.put("list", Collections.singletonList(d));
            return out;
        });
        routes.put("updatebrokenews.wb", r -> {
            Rec b = myBroke(r.get("memberid"), r.get("broke_id"));
            if (b == null) return fail("爆料不存在");
            if (r.get("user_name").trim().isEmpty() && r.get("user_tel").trim().isEmpty() && r.get("user_qq").trim().isEmpty()
                    && r.get("user_email").trim().isEmpty()) return fail("请至少填写一种联系方式");
            for (String k : new String[]{"user_name", "user_tel", "user_qq", "user_email"}) b.put(k, r.get(k));
            return ok("修改成功");
        });
        routes.put("addtobrokenews.wb", this::addToBroke);
        routes.put("addandroiddevice.wb", r -> {
            Rec device = new Rec();
            device.putAll(r.p);
            st.devices.add(device);
            return ok("");
        });
    }

    // ---- news ----

    /** "1" when the user may post to lives, else "0". */
    private String liveRight(String userId) {
        Rec u = st.user(userId);
        return u != null && u.s("live").equals("1") ? "1" : "0";
    }

    /** A news item's type, plain news ("1") when the seed gives none. */
    private static String type(Rec n) {
        return n.s("news_type").isEmpty() ? "1" : n.s("news_type");
    }

    private <T> List<T> pageOf(Req r, List<T> all) {
        return Store.page(all, num(r.get("pageindex"), 1), num(r.get("pagesize"), Store.PAGE));
    }

    /** A news item as the old lists read it. */
    private Rec item(Rec n, String userId) {
        List<String> pics = new ArrayList<>();
        for (String p : st.picsOf(n)) pics.add(picPath(p));
        String type = type(n);
        return rec("id", n.s("id"), "imgPath", type.equals("8") ? String.join(",", pics) : picPath(n.s("pic")), "title", n.s("title"),
                "summary", n.s("summary"), "reply_num", String.valueOf(st.repliesOf(n.s("id")).size()), "add_time", n.s("time"),
                "fid", "", "picmid", "", "picfocus", "", "channel_id", n.s("column"), "news_type", type, "news_id", n.s("id"),
                "url", n.s("web"), "user_type", liveRight(userId), "newstatus", n.s("newstatus"));
    }

    private Rec listOut(List<Rec> list, int total, String userId) {
        Rec out = ok("");
        out.put("total", String.valueOf(total));
        out.put("user_type", liveRight(userId));
        out.put("newslist", list);
        return out;
    }

    private Rec items(Req r, List<Rec> news, String userId) {
        List<Rec> list = new ArrayList<>();
        for (Rec n : pageOf(r, news)) list.add(item(n, userId));
        return listOut(list, news.size(), userId);
    }

    /** A column's news, ten a page, with its focus pictures. */
    private Object newsList(Req r) {
        List<Rec> all = st.newsWhere("column", r.get("channelid"));
        Rec out = items(r, all, r.get("userid"));
        List<Rec> focus = new ArrayList<>();
        for (Rec n : all) {
            if (!n.s("focus").equals("1")) continue;
            Rec item = item(n, r.get("userid"));
            focus.add(rec("id", n.s("id"), "webnewid", n.s("id"), "pic", picPath(n.s("pic")), "title", n.s("title"),
                    "index", String.valueOf(focus.size() + 1), "reply_num", item.s("reply_num"), "channel_id", n.s("column"),
                    "news_type", item.s("news_type"), "news_id", n.s("id"), "url", n.s("web"), "user_type", item.s("user_type")));
        }
        out.put("focusdata", focus);
        return out;
    }

    private Object newsDetail(Req r) {
        Rec n = st.newsItem(r.get("newsid"));
        if (n == null) return fail("新闻不存在");
        n.put("click", String.valueOf(num(n.s("click"), 0) + 1));
        List<Rec> related = new ArrayList<>();
        for (Rec m : st.newsWhere("column", n.s("column"))) {
            if (!m.s("id").equals(n.s("id")) && related.size() < 3) related.add(rec("id", m.s("id"), "news_id", m.s("id"), "title", m.s("title")));
        }
        Rec out = ok("");
        out.put("newslist", Collections.singletonList(rec("picid", n.s("pic"), "imgPath", picPath(n.s("pic")), "id", n.s("id"),
                "newsid", n.s("id"), "news_info", n.s("content"), "add_time", n.s("time"), "news_type", type(n), "piccount", String.valueOf(st.picsOf(n).size()),
                "fromto", n.s("source"), "click_num", n.s("click"), "title", n.s("title"))));
        out.put("rclist", related);
        return out;
    }

    private Rec reply(Rec c) {
        Rec u = st.user(c.s("memberid"));
        Rec to = Store.find(st.replies, "id", c.s("replyid"));
        Rec tu = to == null ? null : st.user(to.s("memberid"));
        return rec("id", c.s("id"), "replyinfo", c.s("info"), "memberid", c.s("memberid"), "nickname", u == null ? "网友" : u.s("name"),
                "reply_contnet", to == null ? "" : to.s("info"), "time", c.s("time"), "replyid", c.s("replyid"),
                "userhead", u == null ? "" : picPath(u.s("head")), "reply_userhead", tu == null ? "" : picPath(tu.s("head")),
                "reply_nickname", tu == null ? "" : tu.s("name"), "reply_memberid", to == null ? "" : to.s("memberid"));
    }

    /** The user's replies grouped by news (latest first), a page of groups; each group's replies under "newslist" as getNewsReply gives them. */
    private Object myReplies(Req r) {
        Map<String, List<Rec>> byNews = new LinkedHashMap<>();
        List<Rec> mine = new ArrayList<>();
        for (Rec c : st.replies) if (c.s("memberid").equals(r.get("memberid"))) mine.add(c);
        Store.newestFirst(mine);
        for (Rec c : mine) byNews.computeIfAbsent(c.s("newsid"), k -> new ArrayList<Rec>()).add(reply(c));
        List<Rec> groups = new ArrayList<>();
        for (Map.Entry<String, List<Rec>> g : byNews.entrySet()) {
            Rec n = st.newsItem(g.getKey());
            if (n == null) continue;
            groups.add(rec("id", n.s("id"), "newsid", n.s("id"), "title", n.s("title"), "newstype", type(n),
                    "replycount", String.valueOf(st.repliesOf(n.s("id")).size()), "newslist", g.getValue()));
        }
        Rec out = ok("");
        out.put("newslist", pageOf(r, groups));
        return out;
    }

    private Object topic(Req r) {
        Rec n = st.newsItem(r.get("newsid"));
        Rec t = n == null ? new Rec() : n.rec("topic");
        if (t.isEmpty()) return fail("专题不存在");
        List<Rec> newsCols = new ArrayList<>(), picCols = new ArrayList<>();
        for (Rec col : t.<Rec>list("news")) {
            List<Rec> list = new ArrayList<>();
            for (Rec m : st.newsByIds(col.<String>list("items"))) list.add(topicNews(m));
            newsCols.add(rec("id", col.s("id"), "title", col.s("title"), "list", list));
        }
        for (Rec col : t.<Rec>list("pics")) {
            List<Rec> list = new ArrayList<>();
            for (Rec m : st.newsByIds(col.<String>list("items"))) {
                Rec item = topicNews(m);
                item.put("newsid", m.s("id"));
                list.add(item);
            }
            picCols.add(rec("id", col.s("id"), "title", col.s("title"), "list", list));
        }
        Rec out = ok("");
        out.putAll(rec("id", n.s("id"), "title", n.s("title"), "summary", n.s("summary"), "pic", picPath(n.s("pic")),
                "newslist", newsCols, "piclist", picCols));
        return out;
    }

    private Rec topicNews(Rec m) {
        return rec("id", m.s("id"), "title", m.s("title"), "summary", m.s("summary"), "pic", picPath(m.s("pic")),
                "news_type", type(m), "reply_num", String.valueOf(st.repliesOf(m.s("id")).size()));
    }

    private Object addLiveItem(Req r) throws IOException {
        Rec u = st.user(r.get("user_id"));
        Rec n = st.newsItem(r.get("liveid"));
        if (u == null || !liveRight(u.s("id")).equals("1")) return fail("您没有发布直播的权限");
        if (n == null || !n.s("news_type").equals("3")) return fail("直播不存在");
        if (r.get("content").trim().isEmpty()) return fail("请输入直播内容");
        n.list("live").add(rec("id", st.newId(), "name", u.s("name"), "content", r.get("content"), "files", st.saveAll(r), "time", Store.now()));
        return ok("发布成功");
    }

    // ---- tip-offs ----

    private Rec myBroke(String memberId, String id) {
        Rec b = Store.find(st.brokes, "id", id);
        return b != null && b.s("memberid").equals(memberId) ? b : null;
    }

    /** One text with its pictures (and voice) as the detail reads it. */
    private Rec info(String brokeId, String text, String type, Req r) throws IOException {
        List<Rec> images = new ArrayList<>(), sound = new ArrayList<>();
        for (Map.Entry<String, Part> f : r.files.entrySet()) {
            String path = st.save(f.getValue());
            if (f.getKey().equals("soundfile")) {
                sound.add(rec("id", st.newId(), "file_name", f.getValue().fileName, "file_path", "/" + path,
                        "file_size", String.valueOf(f.getValue().data.length), "file_type", "audio", "houzhui", "mp3", "name", f.getValue().fileName, "info", ""));
            } else {
                images.add(image(path, f.getValue()));
            }
        }
        return rec("id", st.newId(), "brokeid", brokeId, "add_time", Store.now(), "depict_info", text, "info_type", type,
                "images", images, "sound", sound);
    }

    private Rec image(String path, Part part) {
        return rec("id", st.newId(), "add_time", Store.now(), "image_filepath", path, "image_path", path,
                "image_size", String.valueOf(part.data.length), "image_height", "", "image_width", "");
    }

    private Object addBroke(Req r) throws IOException {
        if (r.get("depict_info").trim().isEmpty()) return fail("请描述您的爆料");
        String id = st.newId();
        Rec b = rec("id", id, "memberid", r.get("memberid"), "depict_info", r.get("depict_info"), "broke_type", "1", "time", Store.now(),
                "position", r.get("position"), "positionx", r.get("positionX"), "positiony", r.get("positionY"), "results", "",
                "info", new ArrayList<Rec>());
        for (String k : new String[]{"user_name", "user_tel", "user_qq", "user_email"}) b.put(k, r.get(k));
        b.put("first", info(id, r.get("depict_info"), "0", r));
        st.brokes.add(b);
        return ok("爆料已提交，感谢您的参与");
    }

    /**
     * Adds to a tip-off: add_index 1 posts the text with the scaled pictures and gives info_id; each add_index 2 call
     * then sends one full-size original (part "file" + its index) for that info.
     */
    private Object addToBroke(Req r) throws IOException {
        if (r.get("add_index").equals("2")) {
            Rec b = myBroke(r.get("memberid"), r.get("broke_id"));
            Rec info = b == null ? null : Store.find(b.<Rec>list("info"), "id", r.get("info_id"));
            if (info == null) return fail("补充内容不存在");
            List<Rec> images = info.list("images");
            for (Map.Entry<String, Part> f : r.files.entrySet()) {
                int index = num(f.getKey().replace("file", ""), images.size());
                String path = st.save(f.getValue());
                if (index < images.size()) images.get(index).put("image_filepath", path);
                else images.add(image(path, f.getValue()));
            }
            return ok("上传成功");
        }
        Rec b = myBroke(r.get("memberid"), r.get("broke_id"));
        if (b == null) return fail("爆料不存在");
        if (r.get("add_depict").trim().isEmpty() && r.files.isEmpty()) return fail("请输入补充内容");
        Rec info = info(b.s("id"), r.get("add_depict"), "1", r);
        b.list("info").add(info);
        Rec out = ok("补充成功");
        out.put("info_id", info.s("id"));
        return out;
    }
}
