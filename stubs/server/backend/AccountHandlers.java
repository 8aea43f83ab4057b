package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Account requests of the backend stand-in:
 * POST /account/login    loginType=0 account, password | loginType=1 uid, sessionId (Xiaomi) → the user and a new token
 * POST /account/refresh  token, uid → the user's current details, or code 103 when the token is not the user's
 * GET  /account/sync     (bearer token) → {"glorify_id": the dressed-up theme}, or code 103
 */
class AccountHandlers {
    static final int CODE_WRONG_PASSWORD = 101;
    static final int CODE_MI_REFUSED = 102;
    static final int CODE_TOKEN_EXPIRED = 103;

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/account/login", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user;
                    if ("1".equals(request.param("loginType"))) {
                        user = state.findUserByMiUid(request.longParam("uid"));
                        if (user == null || user.miSession == null || !user.miSession.equals(request.param("sessionId"))) {
                            return BackendServer.fail(CODE_MI_REFUSED, "小米账号验证失败，请重新登录");
                        }
                    } else {
                        user = state.findUserByAccount(request.param("account"));
                        if (user == null || user.password == null || !user.password.equals(request.param("password"))) {
                            return BackendServer.fail(CODE_WRONG_PASSWORD, "账号或密码错误");
                        }
                    }
                    user.token = UUID.randomUUID().toString();
                    return BackendServer.Reply.json(userFields(state, user));
                }
            }
        });

        server.route("/account/refresh", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserById(request.longParam("uid"));
                    String token = request.param("token");
                    if (user == null || user.token == null || !user.token.equals(token)) {
                        return BackendServer.fail(CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    return BackendServer.Reply.json(userFields(state, user));
                }
            }
        });

        server.route("/account/sync", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("glorify_id", user.glorifyId);
                    return BackendServer.Reply.json(reply);
                }
            }
        });
    }

    /** The user as the app reads it (LoginUserInfo's fields). */
    static Map<String, Object> userFields(ServerState state, ServerState.User user) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put("userID", user.id);
        reply.put("nick", user.nick);
        reply.put("avatar", user.avatar);
        reply.put("age", user.age);
        reply.put("gender", user.gender);
        reply.put("role", user.role);
        reply.put("level", user.level);
        reply.put("credits", user.credits);
        reply.put("token", user.token);
        reply.put("signature", user.signature);
        if (user.spaceStyleId != 0 || user.spaceFid != null) {
            Map<String, Object> space = new LinkedHashMap<>();
            space.put("id", user.spaceStyleId);
            for (ServerState.SpaceStyle style : state.spaceStyles) {
                if (style.id == user.spaceStyleId) {
                    space.put("title", style.title);
                }
            }
            reply.put("space", space);
        }
        return reply;
    }
}
