/*
 * Stands in for the app's backend: the table of operations (event code + method) that the app's code calls
 * (notes/network.md §3), each computed from the stored state and the request.
 */
package com.pelvovio.stub.server;

import com.pelvovio.stub.server.StubServer.Call;
import com.pelvovio.stub.server.StubServer.Fault;
import com.pelvovio.stub.server.StubServer.Op;
import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.pelvovio.stub.server.Store.keyword;
import static com.pelvovio.stub.server.Store.match;
import static com.pelvovio.stub.server.Store.page;
import static com.pelvovio.stub.server.Store.s;
import static com.pelvovio.stub.server.Store.strings;

/**
 * Registers request handlers on a StubServer, each keyed by an event code and a method name and
 * given a Call whose params, caller id, Store and server it reads; a handler returns an HZH value
 * or throws Fault with a numeric code and message. Handlers filter, page and change in-memory
 * Store tables of HZHMap rows, and helpers such as teamView, weiboView and totals derive counts,
 * results and sums for replies. Some handlers push messages or send commands to other users
 * through the server. Password reset needs a code from sendIdentification, checked by checkVerify,
 * which marks the address verified until resetPwd consumes it.
 */
final class Ops {

    static final int USER = 0x3010001, USERS = 0x3010102, RELATION = 0x3070001, SUMMARY = 0x3070002,
            IDENT = 0x3070201, TEAM = 0x3300004, MEMBER = 0x3300006, OPERATION = 0x3070206, NOTICE = 0x3070204,
            ALBUM = 0x3070203, RESOURCE = 0x3070205, BADGE = 0x3300009, GAME = 0x3300005, RECORD = 0x3300007,
            MISC = 0x3300001, SITE = 0x3300008, APPOINT = 0x330000a, COMPETITION = 0x330000e, BILL = 0x330000d,
            CHOICE = 0x330000b, RECOMMEND = 0x3070211, NEARBY = 0x3070210, WEIBO = 0x3060001, COMMENT = 0x330000c,
            CHAT = 0x3000004, PUSH_REPORT = 0x3000002;

    /** a score as "home:away" */
    static final Pattern SCORE = Pattern.compile("\\s*(\\d+)\\D+(\\d+)\\s*");

    private Ops() {
    }

    static HZHInt one() {
        return new HZHInt(1);
    }

    static HZHMap need(HZHMap record, String what) {
        if (record == null) {
            throw new Fault(404, what + "不存在");
        }
        return record;
    }

    static HZHMap merge(HZHMap record, HZHMap fields) {
        record.putAll(fields);
        return record;
    }

    static HZHMap newRecord(Call c, String table, boolean stringId, String... skip) {
        HZHMap r = Store.fields(c.p, skip);
        if (stringId) {
            r.put("id", String.valueOf(c.db.nextId()));
        }
        r.put("creator", c.uid).put("create_time", System.currentTimeMillis());
        return c.db.add(table, r);
    }

    /** Generic add / update / delete / query over one table; the key names the id in requests. */
    static void crud(StubServer s, int code, String table, String key, boolean stringId, String... filters) {
        s.on(code, "add", c -> newRecord(c, table, stringId));
        s.on(code, "update", c -> {
            need(c.db.byId(table, c.p.get(key)), table).putAll(Store.fields(c.p, key, "id"));
            return null;
        });
        s.on(code, "delete", c -> new HZHInt(c.db.t(table).remove(need(c.db.byId(table, c.p.get(key)), table)) ? 1 : 0));
        s.on(code, "query", c -> page(c.db.all(table, r -> match(r, c.p, filters)
                && inIds(r, c.p) && keyword(r, c.str("keyword"), "name", "content", "remark")), c.p));
    }

    static boolean inIds(HZHMap r, HZHMap p) {
        List<String> ids = strings(p.get("ids"));
        return ids.isEmpty() || ids.contains(s(r.get("id")));
    }

    static HZHMap user(Call c, String id) {
        return need(c.db.byId("users", id), "用户");
    }

    static List<String> teamsOf(Store db, String userId) {
        List<String> out = new ArrayList<>();
        for (HZHMap m : db.all("members", m -> userId.equals(m.getString("user_id")))) {
            out.add(m.getString("team_id"));
        }
        return out;
    }

    static List<String> membersOf(Store db, String teamId) {
        List<String> out = new ArrayList<>();
        for (HZHMap m : db.all("members", m -> teamId.equals(m.getString("team_id")))) {
            out.add(m.getString("user_id"));
        }
        return out;
    }

    static HZHMap join(Call c, String teamId, String userId, HZHMap extra) {
        HZHMap team = need(c.db.byId("teams", teamId), "球队");
        if (c.db.first("members", m -> teamId.equals(m.getString("team_id")) && userId.equals(m.getString("user_id"))) != null) {
            throw new Fault(701, "已经是球队成员");
        }
        HZHMap u = user(c, userId);
        HZHMap m = extra.put("id", String.valueOf(c.db.nextId())).put("team_id", teamId).put("user_id", userId)
                .put("team_name", team.getString("name")).put("status", 1).put("create_time", System.currentTimeMillis());
        if (!m.containsKey("nickname")) {
            m.put("nickname", u.getString("nickName"));
        }
        if (!m.containsKey("avatar")) {
            m.put("avatar", u.getString("avatar"));
        }
        c.db.add("members", m);
        c.s.command(userId, "join_team", "{\"team_id\":\"" + teamId + "\",\"user_id\":\"" + userId + "\"}");
        return m;
    }

    /** A team as the client reads it: with its member count, match count and results computed from finished games. */
    static HZHMap teamView(Store db, HZHMap team) {
        String id = team.getString("id");
        int win = 0, draw = 0, lose = 0, count = 0;
        for (HZHMap g : db.all("games", g -> g.getInt("status", 0) == 2 && (id.equals(g.getString("home_id")) || id.equals(g.getString("away_id"))))) {
            count++;
            Matcher score = SCORE.matcher(String.valueOf(g.getString("score")));
            if (score.matches()) {
                int diff = (Integer.parseInt(score.group(1)) - Integer.parseInt(score.group(2))) * (id.equals(g.getString("home_id")) ? 1 : -1);
                win += diff > 0 ? 1 : 0;
                draw += diff == 0 ? 1 : 0;
                lose += diff < 0 ? 1 : 0;
            }
        }
        HZHMap site = db.byId("sites", team.get("site_id"));
        HZHMap captain = db.byId("users", team.get("captain"));
        return team.clone().put("member_count", membersOf(db, id).size()).put("win", win).put("draw", draw).put("lose", lose)
                .put("count", count).put("captain_name", captain == null ? null : captain.getString("nickName"))
                .put("site_name", site == null ? null : site.getString("name"));
    }

    static void requireCode(Call c, String address, String code) {
        if (address == null || code == null || !code.equals(c.db.codes.get(address))) {
            throw new Fault(615, "验证码错误");
        }
        c.db.verified.put(address, true);
    }

    static boolean follows(Store db, String from, String to) {
        return db.first("follows", f -> from.equals(f.getString("from")) && to.equals(f.getString("to"))) != null;
    }

    static boolean blocked(Store db, String owner, String userId) {
        return db.first("blacklist", f -> owner.equals(f.getString("owner")) && userId.equals(f.getString("userId"))) != null;
    }

    /** The user a relation query is about: the one named, else the caller. */
    static String who(Call c) {
        return c.str("userId") != null ? c.str("userId") : c.uid;
    }

    /** Where a "distance" query sorts from: the position sent, else the caller's reported one (the square sends none). */
    static String from(Call c) {
        HZHMap at = c.db.first("locations", l -> "user".equals(l.getString("scope")) && c.uid.equals(l.getString("id")));
        return c.str("long_lat") != null ? c.str("long_lat") : at != null ? at.getString("long_lat") : null;
    }

    /** Relation lists answer with the user ids only (the app's UserIndexArray), all at once: the app pages them itself. */
    static HZHMap usersResult(Call c, List<String> ids) {
        List<ICoder> out = new ArrayList<>();
        for (String id : ids) {
            HZHMap u = c.db.byId("users", id);
            if (u != null) {
                out.add(new HZHString(id));
            }
        }
        return new HZHMap().put("result", HZHArray.fromList(out));
    }

    /** Weibo permission bits: 1 public, 2 friends (mutual follow), 4 the owner; see WeiboAgent.authorize. */
    static long authority(Store db, String viewer, String owner) {
        if (viewer.equals(owner)) {
            return 7;
        }
        return follows(db, viewer, owner) && follows(db, owner, viewer) ? 3 : 1;
    }

    /** A post's permission bits from the range the app sends: "public-", "white-" (friends), "private-". */
    static long permission(String auth) {
        if (auth == null || auth.startsWith("public")) {
            return 1;
        }
        return auth.startsWith("white") ? 2 : 4;
    }

    static HZHMap weiboView(Call c, HZHMap w) {
        String id = s(w.get("id"));
        HZHMap v = w.clone();
        HZHMap owner = c.db.byId("users", w.getString("userId"));
        v.put("likeCount", c.db.all("likes", l -> id.equals(s(l.get("weiboId")))).size());
        v.put("commentCount", c.db.all("replies", r -> id.equals(s(r.get("weiboId")))).size());
        v.put("isLiked", c.db.first("likes", l -> id.equals(s(l.get("weiboId"))) && c.uid.equals(l.getString("userId"))) != null ? 1 : 0);
        if (owner != null) {
            v.put("ownerName", owner.getString("nickName")).put("ownerAvatar", owner.getString("avatar"));
        }
        return v;
    }

    static List<String> tags(HZHMap weibo) {
        List<String> out = new ArrayList<>();
        // "#tag#" in plain text, or the app's content nodes "[tag]url-encoded[/tag]"
        Matcher m = Pattern.compile("#([^#\\s]+)#|\\[tag\\]([^\\[]*)\\[/tag\\]").matcher(String.valueOf(weibo.getString("description")));
        while (m.find()) {
            out.add(m.group(1) != null ? m.group(1) : java.net.URLDecoder.decode(m.group(2), java.nio.charset.StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Records of a user's (or game's) match data summed: what summaries, rankings and statistics report. */
    static HZHMap totals(List<HZHMap> records) {
        long range = 0, duration = 0;
        int maxVelocity = 0;
        for (HZHMap r : records) {
            range += r.getLong("distance", 0);
            duration += r.getLong("duration", 0);
            maxVelocity = Math.max(maxVelocity, r.getInt("max_velocity", 0));
        }
        return new HZHMap().put("match_count", records.size()).put("total_range", range).put("total_duration", duration)
                .put("max_velocity", maxVelocity);
    }

    static List<HZHMap> recordsOf(Store db, String userId) {
        List<HZHMap> out = db.all("matchrecords", r -> userId.equals(r.getString("user_id")));
        out.addAll(db.all("records", r -> userId.equals(r.getString("user_id")) && r.containsKey("distance")));
        return out;
    }

    static void register(StubServer s) {
        Op none = c -> null;
        // --- account (login/logout are served by StubServer itself)
        s.on(USER, "login", none);
        s.on(USER, "logout", none);
        s.on(IDENT, "sendIdentification", c -> {
            String code = String.format("%06d", new Random().nextInt(1000000));
            c.db.codes.put(c.str("receive"), code);
            System.out.println("[backend stand-in] verification code for " + c.str("receive") + ": " + code);
            return one();
        });
        s.on(USER, "checkUserExist", c -> new HZHInt(c.db.first("users", u -> c.str("telephone").equals(u.getString("telephone"))) != null ? 1 : 0));
        s.on(USER, "register", c -> {
            String phone = c.str("phone");
            if (!String.valueOf(c.str("verificationCode")).equals(c.db.codes.get(phone))) {
                throw new Fault(614, "验证码错误"); // the app reads 614 at registration as a wrong code
            }
            requireCode(c, phone, c.str("verificationCode"));
            if (c.db.first("users", u -> phone.equals(u.getString("telephone"))) != null) {
                throw new Fault(406, "该手机号已注册");
            }
            c.db.add("users", new HZHMap().put("id", "u" + c.db.nextId()).put("loginName", phone).put("telephone", phone)
                    .put("pwd", c.str("password")).put("nickName", phone).put("platform", c.str("platform")).put("type", "user"));
            return one();
        });
        s.on(USER, "checkVerify", c -> {
            requireCode(c, c.str("address"), c.str("verify"));
            return one();
        });
        s.on(USER, "resetPwd", c -> {
            if (!c.db.verified.containsKey(String.valueOf(c.str("address")))) {
                throw new Fault(615, "验证码错误");
            }
            need(c.db.first("users", u -> c.str("address").equals(u.getString("telephone"))
                    || c.str("address").equals(u.getString("email"))), "用户").put("pwd", c.str("pwd"));
            c.db.verified.remove(c.str("address"));
            return one();
        });
        s.on(USER, "changePwd", c -> {
            HZHMap u = user(c, c.me());
            if (!String.valueOf(u.getString("pwd")).equalsIgnoreCase(c.str("originPwd"))) {
                throw new Fault(617, "旧密码错误");
            }
            u.put("pwd", c.str("newPwd"));
            return one();
        });
        s.on(USER, "bind", c -> {
            requireCode(c, c.str("address"), c.str("verify"));
            HZHMap u = user(c, c.me()).put("email".equals(c.str("type")) ? "email" : "telephone", c.str("address"));
            if (c.str("pwd") != null) {
                u.put("pwd", c.str("pwd"));
            }
            return one();
        });
        s.on(USER, "bindRelation", c -> {
            HZHMap u = user(c, c.me());
            return new HZHMap().put("email", u.getString("email")).put("telephone", u.getString("telephone"))
                    .put("result", HZHArray.fromList(c.db.all("binds", b -> c.uid.equals(b.getString("userId")))));
        });
        s.on(USER, "platformBind", c -> {
            if (c.db.first("binds", b -> c.str("openId") != null && c.str("openId").equals(b.getString("openId"))) != null) {
                throw new Fault(620, "该账号已绑定");
            }
            c.db.add("binds", Store.fields(c.p).put("userId", c.me()));
            return one();
        });
        s.on(USER, "platformUnbind", c -> new HZHInt(c.db.t("binds").removeIf(b -> c.uid.equals(b.getString("userId"))
                && String.valueOf(c.str("openId")).equals(b.getString("openId"))) ? 1 : 0));

        // --- users and relations
        s.on(USERS, "query", c -> page(c.db.all("users", u -> inIds(u, c.p) && match(u, c.p, "area_code")
                && keyword(u, c.str("keyword"), "nickName", "loginName", "telephone")).stream().map(Store::publicUser)
                .collect(Collectors.toList()), c.p));
        s.on(USERS, "update", c -> {
            user(c, c.me()).putAll(Store.fields(c.p, "id"));
            return one();
        });
        s.on(USERS, "feedback", c -> {
            newRecord(c, "feedback", false);
            return null;
        });
        s.on(RELATION, "followUser", c -> {
            String to = c.str("userId");
            HZHMap target = user(c, to);
            c.db.t("follows").removeIf(f -> c.me().equals(f.getString("from")) && to.equals(f.getString("to")));
            boolean follow = c.p.getBoolean("is", true);
            if (follow) {
                c.db.add("follows", new HZHMap().put("from", c.uid).put("to", to));
            }
            c.s.push(to, new HZHMap().put("type", "relation").put("from", c.uid).put("scope", "user")
                    .put("message", "{\"ntype\":\"" + (follow ? "follow" : "unfollow") + "\"}"));
            return new HZHMap().put("targetUserId", to).put("targetNickName", target.getString("nickName"));
        });
        s.on(RELATION, "queryFollows", c -> usersResult(c, c.db.all("follows", f -> who(c).equals(f.getString("from")))
                .stream().map(f -> f.getString("to")).collect(Collectors.toList())));
        s.on(RELATION, "queryFollowed", c -> usersResult(c, c.db.all("follows", f -> who(c).equals(f.getString("to")))
                .stream().map(f -> f.getString("from")).collect(Collectors.toList())));
        s.on(RELATION, "queryFriends", c -> usersResult(c, c.db.all("follows", f -> who(c).equals(f.getString("from"))
                && follows(c.db, f.getString("to"), f.getString("from"))).stream().map(f -> f.getString("to"))
                .collect(Collectors.toList())));
        s.on(RELATION, "listBlacklist", c -> usersResult(c, c.db.all("blacklist", f -> who(c).equals(f.getString("owner")))
                .stream().map(f -> f.getString("userId")).collect(Collectors.toList())));
        s.on(RELATION, "blackList", c -> {
            String other = user(c, c.str("userId")).getString("id");
            c.db.t("blacklist").removeIf(f -> c.me().equals(f.getString("owner")) && other.equals(f.getString("userId")));
            if (c.p.getBoolean("is", true)) {
                c.db.add("blacklist", new HZHMap().put("owner", c.uid).put("userId", other));
            }
            return one();
        });
        s.on(SUMMARY, "getSocialSummary", c -> {
            String u = c.str("user_id");
            return new HZHMap().put("user_id", u)
                    .put("follower_count", c.db.all("follows", f -> u.equals(f.getString("to"))).size())
                    .put("following_count", c.db.all("follows", f -> u.equals(f.getString("from"))).size())
                    .put("weibo_count", c.db.all("weibos", w -> u.equals(w.getString("userId"))).size());
        });

        // --- teams
        s.on(TEAM, "add", c -> {
            String me = c.me();
            if (c.db.first("teams", t -> String.valueOf(c.str("name")).equals(t.getString("name"))) != null) {
                throw new Fault(614, "球队名称已存在");
            }
            HZHMap team = newRecord(c, "teams", true, "team_id", "ids").put("captain", me).put("admin", me)
                    .put("invitation_code", invitationCode(c.db));
            join(c, team.getString("id"), me, new HZHMap().put("team_position", "captain"));
            return teamView(c.db, team);
        });
        s.on(TEAM, "update", c -> {
            HZHMap team = need(c.db.byId("teams", c.str("team_id")), "球队");
            if (!c.me().equals(team.getString("admin"))) {
                throw new Fault(700, "没有权限");
            }
            team.putAll(Store.fields(c.p, "team_id", "ids"));
            return null;
        });
        s.on(TEAM, "delete", c -> {
            HZHMap team = need(c.db.byId("teams", c.str("team_id")), "球队");
            if (!c.me().equals(team.getString("admin"))) {
                throw new Fault(700, "没有权限");
            }
            for (String u : membersOf(c.db, team.getString("id"))) {
                c.s.command(u, "out_team", "{\"team_id\":\"" + team.getString("id") + "\",\"user_id\":\"" + u + "\"}");
            }
            c.db.t("members").removeIf(m -> team.getString("id").equals(m.getString("team_id")));
            c.db.t("teams").remove(team);
            return null;
        });
        s.on(TEAM, "transfer", c -> {
            HZHMap team = need(c.db.byId("teams", c.str("team_id")), "球队");
            String to = c.str("transferee_id");
            if (!c.me().equals(team.getString("admin")) || !membersOf(c.db, team.getString("id")).contains(to)) {
                throw new Fault(700, "没有权限");
            }
            team.put("admin", to).put("captain", to);
            c.s.command(to, "transfer_captain", "{\"team_id\":\"" + team.getString("id") + "\",\"user_id\":\"" + to + "\"}");
            List<HZHMap> one = new ArrayList<>();
            one.add(teamView(c.db, team));
            return page(one, c.p);
        });
        Op teamQuery = c -> {
            String of = c.str("user_id");
            List<String> mine = of == null ? null : teamsOf(c.db, of);
            return page(c.db.all("teams", t -> match(t, c.p, "creator", "area_code") && inIds(t, c.p)
                    && keyword(t, c.str("name"), "name") // with "sort" set, "keyword" names the field to sort by
                    && (c.p.containsKey("sort") || keyword(t, c.str("keyword"), "name", "introduction", "home"))
                    && (mine == null || mine.contains(t.getString("id")))).stream().map(t -> teamView(c.db, t))
                    .collect(Collectors.toList()), c.p);
        };
        s.on(TEAM, "query", teamQuery);
        s.on(TEAM, "queryById", teamQuery);
        s.on(TEAM, "queryTeamByUser", teamQuery);
        s.on(TEAM, "queryJerseyNo", c -> {
            List<ICoder> nos = new ArrayList<>();
            for (HZHMap m : c.db.all("members", m -> c.str("team_id").equals(m.getString("team_id")) && m.getString("team_no") != null)) {
                nos.add(new HZHString(m.getString("team_no")));
            }
            return new HZHMap().put("team_id", c.str("team_id")).put("result", HZHArray.fromList(nos));
        });
        s.on(MEMBER, "add", c -> {
            String teamId = c.str("team_id");
            HZHMap team = need(c.db.byId("teams", teamId), "球队");
            String userId = c.str("user_id") != null ? c.str("user_id") : c.me();
            if (c.str("invitation_code") != null && !c.str("invitation_code").equals(team.getString("invitation_code"))) {
                throw new Fault(403, "邀请码不正确");
            }
            if (!userId.equals(c.uid) && !c.uid.equals(team.getString("admin"))
                    && !String.valueOf(team.getString("invitation_code")).equals(c.str("invitation_code"))) {
                throw new Fault(700, "没有权限");
            }
            return join(c, teamId, userId, Store.fields(c.p, "team_id", "user_id", "operation_id", "invitation_code"));
        });
        s.on(MEMBER, "update", c -> {
            need(c.db.byId("members", c.str("player_id")), "球员").putAll(Store.fields(c.p, "player_id"));
            return null;
        });
        s.on(MEMBER, "delete", c -> {
            List<HZHMap> gone = c.db.all("members", m -> (c.str("player_id") == null || c.str("player_id").equals(m.getString("id")))
                    && match(m, c.p, "team_id", "user_id"));
            for (HZHMap m : gone) {
                c.db.t("members").remove(m);
                c.s.command(m.getString("user_id"), "out_team", "{\"team_id\":\"" + m.getString("team_id") + "\",\"user_id\":\"" + m.getString("user_id") + "\"}");
            }
            return new HZHInt(gone.size());
        });
        s.on(MEMBER, "query", c -> page(c.db.all("members", m -> match(m, c.p, "team_id", "status", "user_id") && inIds(m, c.p)), c.p));

        // --- join/invite requests and their audit
        s.on(OPERATION, "add", c -> {
            // from a want appointment's detail the app sends the appointment's id: an application to a want-player one
            // goes to its team, an invitation from a want-team one comes from the inviter's team, as on a team page
            HZHMap want = "team".equals(c.str("scope")) ? c.db.byId("appoints", c.str("scope_id")) : null;
            if (want != null) {
                HZHMap team = "apply".equals(c.str("type")) ? c.db.byId("teams", want.get("reference_id"))
                        : c.db.first("teams", t -> strings(t.get("admin")).contains(c.uid));
                c.p.put("scope_id", team == null ? null : team.getString("id"));
            }
            List<String> targets = strings(c.p.get("ids"));
            if (targets.isEmpty()) {
                targets.add(c.str("target_id"));
            }
            HZHMap last = null;
            for (String target : targets) {
                last = newRecord(c, "operations", true, "ids").put("target_id", target).put("status", 0);
            }
            return last;
        });
        // "keyword" names the sort field here (create_time); each request shows its creator's name and avatar
        s.on(OPERATION, "query", c -> page(c.db.all("operations", o -> match(o, c.p, "creator", "target_id", "type", "status", "scope_id", "scope"))
                .stream().map(o -> c.db.byId("users", o.getString("creator")) == null ? o : o.clone()
                        .put("nickname", c.db.byId("users", o.getString("creator")).getString("nickName"))
                        .put("avatar", c.db.byId("users", o.getString("creator")).getString("avatar"))).collect(Collectors.toList()), c.p));
        s.on(OPERATION, "audit", c -> {
            // by its id, or the pending request of a creator in a scope; 2 accepts, 1 refuses: the app itself then
            // adds the member or player
            HZHMap o = need(c.str("operation_id") != null ? c.db.byId("operations", c.str("operation_id"))
                    : c.db.first("operations", x -> x.getInt("status", 0) == 0 && match(x, c.p, "scope", "scope_id", "type", "creator")), "申请");
            o.put("status", c.p.getInt("status", 0)).put("review", c.str("review")).put("auditor", c.me());
            return null;
        });
        crud(s, NOTICE, "notices", "id", true, "column", "creator", "type", "scope_id", "source");
        crud(s, ALBUM, "albums", "album_id", true, "creator", "owner_id", "team_id");
        crud(s, RESOURCE, "resources", "resource_id", true, "creator", "name", "type", "owner_id", "owner_type");
        s.on(RESOURCE, "add", c -> {
            List<HZHMap> added = new ArrayList<>();
            for (String content : strings(c.p.get("content_list"))) {
                added.add(newRecord(c, "resources", true, "content_list").put("content", content));
            }
            // an album counts its pictures (the app lists only albums that hold some)
            HZHMap album = "album".equals(c.str("owner_type")) ? c.db.byId("albums", c.str("owner_id")) : null;
            if (album != null) {
                album.put("resource_count", album.getInt("resource_count", 0) + added.size());
            }
            return page(added, new HZHMap().put("limit", 0));
        });
        s.on(BADGE, "query", c -> page(c.db.t("badges"), c.p));

        // --- games, their records and data
        s.on(GAME, "add", c -> {
            // only a game against a registered team waits for its captain (status 0); a custom away team, a drill, an
            // activity or a scatter appointment has no opponent to accept and starts accepted (1)
            HZHMap away = c.str("away_id") == null ? null : c.db.byId("teams", c.str("away_id"));
            boolean challenge = away != null && (c.str("type") == null || "game".equals(c.str("type")));
            HZHMap g = newRecord(c, "games", true, "game_id", "_sys").put("status", challenge ? 0 : 1).put("creator", c.me());
            for (String side : new String[]{"home_id", "away_id"}) {
                HZHMap team = g.getString(side) == null ? null : c.db.byId("teams", g.getString(side));
                if (team != null && !c.uid.equals(team.getString("admin"))) {
                    c.s.command(team.getString("admin"), "new_game", "{\"game_id\":\"" + g.getString("id") + "\",\"team_id\":\"" + team.getString("id") + "\"}");
                }
            }
            if (challenge && !c.uid.equals(away.getString("admin"))) {
                // the challenge's invitation, which the away captain accepts (audit, then reply)
                c.db.add("operations", new HZHMap().put("id", String.valueOf(c.db.nextId())).put("type", "invitation").put("scope", "game")
                        .put("scope_id", g.getString("id")).put("target_id", away.getString("id")).put("creator", c.uid)
                        .put("status", 0).put("create_time", System.currentTimeMillis()));
            }
            return g;
        });
        s.on(GAME, "update", c -> merge(need(c.db.byId("games", c.str("game_id")), "比赛"), Store.fields(c.p, "game_id", "_sys")));
        s.on(GAME, "delete", c -> {
            need(c.db.byId("games", c.str("game_id")), "比赛").put("status", -1).put("remark", c.str("remark"));
            return null;
        });
        Op gameQuery = c -> {
            List<String> teams = strings(c.p.get("team_id"));
            if (c.str("user_id") != null) {
                teams.addAll(teamsOf(c.db, c.str("user_id")));
            }
            long from = c.lng("plan_start_time"), to = c.lng("plan_end_time");
            // the square's "keyword" names its sort field (plan_start_time, distance), a search's is a text
            String text = "plan_start_time".equals(c.str("keyword")) || "distance".equals(c.str("keyword")) ? null : c.str("keyword");
            List<HZHMap> list = c.db.all("games", g -> match(g, c.p, "creator", "site_id", "ground_id", "status", "type", "area_code", "subject_type", "game_rule")
                    && inIds(g, c.p) && keyword(g, text, "name", "home_name", "away_name", "site_name")
                    && (teams.isEmpty() || teams.contains(g.getString("home_id")) || teams.contains(g.getString("away_id")))
                    && (from == 0 || g.getLong("plan_start_time", 0) >= from) && (to == 0 || g.getLong("plan_start_time", 0) <= to));
            list.sort(Comparator.comparingLong(g -> -g.getLong("plan_start_time", 0)));
            if ("distance".equals(c.str("keyword"))) {
                Store.byDistance(list, from(c));
            }
            return page(list, c.p);
        };
        s.on(GAME, "query", gameQuery);
        s.on(GAME, "queryById", gameQuery);
        s.on(GAME, "queryGameByUser", gameQuery);
        s.on(GAME, "reply", c -> {
            HZHMap g = need(c.db.byId("games", c.str("game_id")), "比赛");
            if (g.getInt("status", 0) < 0 || g.getInt("status", 0) >= 2) {
                throw new Fault(801, "比赛已结束");
            }
            // the away captain accepts the challenge (the app replies "同意" only)
            g.put("status", 1).put("reply_remark", c.str("remark"));
            return null;
        });
        s.on(GAME, "confirmGame", c -> {
            merge(need(c.db.byId("games", c.str("game_id")), "比赛"), Store.fields(c.p, "game_id", "team_id")).put("status", 2);
            return null;
        });
        s.on(GAME, "applyConfirmScore", c -> {
            need(c.db.byId("games", c.str("game_id")), "比赛").put("pending_score", c.str("score")).put("confirm_score_id", c.str("team_id"));
            return null;
        });
        s.on(GAME, "confirmScore", c -> {
            HZHMap g = need(c.db.byId("games", c.str("game_id")), "比赛");
            g.put("score", g.getString("pending_score") != null ? g.getString("pending_score") : g.getString("score")).put("confirm_score", 1).put("status", 2);
            return null;
        });
        s.on(GAME, "gameHistory", c -> page(c.db.all("games", g -> {
            List<String> two = new ArrayList<>();
            two.add(g.getString("home_id"));
            two.add(g.getString("away_id"));
            return two.contains(c.str("team_a")) && two.contains(c.str("team_b")) && g.getInt("status", 0) == 2;
        }), c.p));
        s.on(GAME, "getGameStatistics", c -> {
            HZHMap g = need(c.db.byId("games", c.str("game_id")), "比赛");
            String team = c.str("team_id");
            HZHMap t = totals(c.db.all("records", r -> g.getString("id").equals(r.getString("game_id"))
                    && (team == null || team.equals(r.getString("team_id")))));
            Matcher score = SCORE.matcher(String.valueOf(g.getString("score")));
            boolean home = team == null || team.equals(g.getString("home_id"));
            return new HZHMap().put("game_id", g.getString("id")).put("team_id", team)
                    .put("goals", score.matches() ? score.group(home ? 1 : 2) : "0").put("distance", String.valueOf(t.getLong("total_range")));
        });
        s.on(RECORD, "add", c -> {
            HZHMap g = need(c.db.byId("games", c.str("game_id")), "比赛");
            String u = c.str("user_id") != null ? c.str("user_id") : c.me();
            if (c.db.first("records", r -> g.getString("id").equals(r.getString("game_id")) && u.equals(r.getString("user_id"))) != null) {
                throw new Fault(802, "已报名");
            }
            HZHMap r = newRecord(c, "records", false).put("user_id", u).put("nickname", user(c, u).getString("nickName"));
            g.put("player_count", c.db.all("records", x -> g.getString("id").equals(x.getString("game_id"))).size());
            return r;
        });
        s.on(RECORD, "query", c -> page(c.db.all("records", r -> match(r, c.p, "device_id", "ground_id", "user_id", "team_id", "game_id")
                && inIds(r, c.p) && keyword(r, c.str("keyword"), "name", "nickname")), c.p));
        s.on(RECORD, "queryById", c -> page(c.db.all("records", r -> inIds(r, c.p)), c.p));
        s.on(RECORD, "delete", c -> new HZHInt(c.db.t("records").removeIf(r -> (c.str("match_id") != null
                ? c.str("match_id").equals(s(r.get("id"))) : match(r, c.p, "user_id", "game_id"))) ? 1 : 0));
        s.on(MISC, "bindDevice", c -> {
            c.db.t("devices").removeIf(d -> c.str("device_id").equals(s(d.get("device_id"))));
            c.db.add("devices", Store.fields(c.p).put("user_id", c.me()).put("bind_time", System.currentTimeMillis()));
            return null;
        });
        s.on(MISC, "unbindDevice", c -> {
            c.db.t("devices").removeIf(d -> c.str("device_id").equals(s(d.get("device_id"))) && c.uid.equals(d.getString("user_id")));
            return null;
        });
        s.on(MISC, "getDevice", c -> need(c.db.first("devices", d -> c.uid.equals(d.getString("user_id"))
                && match(d, c.p, "device_type")), "设备"));
        s.on(MISC, "uploadMatchData", c -> newRecord(c, "matchrecords", false).put("user_id", c.me())
                .put("data_url", c.str("tracking_data_file")).put("upload_time", System.currentTimeMillis()).put("status", 1));
        s.on(MISC, "fetchMatchList", c -> {
            long last = c.lng("last_id");
            boolean desc = c.p.getInt("is_desc", 1) == 1;
            List<HZHMap> list = c.db.all("matchrecords", r -> c.uid.equals(r.getString("user_id"))
                    && (last == 0 || (desc ? r.getLong("id", 0) < last : r.getLong("id", 0) > last)));
            list.sort(Comparator.comparingLong(r -> desc ? -r.getLong("id", 0) : r.getLong("id", 0)));
            // the app's MatchRecordArrayResp reads this page's rows under "array"
            HZHMap page = page(list, new HZHMap().put("limit", c.p.getInt("count", 10)));
            return page.put("array", page.get("result"));
        });
        s.on(MISC, "fetchMatchById", c -> need(c.db.byId("matchrecords", c.p.get("id")), "记录"));
        s.on(MISC, "getSummaryInfo", c -> totals(recordsOf(c.db, c.str("user_id"))));
        s.on(MISC, "getAchievements", c -> {
            // the user's best record for each of the app's codes: range in cm, top speed in cm/s, longest sprint in cm
            List<ICoder> out = new ArrayList<>();
            List<HZHMap> records = recordsOf(c.db, c.str("user_id"));
            String[][] codes = {{"max_range", "distance"}, {"max_velocity", "max_velocity"}, {"max_surging_run", "max_rush"}};
            for (String[] code : codes) {
                HZHMap best = records.stream().max(Comparator.comparingLong(r -> r.getLong(code[1], 0))).orElse(null);
                if (best != null) {
                    out.add(new HZHMap().put("type", code[0]).put("match_id", best.getLong("id", 0))
                            .put("time", best.getLong("start_time", 0)).put("value", best.getLong(code[1], 0)));
                }
            }
            return HZHArray.fromList(out);
        });
        s.on(MISC, "getSummaryList", c -> {
            List<HZHMap> list = new ArrayList<>();
            // the app's "keyword" here names the ranking's field (match_count or total_range)
            String by = c.str("keyword") == null ? "total_range" : c.str("keyword");
            for (HZHMap u : c.db.all("users", u -> match(u, c.p, "area_code"))) {
                HZHMap t = totals(recordsOf(c.db, u.getString("id")));
                if (t.getInt("match_count", 0) > 0) {
                    list.add(t.put("user_id", u.getString("id")).put("nickname", u.getString("nickName")).put("avatar", u.getString("avatar")));
                }
            }
            list.sort(Comparator.comparingLong(t -> -t.getLong(by, 0)));
            return page(list, c.p);
        });
        s.on(MISC, "getAdList", c -> page(c.db.all("ads", a -> match(a, c.p, "ad_pos", "platform")), c.p));
        s.on(MISC, "getGroundInfo", c -> need(c.db.byId("grounds", c.p.get("ground_id")), "场地"));
        s.on(SITE, "query", c -> page(Store.byDistance(c.db.all("sites", x -> match(x, c.p, "area_code")
                && keyword(x, c.str("name"), "name", "address") && keyword(x, c.str("keyword"), "name", "address")), c.str("long_lat")), c.p));

        // --- appointments, competitions, bills, choice, recommend, nearby
        // a new appointment is published (status 1, Appointment.STATUS_ACTIVE), which the app's lists ask for
        s.on(APPOINT, "add", c -> newRecord(c, "appoints", false).put("creator_id", c.me()).put("status", 1));
        s.on(APPOINT, "update", c -> merge(need(c.db.byId("appoints", c.p.get("id")), "约战"), Store.fields(c.p, "id")));
        // "keyword" names the sort field here (plan_start_time by "sort", else distance); "position" is a mask of 1, 2, 4, 8
        s.on(APPOINT, "query", c -> {
            List<HZHMap> list = Store.byDistance(c.db.all("appoints", a -> match(a, c.p, "type", "site_id", "area_code", "status",
                    "reference_id", "id", "game_rule") && (c.p.getInt("position", 0) & a.getInt("position", 15)) == c.p.getInt("position", 0)),
                    "distance".equals(c.str("keyword")) ? from(c) : c.str("long_lat"));
            if ("plan_start_time".equals(c.str("keyword"))) {
                list.sort(Comparator.comparingLong(a -> c.p.getInt("sort", -1) * a.getLong("plan_start_time", 0)));
            }
            return page(list, c.p);
        });
        s.on(COMPETITION, "query", c -> page(c.db.all("competitions", x -> match(x, c.p, "area_code", "area_level", "rule")
                && keyword(x, c.str("name"), "name")), c.p));
        Op sessions = c -> {
            List<String> teams = strings(c.p.get("team_id"));
            return page(c.db.all("sessions", x -> match(x, c.p, "league_id", "status") && (c.lng("session_id") == 0 || c.lng("session_id") == x.getLong("id", 0))
                    && (teams.isEmpty() || strings(x.get("teams")).containsAll(teams))
                    && (keyword(x, c.str("name"), "name") || c.db.byId("competitions", x.getLong("league_id", 0)) != null
                    && keyword(c.db.byId("competitions", x.getLong("league_id", 0)), c.str("name"), "name"))), c.p);
        };
        s.on(COMPETITION, "querySession", sessions);
        s.on(COMPETITION, "fetchSession", sessions);
        s.on(COMPETITION, "querySessionByTeam", sessions);
        s.on(COMPETITION, "queryTeamBoard", c -> {
            List<HZHMap> list = c.db.all("teamboards", x -> match(x, c.p, "session_id", "target_id"));
            list.sort(Comparator.comparingInt(x -> -(x.getInt("points", 0) * 1000 + x.getInt("gd_count", 0))));
            return HZHArray.fromList(list);
        });
        s.on(COMPETITION, "queryPlayerList", c -> {
            List<HZHMap> list = c.db.all("playerboards", x -> match(x, c.p, "session_id", "target_id"));
            list.sort(Comparator.comparingInt(x -> -x.getInt("value", 0)));
            return HZHArray.fromList(list);
        });
        s.on(COMPETITION, "querySchedule", c -> page(c.db.all("schedules", x -> match(x, c.p, "round", "session_id", "status", "target_id")
                && (c.str("team_id") == null || c.str("team_id").equals(x.getString("home_id")) || c.str("team_id").equals(x.getString("away_id")))), c.p));
        s.on(COMPETITION, "querySection", c -> {
            List<HZHMap> list = c.db.all("sections", x -> match(x, c.p, "session_id")
                    && (c.p.getBoolean("full_tree", false) ? x.getLong("parent_id", 0) == 0 : match(x, c.p, "parent_id")));
            List<ICoder> out = new ArrayList<>();
            for (HZHMap x : list) {
                HZHMap v = x.clone();
                if (c.p.getBoolean("full_tree", false)) {
                    v.put("subs", HZHArray.fromList(c.db.all("sections", y -> y.getLong("parent_id", 0) == x.getLong("id", 0))));
                }
                out.add(v);
            }
            return HZHArray.fromList(out);
        });
        s.on(BILL, "createBill", c -> newRecord(c, "bills", false).put("creator", c.me()));
        s.on(BILL, "queryBill", c -> page(c.db.all("bills", b -> match(b, c.p, "account_id", "team_id", "type")), c.p));
        s.on(BILL, "queryAccount", c -> {
            long income = 0, expense = 0;
            for (HZHMap b : c.db.all("bills", b -> match(b, c.p, "account_id", "team_id"))) {
                if (b.getInt("type", 0) == 0) {
                    income += b.getLong("amount", 0);
                } else {
                    expense -= b.getLong("amount", 0); // the app books an expense as a negative amount
                }
            }
            return new HZHMap().put("account_id", c.str("account_id")).put("team_id", c.str("team_id")).put("income", income)
                    .put("expense", expense).put("balance", income - expense);
        });
        s.on(CHOICE, "query", c -> page(c.db.all("choices", x -> match(x, c.p, "area_code", "scope")), c.p));
        s.on(RECOMMEND, "query", c -> {
            String table = "team".equals(c.str("type")) ? "teams" : "site".equals(c.str("type")) ? "sites" : "users";
            List<HZHMap> list = c.db.all(table, x -> !c.uid.equals(s(x.get("id"))) && !StubServer.ANONYMOUS.equals(s(x.get("id"))));
            return page(Store.byDistance(list, c.str("longLat")).stream().map(x -> "users".equals(table) ? Store.publicUser(x) : "teams".equals(table) ? teamView(c.db, x) : x)
                    .collect(Collectors.toList()), c.p);
        });
        s.on(NEARBY, "add", c -> {
            String id = c.str("scope_id") != null ? c.str("scope_id") : c.me();
            c.db.t("locations").removeIf(l -> id.equals(l.getString("id")) && String.valueOf(c.str("scope")).equals(l.getString("scope")));
            c.db.t("locations").add(Store.fields(c.p, "scope_id").put("id", id));
            return null;
        });
        s.on(NEARBY, "query", c -> {
            // teams, players, sites and public posts are found where they are (a reported location wins); other scopes by their reports
            String table = "team".equals(c.str("scope")) ? "teams" : "user".equals(c.str("scope")) ? "users" : "site".equals(c.str("scope")) ? "sites"
                    : "weibo".equals(c.str("scope")) ? "weibos" : null;
            List<HZHMap> found = c.db.all("locations", l -> match(l, c.p, "area_code", "scope"));
            if (table != null) {
                found = new ArrayList<>();
                for (HZHMap x : c.db.all(table, x -> match(x, c.p, "area_code") && !c.uid.equals(s(x.get("id")))
                        && !x.getBoolean("isDel", false) && x.getLong("auth", 1) == 1)) {
                    HZHMap at = c.db.first("locations", l -> c.str("scope").equals(l.getString("scope")) && s(x.get("id")).equals(l.getString("id")));
                    HZHMap v = "users".equals(table) ? Store.publicUser(x) : "weibos".equals(table) ? weiboView(c, x)
                            : "teams".equals(table) ? teamView(c.db, x) : x.clone();
                    if (at != null || x.getString("long_lat") != null) {
                        found.add(v.put("long_lat", at != null ? at.getString("long_lat") : x.getString("long_lat")));
                    }
                }
            }
            List<HZHMap> list = new ArrayList<>();
            for (HZHMap l : Store.byDistance(found, c.str("long_lat"))) {
                list.add(l.clone().put("distance", (long) Store.distance(c.str("long_lat"), l.getString("long_lat"))));
            }
            return page(list, c.p);
        });

        // --- feed (weibo); its index files come from HttpFiles
        s.on(WEIBO, "query", c -> {
            List<HZHMap> out = new ArrayList<>();
            for (String id : strings(c.p.get("ids"))) {
                HZHMap w = c.db.byId("weibos", id);
                if (w != null && !w.getBoolean("isDel", false)) {
                    out.add(weiboView(c, w));
                }
            }
            return new HZHMap().put("result", HZHArray.fromList(out));
        });
        s.on(WEIBO, "queryAuthority", c -> new HZHMap().put("result", authority(c.db, c.uid, c.str("userId"))));
        s.on(WEIBO, "publishWeibo", c -> {
            HZHMap w = c.db.add("weibos", Store.fields(c.p, "mList", "msg").put("userId", c.me()).put("createTime", now())
                    .put("auth", permission(c.str("auth"))).put("status", 0));
            return new HZHMap().put("Result", 1).put("weiboId", w.getLong("id", 0));
        });
        s.on(WEIBO, "likeWeibo", c -> {
            String id = need(c.db.byId("weibos", c.p.get("weiboId")), "微博").getString("id");
            c.db.t("likes").removeIf(l -> id.equals(s(l.get("weiboId"))) && c.me().equals(l.getString("userId")));
            if (c.p.getBoolean("is", true)) {
                c.db.add("likes", new HZHMap().put("weiboId", new HZHLong(Long.parseLong(id))).put("userId", c.uid)
                        .put("createTime", now()));
            }
            return new HZHInt(c.db.all("likes", l -> id.equals(s(l.get("weiboId")))).size());
        });
        s.on(WEIBO, "delWeibo", c -> {
            HZHMap w = need(c.db.byId("weibos", c.p.get("weiboId")), "微博");
            if (!c.me().equals(w.getString("userId"))) {
                throw new Fault(511, "没有权限");
            }
            w.put("isDel", true);
            return one();
        });
        s.on(WEIBO, "replyWeibo", c -> {
            HZHMap w = need(c.db.byId("weibos", c.p.get("weiboId")), "微博");
            HZHMap u = user(c, c.me());
            return c.db.add("replies", new HZHMap().put("id", String.valueOf(c.db.nextId())).put("weiboId", w.getLong("id", 0))
                    .put("comment", c.str("comment")).put("commentUserId", c.uid).put("commentNickName", u.getString("nickName"))
                    .put("commentUserAvatar", u.getString("avatar")).put("createTime", now()));
        });
        s.on(WEIBO, "replyList", c -> slice(c, c.db.all("replies", r -> String.valueOf(c.str("weiboId")).equals(s(r.get("weiboId"))))));
        s.on(WEIBO, "likeList", c -> {
            List<HZHMap> likes = c.db.all("likes", l -> String.valueOf(c.str("weiboId")).equals(s(l.get("weiboId"))));
            if (!c.p.containsKey("limitStart")) {
                return new HZHInt(likes.size());
            }
            List<HZHMap> shown = new ArrayList<>();
            for (HZHMap l : likes) {
                HZHMap u = c.db.byId("users", l.getString("userId"));
                shown.add(l.clone().put("nickName", u == null ? null : u.getString("nickName")).put("headUrl", u == null ? null : u.getString("avatar")));
            }
            return slice(c, shown);
        });
        s.on(WEIBO, "delReply", c -> new HZHInt(c.db.t("replies").removeIf(r -> String.valueOf(c.str("commentId")).equals(s(r.get("id")))
                && c.me().equals(r.getString("commentUserId"))) ? 1 : 0));
        s.on(WEIBO, "getRecommended", c -> {
            List<HZHMap> list = new ArrayList<>();
            for (HZHMap w : c.db.all("weibos", w -> !w.getBoolean("isDel", false) && w.getLong("auth", 1) == 1)) {
                list.add(weiboView(c, w));
            }
            list.sort(Comparator.comparingInt(w -> -w.getInt("likeCount", 0)));
            return page(list, c.p);
        });
        Op tagQuery = c -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (HZHMap w : c.db.all("weibos", w -> !w.getBoolean("isDel", false))) {
                for (String t : tags(w)) {
                    counts.merge(t, 1, Integer::sum);
                }
            }
            List<HZHMap> out = new ArrayList<>();
            counts.forEach((t, n) -> {
                if (keyword(new HZHMap().put("tagName", t), c.str("tagName"), "tagName")) {
                    out.add(new HZHMap().put("tagName", t).put("count", n));
                }
            });
            out.sort(Comparator.comparingInt(t -> -t.getInt("count", 0)));
            HZHMap page = page(out, c.p);
            // The app reads the result as the tag names (TagArray.result is a String[]).
            HZHArray names = (HZHArray) page.get("result");
            names.setValue(names.getValue().stream().map(t -> (ICoder) new HZHString(((HZHMap) t).getString("tagName"))).collect(Collectors.toList()));
            return page;
        };
        s.on(WEIBO, "hotTag", tagQuery);
        s.on(WEIBO, "queryTag", tagQuery);
        s.on(WEIBO, "queryWeiboByTag", c -> {
            List<ICoder> ids = new ArrayList<>();
            for (HZHMap w : c.db.all("weibos", w -> !w.getBoolean("isDel", false) && tags(w).contains(c.str("tagName")))) {
                ids.add(new HZHLong(w.getLong("id", 0)));
            }
            return new HZHMap().put("result", HZHArray.fromList(ids));
        });

        // --- comments
        s.on(COMMENT, "add", c -> newRecord(c, "comments", false).put("commenter_id", c.me()).put("time", System.currentTimeMillis()));
        s.on(COMMENT, "query", c -> page(c.db.all("comments", x -> match(x, c.p, "category", "scope", "scope_id", "commenter_id", "type")), c.p));
        s.on(COMMENT, "delete", c -> new HZHInt(c.db.t("comments").removeIf(x -> String.valueOf(c.str("id")).equals(s(x.get("id")))
                && c.me().equals(x.getString("commenter_id"))) ? 1 : 0));
        s.on(COMMENT, "getSummaryInfo", c -> {
            List<HZHMap> list = c.db.all("comments", x -> match(x, c.p, "category", "scope", "scope_id"));
            long rate = 0;
            for (HZHMap x : list) {
                rate += x.getInt("rate", 0);
            }
            List<HZHMap> out = new ArrayList<>();
            out.add(new HZHMap().put("scope", c.str("scope")).put("scope_id", c.str("scope_id")).put("category", c.str("category"))
                    .put("count", list.size()).put("rate", list.isEmpty() ? 0 : (int) (rate / list.size())));
            return HZHArray.fromList(out);
        });

        // --- chat and push
        s.on(CHAT, "chat", c -> {
            long now = System.currentTimeMillis();
            long pushId = c.s.ids.generate(0);
            String to = c.str("to");
            if (blocked(c.db, to, c.me())) {
                throw new Fault(404, "对方已将你加入黑名单");
            }
            HZHMap message = Store.fields(c.p).put("type", "chat").put("from", c.uid).put("pushId", pushId);
            if ("group".equals(c.str("scope"))) {
                // a team's group "team_<id>": each member but the sender gets it
                for (String member : membersOf(c.db, to.substring("team_".length()))) {
                    if (!member.equals(c.uid)) {
                        c.s.push(member, message);
                    }
                }
            } else {
                c.s.push(to, message);
            }
            return new HZHMap().put("currentTime", now).put("pushId", pushId);
        });
        s.on(PUSH_REPORT, "pushReport", c -> {
            List<String> done = strings(c.p.get("pushId"));
            c.db.t("pushes").removeIf(m -> c.uid.equals(m.getString("recipient")) && done.contains(s(((HZHMap) m.get("message")).get("pushId"))));
            return null;
        });
    }

    /** replyList/likeList paging by limitStart/limitEnd: {result, dataCount, pageCount}. */
    static HZHMap slice(Call c, List<HZHMap> list) {
        int from = Math.max(0, c.p.getInt("limitStart", 0));
        int to = Math.min(list.size(), c.p.getInt("limitEnd", list.size()));
        List<HZHMap> part = from < to ? list.subList(from, to) : new ArrayList<HZHMap>();
        return new HZHMap().put("result", HZHArray.fromList(part)).put("dataCount", list.size()).put("pageCount", part.size());
    }

    /** Post and reply times as the app reads them (TimeUtils.convertTime(String)). */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A team's invitation code: six letters and digits that no other team holds. */
    static String invitationCode(Store db) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(new Random().nextInt(32)));
        }
        return db.first("teams", t -> code.toString().equals(t.getString("invitation_code"))) == null ? code.toString() : invitationCode(db);
    }
}
