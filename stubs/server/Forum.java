/*
 * Part of the backend stand-in (see BackendServer): the forum's players, sessions, posts and
 * comments, held in memory: listed, paged, ranked and searched, voted on, collected, written,
 * reported and deleted as the app asks.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Forum {
    static final int PAGE_SIZE = 10;
    private static final long HOUR = 3600_000L;

    /** A player of the forum. */
    static class User {
        final int uid;
        final String name, gender;
        String gameroom, gamenick, gameserver = "1", icon, email, qqOpenId;
        final long registered = System.currentTimeMillis();
        String password = "123456";
        /** Only a purchase, which no stand-in grants, makes a player VIP. */
        boolean vip;
        final java.util.Set<Integer> friends = new java.util.LinkedHashSet<>();
        final java.util.Set<Integer> favourites = new java.util.LinkedHashSet<>();
        final List<String[]> favouritePhotos = new ArrayList<>();
        final java.util.Set<Integer> visitors = new java.util.LinkedHashSet<>();
        /** When the player last listed the posts he replied to (我回复的帖子). */
        long repliesSeen = registered;
        /** The game accounts: [gameserver, gameroom, gamenick]; the current one is gameroom/gamenick. */
        final List<String[]> gameAccounts = new ArrayList<>();

        User(int uid, String name, String gender, String gameroom, String gamenick, boolean vip) {
            this.uid = uid;
            this.name = name;
            this.gender = gender;
            this.gameroom = gameroom;
            this.gamenick = gamenick;
            this.vip = vip;
            this.email = "user" + uid + "@mail.example";
            gameAccounts.add(new String[]{gameserver, gameroom, gamenick});
            gameAccounts.add(new String[]{"2", "诺克萨斯", gamenick + "小号"});
        }
    }

    /** A post. */
    static class Post {
        int id, cid, ding, cai;
        boolean good;
        User author;
        String content, city;
        long time;
        final List<String> pics = new ArrayList<>();
        final List<Reply> replies = new ArrayList<>();
    }

    /** A comment on a post. */
    static class Reply {
        int id;
        User author;
        String content;
        long time;
        boolean shut;
    }

    private final String base;
    final List<User> users = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    private int nextReplyId = 1;
    final Map<String, User> sessions = new java.util.HashMap<>();
    /** Per post, each voter's vote: 1 up ("shuang"), -1 down ("keng"). */
    private final Map<Integer, Map<String, Integer>> votes = new java.util.HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();

    Forum(String base) {
        this.base = base;
        String[][] people = {{"提莫队长", "男", "艾欧尼亚", "种蘑菇的提莫"}, {"德玛西亚之力", "男", "祖安", "盖伦"},
                {"暗夜猎手", "女", "诺克萨斯", "薇恩"}, {"九尾妖狐", "女", "艾欧尼亚", "阿狸"},
                {"疾风剑豪", "男", "班德尔城", "亚索"}, {"黑暗之女", "女", "祖安", "安妮"}};
        for (int i = 0; i < people.length; i++)
            users.add(new User(i + 1, people[i][0], people[i][1], people[i][2], people[i][3], false));
        String[] topics = {"今天排位五连胜，上分靠的是心态", "求一个稳定的双排队友，钻石段位", "亚索到底怎么玩才不坑",
                "分享一下我的辅助出装思路", "这个版本打野太难了", "晒一下新买的皮肤", "周末开黑约战，有人吗",
                "认证主播申请流程", "站务：关于发帖规范的说明", "被挂机队友气哭了，求安慰", "五杀截图留念", "中单法师哪个最好上手"};
        for (int i = 0; i < 60; i++) {
            Post p = new Post();
            p.id = i + 1;
            p.cid = i % 5 + 1;
            p.author = users.get(i % users.size());
            p.content = topics[i % topics.length] + "（" + (i + 1) + "）";
            p.city = i % 2 == 0 ? "成都" : "上海";
            p.time = System.currentTimeMillis() - (60 - i) * 3 * HOUR;
            p.ding = (i * 7) % 23;
            p.cai = (i * 5) % 17;
            p.good = i % 4 == 0;
            if (p.cid == 2 || i % 6 == 0)
                p.pics.add(base + "/images/note/" + p.id + "/" + (300 + i % 3 * 100) + "x" + (300 + i % 4 * 120) + ".png");
            posts.add(p);
        }
        Post discussed = posts.get(posts.size() - 1);
        for (int i = 0; i < 15; i++)
            reply(discussed, users.get(i % users.size()), "第" + (i + 1) + "楼：说得好(good)",
                    discussed.time + (i + 1) * 60_000L);
        for (int i = 0; i < 12; i++)
            reply(posts.get(i), users.get((i + 2) % users.size()), "顶一个(大笑)", posts.get(i).time + HOUR);
    }

    Reply reply(Post post, User author, String content, long time) {
        Reply r = new Reply();
        r.id = nextReplyId++;
        r.author = author;
        r.content = content;
        r.time = time;
        post.replies.add(r);
        return r;
    }

    Post post(String id) {
        for (Post p : posts)
            if (String.valueOf(p.id).equals(id))
                return p;
        return null;
    }

    /** One page of the posts that pass the filter, in the given order, as the viewer sees them. */
    JsonArray page(Predicate<Post> filter, Comparator<Post> order, int page, User viewer) {
        List<Post> chosen = new ArrayList<>();
        for (Post p : posts)
            if (filter.test(p))
                chosen.add(p);
        chosen.sort(order);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < chosen.size() && i < page * PAGE_SIZE; i++)
            result.add(toJson(chosen.get(i), viewer));
        return result;
    }

    static final Comparator<Post> NEWEST = (a, b) -> Long.compare(b.time, a.time);

    /** forum_list: a section's posts, optionally from one server or of one gender. */
    JsonArray list(Map<String, String> query, int page) {
        String cid = query.getOrDefault("cid", ""), room = query.get("gameroom"), gender = query.get("gender");
        return page(p -> (cid.isEmpty() || String.valueOf(p.cid).equals(cid))
                && (room == null || room.equals(p.author.gameroom))
                && (gender == null || gender.equals(p.author.gender)), NEWEST, page, session(query.get("sid")));
    }

    /** forum_top/1: the eight ranking lists, by votes up ("shuang") or down ("keng") and time. */
    JsonObject ranking(User viewer) {
        JsonObject root = new JsonObject();
        String[] windows = {"24h", "7d", "30d", "all"};
        long[] spans = {24 * HOUR, 7 * 24 * HOUR, 30 * 24 * HOUR, Long.MAX_VALUE};
        for (int w = 0; w < windows.length; w++) {
            long since = spans[w] == Long.MAX_VALUE ? Long.MIN_VALUE : System.currentTimeMillis() - spans[w];
            JsonObject shuang = new JsonObject(), keng = new JsonObject();
            shuang.add("list", page(p -> p.time >= since, (a, b) -> b.ding - a.ding, 1, viewer));
            keng.add("list", page(p -> p.time >= since, (a, b) -> b.cai - a.cai, 1, viewer));
            root.add("shuanglist_" + windows[w] + "_0", shuang);
            root.add("kenglist_" + windows[w] + "_0", keng);
        }
        return root;
    }

    JsonArray search(String key, int page, User viewer) {
        String lower = key.toLowerCase();
        return page(p -> p.content.toLowerCase().contains(lower) || p.author.name.toLowerCase().contains(lower),
                NEWEST, page, viewer);
    }

    JsonArray comments(Post post, int page) {
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < post.replies.size() && i < page * PAGE_SIZE; i++) {
            Reply r = post.replies.get(i);
            JsonObject c = user(r.author);
            c.addProperty("id", String.valueOf(r.id));
            // The app's forum comments read their text from "body" ("content" is a news comment's).
            c.addProperty("body", r.shut ? "该评论已被屏蔽" : r.content);
            c.addProperty("datetime", format(r.time));
            result.add(c);
        }
        return result;
    }

    JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("username", u.name);
        o.addProperty("icon", u.icon != null ? u.icon : base + "/images/head/" + u.uid + "/64x64.png");
        o.addProperty("isvip", u.vip ? 1 : 0);
        o.addProperty("gender", u.gender);
        o.addProperty("gameroom", u.gameroom);
        o.addProperty("gamenick", u.gamenick);
        o.addProperty("gameserver", u.gameserver);
        o.add("cert", new JsonArray());
        return o;
    }

    /** A post; isfav is 1 where the viewer (null when nobody is signed in) has favourited it. */
    JsonObject toJson(Post p, User viewer) {
        JsonObject o = user(p.author);
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("tid", String.valueOf(p.id));
        o.addProperty("content", p.content);
        o.addProperty("city", p.city);
        o.addProperty("datetime", format(p.time));
        o.addProperty("dingnum", p.ding);
        o.addProperty("cainum", p.cai);
        o.addProperty("replynum", p.replies.size());
        o.addProperty("isfav", viewer != null && viewer.favourites.contains(p.id) ? 1 : 0);
        if (!p.pics.isEmpty()) {
            o.addProperty("pic", p.pics.get(0));
            o.addProperty("ico", p.pics.get(0));
            JsonArray more = new JsonArray();
            for (String pic : p.pics) {
                JsonObject photo = new JsonObject();
                photo.addProperty("pic", pic);
                photo.addProperty("ico", pic);
                photo.addProperty("des", p.content);
                more.add(photo);
            }
            o.add("morepic", more);
        }
        return o;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    // ---- players and their actions ----

    User byName(String name) {
        for (User u : users)
            if (u.name.equals(name))
                return u;
        return null;
    }

    User session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    String signIn(User u) {
        String sid = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return sid;
    }

    Post postOfReply(String replyId) {
        for (Post p : posts)
            for (Reply r : p.replies)
                if (String.valueOf(r.id).equals(replyId))
                    return p;
        return null;
    }

    Reply reply(String replyId) {
        Post p = postOfReply(replyId);
        if (p != null)
            for (Reply r : p.replies)
                if (String.valueOf(r.id).equals(replyId))
                    return r;
        return null;
    }

    /** A vote counts once per voter; a voter who changes sides moves the vote across. */
    boolean vote(Post post, String voter, int side) {
        Map<String, Integer> onPost = votes.computeIfAbsent(post.id, k -> new java.util.HashMap<>());
        Integer before = onPost.put(voter, side);
        if (before != null && before == side)
            return false;
        if (side > 0) post.ding++; else post.cai++;
        if (before != null) {
            if (before > 0) post.ding--; else post.cai--;
        }
        return true;
    }
}
