package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's state, held in memory: read from server-data.json at start (field names are the file's
 * names), changed by the handlers. Tests may read and change it between requests; the handlers lock it.
 */
public class ServerState {
    public List<User> users = new ArrayList<>();
    /** The profile's parts: the theme catalogue, the space's preset backgrounds, the tag groups, appeals and pushes. */
    public List<Theme> themes = new ArrayList<>();
    public List<SpaceStyle> spaceStyles = new ArrayList<>();
    public List<TagGroup> tagGroups = new ArrayList<>();
    public List<Appeal> appeals = new ArrayList<>();
    public List<Push> pushes = new ArrayList<>();
    public List<AppVersion> versions = new ArrayList<>();
    /** Stored files by name (base64 in the data file), served at /files/{name}. */
    public Map<String, String> files = new HashMap<>();
    /** The tool configuration: native libraries and whether the update check runs. */
    public Config config = new Config();
    /** The home screen's settings. */
    public Home home = new Home();
    public List<Topic> topics = new ArrayList<>();
    public List<Action> actions = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Game> games = new ArrayList<>();
    /** The resource tab's header, the ringtones, the users' subscriptions and the download captchas. */
    public Resources resources = new Resources();

    // Publishing: the forum's categories, the rules of new topics and uploads, and what is under way.
    public List<Category> categories = new ArrayList<>();
    public Publish publish = new Publish();
    /** The captcha each user was last shown, by user id. */
    public transient Map<Long, String> captchas = new HashMap<>();
    /** Tokens for sending a video to the cloud host, with the time each ends. */
    public transient Map<String, Long> uploadTokens = new HashMap<>();
    /** The pieces taken so far of each cloud upload under way, by its record name. */
    public transient Map<String, byte[]> cloudParts = new HashMap<>();

    // Forum: what users follow, their sign-ins, and the sign-in rules.
    public Forum forum = new Forum();

    public static class User {
        public long id;
        public String account;
        public String password;
        public String nick;
        public String signature;
        public String avatar;
        public int age;
        public int gender;
        public int role;
        public int level;
        public long credits;
        /** The session token the server issued at the last login; null when none. */
        public String token;
        /** The dressed-up theme's id, 0 for none. */
        public int glorifyId;
        /** The themes the user owns; the space background (a preset's id, or an uploaded picture's fid); tags. */
        public List<Integer> themes = new ArrayList<>();
        public int spaceStyleId;
        public String spaceFid;
        public List<Integer> usedSpaceStyles = new ArrayList<>();
        /** Chosen tags as the app sends them: "fid:id", or "0:title" for the user's own. */
        public List<String> tags = new ArrayList<>();
        /** The Xiaomi account bound to this user (0 for none) and its current login session. */
        public long miUid;
        public String miSession;
        /** Unread system messages and replies. */
        public int msgSys;
        public int msgReply;
        /** The last position the app sent. */
        public double longitude;
        public double latitude;
        /** 0: may post; else muted, stateMsg saying why. */
        public int state;
        public String stateMsg;
        /** Experience from sign-ins. */
        public long experience;
    }

    public static class Config {
        public int newUpdate;
        public String x86SoMd5;
        public String x86SoUrl;
        public String armSoMd5;
        public String armSoUrl;
    }

    public static class Home {
        public int notifyMainSwitch;
        public int notifyHomeSwitch;
        public int notifyDays;
        public int lockScreenOpen;
        public int newThemes;
        public int newActions;
        /** The first home page recommended on the Xiaomi channel: "resource" or "topic" (and its category). */
        public String recommend;
        public long recommendCategory;
    }

    public static class Topic {
        public long id;
        public long categoryId;
        public String title;
        public String detail;
        /** The pictures' addresses: a stored file's name, or a full URL. */
        public List<String> images = new ArrayList<>();
        /** The author's user id. */
        public long userId;
        public long createTime;
        /** A video topic's video and cover (stored files' names) and the video's length in µs. */
        public String video;
        public String videoCover;
        public long videoLength;
        public long tagId;
        /** 1: the detail is tagged text and pictures (text / image blocks). */
        public int rich;
        public List<Long> remindUsers = new ArrayList<>();
        public double longitude;
        public double latitude;
        /** 1: an app share, with the app's details; its screenshots are the images. */
        public int appPost;
        public String appVersion;
        public String appSize;
        public String appSystem;
        public String appUrl;
        public String appLogo;
        public String appIntroduce;
        public String appLanguage;
        public int appOrientation;
        /** 1: a notice, or pinned (weight): shown above the category's other topics. 1: essence (digest). */
        public int notice;
        public int weight;
        public int digest;
        /** The time of the last reply; 0 for none. */
        public long activeTime;
        /** 0: published; else the topic is under audit with this status (6: the author may delete it). */
        public int auditStatus;
    }

    public static class Category {
        public long id;
        public String title;
        public List<Tag> tags = new ArrayList<>();
        /** 1: users may post here; else the refusal's title and message. */
        public int allowPublish;
        public String refuseTitle;
        public String refuseMessage;
        /** 1: video topics, rich topics, app shares allowed. */
        public int video;
        public int rich;
        public int app;
        /** 0 cannot be followed, 1 always followed, 2 not followed by default, 3 followed by default. */
        public int subscribeType;
        /** The user level that searching the category needs. */
        public int isSearch;
    }

    public static class Tag {
        public long id;
        public String name;
    }

    public static class Publish {
        /** Users below this level answer a captcha to post. */
        public int captchaBelowLevel;
        /** Words a topic may not hold. */
        public List<String> forbiddenWords = new ArrayList<>();
        /** The largest file an upload takes. */
        public long maxUploadBytes;
        /** 1: videos go straight to the cloud host with a token. */
        public int cloudUpload;
        /** The longest (milliseconds) and largest (bytes) video. */
        public long videoMaxLength;
        public long videoMaxSize;
        /** The forum's rules, shown before the first post; empty for none. */
        public String regulation;
        /** The stored file of the video recorder's plugin. */
        public String videoLibFile;
    }

    public static class Forum {
        /** The categories each user (by id) follows. */
        public Map<String, List<Long>> follows = new HashMap<>();
        /** The days (epoch days) each user (by id) signed in. */
        public Map<String, List<Long>> signIns = new HashMap<>();
        /** The experience a sign-in gives from a streak of `days` days on, by ascending days. */
        public List<SignInLevel> signInLevels = new ArrayList<>();
        /** Credits a missed day costs to make up, and the most missed days that can be made up. */
        public int makeUpCost;
        public int makeUpMaxDays;
        /** The sign-in rules page: sections {title, item: [{itemName, itemContent: [...]}]}. */
        public List<Map<String, Object>> signInRules = new ArrayList<>();
    }

    public static class SignInLevel {
        public int days;
        public int exp;
    }

    public static class News {
        public long id;
        public String title;
        public String content;
        public long publishTime;
        // How the news shows in a list: its cover layout, the covers (stored files' names), counts.
        public String coverType;
        public List<String> covers = new ArrayList<>();
        public int imgCount;
        public int comments;
    }

    public static class Game {
        public long id;
        public String title;
        public String packageName;
        public int versionCode;
        public String versionName;
        /** The package's size as shown, e.g. "12.5M". */
        public String size;
        // Where the game is listed, its package and page, its gifts and its area.
        /** 1 games, 22 tools (with typeId 1); 0 is not listed, such as a launcher package. */
        public int catId;
        public int typeId;
        public long updateTime;
        public int downloads;
        /** The logo's and the package's names among the stored files. */
        public String logo;
        public String file;
        /** The package's signature (as AndroidApkPackage.getSignature gives it). */
        public String signature;
        /** 0 on the device, 1 in the virtual space with the launcher package of game shellId, 2 a plugin. */
        public int runType;
        public long shellId;
        public String virtualAppName;
        /** 1: a captcha must be passed before the download. */
        public int patch;
        /** The version's notes (HTML). */
        public String notes;
        /** The page's colours: backgroundColor, fontColor1st, fontColor2nd, separatorColor, backgroundColorQuote. */
        public Map<String, String> colors = new HashMap<>();
        public List<Gift> gifts = new ArrayList<>();
        /** The area's recommend icons and articles, and its spec entries, as the app reads them. */
        public List<Map<String, Object>> areaHeads = new ArrayList<>();
        public List<Map<String, Object>> areaArticles = new ArrayList<>();
        public List<Map<String, Object>> areaSpecs = new ArrayList<>();
    }

    /** A gift package: the codes left to hand out, and the code each user (by id) was given. */
    public static class Gift {
        public long id;
        public String name;
        public String desc;
        public List<String> codes = new ArrayList<>();
        public Map<String, String> claimed = new HashMap<>();
    }

    public static class Ring {
        public long id;
        public String name;
        /** The sound's name among the stored files. */
        public String file;
    }

    public static class Resources {
        /** The resource tab's slides {title, imgurl} and buttons {tabid, name, appid of the games button's area}. */
        public List<Map<String, Object>> slides = new ArrayList<>();
        public List<Map<String, Object>> tabButtons = new ArrayList<>();
        public String hintVirusTitle;
        public String hintVirusContent;
        public List<Ring> rings = new ArrayList<>();
        /** The game ids each user (by id) subscribed to. */
        public Map<String, List<Long>> subscriptions = new HashMap<>();
        /** The download captchas handed out: code to its answer; not in the data file. */
        public transient Map<String, String> captchas = new HashMap<>();
    }

    public static class Action {
        public long id;
        public String title;
        public String content;
    }

    public static class AppVersion {
        public String packageName;
        public int versionCode;
        public String versionName;
        /** 1: offer the update in the app's update dialog. */
        public int updateType;
        public String message;
        /** The APK's name among the stored files. */
        public String file;
    }

    /** A theme: model 0 is free, else it costs price credits. Its zip and preview pictures are stored files. */
    public static class Theme {
        public int id;
        public String title;
        public int model;
        public int price;
        /** In KB. */
        public long size;
        public String file;
        public List<String> images = new ArrayList<>();
    }

    public static class SpaceStyle {
        public int id;
        public String title;
        public String image;
    }

    public static class TagGroup {
        public int fid;
        public String title;
        public List<ProfileTag> tags = new ArrayList<>();
    }

    public static class ProfileTag {
        public int id;
        public String title;
    }

    public static class Appeal {
        public String nick;
        public String job;
        public String city;
        public String registerTime;
        public String reason;
    }

    /** A push waiting for its user: its kind (message, game, topic, news, action), texts, item and counts. */
    public static class Push {
        public long userId;
        public String type;
        public String title;
        public String content;
        public long id;
        public int model;
        public int sys;
        public int reply;
    }

    public synchronized User findUserById(long id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findUserByAccount(String account) {
        for (User user : users) {
            if (user.account != null && user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findUserByToken(String token) {
        if (token == null) {
            return null;
        }
        for (User user : users) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findUserByMiUid(long miUid) {
        for (User user : users) {
            if (miUid != 0 && user.miUid == miUid) {
                return user;
            }
        }
        return null;
    }

    public synchronized Topic findTopic(long id) {
        for (Topic topic : topics) {
            if (topic.id == id) {
                return topic;
            }
        }
        return null;
    }

    public synchronized Category findCategory(long id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public synchronized Game findGame(long id) {
        for (Game game : games) {
            if (game.id == id) {
                return game;
            }
        }
        return null;
    }

    public synchronized AppVersion findVersion(String packageName) {
        for (AppVersion version : versions) {
            if (version.packageName.equals(packageName)) {
                return version;
            }
        }
        return null;
    }
}
