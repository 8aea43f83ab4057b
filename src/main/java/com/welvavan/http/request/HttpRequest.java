/*
 * Turns a set of parameters into one blocking HTTP exchange over HttpURLConnection. Builder
 * collects the path, the method flag, an optional file and the parameters in call order, and build
 * copies them into a request that does not change afterwards. execute resolves the address, puts
 * the parameters in the query or the body, adds the bearer token when a user is logged in, and
 * returns the UTF-8 body of a 200 reply or throws. fetch wraps execute, also checks that the body
 * parses as JSON, and turns every failure into null.
 */
package com.welvavan.http.request;

import com.google.gson.JsonParseException;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server: a GET (parameters in the query), a POST (parameters as a form) or a file sent as
 * the body of a POST (parameters in the query). The server's
 * address is the system property {@code bbs.server}, read each time a request runs. The logged-in user's
 * token goes along as the {@code Authorization: Bearer} header.
 */
public class HttpRequest {
    /**
     * Read by execute on every call, so changing the system property redirects later requests;
     * DEFAULT_SERVER is used while it is unset.
     */
    public static final String SERVER_PROPERTY = "bbs.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8081";
    /**
     * Applied separately to connecting and to each blocking read, so a slowly streamed reply can
     * take longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final boolean post;
    private final Map<String, String> params;
    private final String file;

    private HttpRequest(Builder builder) {
        url = builder.url;
        // A file forces a POST even when post() was never called.
        post = builder.post || builder.file != null;
        file = builder.file;
        // Copied, so changing the builder after build does not touch this request.
        params = new LinkedHashMap<>(builder.params);
    }

    /** Runs the request on the calling thread (never the main thread) and returns the reply's body. */
    public String execute() throws IOException {
        String query = encode(params);
        String address = url.startsWith("http://") || url.startsWith("https://")
                ? url : System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + url;
        // Parameters go in the query for a GET and for a file upload, whose body is the file; a
        // form POST sends them in the body instead. Example: a GET to /version/check with package
        // p and versionCode 7 ends in /version/check?package=p&versionCode=7, with & instead of ?
        // when the path already holds a query.
        if ((!post || file != null) && !query.isEmpty()) {
            address += (address.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The header is added only while a user is logged in, so requests made before login,
            // the login itself among them, go without it.
            if (UserManager.getInstance().isLogin()) {
                connection.setRequestProperty("Authorization", "Bearer " + UserManager.getInstance().getToken());
            }
            if (post) {
                // The file is read whole into memory before any byte is written, so a missing file
                // throws here and nothing reaches the server.
                byte[] body = file != null ? readFile(file) : query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", file != null
                        ? "application/octet-stream" : "application/x-www-form-urlencoded; charset=UTF-8");
                // The body length is known in advance, so it is declared up front and streamed
                // without the connection buffering a second copy.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Any status but 200, other 2xx codes included, ends in an IOException naming the
            // status and address; the reply body is then not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The whole reply is gathered in memory and decoded as UTF-8, whatever charset the
                // server declares.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the request like {@link #execute()}; null when the server could not be reached or gave no JSON reply. */
    public String fetch() {
        try {
            String body = execute();
            // The parsed object is thrown away; the parse only proves the body is JSON that fits
            // SimpleBaseInfo, and a failure makes the method return null.
            JsonHelper.fromJson(body, SimpleBaseInfo.class);
            return body;
        } catch (IOException | JsonParseException e) {
            // Passing the exception as the last argument makes Logger append its stack trace after
            // the message.
            Logger.e("HttpRequest", "request to %s failed", url, e);
            return null;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        // Loads the entire file at once, so the file's size is the memory an upload takes.
        return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Entries come out in the order param() first saw their names. Example: a=1 then b=x y
        // give a=1&b=x+y, as URLEncoder turns a space into +; values are never null here because
        // param skips nulls.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Builds a request: a path on the server (or a full URL), its parameters, GET unless {@link #post()}. */
    public static class Builder {
        private final String url;
        private boolean post;
        private String file;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        /** A null value leaves the parameter out. */
        public Builder param(String name, Object value) {
            // Values are stored as their String.valueOf text, so 7L becomes 7; setting the same
            // name again replaces the value but keeps its first position in the order.
            if (value != null) {
                params.put(name, String.valueOf(value));
            }
            return this;
        }

        public Builder post() {
            post = true;
            return this;
        }

        /** Sends the file's bytes as the body of a POST. */
        public Builder file(String path) {
            // Setting a file makes build produce a POST whatever post() says; passing null clears
            // it again.
            file = path;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
