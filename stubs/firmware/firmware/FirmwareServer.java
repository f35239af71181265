/*
 * Stands in for the firmware update server that UpgradeActivity asks at its base URL (system
 * property dvr.ota). A GET of an update path (the one the camera's version prefix picks) answers
 * the JSON app.util.ProductParser reads, {"productmodel":{"version","url","file_size","updateDate"}},
 * for the newest firmware kept under that path in the folder given at its start; a GET of a file's
 * path serves the file. Folder layout: <update path>/<version>/<firmware file>, e.g.
 * alt_line/b0202g/1.0.50.9/FW96658A.bin; the base URL's own path keeps its versions at the top.
 * A path with no version folder answers 404.
 *
 * Start: java stubs/firmware/firmware/FirmwareServer.java --port 8255 --files stubs/firmware/samples
 *        (binds 127.0.0.1 only)
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class FirmwareServer {
    private final Path folder;
    private final int port;
    private HttpServer server;

    public FirmwareServer(Path folder, int port) {
        this.folder = folder.toAbsolutePath().normalize();
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            a.put(args[i], args[i + 1]);
        }
        FirmwareServer server = new FirmwareServer(Paths.get(a.getOrDefault("--files", "stubs/firmware/samples")),
                Integer.parseInt(a.getOrDefault("--port", "8255")));
        server.start();
        System.out.println("Firmware server stand-in: http://127.0.0.1:" + server.port + ", firmware in " + server.folder);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Path target = folder.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            Path file = !target.startsWith(folder) ? null : Files.isRegularFile(target) ? target : newest(target);
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            if (file == target) {
                body = Files.readAllBytes(file);
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                String url = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/"
                        + folder.relativize(file).toString().replace('\\', '/');
                body = ("{\"productmodel\":{\"version\":\"" + file.getParent().getFileName() + "\",\"url\":\"" + url
                        + "\",\"file_size\":\"" + Files.size(file) + "\",\"updateDate\":\""
                        + Files.getLastModifiedTime(file).toString().substring(0, 10) + "\"}}").getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** The firmware file in the highest version folder right under dir, or null. */
    private static Path newest(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return null;
        }
        Path version;
        try (Stream<Path> s = Files.list(dir)) {
            version = s.filter(p -> Files.isDirectory(p) && p.getFileName().toString().matches("\\d+(\\.\\d+)+"))
                    .max(Comparator.comparing(p -> Arrays.stream(p.getFileName().toString().split("\\."))
                            .mapToInt(Integer::parseInt).toArray(), Arrays::compare)).orElse(null);
        }
        if (version == null) {
            return null;
        }
        try (Stream<Path> s = Files.list(version)) {
            return s.filter(Files::isRegularFile).findFirst().orElse(null);
        }
    }
}
