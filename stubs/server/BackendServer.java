/*
 * Stand-in for the app's backend, which cannot be had here: a small working replacement that runs
 * on 127.0.0.1 only. It keeps its state in memory and computes every answer from the requests.
 * The app reaches it through the szsapk.server setting (HttpUtils.SERVER_SETTING): the path
 * prefixes /api/ (forum and user API), /index.php/ (portal: start ads, banners, version),
 * /luyun/ (luck query) stand for the hosts that the app names.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    private static final Pattern AD = Pattern.compile("/index\\.php/Portal/p_open_ad/width/(\\d+)/height/(\\d+)");
    private static final Pattern IMAGE = Pattern.compile("/images/(\\w+)/(\\d+)/(\\d+)x(\\d+)\\.png");
    private static final Pattern FORUM_PAGE = Pattern.compile("/api/(forum_list|forum_good|forum_top)/(\\d+)/?");
    private static final Pattern FORUM_POST = Pattern.compile("/api/(forum_detail|forum_comments)/(\\d+)");
    private static final Pattern NEWS = Pattern.compile("/index\\.php/Portal/p_detail/id/\\d+");
    private static final java.util.Set<String> ACTIONS = new java.util.HashSet<>(java.util.Arrays.asList(
            "login", "forum_ding", "fav", "friend_add", "forum_delete", "forum_comment_del", "forum_comment_shut",
            "attachment_fav", "attachment_cancel_fav", "forum_post", "forum_comment_post", "forum_report",
            "register", "user_authlogin", "findpwd", "user_info", "user_bind", "user_gameaccount",
            "user_gameaccount_set", "user_avatar", "friend_list", "user_pos_visiter", "friend_remove",
            "pm_send", "consume_list"));
    private static final Pattern PM_LIST = Pattern.compile("/api/pm_list/(\\d+)");
    private static final Pattern USER_LIST = Pattern.compile("/api/(user_forum|user_comment_forum|forum_favlist)/(\\d+)");
    private static final int START_ADS = 3;

    private final HttpServer http;
    private final Gson gson = new Gson();
    /** The newest app version that the update check offers. */
    public volatile int latestVersion = 1;
    private final List<Map<String, String>> servers = new ArrayList<>();
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final List<JsonObject> luckQueries = new ArrayList<>();
    private final Forum forum;
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** Private messages: {id, from uid, to uid, time, read (0/1)} with their text. */
    private final List<long[]> messages = new ArrayList<>();
    private final List<String> messageTexts = new ArrayList<>();

    public BackendServer() throws IOException {
        String[] names = {"艾欧尼亚", "祖安", "诺克萨斯", "班德尔城", "皮尔特沃夫", "战争学院", "巨神峰", "雷瑟守备"};
        for (int i = 0; i < names.length; i++) {
            Map<String, String> server = new LinkedHashMap<>();
            server.put("server", String.valueOf(i + 1));
            server.put("name", names[i]);
            servers.add(server);
        }
        for (String key : new String[]{"盖伦", "提莫", "亚索", "五杀", "排位"})
            searchCounts.put(key, 1);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        forum = new Forum(url());
        // A few players have queried their luck already.
        String[][] earlier = {{"艾欧尼亚", "提莫", "0"}, {"祖安", "德莱文", "1"}, {"班德尔城", "安妮", "0"}};
        for (String[] q : earlier) {
            Map<String, String> query = new LinkedHashMap<>();
            query.put("room", q[0]);
            query.put("name", q[1]);
            query.put("danchang", q[2]);
            luckQuery(query);
        }
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    Forum forum() {
        return forum;
    }

    /** The address to put in the szsapk.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String bodyType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (bodyType != null && bodyType.startsWith("application/x-www-form-urlencoded"))
                query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Matcher m;
            if ((m = AD.matcher(path)).matches()) {
                send(exchange, startAds(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                int seed = Integer.parseInt(m.group(2));
                int[] rgb = {(seed * 97) % 200 + 40, (seed * 57) % 200 + 40, (seed * 31) % 200 + 40};
                send(exchange, 200, "image/png", png(Math.min(Integer.parseInt(m.group(3)), 1080),
                        Math.min(Integer.parseInt(m.group(4)), 1920), rgb));
            } else if ((m = FORUM_PAGE.matcher(path)).matches()) {
                send(exchange, forumPage(m.group(1), Integer.parseInt(m.group(2)), query));
            } else if ((m = FORUM_POST.matcher(path)).matches()) {
                send(exchange, forumPost(m.group(1), m.group(2), query));
            } else if (path.startsWith("/api/") && ACTIONS.contains(path.substring(5).replaceAll("/$", ""))) {
                Map<String, byte[]> files = new LinkedHashMap<>();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data"))
                    multipart(type, exchange.getRequestBody().readAllBytes(), query, files);
                JsonObject root;
                synchronized (forum) {
                    root = action(path.substring(5).replaceAll("/$", ""), query, files);
                }
                send(exchange, root(root));
            } else if ((m = USER_LIST.matcher(path)).matches() || path.equals("/api/attachment_fav_list")) {
                synchronized (forum) {
                    send(exchange, bytes(userList(m.matches() ? m.group(1) : "attachment_fav_list",
                            Integer.parseInt(m.matches() ? m.group(2) : query.getOrDefault("page", "1")), query)));
                }
            } else if (path.equals("/api/user_find")) {
                synchronized (forum) {
                    send(exchange, bytes(findUsers(query.getOrDefault("username", ""))));
                }
            } else if ((m = PM_LIST.matcher(path)).matches() || path.equals("/api/pm_view")) {
                synchronized (forum) {
                    Forum.User me = forum.session(query.get("sid"));
                    send(exchange, bytes(me == null ? new JsonArray() : m.matches()
                            ? conversations(me, Integer.parseInt(m.group(1)))
                            : chat(me, Integer.parseInt(query.getOrDefault("touid", "0")))));
                }
            } else if (path.equals("/static/html/shop/huiyuan.html") || path.startsWith("/pay/")) {
                send(exchange, 200, "text/html; charset=utf-8", shopPage(path));
            } else if (NEWS.matcher(path).matches()) {
                send(exchange, news(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
            } else if (path.equals("/phone/playerDetail.php")) {
                send(exchange, 200, "text/html; charset=utf-8", playerPage(query));
            } else if (path.startsWith("/uploads/")) {
                byte[] upload = uploads.get(path);
                send(exchange, upload == null ? 404 : 200, "image/png", upload == null ? new byte[0] : upload);
            } else if (path.equals("/api/forum_search")) {
                send(exchange, search(query));
            } else if (path.equals("/index.php/Portal/p_banner")) {
                send(exchange, banners());
            } else if (path.equals("/index.php/Portal/p_version")) {
                JsonObject version = new JsonObject();
                version.addProperty("version", latestVersion);
                version.addProperty("info", "版本 " + latestVersion + " 更新说明：修复已知问题，提升稳定性。");
                version.addProperty("apk", url() + "/client/szsapk-" + latestVersion + ".apk");
                send(exchange, version);
            } else if (path.startsWith("/client/") && path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive",
                        ("APK " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/server_list")) {
                send(exchange, root(gson.toJsonTree(servers)));
            } else if (path.equals("/api/forum_hotkey")) {
                send(exchange, root(hotKeys()));
            } else if (path.equals("/luyun/searchlist.php")) {
                send(exchange, luckList());
            } else if (path.equals("/luyun/index4.php")) {
                send(exchange, luckQuery(query));
            } else if (path.equals("/luyun/cert.php") || path.startsWith("/ad/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, query));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject startAds(int width, int height) {
        JsonArray node = new JsonArray();
        for (int i = 1; i <= START_ADS; i++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("image", url() + "/images/ad/" + i + "/" + width + "x" + height + ".png");
            ad.addProperty("url", url() + "/ad/" + i);
            node.add(ad);
        }
        JsonObject result = new JsonObject();
        result.add("node", node);
        return result;
    }

    /** The banners: a web page, a news article and the most discussed post. */
    private JsonObject banners() {
        JsonArray node = new JsonArray();
        JsonObject page = new JsonObject();
        page.addProperty("type", 0);
        page.addProperty("url", url() + "/ad/banner");
        page.addProperty("ico", url() + "/images/banner/1/720x240.png");
        node.add(page);
        JsonObject news = new JsonObject();
        news.addProperty("type", 1);
        news.addProperty("isvideo", 0);
        news.addProperty("id", "1");
        news.addProperty("ico", url() + "/images/banner/2/720x240.png");
        node.add(news);
        Forum.Post discussed;
        synchronized (forum) {
            discussed = forum.posts.get(0);
            for (Forum.Post p : forum.posts)
                if (p.replies.size() > discussed.replies.size())
                    discussed = p;
        }
        JsonObject post = new JsonObject();
        post.addProperty("type", 2);
        post.addProperty("id", String.valueOf(discussed.id));
        post.addProperty("ico", url() + "/images/banner/3/720x240.png");
        node.add(post);
        JsonObject result = new JsonObject();
        result.add("node", node);
        return result;
    }

    private static JsonObject result(boolean success, String msg) {
        JsonObject root = new JsonObject();
        root.addProperty("status", success ? "success" : "error");
        root.addProperty("msg", msg);
        return root;
    }

    /** The forum's actions; each answers {"status", "msg", …} and changes the server's state. */
    private JsonObject action(String name, Map<String, String> p, Map<String, byte[]> files) {
        Forum.User me = forum.session(p.get("sid"));
        if (name.equals("login")) {
            Forum.User u = forum.byName(p.getOrDefault("username", ""));
            if (u == null || !u.password.equals(p.get("password")))
                return result(false, "用户名或密码错误");
            return signedIn(u, "登录成功");
        }
        if (name.equals("register")) {
            String username = p.getOrDefault("username", "").trim();
            if (username.isEmpty() || p.getOrDefault("password", "").isEmpty())
                return result(false, "用户名和密码不能为空");
            if (forum.byName(username) != null)
                return result(false, "用户名已被注册");
            Forum.User u = new Forum.User(forum.users.size() + 1, username, p.getOrDefault("gender", "男"),
                    p.getOrDefault("gameroom", ""), p.getOrDefault("gamenick", ""), false);
            u.password = p.get("password");
            u.email = p.getOrDefault("email", "");
            if ("qq".equals(p.get("from")))
                u.qqOpenId = p.get("openid");
            forum.users.add(u);
            return signedIn(u, "注册成功");
        }
        if (name.equals("user_authlogin")) {
            for (Forum.User u : forum.users)
                if (u.qqOpenId != null && u.qqOpenId.equals(p.get("openid")))
                    return signedIn(u, "登录成功");
            return result(false, "这个QQ还没有绑定帐号，请先注册并绑定QQ");
        }
        if (name.equals("findpwd")) {
            Forum.User u = forum.byName(p.getOrDefault("username", ""));
            if (u == null || !u.email.equals(p.get("email")))
                return result(false, "用户名和邮箱不匹配");
            return result(true, "新密码已发送到 " + u.email);
        }
        if (name.equals("user_info") && p.containsKey("uid")) {
            int uid = Integer.parseInt(p.get("uid"));
            if (uid < 1 || uid > forum.users.size())
                return result(false, "没有这个撸友");
            Forum.User u = forum.users.get(uid - 1);
            if (me != null && me != u)
                u.visitors.add(me.uid);
            return space(u, me);
        }
        if (name.equals("forum_ding")) {
            Forum.Post post = forum.post(p.get("id"));
            if (post == null)
                return result(false, "帖子不存在");
            String voter = me != null ? "uid:" + me.uid : "code:" + p.getOrDefault("code", "");
            JsonObject root = result(forum.vote(post, voter, Integer.parseInt(p.getOrDefault("t", "1")) > 0 ? 1 : -1),
                    "已经投过了");
            JsonArray counts = new JsonArray();
            counts.add(post.ding);
            counts.add(post.cai);
            root.add("result", counts);
            return root;
        }
        if (name.equals("consume_list")) {
            boolean xdd = "xdd".equals(p.get("consume_type"));
            JsonArray items = new JsonArray();
            String[] names = xdd ? new String[]{"100 星豆", "500 星豆", "1200 星豆"} : new String[]{"VIP 一个月", "VIP 三个月", "VIP 一年"};
            int[] prices = xdd ? new int[]{1, 5, 10} : new int[]{10, 28, 98};
            for (int i = 0; i < names.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", i + 1);
                item.addProperty("subject", names[i]);
                item.addProperty("price", prices[i]);
                items.add(item);
            }
            JsonObject root = result(true, "");
            root.add("item", items);
            return root;
        }
        if (me == null)
            return result(false, "请先登录");
        Forum.Post post = forum.post(p.getOrDefault("fid", ""));
        Forum.Reply reply = forum.reply(p.getOrDefault("id", ""));
        switch (name) {
            case "fav": {
                if (post == null)
                    return result(false, "帖子不存在");
                boolean add = me.favourites.add(post.id);
                if (!add)
                    me.favourites.remove(post.id);
                JsonObject root = result(true, add ? "收藏成功" : "已取消收藏");
                root.addProperty("favtype", add ? "add" : "del");
                return root;
            }
            case "friend_add": {
                int friend = Integer.parseInt(p.getOrDefault("friend", "0"));
                if (friend == me.uid || friend < 1 || friend > forum.users.size())
                    return result(false, "不能添加这个撸友");
                boolean added = me.friends.add(friend);
                return result(added, added ? "已添加好友" : "你们已经是好友了");
            }
            case "forum_delete":
                if (!me.vip)
                    return result(false, "删除帖子只对VIP开放");
                if (post == null || !forum.posts.remove(post))
                    return result(false, "帖子不存在");
                return result(true, "删除成功");
            case "forum_comment_del":
                if (!me.vip)
                    return result(false, "删除评论只对VIP开放");
                if (reply == null)
                    return result(false, "评论不存在");
                forum.postOfReply(p.get("id")).replies.remove(reply);
                return result(true, "删除成功");
            case "forum_comment_shut":
                if (reply == null)
                    return result(false, "评论不存在");
                if (forum.postOfReply(p.get("id")).author != me && !me.vip)
                    return result(false, "只有楼主可以禁言");
                reply.shut = true;
                return result(true, "已禁言");
            case "attachment_fav":
            case "attachment_cancel_fav": {
                String pic = p.getOrDefault("pic", "");
                me.favouritePhotos.removeIf(f -> f[0].equals(pic));
                if (name.equals("attachment_fav"))
                    me.favouritePhotos.add(new String[]{pic, p.getOrDefault("fid", "")});
                return result(true, name.equals("attachment_fav") ? "图片已收藏" : "已取消收藏");
            }
            case "forum_post":
            case "forum_comment_post":
            case "forum_report": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty())
                    return result(false, "内容不能为空");
                String pic = null;
                for (byte[] file : files.values()) {
                    pic = "/uploads/" + (uploads.size() + 1) + ".png";
                    uploads.put(pic, file);
                    pic = url() + pic;
                }
                if (name.equals("forum_report")) {
                    JsonObject report = new JsonObject();
                    report.addProperty("uid", me.uid);
                    report.addProperty("fid", p.get("fid"));
                    report.addProperty("id", p.get("id"));
                    report.addProperty("content", content);
                    report.addProperty("pic", pic);
                    forum.reports.add(report);
                    return result(true, "举报成功，我们会尽快处理");
                }
                if (name.equals("forum_post")) {
                    Forum.Post created = new Forum.Post();
                    created.id = forum.posts.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                    created.cid = 1;
                    created.author = me;
                    created.content = content;
                    created.city = "成都";
                    created.time = System.currentTimeMillis();
                    if (pic != null)
                        created.pics.add(pic);
                    forum.posts.add(created);
                    JsonObject root = result(true, "发帖成功");
                    root.addProperty("id", String.valueOf(created.id));
                    return root;
                }
                Forum.Post target = post != null ? post : reply != null ? forum.postOfReply(p.get("id")) : null;
                if (target == null)
                    return result(false, "帖子不存在");
                String body = reply == null ? content
                        : "回复 " + reply.author.name + "：" + reply.content + "\n-------------------------------" + content;
                forum.reply(target, me, body, System.currentTimeMillis());
                return result(true, "回复成功");
            }
            case "user_info":
                return space(me, me);
            case "friend_list":
            case "user_pos_visiter": {
                int page = Integer.parseInt(p.getOrDefault("p", "1"));
                java.util.Set<Integer> ids = name.equals("friend_list") ? me.friends : me.visitors;
                JsonArray people = new JsonArray();
                int i = 0;
                for (int id : ids)
                    if (i++ >= (page - 1) * Forum.PAGE_SIZE && people.size() < Forum.PAGE_SIZE)
                        people.add(forum.user(forum.users.get(id - 1)));
                JsonObject root = result(true, "");
                if (name.equals("friend_list")) {
                    JsonObject friends = new JsonObject();
                    friends.add("friend", people);
                    root.add("friends", friends);
                } else {
                    root.add("user", people);
                }
                return root;
            }
            case "friend_remove":
                return me.friends.remove(Integer.parseInt(p.getOrDefault("friend", "0")))
                        ? result(true, "已删除好友") : result(false, "不是你的好友");
            case "pm_send": {
                int to = Integer.parseInt(p.getOrDefault("touid", "0"));
                String text = p.getOrDefault("message", "").trim();
                if (text.isEmpty())
                    return result(false, "消息不能为空");
                if (to < 1 || to > forum.users.size() || to == me.uid)
                    return result(false, "没有这个撸友");
                messages.add(new long[]{messages.size() + 1, me.uid, to, System.currentTimeMillis(), 0});
                messageTexts.add(text);
                return result(true, "发送成功");
            }

            case "user_bind":
                for (Forum.User u : forum.users)
                    if (u != me && p.getOrDefault("openid", "").equals(u.qqOpenId))
                        return result(false, "这个QQ已绑定其他帐号");
                me.qqOpenId = p.get("openid");
                return result(true, "绑定成功");
            case "user_gameaccount": {
                JsonArray accounts = new JsonArray();
                for (int i = 0; i < me.gameAccounts.size(); i++) {
                    String[] a = me.gameAccounts.get(i);
                    JsonObject account = new JsonObject();
                    account.addProperty("id", String.valueOf(i + 1));
                    account.addProperty("gameserver", a[0]);
                    account.addProperty("gameroom", a[1]);
                    account.addProperty("gamenick", a[2]);
                    account.addProperty("iscurrent", a[1].equals(me.gameroom) && a[2].equals(me.gamenick) ? "1" : "0");
                    accounts.add(account);
                }
                JsonObject wrapper = new JsonObject();
                wrapper.add("list", accounts);
                return wrapper;
            }
            case "user_gameaccount_set": {
                int index = Integer.parseInt(p.getOrDefault("id", "0")) - 1;
                if (index < 0 || index >= me.gameAccounts.size())
                    return result(false, "没有这个游戏帐号");
                String[] a = me.gameAccounts.get(index);
                me.gameserver = a[0];
                me.gameroom = a[1];
                me.gamenick = a[2];
                return result(true, "已切换游戏帐号");
            }
            case "user_avatar": {
                if (files.isEmpty())
                    return result(false, "没有收到头像");
                String path = "/uploads/" + (uploads.size() + 1) + ".png";
                uploads.put(path, files.values().iterator().next());
                me.icon = url() + path;
                JsonObject root = result(true, "头像已更新");
                root.addProperty("icon", me.icon);
                return root;
            }
            default:
                return result(false, "未知操作");
        }
    }

    /** user_find: players whose name or game nick holds the key. */
    private JsonArray findUsers(String key) {
        JsonArray found = new JsonArray();
        if (key.trim().isEmpty())
            return found;
        for (Forum.User u : forum.users)
            if (u.name.contains(key) || (u.gamenick != null && u.gamenick.contains(key)))
                found.add(forum.user(u));
        return found;
    }

    /** pm_list: one row a correspondent, newest first, with the count not yet read. */
    private JsonArray conversations(Forum.User me, int page) {
        Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            long[] msg = messages.get(i);
            if (msg[1] != me.uid && msg[2] != me.uid)
                continue;
            int other = (int) (msg[1] == me.uid ? msg[2] : msg[1]);
            JsonObject row = rows.get(other);
            if (row == null) {
                Forum.User u = forum.users.get(other - 1);
                row = new JsonObject();
                row.addProperty("uid", other);
                row.addProperty("username", u.name);
                row.addProperty("ico", forum.user(u).get("icon").getAsString());
                row.addProperty("message", messageTexts.get(i));
                row.addProperty("last_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg[3])));
                row.addProperty("num", 0);
                row.addProperty("type", "pm");
                rows.put(other, row);
            }
            if (msg[2] == me.uid && msg[4] == 0)
                row.addProperty("num", row.get("num").getAsInt() + 1);
        }
        JsonArray result = new JsonArray();
        int i = 0;
        for (JsonObject row : rows.values()) {
            row.addProperty("isnew", row.get("num").getAsInt() > 0 ? 1 : 0);
            if (i++ >= (page - 1) * Forum.PAGE_SIZE && result.size() < Forum.PAGE_SIZE)
                result.add(row);
        }
        return result;
    }

    /** pm_view: the conversation with one player, oldest first; it is read now. */
    private JsonArray chat(Forum.User me, int other) {
        JsonArray result = new JsonArray();
        for (int i = 0; i < messages.size(); i++) {
            long[] msg = messages.get(i);
            boolean mine = msg[1] == me.uid && msg[2] == other, theirs = msg[1] == other && msg[2] == me.uid;
            if (!mine && !theirs)
                continue;
            if (theirs)
                msg[4] = 1;
            Forum.User from = forum.users.get((int) msg[1] - 1), to = forum.users.get((int) msg[2] - 1);
            JsonObject m = new JsonObject();
            m.addProperty("id", msg[0]);
            m.addProperty("from_uid", from.uid);
            m.addProperty("to_uid", to.uid);
            m.addProperty("from_username", from.name);
            m.addProperty("to_username", to.name);
            m.addProperty("from_ico", forum.user(from).get("icon").getAsString());
            m.addProperty("to_ico", forum.user(to).get("icon").getAsString());
            m.addProperty("content", messageTexts.get(i));
            m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg[3])));
            result.add(m);
        }
        return result;
    }

    /** The shop's pages: a stand-in for the payment service, which answers unpaid and grants nothing. */
    private static byte[] shopPage(String path) {
        String body = path.startsWith("/pay/")
                ? "<h1>支付</h1><p>支付服务暂不可用，订单未付款。</p>"
                + "<p><a href='callback://{\"type\":6,\"event\":\"closeModal\"}'>关闭</a></p>"
                : "<h1>VIP会员特权</h1><p>去广告、删除帖子和评论。</p>";
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject signedIn(Forum.User u, String msg) {
        JsonObject root = forum.user(u);
        root.addProperty("status", "success");
        root.addProperty("msg", msg);
        root.addProperty("sid", forum.signIn(u));
        root.addProperty("ico", root.get("icon").getAsString());
        return root;
    }

    /** user_info: a player's space, computed from what the player did, as the viewer sees it. */
    private JsonObject space(Forum.User u, Forum.User viewer) {
        JsonObject root = forum.user(u);
        int posts = 0, good = 0, ding = 0, cai = 0, replies = 0, replied = 0, newReplies = 0;
        Forum.Post last = null;
        JsonArray album = new JsonArray();
        for (Forum.Post post : forum.posts) {
            boolean repliedTo = false;
            for (Forum.Reply r : post.replies)
                if (r.author == u) {
                    replies++;
                    repliedTo = true;
                }
            // New replies (commentreplynum): others' replies, on the posts this player replied to,
            // since he last listed those posts (我回复的帖子).
            for (Forum.Reply r : post.replies)
                if (repliedTo && r.author != u && r.time > u.repliesSeen)
                    newReplies++;
            if (post.author != u)
                continue;
            posts++;
            good += post.good ? 1 : 0;
            ding += post.ding;
            cai += post.cai;
            replied += post.replies.size();
            if (last == null || post.time > last.time)
                last = post;
            if (!post.pics.isEmpty() && album.size() < 8) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", String.valueOf(post.id));
                photo.addProperty("pic", post.pics.get(0));
                album.add(photo);
            }
        }
        int rank = posts * 10 + replies * 2, level = rank / 100;
        JsonArray certs = new JsonArray();
        JsonObject cert = new JsonObject();
        cert.addProperty("type", "user_level");
        cert.addProperty("rank", rank);
        cert.addProperty("level", level);
        cert.addProperty("lastrank", level * 100);
        cert.addProperty("nextrank", (level + 1) * 100);
        certs.add(cert);
        root.add("cert", certs);
        root.addProperty("renqinum", u.visitors.size());
        root.addProperty("regtime", (int) (u.registered / 1000));
        root.addProperty("s_forumnum", posts);
        root.addProperty("s_forum_good", good);
        root.addProperty("s_dingnum", ding);
        root.addProperty("s_cainum", cai);
        root.addProperty("s_replynum", replies);
        root.addProperty("commentednum", replied);
        root.addProperty("money", 0);
        if (u == viewer) {
            // Private messages to this player not yet read; reading a conversation marks them read.
            root.addProperty("pmnum", messages.stream().filter(m -> m[2] == u.uid && m[4] == 0).count());
            root.addProperty("commentreplynum", newReplies);
        }
        root.add("album", album);
        if (last != null)
            root.add("lastforum", forum.toJson(last, viewer));
        return root;
    }

    /** A player's posts, the posts the player replied to, favourite posts, favourite photos. */
    private JsonArray userList(String kind, int page, Map<String, String> query) {
        Forum.User me = forum.session(query.get("sid"));
        String uidParam = query.get("uid");
        Forum.User who = uidParam != null && !uidParam.equals("0") && Integer.parseInt(uidParam) <= forum.users.size()
                ? forum.users.get(Integer.parseInt(uidParam) - 1) : me;
        if (who == null)
            return new JsonArray();
        switch (kind) {
            case "user_forum":
                return forum.page(p -> p.author == who, Forum.NEWEST, page, me);
            case "user_comment_forum":
                if (who == me && page == 1)
                    me.repliesSeen = System.currentTimeMillis();
                return forum.page(p -> p.replies.stream().anyMatch(r -> r.author == who), Forum.NEWEST, page, me);
            case "forum_favlist":
                return forum.page(p -> who.favourites.contains(p.id), Forum.NEWEST, page, me);
            default: {
                JsonArray photos = new JsonArray();
                for (int i = (page - 1) * Forum.PAGE_SIZE; i >= 0 && i < who.favouritePhotos.size() && i < page * Forum.PAGE_SIZE; i++) {
                    String[] f = who.favouritePhotos.get(i);
                    Forum.Post post = forum.post(f[1]);
                    JsonObject photo = post != null ? forum.toJson(post, me) : new JsonObject();
                    photo.addProperty("tid", f[1]);
                    photo.addProperty("pic", f[0]);
                    photo.addProperty("ico", f[0]);
                    photos.add(photo);
                }
                return photos;
            }
        }
    }

    /** Portal/p_detail: a news article, with a photo to save, a link out and the next article. */
    private JsonObject news(int id) {
        JsonObject article = new JsonObject();
        article.addProperty("title", "新闻 " + id + "：新版本英雄平衡性调整");
        article.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        String photo = url().substring("http://".length()) + "/images/news/" + id + "/600x400.png";
        article.addProperty("content", "<p>本次更新调整了" + (id * 3) + "位英雄。</p>"
                + "<p><a href=\"saveto://" + photo + "\"><img src=\"http://" + photo + "\" -placeholder></a></p>"
                + "<p><a href=\"jumpto://" + url().substring("http://".length()) + "/ad/news\">官方公告</a></p>"
                + "<p><a href='articleclick://{\"type\":1,\"id\":\"" + (id + 1) + "\"}'>下一篇</a></p>");
        return article;
    }

    /** The player-record page, built from the server's name and number and the game id. */
    private byte[] playerPage(Map<String, String> query) {
        String name = query.getOrDefault("playerName", ""), server = query.getOrDefault("serverName", "");
        String number = query.getOrDefault("sn", "");
        int wins = Math.floorMod((name + server).hashCode(), 500) + 100;
        return ("<html><head><meta charset=\"utf-8\"></head><body><h1>" + name + "</h1><p>" + server + "（" + number
                + "区）</p><p>胜场 " + wins + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its text fields and its files. */
    private static void multipart(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0)
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename="))
                    files.put(name.group(1), content);
                else
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private byte[] forumPage(String kind, int page, Map<String, String> query) {
        synchronized (forum) {
            if (kind.equals("forum_list"))
                return bytes(forum.list(query, page));
            if (kind.equals("forum_good"))
                return bytes(forum.page(p -> p.good, Forum.NEWEST, page, forum.session(query.get("sid"))));
            if (page == 1)
                return bytes(root(forum.ranking(forum.session(query.get("sid")))));
            return bytes(forum.page(p -> true, (a, b) -> b.ding - a.ding, page, forum.session(query.get("sid"))));
        }
    }

    private byte[] forumPost(String kind, String id, Map<String, String> query) {
        synchronized (forum) {
            Forum.Post post = forum.post(id);
            if (kind.equals("forum_detail"))
                return bytes(root(post == null ? null : forum.toJson(post, forum.session(query.get("sid")))));
            return bytes(post == null ? new JsonArray()
                    : forum.comments(post, Integer.parseInt(query.getOrDefault("page", "1"))));
        }
    }

    /** forum_search: posts whose text or author matches the key; the key counts towards the hot words. */
    private byte[] search(Map<String, String> query) {
        String key = query.getOrDefault("w", "").trim();
        if (key.isEmpty())
            return bytes(new JsonArray());
        synchronized (this) {
            searchCounts.merge(key, 1, Integer::sum);
        }
        synchronized (forum) {
            return bytes(forum.search(key, Integer.parseInt(query.getOrDefault("p", "1")), forum.session(query.get("sid"))));
        }
    }

    private static byte[] bytes(com.google.gson.JsonElement json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private synchronized JsonArray hotKeys() {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(searchCounts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray keys = new JsonArray();
        for (int i = 0; i < entries.size() && i < 10; i++)
            keys.add(entries.get(i).getKey());
        return keys;
    }

    private synchronized JsonObject luckList() {
        JsonObject result = new JsonObject();
        result.addProperty("sharecontent", "我在撸撸社查了撸运，已有" + luckQueries.size() + "位撸友查过，快来试试！");
        result.addProperty("count", String.valueOf(luckQueries.size()));
        JsonArray list = new JsonArray();
        for (int i = luckQueries.size() - 1; i >= 0 && list.size() < 20; i--)
            list.add(luckQueries.get(i));
        result.add("list", list);
        return result;
    }

    private synchronized JsonObject luckQuery(Map<String, String> query) {
        String room = query.getOrDefault("room", ""), name = query.getOrDefault("name", "").trim();
        String danchang = query.getOrDefault("danchang", "0");
        JsonObject result = new JsonObject();
        result.addProperty("url", "");
        result.addProperty("content", "");
        boolean known = false;
        for (Map<String, String> server : servers)
            known |= server.get("name").equals(room);
        if (name.isEmpty()) {
            result.addProperty("error", "请输入游戏ID");
        } else if (!known) {
            result.addProperty("error", "没有这个服务器：" + room);
        } else {
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            int luck = Math.floorMod((room + "|" + name + "|" + danchang + "|" + day).hashCode(), 100) + 1;
            int star = Math.floorMod(name.hashCode(), 5) + 1;
            String content = name + ("1".equals(danchang) ? "今天" : "下一局") + "的撸运是" + luck
                    + (luck >= 60 ? "，宜排位！" : "，宜娱乐。");
            JsonObject info = new JsonObject();
            info.addProperty("content", content);
            info.addProperty("luyun", luck);
            info.addProperty("danchang", Integer.parseInt(danchang));
            info.addProperty("header", url() + "/images/head/" + Math.floorMod(name.hashCode(), 1000) + "/64x64.png");
            info.addProperty("url", url() + "/luyun/cert.php?id=" + (luckQueries.size() + 1));
            info.addProperty("star", star);
            info.addProperty("room", room);
            info.addProperty("nick", name);
            luckQueries.add(info);
            result.addProperty("error", "");
            result.addProperty("url", info.get("url").getAsString());
            result.addProperty("content", content);
        }
        return result;
    }

    private synchronized byte[] page(String path, Map<String, String> query) {
        String body;
        if (path.equals("/luyun/cert.php")) {
            int id = Integer.parseInt(query.getOrDefault("id", "0"));
            JsonObject info = id >= 1 && id <= luckQueries.size() ? luckQueries.get(id - 1) : null;
            body = info == null ? "<p>没有这张撸运证书</p>" : "<h1>撸运证书</h1><p>" + info.get("room").getAsString()
                    + " " + info.get("nick").getAsString() + "</p><p>" + info.get("content").getAsString()
                    + "</p><p>实力值" + info.get("star").getAsInt() + "颗星</p>";
        } else {
            body = "<h1>广告 " + path.substring(4) + "</h1>";
        }
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject root(com.google.gson.JsonElement value) {
        JsonObject result = new JsonObject();
        result.add("root", value == null ? com.google.gson.JsonNull.INSTANCE : value);
        return result;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null)
            return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    private void send(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, bytes(json));
    }

    private static void send(HttpExchange exchange, byte[] json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of one solid colour. */
    static byte[] png(int width, int height, int[] rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++)
                for (int c = 0; c < 3; c++)
                    row[1 + x * 3 + c] = (byte) rgb[c];
            for (int y = 0; y < height; y++)
                z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
