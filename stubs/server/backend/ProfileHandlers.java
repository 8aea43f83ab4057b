package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile requests of the backend stand-in (bearer token where a user is named):
 * GET  /theme/list         start, count → {start, more, list: the themes with isuse, obtainedIds: the user's}
 * POST /theme/buy          id → the theme is the user's, its price taken from the credits; refused without them
 * POST /theme/use          id → the account is dressed in the theme (0: none); refused unless the user owns it
 * GET  /space/styles       start, count → {start, more, spacelist: the preset backgrounds, obtainedIds: used}
 * POST /space/use          id → the preset is the space's background
 * POST /space/background   fid → the uploaded picture (a stored file) is the space's background
 * GET  /profile/tags       → {list: the tag groups, the user's own tags as group 0, the user's marked selected}
 * POST /profile/tags       tags ("fid:id" or "0:title", joined by ";") → the user's tags
 * POST /profile/update     nick, signature → the user's nick and signature (one not sent stays)
 * POST /feedback/appeal    nick, job, city, registerTime, reason → stored
 * GET  /push/pending       → {pushes: the user's pending pushes}, handed over once
 */
class ProfileHandlers {
    static final int CODE_LOGIN = 301;
    static final int CODE_NOT_FOUND = 302;
    static final int CODE_NOT_ENOUGH_CREDITS = 303;
    static final int CODE_NOT_OWNED = 304;
    static final int CODE_BAD_INPUT = 305;

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/theme/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    List<Integer> owned = user == null ? new ArrayList<Integer>() : user.themes;
                    List<Map<String, Object>> list = new ArrayList<>();
                    int start = (int) request.longParam("start");
                    int end = Math.min(state.themes.size(), start + (int) request.longParam("count"));
                    for (int i = start; i < end; i++) {
                        ServerState.Theme theme = state.themes.get(i);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", theme.id);
                        item.put("isuse", theme.id == 0 || owned.contains(theme.id) ? 1 : 0);
                        item.put("title", theme.title);
                        item.put("model", theme.model);
                        item.put("price", theme.price);
                        item.put("size", theme.size);
                        List<String> images = new ArrayList<>();
                        for (String image : theme.images) {
                            images.add(request.baseUrl + "/files/" + image);
                        }
                        item.put("imgList", images);
                        item.put("downUrl", theme.file == null ? null : request.baseUrl + "/files/" + theme.file);
                        list.add(item);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("start", Math.max(start, end));
                    reply.put("more", end < state.themes.size() ? 1 : 0);
                    reply.put("list", list);
                    reply.put("obtainedIds", owned);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/theme/buy", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    ServerState.Theme theme = findTheme(state, (int) request.longParam("id"));
                    if (theme == null) {
                        return BackendServer.fail(CODE_NOT_FOUND, "主题不存在");
                    }
                    if (!user.themes.contains(theme.id)) {
                        int price = theme.model == 0 ? 0 : theme.price;
                        if (user.credits < price) {
                            return BackendServer.fail(CODE_NOT_ENOUGH_CREDITS, "葫芦不足，无法购买该主题");
                        }
                        user.credits -= price;
                        user.themes.add(theme.id);
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/theme/use", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    int id = (int) request.longParam("id");
                    if (id != 0 && !user.themes.contains(id)) {
                        return BackendServer.fail(CODE_NOT_OWNED, "请先购买该主题");
                    }
                    user.glorifyId = id;
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/space/styles", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    List<Map<String, Object>> list = new ArrayList<>();
                    int start = (int) request.longParam("start");
                    int end = Math.min(state.spaceStyles.size(), start + (int) request.longParam("count"));
                    for (int i = start; i < end; i++) {
                        ServerState.SpaceStyle style = state.spaceStyles.get(i);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", style.id);
                        item.put("title", style.title);
                        item.put("imgurl", request.baseUrl + "/files/" + style.image);
                        list.add(item);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("start", Math.max(start, end));
                    reply.put("more", end < state.spaceStyles.size() ? 1 : 0);
                    reply.put("spacelist", list);
                    reply.put("obtainedIds", user == null ? new ArrayList<Integer>() : user.usedSpaceStyles);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/space/use", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    int id = (int) request.longParam("id");
                    boolean found = false;
                    for (ServerState.SpaceStyle style : state.spaceStyles) {
                        found |= style.id == id;
                    }
                    if (!found) {
                        return BackendServer.fail(CODE_NOT_FOUND, "背景不存在");
                    }
                    user.spaceStyleId = id;
                    user.spaceFid = null;
                    if (!user.usedSpaceStyles.contains(id)) {
                        user.usedSpaceStyles.add(id);
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/space/background", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    String fid = request.param("fid");
                    if (fid == null || !fid.startsWith("files/") || !state.files.containsKey(fid.substring(6))) {
                        return BackendServer.fail(CODE_NOT_FOUND, "背景图片不存在");
                    }
                    user.spaceFid = fid;
                    user.spaceStyleId = 0;
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/profile/tags", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    if ("POST".equals(request.method)) {
                        return submitTags(state, user, request.param("tags"));
                    }
                    List<Map<String, Object>> groups = new ArrayList<>();
                    List<Map<String, Object>> own = new ArrayList<>();
                    for (String tag : user.tags) {
                        if (tag.startsWith("0:")) {
                            own.add(tag(0, own.size(), tag.substring(2), true, true));
                        }
                    }
                    groups.add(group(0, "自定义标签", own));
                    for (ServerState.TagGroup group : state.tagGroups) {
                        List<Map<String, Object>> items = new ArrayList<>();
                        for (ServerState.ProfileTag tag : group.tags) {
                            items.add(tag(group.fid, tag.id, tag.title, user.tags.contains(group.fid + ":" + tag.id), false));
                        }
                        groups.add(group(group.fid, group.title, items));
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("list", groups);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/profile/update", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    if (request.param("nick") != null) {
                        user.nick = request.param("nick");
                    }
                    if (request.param("signature") != null) {
                        user.signature = request.param("signature");
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/feedback/appeal", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Appeal appeal = new ServerState.Appeal();
                    appeal.nick = request.param("nick");
                    appeal.job = request.param("job");
                    appeal.city = request.param("city");
                    appeal.registerTime = request.param("registerTime");
                    appeal.reason = request.param("reason");
                    if (empty(appeal.nick) || empty(appeal.job) || empty(appeal.city) || empty(appeal.registerTime)
                            || empty(appeal.reason)) {
                        return BackendServer.fail(CODE_BAD_INPUT, "请填写完整的申诉资料");
                    }
                    state.appeals.add(appeal);
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("msg", "申诉已提交，请等待审核");
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/push/pending", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    List<Map<String, Object>> pushes = new ArrayList<>();
                    for (Iterator<ServerState.Push> it = state.pushes.iterator(); it.hasNext(); ) {
                        ServerState.Push push = it.next();
                        if (push.userId != user.id) {
                            continue;
                        }
                        it.remove();
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("type", push.type);
                        item.put("title", push.title);
                        item.put("content", push.content);
                        item.put("id", push.id);
                        item.put("model", push.model);
                        Map<String, Object> counts = new LinkedHashMap<>();
                        counts.put("sys", push.sys);
                        counts.put("reply", push.reply);
                        item.put("counts", counts);
                        pushes.add(item);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("pushes", pushes);
                    return BackendServer.Reply.json(reply);
                }
            }
        });
    }

    private static BackendServer.Reply submitTags(ServerState state, ServerState.User user, String text) {
        List<String> tags = new ArrayList<>();
        for (String tag : text == null || text.isEmpty() ? new String[0] : text.split(";")) {
            int colon = tag.indexOf(':');
            boolean known = colon > 0 && (tag.startsWith("0:") && colon + 1 < tag.length());
            for (ServerState.TagGroup group : state.tagGroups) {
                for (ServerState.ProfileTag item : group.tags) {
                    known |= tag.equals(group.fid + ":" + item.id);
                }
            }
            if (!known) {
                return BackendServer.fail(CODE_BAD_INPUT, "标签不存在：" + tag);
            }
            tags.add(tag);
        }
        user.tags = tags;
        return BackendServer.Reply.json(BackendServer.ok());
    }

    private static ServerState.Theme findTheme(ServerState state, int id) {
        for (ServerState.Theme theme : state.themes) {
            if (theme.id == id) {
                return theme;
            }
        }
        return null;
    }

    private static Map<String, Object> group(int fid, String title, List<Map<String, Object>> items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("fid", fid);
        group.put("title", title);
        group.put("userTagInfos", items);
        return group;
    }

    private static Map<String, Object> tag(int fid, int id, String title, boolean selected, boolean custom) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("fid", fid);
        tag.put("id", id);
        tag.put("title", title);
        tag.put("selected", selected ? 1 : 0);
        tag.put("isCustom", custom ? 1 : 0);
        return tag;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
