/*
 * Answers the publishing routes from one in-memory ServerState, and every handler holds that
 * object's lock while it reads or changes it. Uploads are checked only by their leading bytes and
 * kept Base64-encoded in state.files under a random name. Cloud pieces build up per name in
 * cloudParts and become a stored file only once a key is given and the joined length equals size.
 * A captcha made by /topic/captcha is cleared only by a successful create. Create and edit both
 * check the user and forbidden words, then copy the request into the topic through fill.
 */
package backend;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Publishing requests of the backend stand-in (the bearer token names the user):
 * GET  /category/detail    cat_id → {"category": {categoryID, title, tags}}
 * GET  /topic/video-limit  → {length, size} of a topic's video
 * GET  /topic/captcha      → {"captcha": picture address, or "" when the user needs none}; a new code each time
 * GET  /topic/create-power cat_id → {ispower, isvideo, isRich, isApp, title, message, videosomd5}
 * GET  /bbs/regulation     → {showTip, announceText}
 * GET  /user/status        → {state, msg}: 0 may post
 * GET  /user/list          → {"users": [...]}, for mentions
 * POST /upload/image, /upload/video (the file as body) → {fid, url}; refused when too big or not such a file
 * GET  /upload/token       → {upToken, expireTime} when videos go to the cloud host, else refused
 * POST /qiniu/upload       token, name, offset, size[, key] (a piece as body) → {offset}; with key, once all is
 *                          taken, the file is stored under key → {key, offset, hash}
 * POST /topic/create       a new topic (plain, rich=1, or app=1) → {postID}; refused for a wrong captcha, a muted
 *                          user or a forbidden word
 * POST /topic/edit, /topic/app/edit  post_id and the new fields → {msg}; only by the author, not a video topic
 * GET  /game/...           the video recorder's plugin
 */
class PublishHandlers {
    static final int CODE_LOGIN = 103;
    static final int CODE_CAPTCHA = 104;
    static final int CODE_MUTED = 105;
    static final int CODE_FORBIDDEN_WORD = 106;
    static final int CODE_TOO_BIG = 107;
    static final int CODE_NOT_SUCH_FILE = 108;
    static final int CODE_NO_CLOUD = 109;
    static final int CODE_VIDEO_TOPIC = 110;
    static final int CODE_NOT_AUTHOR = 111;
    static final int CODE_NOT_FOUND = 404;

    private static final Pattern IMAGE_BLOCK = Pattern.compile("<image>(.*?),(\\d+),(\\d+)</image>");
    private static final Random RANDOM = new Random();

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/category/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Category category = state.findCategory(request.longParam("cat_id"));
                    if (category == null) {
                        return BackendServer.fail(CODE_NOT_FOUND, "版块不存在");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("category", categoryJson(category));
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/video-limit", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("length", state.publish.videoMaxLength);
                    reply.put("size", state.publish.videoMaxSize);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/captcha", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    if (user.level < state.publish.captchaBelowLevel) {
                        state.captchas.put(user.id, String.format("%04d", RANDOM.nextInt(10000)));
                        reply.put("captcha", request.baseUrl + "/files/captcha.png?user=" + user.id);
                    } else {
                        reply.put("captcha", "");
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/create-power", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Category category = state.findCategory(request.longParam("cat_id"));
                    if (category == null) {
                        return BackendServer.fail(CODE_NOT_FOUND, "版块不存在");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("ispower", category.allowPublish);
                    reply.put("isvideo", category.video);
                    reply.put("isRich", category.rich);
                    reply.put("isApp", category.app);
                    reply.put("title", category.refuseTitle);
                    reply.put("message", category.refuseMessage);
                    String plugin = state.files.get(state.publish.videoLibFile);
                    if (plugin != null) {
                        reply.put("videosomd5", md5(Base64.getDecoder().decode(plugin)));
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/bbs/regulation", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    String text = state.publish.regulation;
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("showTip", text == null || text.isEmpty() ? 0 : 1);
                    reply.put("announceText", text);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/user/status", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("state", user.state);
                    reply.put("msg", user.stateMsg);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/user/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    List<Map<String, Object>> users = new ArrayList<>();
                    for (ServerState.User user : state.users) {
                        users.add(userJson(user));
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("users", users);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        BackendServer.Handler upload = new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                boolean video = request.path.endsWith("/video");
                synchronized (state) {
                    if (state.findUserByToken(request.token) == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    if (request.body.length > state.publish.maxUploadBytes) {
                        return BackendServer.fail(CODE_TOO_BIG, "文件太大，上传失败");
                    }
                    String type = video ? videoType(request.body) : imageType(request.body);
                    if (type == null) {
                        return BackendServer.fail(CODE_NOT_SUCH_FILE, video ? "不是视频文件" : "不是图片文件");
                    }
                    String name = "up-" + UUID.randomUUID() + "." + type;
                    state.files.put(name, Base64.getEncoder().encodeToString(request.body));
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("fid", "files/" + name);
                    reply.put("url", request.baseUrl + "/files/" + name);
                    if ("gif".equals(type)) {
                        reply.put("gifFid", "files/" + name);
                        reply.put("gifUrl", request.baseUrl + "/files/" + name);
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        };
        server.route("/upload/image", upload);
        server.route("/upload/video", upload);

        server.route("/upload/token", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    if (state.findUserByToken(request.token) == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    if (state.publish.cloudUpload != 1) {
                        return BackendServer.fail(CODE_NO_CLOUD, "视频直接上传服务器");
                    }
                    String token = UUID.randomUUID().toString();
                    long expireTime = System.currentTimeMillis() + 60 * 60 * 1000L;
                    state.uploadTokens.put(token, expireTime);
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("upToken", token);
                    reply.put("expireTime", expireTime);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/qiniu/upload", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Long expireTime = state.uploadTokens.get(request.param("token"));
                    if (expireTime == null || expireTime < System.currentTimeMillis()) {
                        return BackendServer.Reply.status(401, "bad token");
                    }
                    String name = request.param("name");
                    byte[] taken = state.cloudParts.containsKey(name) ? state.cloudParts.get(name) : new byte[0];
                    int offset = (int) request.longParam("offset");
                    if (offset > taken.length) {
                        return BackendServer.Reply.status(400, "offset beyond the pieces taken");
                    }
                    byte[] joined = new byte[offset + request.body.length];
                    System.arraycopy(taken, 0, joined, 0, offset);
                    System.arraycopy(request.body, 0, joined, offset, request.body.length);
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("offset", joined.length);
                    String key = request.param("key");
                    if (key != null && joined.length == request.longParam("size")) {
                        state.cloudParts.remove(name);
                        state.files.put(key, Base64.getEncoder().encodeToString(joined));
                        reply.put("key", key);
                        reply.put("hash", md5(joined));
                    } else {
                        state.cloudParts.put(name, joined);
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/topic/create", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    if (user.state != 0) {
                        return BackendServer.fail(CODE_MUTED, user.stateMsg);
                    }
                    ServerState.Category category = state.findCategory(request.longParam("cat_id"));
                    if (category == null || category.allowPublish != 1) {
                        return BackendServer.fail(CODE_NOT_FOUND, "该版块不能发帖");
                    }
                    String captcha = state.captchas.get(user.id);
                    if (captcha != null && !captcha.equals(request.param("patcha"))) {
                        return BackendServer.fail(CODE_CAPTCHA, "验证码错误");
                    }
                    String word = forbiddenWord(state, request.param("title") + " " + request.param("detail"));
                    if (word != null) {
                        return BackendServer.fail(CODE_FORBIDDEN_WORD, "内容包含违禁词：" + word);
                    }
                    state.captchas.remove(user.id);
                    ServerState.Topic topic = new ServerState.Topic();
                    topic.id = nextTopicId(state);
                    topic.categoryId = category.id;
                    topic.userId = user.id;
                    topic.createTime = System.currentTimeMillis();
                    topic.longitude = Double.parseDouble(request.param("longitude"));
                    topic.latitude = Double.parseDouble(request.param("latitude"));
                    fill(topic, request);
                    for (String id : split(request.param("remind_users"))) {
                        topic.remindUsers.add(Long.parseLong(id));
                    }
                    state.topics.add(topic);
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("postID", topic.id);
                    reply.put("msg", "发布成功");
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        BackendServer.Handler edit = new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_LOGIN, "请先登录");
                    }
                    ServerState.Topic topic = state.findTopic(request.longParam("post_id"));
                    if (topic == null) {
                        return BackendServer.fail(CODE_NOT_FOUND, "话题不存在或已被删除");
                    }
                    if (topic.userId != user.id) {
                        return BackendServer.fail(CODE_NOT_AUTHOR, "只能修改自己的话题");
                    }
                    if (topic.video != null) {
                        return BackendServer.fail(CODE_VIDEO_TOPIC, "视频内容不支持修改");
                    }
                    String word = forbiddenWord(state, request.param("title") + " " + request.param("detail"));
                    if (word != null) {
                        return BackendServer.fail(CODE_FORBIDDEN_WORD, "内容包含违禁词：" + word);
                    }
                    fill(topic, request);
                    for (String id : split(request.param("remind_users"))) {
                        topic.remindUsers.add(Long.parseLong(id));
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("msg", "修改成功");
                    return BackendServer.Reply.json(reply);
                }
            }
        };
        server.route("/topic/edit", edit);
        server.route("/topic/app/edit", edit);

        server.routePrefix("/game/", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                String content;
                synchronized (state) {
                    String name = request.path.substring(request.path.lastIndexOf('/') + 1);
                    content = name.equals(state.publish.videoLibFile) ? state.files.get(name) : null;
                }
                if (content == null) {
                    return BackendServer.Reply.notFound();
                }
                return BackendServer.Reply.bytes("application/zip", Base64.getDecoder().decode(content));
            }
        });
    }

    /** Takes the topic's fields from the request: title, detail, tag, and by kind the video, pictures or app. */
    private static void fill(ServerState.Topic topic, BackendServer.Request request) {
        topic.title = request.param("title");
        topic.detail = request.param("detail");
        topic.tagId = request.longParam("tag_id");
        if (request.params.containsKey("rich")) {
            topic.rich = (int) request.longParam("rich");
        }
        String voice = request.param("voice");
        if (voice != null && !voice.isEmpty()) {
            Map<?, ?> video = BackendServer.GSON.fromJson(voice, Map.class);
            topic.video = fileName(String.valueOf(video.get("videofid")));
            topic.videoCover = fileName(String.valueOf(video.get("imgfid")));
            topic.videoLength = ((Number) video.get("length")).longValue();
        }
        topic.images = new ArrayList<>();
        if (topic.rich == 1) {
            Matcher matcher = IMAGE_BLOCK.matcher(topic.detail);
            while (matcher.find()) {
                topic.images.add(matcher.group(1));
            }
        } else {
            topic.images.addAll(split(request.param("images")));
        }
        if ("1".equals(request.param("app")) || request.params.containsKey("app_post")) {
            topic.appPost = 1;
            topic.appVersion = request.param("app_version");
            topic.appSize = request.param("app_size");
            topic.appSystem = request.param("app_system");
            topic.appUrl = request.param("app_link");
            topic.appLogo = request.param("app_logo");
            topic.appLanguage = request.param("app_language");
            topic.appIntroduce = topic.detail;
            topic.appOrientation = (int) request.longParam("app_orientation");
        }
    }

    static Map<String, Object> categoryJson(ServerState.Category category) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (ServerState.Tag tag : category.tags) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ID", tag.id);
            item.put("name", tag.name);
            tags.add(item);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("categoryID", category.id);
        json.put("title", category.title);
        json.put("tags", tags);
        return json;
    }

    static Map<String, Object> userJson(ServerState.User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userID", user.id);
        json.put("nick", user.nick);
        json.put("avatar", user.avatar);
        json.put("level", user.level);
        return json;
    }

    /** A picture's address: a full URL stays, a file id ("files/name") or a stored file's name is served here. */
    static String imageUrl(String image, String baseUrl) {
        if (image.contains("://")) {
            return image;
        }
        return baseUrl + "/" + (image.startsWith("files/") ? image : "files/" + image);
    }

    /** A rich detail as the app reads it: each picture's file id replaced by its address. */
    static String richDetailJson(String detail, String baseUrl) {
        Matcher matcher = IMAGE_BLOCK.matcher(detail);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<image>" + imageUrl(matcher.group(1), baseUrl)
                    + "," + matcher.group(2) + "," + matcher.group(3) + "</image>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** The stored file of a file id ("files/name", or a cloud key, which is its own name). */
    private static String fileName(String fid) {
        return fid.startsWith("files/") ? fid.substring("files/".length()) : fid;
    }

    private static String forbiddenWord(ServerState state, String text) {
        for (String word : state.publish.forbiddenWords) {
            if (text.contains(word)) {
                return word;
            }
        }
        return null;
    }

    private static long nextTopicId(ServerState state) {
        long id = 500;
        for (ServerState.Topic topic : state.topics) {
            id = Math.max(id, topic.id);
        }
        return id + 1;
    }

    private static List<String> split(String text) {
        List<String> values = new ArrayList<>();
        if (text != null) {
            for (String value : text.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private static String imageType(byte[] data) {
        if (startsWith(data, 0, new byte[]{(byte) 0x89, 'P', 'N', 'G'})) {
            return "png";
        }
        if (startsWith(data, 0, new byte[]{(byte) 0xFF, (byte) 0xD8})) {
            return "jpg";
        }
        return startsWith(data, 0, new byte[]{'G', 'I', 'F', '8'}) ? "gif" : null;
    }

    private static String videoType(byte[] data) {
        return startsWith(data, 4, new byte[]{'f', 't', 'y', 'p'}) ? "mp4" : null;
    }

    private static boolean startsWith(byte[] data, int at, byte[] magic) {
        if (data.length < at + magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if (data[at + i] != magic[i]) {
                return false;
            }
        }
        return true;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
