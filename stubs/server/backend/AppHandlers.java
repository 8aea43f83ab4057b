package backend;

import java.util.Base64;
import java.util.Map;

/**
 * App requests of the backend stand-in:
 * GET /version/check  package, versionCode, channel → the newest version (versionCode, updateType, message,
 *                     address of its APK) when it is newer than the caller's, else updateType 0
 * GET /files/{name}   a stored file's bytes
 */
class AppHandlers {
    static final int CODE_UNKNOWN_APP = 404;

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/version/check", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.AppVersion newest = state.findVersion(request.param("package"));
                    if (newest == null) {
                        return BackendServer.fail(CODE_UNKNOWN_APP, "没有这个应用的版本信息");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("versionCode", newest.versionCode);
                    if (newest.versionCode > request.longParam("versionCode")) {
                        reply.put("versionName", newest.versionName);
                        reply.put("updateType", newest.updateType);
                        reply.put("message", newest.message);
                        reply.put("address", request.baseUrl + "/files/" + newest.file);
                    } else {
                        reply.put("updateType", 0);
                    }
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.routePrefix("/files/", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                String content;
                synchronized (state) {
                    content = state.files.get(request.path.substring("/files/".length()));
                }
                if (content == null) {
                    return BackendServer.Reply.notFound();
                }
                return BackendServer.Reply.bytes("application/octet-stream", Base64.getDecoder().decode(content));
            }
        });
    }
}
