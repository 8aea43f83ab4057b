package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Game resource requests of the backend stand-in (lists page with start and count; start in a reply is the next
 * page's start):
 * GET  /home/resources      start, count → the listed games {start, more, gameapps}
 * GET  /home/game-menu, /home/tab-buttons, /home/hint-virus, /home/news-game → the resource tab's header and tips
 * GET  /resource/list       cat_id, type_id, order (1 newest, 2 most downloaded), start, count → {start, more, gameapps}
 * GET  /resource/subscribe/list start (bearer token) → the user's subscribed games {start, more, appLists}
 * POST /resource/subscribe, /resource/unsubscribe app_id (bearer token) → msg
 * GET  /game/gifts          app_id → {giftlist: [{giftid, name, desc, remain}]}
 * POST /game/gift/claim     gift_id (bearer token) → {giftcode}: a new code, taken from those left; the user's own code again
 * GET  /area/recommend, /area/spec app_id → the game area's lists
 * GET  /news/list           start, count → {start, more, list}
 * GET  /game/upgrades       packages ("package:versionCode,...") → {list}: the games newer than the versions given
 * GET  /ring/list           → {ringlist: [{id, name, downloadUrl}]}
 * GET  /download/captcha    app_id → {captcha, imgurl}; GET /download/captcha/image captcha → its PNG (four digits)
 * POST /download/captcha/verify app_id, captcha, text → done, or refused when the text is not the digits
 * GET  /page/subscribe, /special id → small HTML pages
 */
class ResourceHandlers {
    static final int CODE_WRONG_CAPTCHA = 403;
    static final int CODE_GIFT_EMPTY = 410;

    private static final Random random = new Random();

    static void register(final BackendServer server) {
        final ServerState state = server.getState();

        server.route("/home/resources", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    return BackendServer.Reply.json(resourcePage(state, request));
                }
            }
        });

        server.route("/home/game-menu", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("slidelist", withUrls(state.resources.slides, request.baseUrl, "imgurl"));
                    reply.put("btnlist", state.resources.tabButtons);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/tab-buttons", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("btnlist", state.resources.tabButtons);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/home/hint-virus", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("title", state.resources.hintVirusTitle);
                    reply.put("content", state.resources.hintVirusContent);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        BackendServer.Handler newsList = new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    Map<String, Object> reply = page(state, state.news, request, "list");
                    reply.put("adverts", new ArrayList<>());
                    return BackendServer.Reply.json(reply);
                }
            }
        };
        server.route("/home/news-game", newsList);
        server.route("/news/list", newsList);

        server.route("/resource/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    List<ServerState.Game> games = new ArrayList<>();
                    for (ServerState.Game game : state.games) {
                        if (game.catId == request.longParam("cat_id") && game.typeId == request.longParam("type_id")) {
                            games.add(game);
                        }
                    }
                    final boolean byDownloads = request.longParam("order") == 2;
                    Collections.sort(games, new Comparator<ServerState.Game>() {
                        @Override
                        public int compare(ServerState.Game a, ServerState.Game b) {
                            return byDownloads ? Integer.compare(b.downloads, a.downloads)
                                    : Long.compare(b.updateTime, a.updateTime);
                        }
                    });
                    return BackendServer.Reply.json(page(state, games, request, "gameapps"));
                }
            }
        });

        server.route("/resource/subscribe/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    List<ServerState.Game> games = new ArrayList<>();
                    for (Long id : subscriptions(state, user)) {
                        games.add(state.findGame(id));
                    }
                    return BackendServer.Reply.json(page(state, games, request, "appLists"));
                }
            }
        });

        BackendServer.Handler subscribe = new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    ServerState.Game game = state.findGame(request.longParam("app_id"));
                    if (game == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "游戏不存在");
                    }
                    List<Long> ids = subscriptions(state, user);
                    boolean add = request.path.equals("/resource/subscribe");
                    ids.remove(game.id);
                    if (add) {
                        ids.add(game.id);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("msg", add ? "订阅成功" : "已取消订阅");
                    return BackendServer.Reply.json(reply);
                }
            }
        };
        server.route("/resource/subscribe", subscribe);
        server.route("/resource/unsubscribe", subscribe);

        server.route("/game/gifts", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Game game = state.findGame(request.longParam("app_id"));
                    if (game == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "游戏不存在");
                    }
                    List<Map<String, Object>> gifts = new ArrayList<>();
                    for (ServerState.Gift gift : game.gifts) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("giftid", gift.id);
                        item.put("name", gift.name);
                        item.put("desc", gift.desc);
                        item.put("remain", gift.codes.size());
                        gifts.add(item);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("giftlist", gifts);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/game/gift/claim", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.User user = state.findUserByToken(request.token);
                    if (user == null) {
                        return BackendServer.fail(AccountHandlers.CODE_TOKEN_EXPIRED, "请先登录");
                    }
                    for (ServerState.Game game : state.games) {
                        for (ServerState.Gift gift : game.gifts) {
                            if (gift.id == request.longParam("gift_id")) {
                                String code = gift.claimed.get(String.valueOf(user.id));
                                if (code == null) {
                                    if (gift.codes.isEmpty()) {
                                        return BackendServer.fail(CODE_GIFT_EMPTY, "礼包已经领完了");
                                    }
                                    code = gift.codes.remove(0);
                                    gift.claimed.put(String.valueOf(user.id), code);
                                }
                                Map<String, Object> reply = BackendServer.ok();
                                reply.put("giftcode", code);
                                return BackendServer.Reply.json(reply);
                            }
                        }
                    }
                    return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "礼包不存在");
                }
            }
        });

        server.route("/area/recommend", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Game game = state.findGame(request.longParam("app_id"));
                    if (game == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "游戏不存在");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("headlist", withUrls(game.areaHeads, request.baseUrl, "logo", "openUrl"));
                    reply.put("itemlist", withUrls(game.areaArticles, request.baseUrl, "logo", "articleUrl"));
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/area/spec", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    ServerState.Game game = state.findGame(request.longParam("app_id"));
                    if (game == null) {
                        return BackendServer.fail(DetailHandlers.CODE_NOT_FOUND, "游戏不存在");
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("speclist", withUrls(game.areaSpecs, request.baseUrl, "logo"));
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/game/upgrades", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    String packages = request.param("packages");
                    for (String item : packages == null || packages.isEmpty() ? new String[0] : packages.split(",")) {
                        String[] parts = item.split(":");
                        for (ServerState.Game game : state.games) {
                            if (game.packageName.equals(parts[0]) && game.versionCode > Integer.parseInt(parts[1])) {
                                Map<String, Object> json = gameJson(state, game, request.baseUrl);
                                json.put("appcrackdesc", game.notes);
                                // the upgrade list gives the size in MB alone
                                json.put("appsize", game.size.replace("M", ""));
                                list.add(json);
                            }
                        }
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("list", list);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/ring/list", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    List<Map<String, Object>> rings = new ArrayList<>();
                    for (ServerState.Ring ring : state.resources.rings) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", ring.id);
                        item.put("name", ring.name);
                        item.put("downloadUrl", fileUrl(request.baseUrl, ring.file));
                        rings.add(item);
                    }
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("ringlist", rings);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/download/captcha", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    String code = Long.toHexString(random.nextLong());
                    state.resources.captchas.put(code, String.format("%04d", random.nextInt(10000)));
                    Map<String, Object> reply = BackendServer.ok();
                    reply.put("captcha", code);
                    reply.put("imgurl", request.baseUrl + "/download/captcha/image?captcha=" + code);
                    return BackendServer.Reply.json(reply);
                }
            }
        });

        server.route("/download/captcha/image", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) throws IOException {
                String digits;
                synchronized (state) {
                    digits = state.resources.captchas.get(request.param("captcha"));
                }
                if (digits == null) {
                    return BackendServer.Reply.notFound();
                }
                return BackendServer.Reply.bytes("image/png", digitsPng(digits));
            }
        });

        server.route("/download/captcha/verify", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (state) {
                    // a captcha is good for one try
                    String digits = state.resources.captchas.remove(request.param("captcha"));
                    if (digits == null || !digits.equals(request.param("text"))) {
                        return BackendServer.fail(CODE_WRONG_CAPTCHA, "验证码错误，请重新输入");
                    }
                    return BackendServer.Reply.json(BackendServer.ok());
                }
            }
        });

        server.route("/page/subscribe", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                return html("订阅说明", "订阅一个游戏后，它有新版本或新礼包时会通知你。");
            }
        });

        server.route("/special", new BackendServer.Handler() {
            @Override
            public BackendServer.Reply handle(BackendServer.Request request) {
                return html("专题 " + request.param("id"), "专题内容");
            }
        });
    }

    /** The page start, count of the listed games {start, more, gameapps}. */
    static Map<String, Object> resourcePage(ServerState state, BackendServer.Request request) {
        List<ServerState.Game> listed = new ArrayList<>();
        for (ServerState.Game game : state.games) {
            if (game.catId != 0) {
                listed.add(game);
            }
        }
        return page(state, listed, request, "gameapps");
    }

    /** A game as the app reads it (GameInfo), with its logo's and package's addresses and its launcher. */
    static Map<String, Object> gameJson(ServerState state, ServerState.Game game, String baseUrl) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appid", game.id);
        info.put("apptitle", game.title);
        info.put("packname", game.packageName);
        info.put("versionCode", game.versionCode);
        info.put("appversion", game.versionName);
        info.put("appsize", game.size);
        info.put("applogo", fileUrl(baseUrl, game.logo));
        info.put("downloadUrl", fileUrl(baseUrl, game.file));
        info.put("signature", game.signature);
        info.put("runType", game.runType);
        info.put("virtualAppName", game.virtualAppName);
        info.put("patch", game.patch);
        ServerState.Game shell = game.shellId == 0 ? null : state.findGame(game.shellId);
        if (shell != null) {
            info.put("gameShell", gameJson(state, shell, baseUrl));
        }
        return info;
    }

    /** Items start to start + count of the list (games as gameJson, news as they are), under the key. */
    private static Map<String, Object> page(ServerState state, List<?> all, BackendServer.Request request, String key) {
        int start = (int) request.longParam("start");
        int count = request.param("count") == null ? 20 : (int) request.longParam("count");
        List<Object> items = new ArrayList<>();
        for (int i = start; i < all.size() && items.size() < count; i++) {
            Object item = all.get(i);
            items.add(item instanceof ServerState.Game ? gameJson(state, (ServerState.Game) item, request.baseUrl)
                    : newsJson((ServerState.News) item, request.baseUrl));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("start", start + items.size());
        reply.put("more", start + items.size() < all.size() ? 1 : 0);
        reply.put(key, items);
        return reply;
    }

    private static Map<String, Object> newsJson(ServerState.News news, String baseUrl) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("infoId", news.id);
        item.put("title", news.title);
        item.put("coverType", news.coverType);
        List<String> covers = new ArrayList<>();
        for (String cover : news.covers) {
            covers.add(fileUrl(baseUrl, cover));
        }
        item.put("covers", covers);
        item.put("imgCount", news.imgCount);
        item.put("cmtCount", news.comments);
        item.put("publishTime", news.publishTime);
        return item;
    }

    private static List<Long> subscriptions(ServerState state, ServerState.User user) {
        List<Long> ids = state.resources.subscriptions.get(String.valueOf(user.id));
        if (ids == null) {
            ids = new ArrayList<>();
            state.resources.subscriptions.put(String.valueOf(user.id), ids);
        }
        return ids;
    }

    /** A stored file's name made its address; a full URL stays. */
    static String fileUrl(String baseUrl, String name) {
        return name == null || name.contains("://") ? name : name.startsWith("/") ? baseUrl + name : baseUrl + "/files/" + name;
    }

    private static List<Map<String, Object>> withUrls(List<Map<String, Object>> items, String baseUrl, String... keys) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            for (String key : keys) {
                if (copy.get(key) != null) {
                    copy.put(key, fileUrl(baseUrl, (String) copy.get(key)));
                }
            }
            result.add(copy);
        }
        return result;
    }

    private static BackendServer.Reply html(String title, String text) {
        String page = "<html><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
        return BackendServer.Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The digits drawn as blocks (a 3x5 pattern each, scaled up) on a light background. */
    private static byte[] digitsPng(String digits) throws IOException {
        String[] glyphs = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int scale = 6;
        BufferedImage image = new BufferedImage(digits.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF2F2F2);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = glyphs[digits.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) == '1') {
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            image.setRGB((i * 4 + 1 + cell % 3) * scale + dx, (1 + cell / 3) * scale + dy, 0x2B4C7E);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
