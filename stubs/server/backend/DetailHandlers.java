package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail requests of the backend stand-in:
 * GET /topic/detail    post_id → {"post": topic}; the author's own topic under audit carries its auditStatus
 * GET /home/selection  cat_id, start, count → a page of the category's topics {start, more, posts}
 * GET /news/detail     news_id → {"news": {infoId, title, content, publishTime}}
 * GET /game/detail     app_id → {"gameinfo": the game as lists give it, with its page's colours}
 */
class DetailHandlers {
    static final int CODE_NOT_FOUND = 404;

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/topic/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Topic topic = state.findTopic(request.longParam("post_id"));
                    if (topic == null) {
                        return BackendServer.fail(CODE_NOT_FOUND, "话题不存在或已被删除");
                    }
                    Map<String, Object> post = topicJson(state, topic, request.baseUrl);
                    ServerState.User user = state.findUserByToken(request.token);
                    if (topic.auditStatus != 0 && user != null && topic.userId == user.id) {
                        post.put("auditStatus", topic.auditStatus);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("post", post);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/selection", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    return BackendServer.Reply.json(topicPage(state, request.longParam("cat_id"),
                            (int) request.longParam("start"), (int) request.longParam("count"), request.baseUrl));
                }
            }
        });

        server.route("/news/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    for (ServerState.News news : state.news) {
                        if (news.id == request.longParam("news_id")) {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("infoId", news.id);
                            item.put("title", news.title);
                            item.put("content", news.content);
                            item.put("publishTime", news.publishTime);
                            Map<String, Object> reply = BackendServer.ok();
                            reply.put("news", item);
                            return BackendServer.Reply.json(reply);
                        }
                    }
                    return BackendServer.fail(CODE_NOT_FOUND, "资讯不存在");
                }
            }
        });

        server.route("/game/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    for (ServerState.Game game : state.games) {
                        if (game.id == request.longParam("app_id")) {
                            Map<String, Object> info = ResourceHandlers.gameJson(state, game, request.baseUrl);
                            info.putAll(game.colors);
                            Map<String, Object> reply = BackendServer.ok();
                            reply.put("gameinfo", info);
                            return BackendServer.Reply.json(reply);
                        }
                    }
                    return BackendServer.fail(CODE_NOT_FOUND, "游戏不存在");
                }
            }
        });
    }

    /** A page of the category's topics, from start (an index), count at most. */
    static Map<String, Object> topicPage(ServerState state, long categoryId, int start, int count, String baseUrl) {
        List<Map<String, Object>> posts = new ArrayList<>();
        int index = 0;
        for (ServerState.Topic topic : state.topics) {
            if (topic.categoryId == categoryId) {
                if (index >= start && posts.size() < count) {
                    posts.add(topicJson(state, topic, baseUrl));
                }
                index++;
            }
        }
        Map<String, Object> page = BackendServer.ok();
        page.put("start", String.valueOf(start + posts.size()));
        page.put("more", start + posts.size() < index ? 1 : 0);
        page.put("posts", posts);
        return page;
    }

    /** A topic as the app reads it (TopicItem): a stored picture's name becomes its address. */
    static Map<String, Object> topicJson(ServerState state, ServerState.Topic topic, String baseUrl) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("postID", topic.id);
        post.put("title", topic.title);
        post.put("detail", topic.rich == 1 ? PublishHandlers.richDetailJson(topic.detail, baseUrl) : topic.detail);
        List<String> images = new ArrayList<>();
        for (String image : topic.images) {
            images.add(PublishHandlers.imageUrl(image, baseUrl));
        }
        post.put("images", images);
        post.put("createTime", topic.createTime);
        post.put("tagID", topic.tagId);
        post.put("rich", topic.rich);
        ServerState.Category category = state.findCategory(topic.categoryId);
        if (category != null) {
            post.put("category", PublishHandlers.categoryJson(category));
        }
        if (topic.appPost == 1) {
            post.put("appPost", 1);
            post.put("appVersion", topic.appVersion);
            post.put("appSize", topic.appSize);
            post.put("appSystem", topic.appSystem);
            post.put("appUrl", topic.appUrl);
            post.put("appLogo", topic.appLogo == null ? null : PublishHandlers.imageUrl(topic.appLogo, baseUrl));
            post.put("appIntroduce", topic.appIntroduce);
            post.put("appLanguage", topic.appLanguage);
            post.put("appOrientation", topic.appOrientation);
            post.put("screenshots", images);
        }
        if (topic.video != null) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("imgfid", topic.videoCover);
            video.put("videofid", topic.video);
            video.put("imgurl", baseUrl + "/files/" + topic.videoCover);
            video.put("videourl", baseUrl + "/files/" + topic.video);
            video.put("length", topic.videoLength);
            post.put("voice", BackendServer.GSON.toJson(video));
        }
        ServerState.User author = state.findUserById(topic.userId);
        if (author != null) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userID", author.id);
            user.put("nick", author.nick);
            user.put("avatar", author.avatar);
            user.put("level", author.level);
            post.put("userInfo", user);
        }
        return post;
    }
}
