/*
 * The backend replacement's services (stubs/server): one method per index.php?service=<Name>, each
 * working on what Backend holds, answering the envelope {ret, msg, data:{code, msg, info}}.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Services {

    private Services() {
    }

    /** A refusal: ret 200 with data.code -1 and data.msg for an operation, or another ret for the call. */
    static final class Refusal extends RuntimeException {
        final int ret;

        Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    static String call(String service, Map<String, String> p, Map<String, Backend.Part> files) {
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            JsonObject info;
            switch (String.valueOf(service)) {
                case "Home.Index": info = homeIndex(p); break;
                case "Search.GetSearch": info = getSearch(); break;
                case "Search.Search": info = search(p); break;
                case "Count.App_count": info = appCount(p); break;
                case "Count.Search_count": info = searchCount(p); break;
                case "Count.Game_count": info = gameCount(p); break;
                case "Default.Get_parameter": info = Backend.db.getAsJsonObject("parameter").deepCopy(); break;
                case "Version.Check": info = versionCheck(); break;
                case "Notice.Get_notice": info = getNotice(p); break;
                case "Ranking.GteRank": info = rank(p); break;
                case "Cate.Cate_list": info = cateList(p); break;
                case "Cate.Cate_more": info = cateMore(p); break;
                case "Topic.Topic_detail": info = topic(p, 1); break;
                case "Topic.Get_more": info = topic(p, page(p)); break;
                case "Game.Detail": info = gameDetail(p); break;
                case "Game.Comments": info = gameComments(p); break;
                case "Game.Game_collection": info = toggle(p, "collections"); break;
                case "Game.Game_appointment": info = toggle(p, "appointments"); break;
                case "Game.Game_comment": info = gameComment(p); break;
                case "Game.Comment_detail": info = commentDetail(p); break;
                case "Game.Comment_reply": info = commentReplies(p, "replies", "votes"); break;
                case "Game.Game_comment_reply": info = reply(p, "comments", "replies"); break;
                case "Game.Game_vote": info = vote(p, "comments", "replies"); break;
                case "Game.Game_report": info = report(p); break;
                case "Auth.Register": info = register(p); break;
                case "Auth.Login": info = login(p); break;
                case "Social.Qq": info = social(p, "qq"); break;
                case "Social.Weixin": info = social(p, "weixin"); break;
                case "Social.Sina": info = social(p, "sina"); break;
                case "User.Upload_pic": info = upload(p, files); break;
                case "User.Index": info = userIndex(p); break;
                case "User.More_info": info = moreInfo(p); break;
                case "User.Edit_info": info = editInfo(p); break;
                case "User.Sign_info": info = signInfo(p); break;
                case "User.Add_sign": info = addSign(p); break;
                case "User.Get_grade": info = getGrade(p); break;
                case "User.Message": info = messages(p); break;
                case "User.Get_fans": info = fans(p); break;
                case "User.Follow": info = follow(p); break;
                case "Article.Get_list": info = articles(p); break;
                case "Article.Detail_comment": info = articleComments(p); break;
                case "Article.Article_vote": info = vote(p, "article_comments", "article_replies"); break;
                case "Article.Article_comment": info = articleComment(p); break;
                case "Article.Comment_detail": info = articleCommentDetail(p); break;
                case "Article.Comment_reply": info = commentReplies(p, "article_replies", "votes"); break;
                case "Article.Article_comment_reply": info = reply(p, "article_comments", "article_replies"); break;
                default: throw new Refusal(400, "非法请求：接口服务" + service + "不存在");
            }
            answer.addProperty("ret", 200);
            answer.addProperty("msg", "");
            data.addProperty("code", 1);
            data.addProperty("msg", info.has("msg") ? info.remove("msg").getAsString() : "");
            data.add("info", info);
        } catch (Refusal refusal) {
            answer.addProperty("ret", refusal.ret);
            answer.addProperty("msg", refusal.ret == 200 ? "" : refusal.getMessage());
            data.addProperty("code", refusal.ret == 200 ? -1 : 0);
            data.addProperty("msg", refusal.ret == 200 ? refusal.getMessage() : "");
            data.add("info", new JsonObject());
        }
        answer.add("data", data);
        return answer.toString();
    }

    /** The page ArticleDetailsActivity loads for an article. */
    static byte[] articlePage(String id) {
        JsonObject article = id == null ? null : Backend.row("articles", id);
        if (article == null) {
            return null;
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(article, "title") + "</title></head>"
                + "<body><h1>" + str(article, "title") + "</h1>" + str(article, "content") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    // ---- the start's services

    private static JsonObject homeIndex(Map<String, String> p) {
        List<JsonObject> homes = where("games", "is_home", "1");
        JsonArray list = new JsonArray();
        for (JsonObject game : slice(homes, page(p))) {
            JsonObject home = pick(game, "id", "name", "version", "describe", "cover", "icon", "stars", "type", "is_home");
            home.addProperty("num", where("comments", "game_id", str(game, "id")).size());
            list.add(home);
        }
        JsonArray evaluations = new JsonArray();
        List<JsonObject> comments = rows("comments");
        comments.sort(Comparator.comparingLong((JsonObject c) -> c.get("create_time").getAsLong()).reversed());
        for (JsonObject comment : comments.subList(0, Math.min(6, comments.size()))) {
            JsonObject game = Backend.row("games", str(comment, "game_id"));
            JsonObject evaluation = pick(comment, "id", "game_id", "user_id", "star_num", "content", "up");
            evaluation.addProperty("name", str(game, "name"));
            evaluation.addProperty("cover", str(game, "cover"));
            author(evaluation, str(comment, "user_id"), "username", "grade", null);
            evaluations.add(evaluation);
        }
        JsonObject info = new JsonObject();
        info.add("homes", list);
        info.add("comments", evaluations);
        info.addProperty("total", pages(homes.size()));
        JsonArray abnormal = new JsonArray();
        for (JsonObject topic : rows("topics").subList(0, Math.min(1, rows("topics").size()))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", str(topic, "id"));
            entry.addProperty("name", str(topic, "title"));
            entry.addProperty("icon", str(topic, "cover"));
            double stars = 0;
            for (JsonObject game : topicGames(topic)) {
                stars += game.get("stars").getAsDouble() / topicGames(topic).size();
            }
            entry.addProperty("stars", Math.round(stars * 10) / 10.0);
            entry.addProperty("topic_id", str(topic, "id"));
            abnormal.add(entry);
        }
        info.add("abnormal", abnormal);
        JsonArray fun = new JsonArray();
        for (JsonObject category : rows("article_categories").subList(0, Math.min(1, rows("article_categories").size()))) {
            JsonObject entry = pick(category, "title", "cover");
            entry.addProperty("category_id", str(category, "id"));
            fun.add(entry);
        }
        info.add("fun", fun);
        return info;
    }

    /** The seed's keywords, most searched first. */
    private static JsonObject getSearch() {
        List<String> keywords = new ArrayList<>();
        for (JsonElement keyword : Backend.db.getAsJsonArray("keywords")) {
            keywords.add(keyword.getAsString());
        }
        keywords.sort(Comparator.comparingInt((String k) -> where("search_counts", "keywords", k).size()).reversed());
        JsonObject info = new JsonObject();
        info.addProperty("tui_keywords", keywords.isEmpty() ? "" : keywords.get(0));
        JsonArray list = new JsonArray();
        keywords.forEach(list::add);
        info.add("keywords", list);
        return info;
    }

    private static JsonObject appCount(Map<String, String> p) {
        JsonObject count = new JsonObject();
        count.addProperty("type", need(p, "type"));
        count.addProperty("sign", opt(p, "sign"));
        count.addProperty("promote", opt(p, "promote"));
        count.addProperty("version", opt(p, "version"));
        insert("app_counts", count);
        return new JsonObject();
    }

    private static JsonObject versionCheck() {
        return pick(Backend.db.getAsJsonObject("version"), "version_code", "version_name", "version_info", "url");
    }

    private static JsonObject getNotice(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject info = new JsonObject();
        info.addProperty("num", unread(me, null));
        return info;
    }

    // ---- browsing games

    private static JsonObject rank(Map<String, String> p) {
        JsonObject me = user(p, "id");
        String type = need(p, "type");
        String key = type.equals("1") ? "down_num" : type.equals("2") ? "create_time" : type.equals("3") ? "stars" : null;
        if (key == null) {
            throw new Refusal(400, "非法请求：type应为1、2或3");
        }
        List<JsonObject> games = rows("games");
        games.sort(Comparator.comparingDouble((JsonObject g) -> g.get(key).getAsDouble()).reversed());
        JsonObject info = new JsonObject();
        info.add("result", similar(slice(games, page(p)), me));
        info.addProperty("count", pages(games.size()));
        List<JsonObject> reserved = new ArrayList<>();
        for (JsonObject appointment : me == null ? new ArrayList<JsonObject>() : where("appointments", "user_id", str(me, "id"))) {
            reserved.add(Backend.row("games", str(appointment, "game_id")));
        }
        info.add("appointments", similar(reserved, me));
        return info;
    }

    private static JsonObject cateList(Map<String, String> p) {
        List<JsonObject> categories = rows("categories");
        JsonArray result = new JsonArray();
        for (JsonObject category : slice(categories, page(p))) {
            JsonObject entry = pick(category, "id", "title");
            List<String> games = new ArrayList<>();
            for (JsonObject game : where("games", "cate_id", str(category, "id"))) {
                if (games.size() < 6) {
                    games.add(str(game, "id") + "%%%" + str(game, "name") + "%%%" + str(game, "icon"));
                }
            }
            entry.addProperty("game", String.join(",", games));
            result.add(entry);
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(categories.size()));
        info.add("result", result);
        return info;
    }

    private static JsonObject cateMore(Map<String, String> p) {
        String cateId = need(p, "cate_id");
        if (Backend.row("categories", cateId) == null) {
            throw new Refusal(200, "分类不存在");
        }
        List<JsonObject> games = where("games", "cate_id", cateId);
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(games.size()));
        info.add("result", similar(slice(games, page(p)), user(p, "id")));
        return info;
    }

    private static JsonObject topic(Map<String, String> p, int page) {
        JsonObject topic = Backend.row("topics", need(p, "topic_id"));
        if (topic == null) {
            throw new Refusal(200, "专题不存在");
        }
        List<JsonObject> games = topicGames(topic);
        JsonArray list = new JsonArray();
        for (JsonObject game : slice(games, page)) {
            JsonObject entry = pick(game, "name", "icon", "stars", "cover", "describe");
            entry.addProperty("game_id", str(game, "id"));
            list.add(entry);
        }
        JsonObject info = new JsonObject();
        info.add("games", list);
        info.addProperty("count", pages(games.size()));
        info.add("topic_detail", pick(topic, "id", "title", "descript", "cover"));
        return info;
    }

    /** Games whose name or tags hold the keywords. */
    private static JsonObject search(Map<String, String> p) {
        JsonObject me = user(p, "id");
        String keywords = need(p, "keywords").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject game : rows("games")) {
            if (str(game, "name").toLowerCase().contains(keywords) || str(game, "tags").toLowerCase().contains(keywords)) {
                found.add(game);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject game : slice(found, page(p))) {
            JsonObject entry = pick(game, "id", "name", "stars", "describe", "tags", "icon", "version");
            entry.addProperty("android_down_url", str(game, "a_url"));
            entry.addProperty("status", status(game, me));
            entry.addProperty("screenshot", game.getAsJsonArray("screenshots").size() > 0
                    ? game.getAsJsonArray("screenshots").get(0).getAsString() : "");
            result.add(entry);
        }
        JsonArray appointments = new JsonArray();
        for (JsonObject appointment : me == null ? new ArrayList<JsonObject>() : where("appointments", "user_id", str(me, "id"))) {
            appointments.add(Integer.parseInt(str(appointment, "game_id")));
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(found.size()));
        info.add("result", result);
        info.add("appointments", appointments);
        return info;
    }

    private static JsonObject searchCount(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject count = new JsonObject();
        count.addProperty("keywords", need(p, "keywords"));
        count.addProperty("user_id", me == null ? "" : str(me, "id"));
        count.addProperty("promote", opt(p, "promote"));
        insert("search_counts", count);
        return new JsonObject();
    }

    /** type 1 download (counted on the game, coins for the daily task), 2 install, 3 uninstall. */
    private static JsonObject gameCount(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject game = game(p);
        String type = need(p, "type");
        JsonObject count = new JsonObject();
        count.addProperty("game_id", str(game, "id"));
        count.addProperty("type", type);
        count.addProperty("user_id", me == null ? "" : str(me, "id"));
        count.addProperty("promote", opt(p, "promote"));
        insert("game_counts", count);
        JsonObject info = new JsonObject();
        int add = 0;
        if (type.equals("1")) {
            game.addProperty("down_num", num(game, "down_num") + 1);
            add = me == null ? 0 : task(me, "download");
        }
        info.addProperty("is_add", add);
        return info;
    }

    // ---- a game's detail screen

    private static JsonObject gameDetail(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject game = game(p);
        String gameId = str(game, "id");
        JsonObject info = pick(game, "id", "name", "icon", "size", "down_num", "stars", "a_status", "a_type", "a_url",
                "version", "describe", "content", "update_info", "game_skill", "screenshot_type", "company", "language",
                "has_ad", "has_buy", "has_net", "version_need", "google_notice");
        info.addProperty("collection_status", me != null && mine(me, "collections", gameId) != null ? 1 : 0);
        info.addProperty("appointment_status", me != null && mine(me, "appointments", gameId) != null ? 1 : 0);
        JsonArray tags = new JsonArray();
        for (String tag : str(game, "tags").split(",")) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        info.add("tags", tags);
        List<JsonObject> comments = latestFirst(where("comments", "game_id", gameId));
        info.addProperty("comments_count", comments.size());
        JsonArray screenshots = new JsonArray();
        for (JsonElement path : game.getAsJsonArray("screenshots")) {
            JsonObject screenshot = new JsonObject();
            screenshot.add("path", path);
            screenshots.add(screenshot);
        }
        info.add("screenshot", screenshots);
        List<JsonObject> top = comments.subList(0, Math.min(3, comments.size()));
        info.add("comments", commentList(top, "replies"));
        info.add("vote", votesOf(me, "comments", top));
        JsonArray similar = new JsonArray();
        for (JsonObject other : where("games", "cate_id", str(game, "cate_id"))) {
            if (!str(other, "id").equals(gameId)) {
                similar.add(pick(other, "id", "name", "icon", "stars"));
            }
        }
        info.add("similar", similar);
        return info;
    }

    private static JsonObject gameComments(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject game = game(p);
        List<JsonObject> comments = latestFirst(where("comments", "game_id", str(game, "id")));
        List<JsonObject> shown = slice(comments, page(p));
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(comments.size()));
        info.add("result", commentList(shown, "replies"));
        JsonObject vote = new JsonObject();
        vote.add("vote", votesOf(me, "comments", shown));
        info.add("vote", vote);
        JsonObject gameInfo = pick(game, "name", "icon", "stars");
        JsonObject spread = new JsonObject();
        spread.addProperty("id", str(game, "id"));
        String[] names = {"one", "two", "three", "four", "five"};
        for (int star = 1; star <= 5; star++) {
            int n = 0;
            for (JsonObject comment : comments) {
                n += num(comment, "star_num") == star ? 1 : 0;
            }
            spread.addProperty(names[star - 1], n);
        }
        JsonArray starsArray = new JsonArray();
        starsArray.add(spread);
        gameInfo.add("starsArray", starsArray);
        info.add("game_info", gameInfo);
        return info;
    }

    /** Game.Game_collection and Game.Game_appointment: action do or cancel on the user's list. */
    private static JsonObject toggle(Map<String, String> p, String table) {
        JsonObject me = loggedIn(p, "id");
        JsonObject game = game(p);
        String action = need(p, "action");
        JsonObject held = mine(me, table, str(game, "id"));
        boolean collection = table.equals("collections");
        if (action.equals("do")) {
            if (held != null) {
                throw new Refusal(200, collection ? "已经收藏过了" : "已经预约过了");
            }
            if (!collection && num(game, "a_type") != 1) {
                throw new Refusal(200, "该游戏不需要预约");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", str(me, "id"));
            row.addProperty("game_id", str(game, "id"));
            insert(table, row);
        } else if (action.equals("cancel")) {
            if (held == null) {
                throw new Refusal(200, collection ? "尚未收藏该游戏" : "尚未预约该游戏");
            }
            Backend.table(table).remove(held);
        } else {
            throw new Refusal(400, "非法请求：action应为do或cancel");
        }
        JsonObject info = new JsonObject();
        info.addProperty("msg", action.equals("do") ? (collection ? "收藏成功" : "预约成功") : "取消成功");
        return info;
    }

    private static JsonObject gameComment(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject game = game(p);
        String content = opt(p, "content");
        int stars = (int) number(opt(p, "star_num"));
        if (content.isEmpty()) {
            throw new Refusal(200, "评论内容不能为空");
        }
        if (stars < 1 || stars > 5) {
            throw new Refusal(200, "请给游戏打1-5星");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("game_id", str(game, "id"));
        comment.addProperty("user_id", str(me, "id"));
        comment.addProperty("star_num", stars);
        comment.addProperty("content", content);
        comment.addProperty("up", 0);
        comment.addProperty("down", 0);
        insert("comments", comment);
        double sum = 0;
        List<JsonObject> comments = where("comments", "game_id", str(game, "id"));
        for (JsonObject c : comments) {
            sum += num(c, "star_num") * 2;
        }
        game.addProperty("stars", Math.round(sum / comments.size() * 10) / 10.0);
        JsonObject info = new JsonObject();
        info.addProperty("id", str(comment, "id"));
        info.addProperty("is_add", task(me, "comment"));
        return info;
    }

    private static JsonObject commentDetail(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject comment = Backend.row("comments", need(p, "comment_id"));
        if (comment == null) {
            throw new Refusal(200, "评论不存在");
        }
        JsonObject game = Backend.row("games", str(comment, "game_id"));
        JsonObject detail = pick(comment, "id", "content", "up", "down", "create_time", "user_id", "star_num");
        detail.addProperty("game_name", str(game, "name"));
        detail.addProperty("game_icon", str(game, "icon"));
        detail.addProperty("stars", str(game, "stars"));
        author(detail, str(comment, "user_id"), "username", "grade", "cover");
        detail.addProperty("comment_counts", where("replies", "comment_id", str(comment, "id")).size());
        JsonArray list = new JsonArray();
        list.add(detail);
        JsonObject info = new JsonObject();
        info.add("detail", list);
        JsonArray vote = votesOf(me, "comments", java.util.Collections.singletonList(comment));
        info.addProperty("vote", vote.size() > 0 ? str(vote.get(0).getAsJsonObject(), "action") : "");
        return info;
    }

    /** Game.Comment_reply and Article.Comment_reply: a review's replies, oldest first. */
    private static JsonObject commentReplies(Map<String, String> p, String table, String votes) {
        JsonObject me = user(p, "id");
        boolean article = table.equals("article_replies");
        List<JsonObject> replies = where(table, "comment_id", need(p, "comment_id"));
        replies.sort(Comparator.comparingLong(r -> r.get("create_time").getAsLong()));
        List<JsonObject> shown = slice(replies, page(p));
        JsonArray list = new JsonArray();
        for (JsonObject reply : shown) {
            JsonObject entry = pick(reply, "id", "user_id", "content", "up", "down", "create_time");
            author(entry, str(reply, "user_id"), "username", "grade", "cover");
            String to = str(reply, "reply_user_id");
            if (!to.equals("0")) {
                entry.addProperty("reply_user_id", to);
                author(entry, to, "reply_username", "reply_grade", null);
            } else if (article) {
                entry.addProperty("reply_user_id", "0");
            }
            list.add(entry);
        }
        JsonObject info = new JsonObject();
        info.add("reply", list);
        info.add("votes", votesOf(me, table, shown));
        info.addProperty("count", pages(replies.size()));
        return info;
    }

    /** A reply to a review (obj "review") or to a reply ("reviewComment"). */
    private static JsonObject reply(Map<String, String> p, String comments, String replies) {
        JsonObject me = loggedIn(p, "id");
        String obj = need(p, "obj");
        String content = opt(p, "content");
        if (content.isEmpty()) {
            throw new Refusal(200, "回复内容不能为空");
        }
        JsonObject target = target(comments, replies, obj, need(p, "obj_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("comment_id", obj.equals("review") ? str(target, "id") : str(target, "comment_id"));
        reply.addProperty("user_id", str(me, "id"));
        reply.addProperty("reply_user_id", obj.equals("review") ? "0" : str(target, "user_id"));
        reply.addProperty("content", content);
        reply.addProperty("up", 0);
        reply.addProperty("down", 0);
        insert(replies, reply);
        if (comments.equals("comments")) {
            notify(str(target, "user_id"), "1", me, Backend.row("comments", str(reply, "comment_id")), reply);
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", str(reply, "id"));
        return info;
    }

    /** A vote (up, down or neutral) on a review or reply, one per user. */
    private static JsonObject vote(Map<String, String> p, String comments, String replies) {
        JsonObject me = loggedIn(p, "id");
        String obj = need(p, "obj");
        String action = need(p, "action");
        if (!action.matches("up|down|neutral")) {
            throw new Refusal(400, "非法请求：action应为up、down或neutral");
        }
        String table = obj.equals("review") ? comments : replies;
        JsonObject target = target(comments, replies, obj, need(p, "obj_id"));
        JsonObject held = null;
        for (JsonObject vote : where("votes", "user_id", str(me, "id"))) {
            if (str(vote, "obj").equals(table) && str(vote, "obj_id").equals(str(target, "id"))) {
                held = vote;
            }
        }
        String before = held == null ? "neutral" : str(held, "action");
        if (before.equals(action)) {
            throw new Refusal(200, action.equals("up") ? "您已经赞过了" : action.equals("down") ? "您已经踩过了" : "您还没有投票");
        }
        if (!before.equals("neutral")) {
            target.addProperty(before, num(target, before) - 1);
            Backend.table("votes").remove(held);
        }
        if (!action.equals("neutral")) {
            target.addProperty(action, num(target, action) + 1);
            JsonObject vote = new JsonObject();
            vote.addProperty("user_id", str(me, "id"));
            vote.addProperty("obj", table);
            vote.addProperty("obj_id", str(target, "id"));
            vote.addProperty("action", action);
            insert("votes", vote);
        }
        if (action.equals("up") && comments.equals("comments")) {
            JsonObject review = table.equals("comments") ? target : Backend.row("comments", str(target, "comment_id"));
            notify(str(target, "user_id"), "2", me, review, table.equals("comments") ? null : target);
        }
        JsonObject info = pick(target, "up", "down");
        info.addProperty("is_add", action.equals("up") ? task(me, "vote") : 0);
        return info;
    }

    private static JsonObject report(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject report = new JsonObject();
        report.addProperty("user_id", str(me, "id"));
        report.addProperty("obj", need(p, "obj"));
        report.addProperty("obj_id", need(p, "obj_id"));
        for (JsonObject held : where("reports", "user_id", str(me, "id"))) {
            if (str(held, "obj").equals(str(report, "obj")) && str(held, "obj_id").equals(str(report, "obj_id"))) {
                throw new Refusal(200, "您已经举报过了");
            }
        }
        report.addProperty("reason", need(p, "reason"));
        report.addProperty("extra", opt(p, "extra"));
        insert("reports", report);
        return new JsonObject();
    }

    // ---- the account

    private static JsonObject register(Map<String, String> p) {
        String username = opt(p, "username");
        String email = opt(p, "email");
        String password = opt(p, "password");
        if (username.isEmpty()) {
            throw new Refusal(200, "用户名不能为空");
        }
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new Refusal(200, "邮箱格式不正确");
        }
        if (password.length() < 6 || password.length() > 20) {
            throw new Refusal(200, "密码长度应为6-20位");
        }
        if (!password.equals(opt(p, "passwordAgain"))) {
            throw new Refusal(200, "两次密码输入不一致");
        }
        if (find("users", "email", email) != null) {
            throw new Refusal(200, "该邮箱已被注册");
        }
        if (find("users", "username", username) != null) {
            throw new Refusal(200, "该用户名已被使用");
        }
        JsonObject user = newUser(username, "/Uploads/avatar/default.png", "1");
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("device_token", opt(p, "deviceToken"));
        JsonObject info = loginInfo(user);
        info.addProperty("msg", "注册成功");
        return info;
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject user = find("users", "email", need(p, "email"));
        if (user == null) {
            throw new Refusal(200, "该邮箱尚未注册");
        }
        if (!str(user, "password").equals(opt(p, "password"))) {
            throw new Refusal(200, "密码错误");
        }
        user.addProperty("device_token", opt(p, "deviceToken"));
        JsonObject info = loginInfo(user);
        info.addProperty("msg", "登录成功");
        return info;
    }

    /** A QQ, WeChat or Weibo user: found by the platform's open id, or registered with it. */
    private static JsonObject social(Map<String, String> p, String platform) {
        String openId = need(p, "open_id");
        JsonObject user = null;
        for (JsonObject candidate : where("users", "open_id", openId)) {
            if (str(candidate, "platform").equals(platform)) {
                user = candidate;
            }
        }
        if (user == null) {
            String name = opt(p, "username").isEmpty() ? platform + "用户" : opt(p, "username");
            String username = name;
            for (int n = 2; find("users", "username", username) != null; n++) {
                username = name + n;
            }
            user = newUser(username, opt(p, "head_url"), opt(p, "sex").equals("2") ? "2" : "1");
            user.addProperty("platform", platform);
            user.addProperty("open_id", openId);
        }
        user.addProperty("device_token", opt(p, "deviceToken"));
        JsonObject info = loginInfo(user);
        info.addProperty("msg", "登录成功");
        return info;
    }

    /** The avatar upload (multipart, file part "file"): stores the picture and answers its id and path. */
    private static JsonObject upload(Map<String, String> p, Map<String, Backend.Part> files) {
        JsonObject me = loggedIn(p, "id");
        Backend.Part part = files.get("file");
        if (part == null || part.bytes.length == 0) {
            throw new Refusal(200, "请选择要上传的文件");
        }
        String name = part.filename.toLowerCase();
        String path = "/Uploads/avatar/" + str(me, "id") + "_" + System.currentTimeMillis()
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        Backend.uploads.put(path, part.bytes);
        JsonObject file = new JsonObject();
        file.addProperty("user_id", str(me, "id"));
        file.addProperty("path", path);
        insert("files", file);
        JsonObject info = new JsonObject();
        info.add("file", pick(file, "id", "path"));
        return info;
    }

    /** A user's page; id is the user shown, real_id (with token) the one looking. */
    private static JsonObject userIndex(Map<String, String> p) {
        JsonObject me = opt(p, "real_id").isEmpty() ? null : loggedIn(p, "real_id");
        JsonObject user = Backend.row("users", need(p, "id"));
        JsonObject info = new JsonObject();
        JsonArray userInfo = new JsonArray();
        info.add("user_info", userInfo);
        info.addProperty("fans", where("follows", "follow_id", need(p, "id")).size());
        info.addProperty("follows", where("follows", "user_id", need(p, "id")).size());
        if (user == null) {
            return info;
        }
        String id = str(user, "id");
        boolean self = me != null && str(me, "id").equals(id);
        info.addProperty("unread_fans", self ? unread(me, "3") : 0);
        info.addProperty("is_sign", signedToday(user) ? 1 : 0);
        JsonObject entry = pick(user, "id", "username", "cover", "signature", "sex", "play_currency");
        entry.addProperty("grade", str(grade(user), "sign"));
        entry.addProperty("mobile", self ? str(user, "mobile") : "");
        entry.addProperty("birthday", self ? str(user, "birthday") : "");
        entry.addProperty("is_follow", me != null && following(str(me, "id"), id) ? "1" : "0");
        userInfo.add(entry);
        info.add("grade_info", pick(grade(user), "id", "name", "sign", "min", "max"));
        return info;
    }

    /** A user's comments (type 1), collected games (2) and reserved games (3). */
    private static JsonObject moreInfo(Map<String, String> p) {
        loggedIn(p, "real_id");
        String id = need(p, "id");
        String type = need(p, "type");
        String table = type.equals("1") ? "comments" : type.equals("2") ? "collections" : type.equals("3") ? "appointments" : null;
        if (table == null) {
            throw new Refusal(400, "非法请求：type应为1、2或3");
        }
        List<JsonObject> rows = latestFirst(where(table, "user_id", id));
        JsonArray result = new JsonArray();
        for (JsonObject row : slice(rows, page(p))) {
            JsonObject game = Backend.row("games", str(row, "game_id"));
            JsonObject entry = pick(row, "id", "game_id", "create_time", "content", "star_num");
            entry.addProperty("game_name", str(game, "name"));
            entry.addProperty("game_cover", str(game, "icon"));
            entry.add("stars", game.get("stars"));
            entry.addProperty("tags", str(game, "tags"));
            result.add(entry);
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(rows.size()));
        info.add("result", result);
        return info;
    }

    private static JsonObject editInfo(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        String username = opt(p, "username");
        String mobile = opt(p, "mobile");
        String birthday = opt(p, "birthday");
        if (username.isEmpty()) {
            throw new Refusal(200, "昵称不能为空");
        }
        JsonObject holder = find("users", "username", username);
        if (holder != null && holder != me) {
            throw new Refusal(200, "该昵称已被使用");
        }
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            throw new Refusal(200, "手机号格式不正确");
        }
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Refusal(200, "生日格式不正确");
        }
        if (!opt(p, "cover").isEmpty()) {
            JsonObject file = Backend.row("files", opt(p, "cover"));
            if (file == null || !str(file, "user_id").equals(str(me, "id"))) {
                throw new Refusal(200, "头像文件不存在");
            }
            me.addProperty("cover", str(file, "path"));
        }
        me.addProperty("username", username);
        me.addProperty("signature", opt(p, "signature"));
        me.addProperty("mobile", mobile);
        me.addProperty("birthday", birthday);
        JsonObject info = new JsonObject();
        info.addProperty("msg", "保存成功");
        return info;
    }

    private static JsonObject signInfo(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject info = new JsonObject();
        info.add("grade_info", pick(grade(me), "id", "name", "sign", "min", "max"));
        info.addProperty("is_sign", signedToday(me) ? 1 : 0);
        JsonObject entry = pick(me, "id", "username", "play_currency", "score");
        entry.addProperty("grade", str(grade(me), "sign"));
        entry.addProperty("grade_id", str(grade(me), "id"));
        entry.addProperty("path", str(me, "cover"));
        JsonArray list = new JsonArray();
        list.add(entry);
        info.add("info", list);
        JsonArray works = new JsonArray();
        for (JsonObject work : rows("works")) {
            JsonObject task = pick(work, "id", "title", "path", "remark", "num");
            task.addProperty("do", doneToday(me, str(work, "action")));
            works.add(task);
        }
        info.add("work", works);
        return info;
    }

    /** The daily check-in: the sign task's coins once a day, and the new level when they reach one. */
    private static JsonObject addSign(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        if (signedToday(me)) {
            throw new Refusal(200, "今天已经签到过了");
        }
        JsonObject before = grade(me);
        int coins = task(me, "sign");
        JsonObject grade = grade(me);
        JsonObject info = new JsonObject();
        info.addProperty("is_add", coins);
        info.addProperty("sign_add", coins);
        info.addProperty("is_level", grade == before ? 0 : 1);
        JsonObject shown = pick(grade, "id", "sign", "name", "min", "max");
        shown.addProperty("create_time", now());
        info.add("grade", shown);
        return info;
    }

    /** The level table, with the time (ms) the user reached each level. */
    private static JsonObject getGrade(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonArray grades = new JsonArray();
        for (JsonObject grade : rows("grades")) {
            JsonObject entry = pick(grade, "id", "name", "sign", "min", "max");
            String upTime = str(grade, "id").equals("1") ? String.valueOf(me.get("create_time").getAsLong() * 1000) : "";
            for (JsonObject up : where("grade_ups", "user_id", str(me, "id"))) {
                if (str(up, "grade_id").equals(str(grade, "id"))) {
                    upTime = String.valueOf(up.get("create_time").getAsLong() * 1000);
                }
            }
            entry.addProperty("up_time", upTime);
            grades.add(entry);
        }
        JsonObject info = new JsonObject();
        info.add("grades", grades);
        info.add("score", me.get("score"));
        return info;
    }

    // ---- people and messages

    /** Replies to me (type 1), likes of my posts (2), new followers (3); reading a type marks it read. */
    private static JsonObject messages(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        String type = need(p, "type");
        JsonObject info = new JsonObject();
        info.addProperty("unread_reply", unread(me, "1"));
        info.addProperty("unread_vote", unread(me, "2"));
        info.addProperty("unread_message", unread(me, "3"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject message : latestFirst(where("messages", "user_id", str(me, "id")))) {
            if (str(message, "type").equals(type)) {
                all.add(message);
                message.addProperty("read", true);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject message : slice(all, page(p))) {
            JsonObject entry = pick(message, "create_time");
            JsonObject from = Backend.row("users", str(message, "from_id"));
            if (type.equals("3")) {
                entry.addProperty("contents", str(from, "username") + " 关注了你");
            } else {
                JsonObject game = Backend.row("games", str(message, "game_id"));
                entry.addProperty("id", str(message, "reply_id"));
                entry.addProperty("user_id", str(from, "id"));
                entry.addProperty("username", str(from, "username"));
                entry.addProperty("cover", str(from, "cover"));
                entry.addProperty("path", str(from, "cover"));
                entry.addProperty("name", str(game, "name"));
                entry.addProperty("game_id", Integer.parseInt(str(game, "id")));
                entry.addProperty("game_comment_id", str(message, "comment_id"));
                entry.addProperty("content", str(message, "content"));
            }
            result.add(entry);
        }
        info.addProperty("count", pages(all.size()));
        info.add("result", result);
        return info;
    }

    /** A user's fans (type 1) or follows (2); is_follow is there when the one looking follows them. */
    private static JsonObject fans(Map<String, String> p) {
        JsonObject me = loggedIn(p, "real_id");
        String id = need(p, "id");
        String type = need(p, "type");
        List<JsonObject> rows = latestFirst(where("follows", type.equals("1") ? "follow_id" : "user_id", id));
        JsonArray data = new JsonArray();
        for (JsonObject follow : slice(rows, page(p))) {
            JsonObject user = Backend.row("users", str(follow, type.equals("1") ? "user_id" : "follow_id"));
            JsonObject entry = pick(user, "username", "cover", "signature");
            entry.addProperty("user_id", str(user, "id"));
            if (following(str(me, "id"), str(user, "id"))) {
                entry.addProperty("is_follow", "1");
            }
            data.add(entry);
        }
        if (type.equals("1") && str(me, "id").equals(id)) {
            for (JsonObject message : where("messages", "user_id", id)) {
                if (str(message, "type").equals("3")) {
                    message.addProperty("read", true);
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(rows.size()));
        info.add("data", data);
        return info;
    }

    private static JsonObject follow(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject user = Backend.row("users", need(p, "user_id"));
        String action = need(p, "action");
        if (user == null) {
            throw new Refusal(200, "用户不存在");
        }
        if (user == me) {
            throw new Refusal(200, "不能关注自己");
        }
        JsonObject held = null;
        for (JsonObject follow : where("follows", "user_id", str(me, "id"))) {
            if (str(follow, "follow_id").equals(str(user, "id"))) {
                held = follow;
            }
        }
        if (action.equals("do")) {
            if (held != null) {
                throw new Refusal(200, "已经关注过了");
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", str(me, "id"));
            follow.addProperty("follow_id", str(user, "id"));
            insert("follows", follow);
            notify(str(user, "id"), "3", me, null, null);
        } else if (action.equals("cancel")) {
            if (held == null) {
                throw new Refusal(200, "尚未关注该用户");
            }
            Backend.table("follows").remove(held);
        } else {
            throw new Refusal(400, "非法请求：action应为do或cancel");
        }
        JsonObject info = new JsonObject();
        info.addProperty("msg", action.equals("do") ? "关注成功" : "取消成功");
        return info;
    }

    // ---- articles

    private static JsonObject articles(Map<String, String> p) {
        String cateId = need(p, "cate_id");
        if (Backend.row("article_categories", cateId) == null) {
            throw new Refusal(200, "分类不存在");
        }
        List<JsonObject> articles = where("articles", "cate_id", cateId);
        articles.sort(Comparator.comparingLong((JsonObject a) -> a.get("update_time").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject article : slice(articles, page(p))) {
            JsonObject entry = pick(article, "id", "cover", "title", "update_time");
            entry.addProperty("num", where("article_comments", "article_id", str(article, "id")).size());
            list.add(entry);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("count", pages(articles.size()));
        return info;
    }

    private static JsonObject articleComments(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject article = article(p);
        List<JsonObject> comments = latestFirst(where("article_comments", "article_id", str(article, "id")));
        List<JsonObject> shown = slice(comments, page(p));
        JsonObject info = new JsonObject();
        info.addProperty("count", pages(comments.size()));
        info.add("comments", commentList(shown, "article_replies"));
        JsonObject vote = new JsonObject();
        vote.add("vote", votesOf(me, "article_comments", shown));
        info.add("vote", vote);
        return info;
    }

    private static JsonObject articleComment(Map<String, String> p) {
        JsonObject me = loggedIn(p, "id");
        JsonObject article = article(p);
        String content = opt(p, "content");
        if (content.isEmpty()) {
            throw new Refusal(200, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("article_id", str(article, "id"));
        comment.addProperty("user_id", str(me, "id"));
        comment.addProperty("content", content);
        comment.addProperty("up", 0);
        comment.addProperty("down", 0);
        insert("article_comments", comment);
        JsonObject info = new JsonObject();
        info.addProperty("id", str(comment, "id"));
        return info;
    }

    private static JsonObject articleCommentDetail(Map<String, String> p) {
        JsonObject me = user(p, "id");
        JsonObject comment = Backend.row("article_comments", need(p, "comment_id"));
        if (comment == null) {
            throw new Refusal(200, "评论不存在");
        }
        JsonObject article = Backend.row("articles", str(comment, "article_id"));
        JsonObject detail = pick(comment, "id", "user_id", "create_time", "content", "up", "down");
        detail.addProperty("article_cover", str(article, "cover"));
        detail.addProperty("title", str(article, "title"));
        author(detail, str(comment, "user_id"), "username", "grade", "cover");
        int replies = where("article_replies", "comment_id", str(comment, "id")).size();
        detail.addProperty("comment_counts", replies);
        JsonArray list = new JsonArray();
        list.add(detail);
        JsonObject info = new JsonObject();
        info.add("detail", list);
        info.addProperty("count", pages(replies));
        JsonArray vote = votesOf(me, "article_comments", java.util.Collections.singletonList(comment));
        info.addProperty("vote", vote.size() > 0 ? str(vote.get(0).getAsJsonObject(), "action") : "");
        return info;
    }

    // ---- helpers

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject row, String key) {
        return (int) number(str(row, key));
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = opt(p, key);
        if (value.isEmpty()) {
            throw new Refusal(400, "非法请求：缺少必要参数" + key);
        }
        return value;
    }

    private static String opt(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, (int) number(opt(p, "page")));
    }

    private static int pages(int rows) {
        int size = Backend.db.get("page_size").getAsInt();
        return (rows + size - 1) / size;
    }

    private static <T> List<T> slice(List<T> rows, int page) {
        int size = Backend.db.get("page_size").getAsInt();
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : Backend.table(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (str(row, key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JsonObject> latestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("create_time").getAsLong())
                .thenComparingInt(r -> num(r, "id")).reversed());
        return rows;
    }

    /** Adds the row with the next id and, when it has none, the time. */
    private static JsonObject insert(String table, JsonObject row) {
        int id = 0;
        for (JsonObject held : rows(table)) {
            id = Math.max(id, num(held, "id"));
        }
        row.addProperty("id", String.valueOf(id + 1));
        if (!row.has("create_time")) {
            row.addProperty("create_time", now());
        }
        Backend.table(table).add(row);
        return row;
    }

    private static JsonObject pick(JsonObject row, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (row != null && row.has(key)) {
                picked.add(key, row.get(key).deepCopy());
            }
        }
        return picked;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user whose id (under idKey) and token match, or null. */
    private static JsonObject user(Map<String, String> p, String idKey) {
        JsonObject user = opt(p, idKey).isEmpty() ? null : Backend.row("users", opt(p, idKey));
        return user != null && !opt(p, "token").isEmpty() && opt(p, "token").equals(str(user, "token")) ? user : null;
    }

    private static JsonObject loggedIn(Map<String, String> p, String idKey) {
        JsonObject user = user(p, idKey);
        if (user == null) {
            throw new Refusal(401, "用户未登录或登录已失效，请重新登录");
        }
        return user;
    }

    private static JsonObject game(Map<String, String> p) {
        JsonObject game = Backend.row("games", need(p, "game_id"));
        if (game == null) {
            throw new Refusal(200, "游戏不存在");
        }
        return game;
    }

    private static JsonObject article(Map<String, String> p) {
        JsonObject article = Backend.row("articles", need(p, "article_id"));
        if (article == null) {
            throw new Refusal(200, "文章不存在");
        }
        return article;
    }

    /** The review (obj "review") or reply ("reviewComment") a reply or vote is about. */
    private static JsonObject target(String comments, String replies, String obj, String objId) {
        if (!obj.equals("review") && !obj.equals("reviewComment")) {
            throw new Refusal(400, "非法请求：obj应为review或reviewComment");
        }
        JsonObject target = Backend.row(obj.equals("review") ? comments : replies, objId);
        if (target == null) {
            throw new Refusal(200, "评论不存在");
        }
        return target;
    }

    private static JsonObject newUser(String username, String cover, String sex) {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("cover", cover);
        user.addProperty("signature", "");
        user.addProperty("mobile", "");
        user.addProperty("birthday", "");
        user.addProperty("sex", sex);
        user.addProperty("score", 0);
        user.addProperty("play_currency", 0);
        user.addProperty("token", UUID.randomUUID().toString());
        return insert("users", user);
    }

    private static JsonObject loginInfo(JsonObject user) {
        JsonObject info = pick(user, "id", "token", "username", "cover");
        info.addProperty("grade", str(grade(user), "sign"));
        return info;
    }

    /** The level the user's score is in. */
    private static JsonObject grade(JsonObject user) {
        JsonObject level = null;
        for (JsonObject grade : rows("grades")) {
            if (num(user, "score") >= num(grade, "min")) {
                level = grade;
            }
        }
        return level;
    }

    /** Puts the author's name, level and (when coverKey is given) avatar into entry. */
    private static void author(JsonObject entry, String userId, String nameKey, String gradeKey, String coverKey) {
        JsonObject user = Backend.row("users", userId);
        entry.addProperty(nameKey, str(user, "username"));
        entry.addProperty(gradeKey, user == null ? "" : str(grade(user), "sign"));
        if (coverKey != null) {
            entry.addProperty(coverKey, str(user, "cover"));
        }
    }

    private static boolean following(String userId, String followId) {
        for (JsonObject follow : where("follows", "user_id", userId)) {
            if (str(follow, "follow_id").equals(followId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject mine(JsonObject me, String table, String gameId) {
        for (JsonObject row : where(table, "user_id", str(me, "id"))) {
            if (str(row, "game_id").equals(gameId)) {
                return row;
            }
        }
        return null;
    }

    /** The label the app shows on a game's action button. */
    private static String status(JsonObject game, JsonObject me) {
        if (num(game, "a_type") == 1) {
            return me != null && mine(me, "appointments", str(game, "id")) != null ? "已预约" : "预约";
        }
        return str(game, "a_status");
    }

    private static JsonArray similar(List<JsonObject> games, JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject game : games) {
            JsonObject entry = pick(game, "id", "name", "describe", "stars", "icon", "tags", "a_type", "a_url", "version");
            entry.addProperty("status", status(game, me));
            list.add(entry);
        }
        return list;
    }

    private static List<JsonObject> topicGames(JsonObject topic) {
        List<JsonObject> games = new ArrayList<>();
        for (JsonElement id : topic.getAsJsonArray("game_ids")) {
            if (Backend.row("games", id.getAsString()) != null) {
                games.add(Backend.row("games", id.getAsString()));
            }
        }
        return games;
    }

    /** Reviews with their author, reply count and first three replies as "id%%%user%%%name%%%to%%%toName%%%text,...". */
    private static JsonArray commentList(List<JsonObject> comments, String replies) {
        JsonArray list = new JsonArray();
        for (JsonObject comment : comments) {
            JsonObject entry = pick(comment, "id", "game_id", "user_id", "content", "star_num", "create_time", "up", "down");
            author(entry, str(comment, "user_id"), "username", "grade", "cover");
            List<JsonObject> answers = where(replies, "comment_id", str(comment, "id"));
            answers.sort(Comparator.comparingLong(r -> r.get("create_time").getAsLong()));
            List<String> shown = new ArrayList<>();
            for (JsonObject reply : answers.subList(0, Math.min(3, answers.size()))) {
                String to = str(reply, "reply_user_id");
                shown.add(str(reply, "id") + "%%%" + str(reply, "user_id") + "%%%"
                        + str(Backend.row("users", str(reply, "user_id")), "username") + "%%%" + to + "%%%"
                        + (to.equals("0") ? "0" : str(Backend.row("users", to), "username")) + "%%%" + str(reply, "content"));
            }
            if (!shown.isEmpty()) {
                entry.addProperty("reply", String.join(",", shown));
            }
            entry.addProperty("reply_count", answers.size());
            list.add(entry);
        }
        return list;
    }

    /** The viewer's votes ({obj_id, action}) on these rows of a table. */
    private static JsonArray votesOf(JsonObject me, String table, List<JsonObject> rows) {
        JsonArray votes = new JsonArray();
        for (JsonObject vote : me == null ? new ArrayList<JsonObject>() : where("votes", "user_id", str(me, "id"))) {
            for (JsonObject row : rows) {
                if (str(vote, "obj").equals(table) && str(vote, "obj_id").equals(str(row, "id"))) {
                    votes.add(pick(vote, "obj_id", "action"));
                }
            }
        }
        return votes;
    }

    /**
     * A message to a user about another's reply (type 1), like (2) or follow (3); none to oneself,
     * and a like or follow only once.
     */
    private static void notify(String to, String type, JsonObject from, JsonObject review, JsonObject reply) {
        for (JsonObject held : where("messages", "user_id", to)) {
            if (!type.equals("1") && str(held, "type").equals(type) && str(held, "from_id").equals(str(from, "id"))
                    && str(held, "comment_id").equals(str(review, "id")) && str(held, "reply_id").equals(str(reply, "id"))) {
                return;
            }
        }
        if (to.equals(str(from, "id"))) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("user_id", to);
        message.addProperty("type", type);
        message.addProperty("from_id", str(from, "id"));
        message.addProperty("game_id", str(review, "game_id"));
        message.addProperty("comment_id", str(review, "id"));
        message.addProperty("reply_id", str(reply, "id"));
        message.addProperty("content", str(reply, "content"));
        message.addProperty("read", false);
        insert("messages", message);
    }

    /** The user's unread messages of a type (all types when null). */
    private static int unread(JsonObject me, String type) {
        int n = 0;
        for (JsonObject message : where("messages", "user_id", str(me, "id"))) {
            if (!message.get("read").getAsBoolean() && (type == null || str(message, "type").equals(type))) {
                n++;
            }
        }
        return n;
    }

    private static boolean signedToday(JsonObject user) {
        return doneToday(user, "sign") > 0;
    }

    private static int doneToday(JsonObject user, String action) {
        int n = 0;
        for (JsonObject done : where("task_log", "user_id", str(user, "id"))) {
            if (str(done, "action").equals(action) && str(done, "day").equals(LocalDate.now().toString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Does a daily task: while it is under its daily number, adds its coins to the user's coins and
     * score (noting a new level) and answers them; otherwise answers 0.
     */
    private static int task(JsonObject user, String action) {
        JsonObject work = find("works", "action", action);
        if (work == null || doneToday(user, action) >= num(work, "num")) {
            return 0;
        }
        JsonObject done = new JsonObject();
        done.addProperty("user_id", str(user, "id"));
        done.addProperty("action", action);
        done.addProperty("day", LocalDate.now().toString());
        insert("task_log", done);
        JsonObject before = grade(user);
        int coins = num(work, "coin");
        user.addProperty("play_currency", num(user, "play_currency") + coins);
        user.addProperty("score", num(user, "score") + coins);
        if (grade(user) != before) {
            JsonObject up = new JsonObject();
            up.addProperty("user_id", str(user, "id"));
            up.addProperty("grade_id", str(grade(user), "id"));
            insert("grade_ups", up);
        }
        return coins;
    }
}
