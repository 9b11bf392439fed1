// Stand-in for the app's own server (the one R.string.server_url names), which cannot be had here.
// It answers the app's requests from the files of a folder and serves that folder's files for download.
//
// Answers to /api/... are JSON: {"status":"1","message":"ok","data":<the file's JSON>}, or status "0"
// with the reason when the file is missing. In the files, ${server} stands for this server's own
// address (http://127.0.0.1:<port>/), so a folder works on any port.
//   /api/appInfo    appInfo.json          (app info, e.g. {"StartAdPhoto":"${server}ad/open.jpg"})
//   /api/config     config.json           ({"records":[tab list], "extra":{"greyStyle":false}})
//   /api/systemSet  systemSet.json        ({"records":[{fileName, path, downloadUrl, versionNum}]})
//   /api/pageInfo?pageId=ID   modules/ID/page.json   (the page info with its moduleVersion)
//   /api/module?pageId=ID     {"pageInfo":<modules/ID/page.json>,
//                              "files":[{"path":<path under modules/ID/files/>,"content":<base64>}]}
// Any other path is a file of the folder (404 when missing).
// Command line: java ... stubserver.StubServer <folder> <port>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public final class StubServer {

    private final File folder;
    private final HttpServer server;

    private StubServer(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** Starts serving the folder on 127.0.0.1:port (0 takes a free port). */
    public static StubServer start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(folder, http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + stub.getAddress());
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String pageId = queryValue(exchange.getRequestURI().getRawQuery(), "pageId");
        if (path.contains("..") || pageId.contains("..")) {
            send(exchange, 404, new byte[0]);
        } else if (path.equals("/api/appInfo")) {
            answer(exchange, "appInfo.json", readJson("appInfo.json"));
        } else if (path.equals("/api/config")) {
            answer(exchange, "config.json", readJson("config.json"));
        } else if (path.equals("/api/systemSet")) {
            answer(exchange, "systemSet.json", readJson("systemSet.json"));
        } else if (path.equals("/api/pageInfo")) {
            answer(exchange, "modules/" + pageId + "/page.json", readJson("modules/" + pageId + "/page.json"));
        } else if (path.equals("/api/module")) {
            String page = readJson("modules/" + pageId + "/page.json");
            String module = null;
            if (page != null) {
                StringBuilder files = new StringBuilder();
                listFiles(new File(folder, "modules/" + pageId + "/files"), "", files);
                module = "{\"pageInfo\":" + page + ",\"files\":[" + files + "]}";
            }
            answer(exchange, "modules/" + pageId + "/page.json", module);
        } else {
            File file = new File(folder, path.substring(1));
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        }
    }

    private void answer(HttpExchange exchange, String name, String data) throws IOException {
        String text = data != null
                ? "{\"status\":\"1\",\"message\":\"ok\",\"data\":" + data + "}"
                : "{\"status\":\"0\",\"message\":\"no " + name + "\",\"data\":\"\"}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text with ${server} replaced, or null when there is no such file. */
    private String readJson(String name) throws IOException {
        File file = new File(folder, name);
        if (!file.isFile()) return null;
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", getAddress());
    }

    private static void listFiles(File dir, String prefix, StringBuilder out) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", out);
            } else {
                if (out.length() > 0) out.append(',');
                out.append("{\"path\":\"").append(prefix).append(child.getName()).append("\",\"content\":\"")
                        .append(Base64.getEncoder().encodeToString(Files.readAllBytes(child.toPath()))).append("\"}");
            }
        }
    }

    private static String queryValue(String query, String key) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
