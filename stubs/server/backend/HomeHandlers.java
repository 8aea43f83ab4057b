package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Home-screen requests of the backend stand-in:
 * GET  /app/config         package, channel → the tool configuration (newUpdate, native library URLs and MD5s)
 * GET  /app/version        package, channel → the newest version (versioncode, packname, url, message)
 * GET  /home/notify-guide  → mainSwitch, homeSwitch, day
 * GET  /home/lockscreen    → open
 * GET  /home/red-point     → theme, action (1 = something new on the discovery page)
 * GET  /home/recommend     start, count → {"resource": {...}} or {"topic": {posts of the category}}
 * GET  /message/count      (bearer token) → sys, reply
 * GET  /profile            (bearer token) → the user's details
 * POST /profile/location   (bearer token) longitude, latitude → stored with the user
 * GET  /action/detail      id → the event's page (HTML)
 */
class HomeHandlers {
    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/app/config", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("newUpdate", state.config.newUpdate);
                    reply.put("x86SoMd5", state.config.x86SoMd5);
                    reply.put("x86SoUrl", state.config.x86SoUrl);
                    reply.put("armSoMd5", state.config.armSoMd5);
                    reply.put("armSoUrl", state.config.armSoUrl);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/app/version", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.AppVersion newest = state.findVersion(request.param("package"));
                    if (newest == null) {
                        return BackendServer.fail(AppHandlers.CODE_UNKNOWN_APP, "没有这个应用的版本信息");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("updateType", 0);
                    reply.put("versioncode", newest.versionCode);
                    reply.put("packname", newest.packageName);
                    reply.put("url", request.baseUrl + "/files/" + newest.file);
                    reply.put("message", newest.message);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/notify-guide", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("mainSwitch", state.home.notifyMainSwitch);
                    reply.put("homeSwitch", state.home.notifyHomeSwitch);
                    reply.put("day", state.home.notifyDays);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/lockscreen", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("open", state.home.lockScreenOpen);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/red-point", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("theme", state.home.newThemes);
                    reply.put("action", state.home.newActions);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/recommend", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    if ("topic".equals(state.home.recommend)) {
                        reply.put("topic", DetailHandlers.topicPage(state, state.home.recommendCategory,
                                (int) request.longParam("start"), (int) request.longParam("count"), request.baseUrl));
                    } else {
                        reply.put("resource", ResourceHandlers.resourcePage(state, request));
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/message/count", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("sys", user.msgSys);
                    reply.put("reply", user.msgReply);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/profile", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    return BackendServer.Reply.json(AccountHandlers.userFields(state, user));
                }
            }
        });

        server.route("/profile/location", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    user.longitude = Double.parseDouble(request.param("longitude"));
                    user.latitude = Double.parseDouble(request.param("latitude"));
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/action/detail", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    for (ServerState.Action action : state.actions) {
                        if (action.id == request.longParam("id")) {
                            String html = "<html><body><h2>" + action.title + "</h2><p>" + action.content
                                    + "</p></body></html>";
                            return BackendServer.Reply.bytes("text/html; charset=utf-8",
                                    html.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    return BackendServer.Reply.notFound();
                }
            }
        });
    }
}
