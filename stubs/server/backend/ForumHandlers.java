package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Forum requests of the backend stand-in (the bearer token names the user):
 * GET  /category/list            → {"categories": [...]} with the user's follow state
 * GET  /topic/list               cat_id (0: the followed categories), tag_id (0: all), sort (0 last reply, 1 newest,
 *                                2 essence only), start (an index), count → {start, more, posts, weightAndTopPost
 *                                (the first page only), category}
 * GET  /topic/search             word, cat_id, specific (1: that category only), start, count → the same page form;
 *                                the word is matched in titles and bodies
 * GET  /category/switch          cat_id → done when the category is open
 * POST /category/subscribe       cat_id, subscribe (1/0) → follows or unfollows
 * GET  /category/signin/status   cat_id → {signed} today
 * POST /category/signin          cat_id → the streak: {continueDays, experienceVal, remainDaysToGetMoreExperiences,
 *                                nextExperience, firstSignToday}; a day counts once
 * GET  /user/signin/info         → {continueDays, cutDays, payCredits, afterComplete}
 * GET  /user/signin/rule         → {"rules": [...]}
 * POST /user/signin/supplement   → makes up the missed days for credits → {continueDays}; "not enough credits"
 * GET  /topic/audit/detail       post_id → {"post": the author's own topic}
 * POST /topic/delete             post_id → the author's topic is removed
 */
class ForumHandlers {
    static final int CODE_NO_CREDITS = 112;
    static final int CODE_NOT_FOLLOWABLE = 113;
    static final int CODE_NOTHING_TO_MAKE_UP = 114;

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/category/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    List<Map<String, Object>> categories = new ArrayList<>();
                    for (ServerState.Category category : state.categories) {
                        categories.add(categoryJson(state, category, user));
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("categories", categories);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    long catId = request.longParam("cat_id");
                    long tagId = request.longParam("tag_id");
                    int sort = (int) request.longParam("sort");
                    List<Long> followed = user == null ? null : state.forum.follows.get(String.valueOf(user.id));
                    List<ServerState.Topic> pinned = new ArrayList<>();
                    List<ServerState.Topic> topics = new ArrayList<>();
                    for (ServerState.Topic topic : state.topics) {
                        boolean inList = catId == 0 ? followed != null && followed.contains(topic.categoryId)
                                : topic.categoryId == catId;
                        if (!inList || topic.auditStatus != 0 || (tagId != 0 && topic.tagId != tagId)) {
                            continue;
                        }
                        if (catId != 0 && (topic.notice == 1 || topic.weight == 1)) {
                            pinned.add(topic);
                        } else if (sort != 2 || topic.digest == 1) {
                            topics.add(topic);
                        }
                    }
                    sort(topics, sort);
                    int start = (int) request.longParam("start");
                    Map<String, Object> reply = page(state, topics, start, (int) request.longParam("count"),
                            request.baseUrl);
                    if (start == 0) {
                        reply.put("weightAndTopPost", topicsJson(state, pinned, request.baseUrl));
                    }
                    ServerState.Category category = state.findCategory(catId);
                    if (category != null) {
                        reply.put("category", categoryJson(state, category, user));
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/search", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    String word = request.param("word");
                    if (word == null || word.trim().length() < 2) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "搜索条件必须大于两个字符");
                    }
                    word = word.trim().toLowerCase();
                    boolean specific = "1".equals(request.param("specific"));
                    List<ServerState.Topic> found = new ArrayList<>();
                    for (ServerState.Topic topic : state.topics) {
                        if (topic.auditStatus != 0 || (specific && topic.categoryId != request.longParam("cat_id"))) {
                            continue;
                        }
                        if (contains(topic.title, word) || contains(topic.detail, word)) {
                            found.add(topic);
                        }
                    }
                    sort(found, 1);
                    return BackendServer.Reply.json(page(state, found, (int) request.longParam("start"),
                            (int) request.longParam("count"), request.baseUrl));
                }
            }
        });

        server.route("/category/switch", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    if (state.findCategory(request.longParam("cat_id")) == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "版块暂未开放");
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/category/subscribe", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(PublishHandlers.CODE_LOGIN, "请先登录");
                    }
                    ServerState.Category category = state.findCategory(request.longParam("cat_id"));
                    if (category == null || category.subscribeType < 2) {
                        return BackendServer.fail(CODE_NOT_FOLLOWABLE, "该版块不能关注");
                    }
                    List<Long> followed = follows(state, user);
                    followed.remove(category.id);
                    if ("1".equals(request.param("subscribe"))) {
                        followed.add(category.id);
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/category/signin/status", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(PublishHandlers.CODE_LOGIN, "请先登录");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("signed", signIns(state, user).contains(today()) ? 1 : 0);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/category/signin", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(PublishHandlers.CODE_LOGIN, "请先登录");
                    }
                    List<Long> days = signIns(state, user);
                    boolean first = !days.contains(today());
                    if (first) {
                        days.add(today());
                    }
                    int streak = run(days, today());
                    ServerState.SignInLevel level = null;
                    ServerState.SignInLevel next = null;
                    for (ServerState.SignInLevel each : state.forum.signInLevels) {
                        if (each.days <= streak) {
                            level = each;
                        } else if (next == null) {
                            next = each;
                        }
                    }
                    int exp = level == null ? 0 : level.exp;
                    if (first) {
                        user.experience += exp;
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("continueDays", streak);
                    reply.put("experienceVal", exp);
                    reply.put("remainDaysToGetMoreExperiences", next == null ? 0 : next.days - streak);
                    reply.put("nextExperience", next == null ? 0 : next.exp);
                    reply.put("firstSignToday", first);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/user/signin/info", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(PublishHandlers.CODE_LOGIN, "请先登录");
                    }
                    MakeUp makeUp = new MakeUp(state, signIns(state, user));
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("continueDays", makeUp.streak);
                    reply.put("cutDays", makeUp.cutDays);
                    reply.put("payCredits", makeUp.cutDays * state.forum.makeUpCost);
                    reply.put("afterComplete", makeUp.afterComplete);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/user/signin/rule", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("rules", state.forum.signInRules);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/user/signin/supplement", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(PublishHandlers.CODE_LOGIN, "请先登录");
                    }
                    List<Long> days = signIns(state, user);
                    MakeUp makeUp = new MakeUp(state, days);
                    if (makeUp.cutDays == 0) {
                        return BackendServer.fail(CODE_NOTHING_TO_MAKE_UP, "没有需要补签的日子");
                    }
                    long price = (long) makeUp.cutDays * state.forum.makeUpCost;
                    if (user.credits < price) {
                        return BackendServer.fail(CODE_NO_CREDITS, "葫芦不足，无法补签");
                    }
                    user.credits -= price;
                    for (long day = makeUp.gapStart; day < makeUp.gapStart + makeUp.cutDays; day++) {
                        days.add(day);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("msg", "补签成功");
                    reply.put("continueDays", new MakeUp(state, days).streak);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/audit/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Topic topic = ownTopic(state, request);
                    if (topic == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "话题不存在或已被删除");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("post", DetailHandlers.topicJson(state, topic, request.baseUrl));
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/delete", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Topic topic = ownTopic(state, request);
                    if (topic == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "话题不存在或已被删除");
                    }
                    state.topics.remove(topic);
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });
    }

    /** The user's own topic named by post_id; null when it is not there or not theirs. */
    private static ServerState.Topic ownTopic(ServerState state, BackendServer.Request request) {
        ServerState.User user = state.findUserByToken(request.token);
        ServerState.Topic topic = state.findTopic(request.longParam("post_id"));
        return user != null && topic != null && topic.userId == user.id ? topic : null;
    }

    /** The category with its tags, the user's follow state, its follow type and the level its search needs. */
    static Map<String, Object> categoryJson(ServerState state, ServerState.Category category, ServerState.User user) {
        Map<String, Object> json = PublishHandlers.categoryJson(category);
        boolean followed = user != null && follows(state, user).contains(category.id);
        json.put("isSubscribe", followed || category.subscribeType == 1 ? 1 : 0);
        json.put("subscribeType", category.subscribeType);
        json.put("isSearch", category.isSearch);
        return json;
    }

    private static List<Long> follows(ServerState state, ServerState.User user) {
        String key = String.valueOf(user.id);
        if (!state.forum.follows.containsKey(key)) {
            state.forum.follows.put(key, new ArrayList<Long>());
        }
        return state.forum.follows.get(key);
    }

    private static List<Long> signIns(ServerState state, ServerState.User user) {
        String key = String.valueOf(user.id);
        if (!state.forum.signIns.containsKey(key)) {
            state.forum.signIns.put(key, new ArrayList<Long>());
        }
        return state.forum.signIns.get(key);
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    /** The number of days signed in a row, back from the day. */
    private static int run(List<Long> days, long from) {
        int count = 0;
        while (days.contains(from - count)) {
            count++;
        }
        return count;
    }

    /**
     * The streak (up to today, or up to yesterday while today is not signed yet), and the missed days just
     * before it that a make-up sign-in can fill: at most makeUpMaxDays, after an earlier signed day.
     */
    private static class MakeUp {
        final int streak;
        int cutDays;
        long gapStart;
        int afterComplete;

        MakeUp(ServerState state, List<Long> days) {
            long end = days.contains(today()) ? today() : today() - 1;
            streak = run(days, end);
            long runStart = end - streak + 1;
            Long before = new TreeSet<>(days).lower(runStart);
            afterComplete = streak;
            if (before != null && runStart - before - 1 <= state.forum.makeUpMaxDays) {
                cutDays = (int) (runStart - before - 1);
                gapStart = before + 1;
                afterComplete = streak + cutDays + run(days, before);
            }
        }
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase().contains(word);
    }

    /** By the last reply (sort 0), else newest first. */
    private static void sort(List<ServerState.Topic> topics, final int sort) {
        Collections.sort(topics, new Comparator<ServerState.Topic>() {
            @Override
            public int compare(ServerState.Topic a, ServerState.Topic b) {
                long timeA = sort == 0 ? Math.max(a.activeTime, a.createTime) : a.createTime;
                long timeB = sort == 0 ? Math.max(b.activeTime, b.createTime) : b.createTime;
                return timeA != timeB ? Long.compare(timeB, timeA) : Long.compare(b.id, a.id);
            }
        });
    }

    /** A page of the topics from start (an index), count at most, with the next start and whether more follow. */
    private static Map<String, Object> page(ServerState state, List<ServerState.Topic> topics, int start, int count,
            String baseUrl) {
        List<ServerState.Topic> shown = topics.subList(Math.min(start, topics.size()),
                Math.min(start + count, topics.size()));
        Map<String, Object> page = BackendServer.ok();
        page.put("start", String.valueOf(start + shown.size()));
        page.put("more", start + shown.size() < topics.size() ? 1 : 0);
        page.put("posts", topicsJson(state, shown, baseUrl));
        return page;
    }

    private static List<Map<String, Object>> topicsJson(ServerState state, List<ServerState.Topic> topics,
            String baseUrl) {
        List<Map<String, Object>> json = new ArrayList<>();
        for (ServerState.Topic topic : topics) {
            Map<String, Object> item = DetailHandlers.topicJson(state, topic, baseUrl);
            item.put("notice", topic.notice == 1);
            item.put("weight", topic.weight == 1);
            item.put("activeTime", Math.max(topic.activeTime, topic.createTime));
            json.add(item);
        }
        return json;
    }
}
