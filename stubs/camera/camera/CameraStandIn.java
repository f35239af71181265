/*
 * Stands in for the Wi-Fi dash cam itself: the device the app reaches at its camera address
 * (HTTP commands `/?custom=1&cmd=N[&par=INT][&str=TEXT]`, files by path) and on its heartbeat
 * port (pushes). It answers from its own state and from a working copy of a folder of sample
 * files: `A/` is the SD card (device paths `A:\...`), `B/` the TF card (`B:\...`). Replies are
 * the XML that app.util.ResponseParser reads. It refuses every camera check (8099). In playback
 * mode (3001 par 2) it refuses recording and snapshots (-22); recording on/off is pushed (3020).
 *
 * Start: java stubs/camera/camera/CameraStandIn.java --port 8254 --heartbeat-port 3333
 *        --files stubs/camera/samples [--firmware 1.0.50]   (binds 127.0.0.1 only)
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class CameraStandIn {
    static final String[] RESOLUTIONS = {"1440P", "1080P", "720P"};
    static final int[][] FRAME = {{2560, 1440}, {1920, 1080}, {1280, 720}};
    static final int[] CYCLIC_MINUTES = {0, 1, 3, 5, 10};
    /** Setting cmd, default value, number of values (values run 0..n-1). */
    static final int[][] SETTINGS = {{2002, 1, 3}, {2003, 2, 5}, {2004, 0, 2}, {2007, 1, 2},
            {2011, 2, 4}, {3050, 0, 2}, {8005, 2, 4}, {8023, 0, 2}, {8026, 0, 2}, {8027, 1, 3},
            {8030, 1, 2}};
    static final String[][] MENUS = {{"2003", "OFF", "1MIN", "3MIN", "5MIN", "10MIN"},
            {"2011", "OFF", "LOW", "MED", "HIGH"}, {"8005", "OFF", "LOW", "MED", "HIGH"},
            {"8026", "3MIN", "6MIN"}, {"8027", "LOW", "MED", "HIGH"}, {"3032"}};
    static final Pattern NAME_TIME = Pattern.compile("(\\d{4})_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})");
    static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    record Item(Path file, String path, long size, LocalDateTime time, boolean video) {
        long epoch() {
            return time.atZone(ZoneId.systemDefault()).toEpochSecond();
        }
    }

    static final Comparator<Item> NEWEST_FIRST = Comparator.comparing(Item::time)
            .thenComparing(i -> i.file().getFileName().toString()).reversed();

    private final Path samples;
    private final int httpPort;
    private final int heartbeatPort;
    private final String firmware;
    private Path root;
    private HttpServer server;
    private ExecutorService executor;
    private ServerSocket heartbeat;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    private final Map<Integer, Integer> settings = new LinkedHashMap<>();
    private int cardStatus = 1;
    private int tfStatus = 1;
    private int recording = 0;
    private int mode = 1;
    private int liveStream = 1;
    private String ssid = "CARDV_A1B2";
    private String passphrase = "12345678";
    private String vin = "";
    private String sn = "CDV20250601000000001";
    private String mac = "02:1A:2B:3C:4D:5E";
    private Duration clockOffset = Duration.ZERO;
    private int shots = 0;
    private char listCard = 'A';
    /** The last file each 8055 type (1 videos, 2 photos) handed out; a mode switch clears it. */
    private final Map<Integer, Item> pageEnd = new HashMap<>();
    private final List<Path> copyQueue = new ArrayList<>();
    private volatile boolean copyCancelled;
    private Thread copyThread;
    private Path firmwareUpload;

    public CameraStandIn(Path samples, int httpPort, int heartbeatPort) {
        this(samples, httpPort, heartbeatPort, "1.0.50");
    }

    public CameraStandIn(Path samples, int httpPort, int heartbeatPort, String firmware) {
        this.samples = samples;
        this.httpPort = httpPort;
        this.heartbeatPort = heartbeatPort;
        this.firmware = firmware;
        resetSettings();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            a.put(args[i], args[i + 1]);
        }
        CameraStandIn camera = new CameraStandIn(Paths.get(a.getOrDefault("--files", "stubs/camera/samples")),
                Integer.parseInt(a.getOrDefault("--port", "8254")),
                Integer.parseInt(a.getOrDefault("--heartbeat-port", "3333")),
                a.getOrDefault("--firmware", "1.0.50"));
        camera.start();
        Runtime.getRuntime().addShutdownHook(new Thread(camera::stop));
        System.out.println("Camera stand-in: http://127.0.0.1:" + camera.getPort() + ", heartbeat "
                + camera.getHeartbeatPort() + ", cards in " + camera.root);
        Thread.currentThread().join();
    }

    /** Copies the sample folder to a fresh working folder (the cards) and opens both ports. */
    public void start() throws IOException {
        // The cards are a fresh temporary copy each time the camera starts, so deleting, locking,
        // copying or taking photos never changes the sample folder.
        root = Files.createTempDirectory("camera-cards");
        try (Stream<Path> s = Files.walk(samples)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path to = root.resolve(samples.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        heartbeat = new ServerSocket(heartbeatPort, 5, loopback);
        Thread accept = new Thread(this::acceptHeartbeats, "camera-heartbeat");
        accept.setDaemon(true);
        accept.start();
        server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        copyCancelled = true;
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        try {
            if (heartbeat != null) {
                heartbeat.close();
            }
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        if (root != null && Files.exists(root)) {
            try (Stream<Path> s = Files.walk(root)) {
                // Stopping deletes the working folder, so every change made to either card is
                // lost, unlike a real card, which keeps its files across power-off.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException ignored) {
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getHeartbeatPort() {
        return heartbeat.getLocalPort();
    }

    /** Writes a push block to every heartbeat client; true when at least one got it. */
    public boolean push(String block) {
        byte[] bytes = (block.endsWith("\n") ? block : block + "\n").getBytes(StandardCharsets.UTF_8);
        boolean sent = false;
        for (Socket s : clients) {
            try {
                synchronized (s) {
                    s.getOutputStream().write(bytes);
                    s.getOutputStream().flush();
                }
                sent = true;
            } catch (IOException e) {
                clients.remove(s);
            }
        }
        return sent;
    }

    /** SD card status as 3024 reports it: 0 removed, 1 ready, 2 locked, or a 30xx card code. */
    public synchronized void setCardStatus(int status) {
        cardStatus = status;
    }

    /** The serial number and MAC address 8015 reports. */
    public synchronized void setIdentity(String sn, String mac) {
        this.sn = sn;
        this.mac = mac;
    }

    /** TF card status as 8054 reports it (0 removed, 1 ready, 3/5 error, 4 unformatted); pushed. */
    public synchronized void setTfStatus(int status) {
        tfStatus = status;
        push("<Function>\n<Cmd>8054</Cmd>\n<Status>0</Status>\n<Value>" + status + "</Value>\n</Function>");
    }

    /** The card the file lists show ('A' SD, 'B' TF): the app's list requests don't name one. */
    public synchronized void showCard(char card) {
        listCard = card;
    }

    private void acceptHeartbeats() {
        while (!heartbeat.isClosed()) {
            try {
                Socket s = heartbeat.accept();
                clients.add(s);
                Thread reader = new Thread(() -> {
                    // The app's "send SocketHB" keep-alives are read and ignored.
                    try (InputStream in = s.getInputStream()) {
                        byte[] buf = new byte[256];
                        while (in.read(buf) != -1) {
                            // keep-alive
                        }
                    } catch (IOException ignored) {
                    }
                    clients.remove(s);
                }, "camera-heartbeat-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            if ("POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "text/xml", upload(ex).getBytes(StandardCharsets.UTF_8));
            } else if (q.containsKey("cmd") && (path.equals("/") || path.isEmpty())) {
                String xml = command(toInt(q.get("cmd"), -1), toInt(q.get("par"), null), q.get("str"), base);
                send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else if (q.containsKey("cmd")) {
                fileCommand(ex, toInt(q.get("cmd"), -1), path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            } else if (path.equals("/live.mp4")) {
                // The live view is the newest clip on the SD card, sent whole as one recorded file
                // with no frames streamed from a lens, unlike a real dash cam, whose live view
                // shows what it sees at that moment.
                List<Item> videos = list('A', true, false);
                sendFile(ex, videos.isEmpty() ? null : videos.get(0).file());
            } else {
                sendFile(ex, locate(path));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String command(int cmd, Integer par, String str, String base) throws IOException {
        for (int[] s : SETTINGS) {
            if (s[0] == cmd) {
                if (par == null || par < 0 || par >= s[2]) {
                    return reply(cmd, -1, "");
                }
                settings.put(cmd, par);
                return reply(cmd, 0, "");
            }
        }
        switch (cmd) {
            case 8099:
                // The camera check stays in force: no answer passes it.
                return reply(cmd, -1, "");
            case 2001:
                if (par == null || par < 0 || par > 1) {
                    return reply(cmd, -1, "");
                }
                if (par == 1 && cardError() != 0) {
                    return reply(cmd, cardError(), "");
                }
                if (par == 1 && mode == 2) {
                    return reply(cmd, -22, "");
                }
                if (recording != par) {
                    push("<Function>\n<Cmd>3020</Cmd>\n<Status>" + (par == 1 ? 1 : 2) + "</Status>\n</Function>");
                }
                recording = par;
                return reply(cmd, 0, "");
            case 3001:
                if (par == null) {
                    return reply(cmd, -1, "");
                }
                mode = par;
                pageEnd.clear();
                return reply(cmd, 0, "");
            case 2015:
                if (par != null) {
                    liveStream = par;
                }
                return reply(cmd, 0, "");
            case 2017:
                return snapshot();
            case 2019:
                return reply(cmd, 0, text(base + "/live.mp4"));
            case 3005:
            case 3006:
                return setClock(cmd, str);
            case 3010:
                if (cardError() != 0) {
                    return reply(cmd, cardError(), "");
                }
                if (cardStatus > 2) {
                    cardStatus = 1;
                }
                return reply(cmd, 0, "");
            case 3011:
                resetSettings();
                return reply(cmd, 0, "");
            case 3012:
                return reply(cmd, 0, text(firmware));
            case 3013:
                if (firmwareUpload == null) {
                    return reply(cmd, -1, "");
                }
                Files.deleteIfExists(firmwareUpload);
                firmwareUpload = null;
                return reply(cmd, 0, "");
            case 3014:
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                }
                return reply(cmd, 0, sb.toString());
            case 3015:
                return reply(cmd, 0, files(list(listCard, true, true)));
            case 3016:
            case 3018:
            case 3021:
            case 3033:
            case 3035:
            case 3036:
                return reply(cmd, 0, "");
            case 3017:
                // The free space reported here, and the total that 8012 reports, are those of the
                // host disk holding the working folder, not the capacity of a card. The SD and TF
                // cards therefore share one pair of figures.
                return reply(cmd, 0, value(Files.getFileStore(root).getUsableSpace()));
            case 8012:
                return reply(cmd, 0, value(Files.getFileStore(root).getTotalSpace()));
            case 3024:
                return reply(cmd, 0, value(cardStatus));
            case 3026:
                return reply(cmd, 0, text(base + "/FW96658A.bin"));
            case 3029:
                return reply(cmd, 0, "<SSID>" + esc(ssid) + "</SSID>\n<PASSPHRASE>"
                        + Base64.getEncoder().encodeToString(passphrase.getBytes(StandardCharsets.UTF_8)) + "</PASSPHRASE>\n");
            case 3030:
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < RESOLUTIONS.length; i++) {
                    items.append("<Item><Id>").append(i).append("</Id><Name>").append(RESOLUTIONS[i]).append("</Name></Item>\n");
                }
                return reply(cmd, 0, items.toString());
            case 3031:
                StringBuilder menus = new StringBuilder();
                for (String[] m : MENUS) {
                    if (str == null || str.equals("all") || str.equals(m[0])) {
                        menus.append("<Menu><Cmd>").append(m[0]).append("</Cmd>");
                        for (int i = 1; i < m.length; i++) {
                            menus.append("<Option>").append(m[i]).append("</Option>");
                        }
                        menus.append("</Menu>\n");
                    }
                }
                return reply(cmd, 0, menus.toString());
            case 3032:
                int colon = str == null ? -1 : str.indexOf(':');
                if (colon < 1 || str.length() - colon - 1 < 8) {
                    return reply(cmd, -1, "");
                }
                ssid = str.substring(0, colon);
                passphrase = str.substring(colon + 1);
                return reply(cmd, 0, "");
            case 4003:
                Path doomed = device(str);
                if (doomed == null || !Files.isRegularFile(doomed)) {
                    return reply(cmd, -1, "");
                }
                Files.delete(doomed);
                if (isVideo(doomed)) {
                    Files.deleteIfExists(thumbnail(doomed));
                }
                return reply(cmd, 0, "");
            case 8011:
                return lock(str);
            case 8013:
            case 8055:
                return search(cmd, str);
            case 8015:
                return reply(cmd, 0, "<SN>" + sn + "</SN>\n<MAC>" + mac + "</MAC>\n");
            case 8050:
                Path source = device(str);
                if (source == null || str.charAt(0) != 'A' || !Files.isRegularFile(source)) {
                    return reply(cmd, -1, "");
                }
                copyQueue.add(source);
                return reply(cmd, 0, "");
            case 8051:
                return copy(par);
            case 8053:
                if (str != null) {
                    vin = str;
                    return reply(cmd, 0, "");
                }
                return reply(cmd, 0, text(vin));
            case 8054:
                return reply(cmd, 0, value(tfStatus));
            default:
                return reply(cmd, -256, "");
        }
    }

    /** 4001 (thumbnail) and 4005 (clip info) on a file URL. */
    private void fileCommand(HttpExchange ex, int cmd, String path) throws IOException {
        Path file = locate(path);
        if (cmd == 4001) {
            sendFile(ex, file == null ? null : isVideo(file) ? thumbnail(file) : file);
            return;
        }
        String xml;
        if (cmd == 4005 && file != null && isVideo(file)) {
            int[] frame;
            int minutes;
            synchronized (this) {
                // Width, height and length come from the current resolution and cyclic-length
                // settings rather than from the clip itself. Every clip reports the same values
                // until a setting changes, whereas a real camera's clips each carry their own
                // recorded size and duration.
                frame = FRAME[settings.get(2002)];
                minutes = CYCLIC_MINUTES[settings.get(2003)];
            }
            xml = reply(cmd, 0, text("Width:" + frame[0] + ",Height:" + frame[1] + ",Length:" + Math.max(minutes, 1) * 60));
        } else {
            xml = reply(cmd, cmd == 4005 ? -1 : -256, "");
        }
        send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private String snapshot() throws IOException {
        if (cardError() != 0) {
            return reply(2017, cardError(), "");
        }
        if (mode == 2) {
            return reply(2017, -22, "");
        }
        String name = LocalDateTime.now().plus(clockOffset).format(DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss"))
                + String.format("_%03d.JPG", ++shots);
        Path photo = root.resolve("A/CARDV/PHOTO/" + name);
        Files.createDirectories(photo.getParent());
        // Each photo is a 64 by 36 image of a single flat colour rather than a frame captured at
        // the camera's resolution as on a real device. The colour changes with the shot counter,
        // so successive snapshots still give different files.
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0x202020 + shots * 0x301070);
            }
        }
        ImageIO.write(image, "jpg", photo.toFile());
        push("<Function>\n<Cmd>8025</Cmd>\n<Status>0</Status>\n<String>" + devicePath('A', photo) + "</String>\n</Function>");
        return reply(2017, 0, "");
    }

    private String setClock(int cmd, String str) {
        if (str == null) {
            return reply(cmd, 0, "");
        }
        Matcher m = Pattern.compile("\\d+").matcher(str);
        int[] n = new int[3];
        int found = 0;
        while (found < 3 && m.find()) {
            n[found++] = Integer.parseInt(m.group());
        }
        if (found < 3) {
            return reply(cmd, -1, "");
        }
        try {
            LocalDateTime now = LocalDateTime.now().plus(clockOffset);
            LocalDateTime set = cmd == 3005 ? now.withYear(n[0]).withMonth(n[1]).withDayOfMonth(n[2])
                    : now.withHour(n[0]).withMinute(n[1]).withSecond(n[2]);
            clockOffset = Duration.between(LocalDateTime.now(), set);
            return reply(cmd, 0, "");
        } catch (RuntimeException e) {
            return reply(cmd, -1, "");
        }
    }

    /** 8011: moves a clip (and its thumbnail) into its folder's RO folder, or out of RO/PARK. */
    private String lock(String str) throws IOException {
        Path clip = device(str);
        if (clip == null || !Files.isRegularFile(clip) || !isVideo(clip)) {
            return reply(8011, -1, "");
        }
        Path dir = clip.getParent();
        String folder = dir.getFileName().toString();
        Path to = folder.equalsIgnoreCase("RO") || folder.equalsIgnoreCase("PARK") ? dir.getParent() : dir.resolve("RO");
        Files.createDirectories(to);
        Path thumb = thumbnail(clip);
        if (Files.exists(thumb)) {
            Files.move(thumb, to.resolve(thumb.getFileName()));
        }
        Path moved = Files.move(clip, to.resolve(clip.getFileName()));
        return reply(8011, 0, text(devicePath(str.charAt(0), moved)));
    }

    /**
     * 8013 "start-end" (both kinds) and 8055 "start-end-count-type" (1 videos, 2 photos). The app
     * asks 8055 the same range for every page, so the camera pages on by itself: a page of a type
     * starts after the last file the previous page of that type gave, until a mode switch (3001).
     */
    private String search(int cmd, String str) throws IOException {
        String[] p = str == null ? new String[0] : str.split("-");
        if (p.length != (cmd == 8013 ? 2 : 4)) {
            return reply(cmd, -1, "");
        }
        try {
            long start = Long.parseLong(p[0].trim());
            long end = Long.parseLong(p[1].trim());
            int count = cmd == 8013 ? Integer.MAX_VALUE : Integer.parseInt(p[2].trim());
            int type = cmd == 8013 ? 0 : Integer.parseInt(p[3].trim());
            if (cmd == 8055 && type != 1 && type != 2) {
                return reply(cmd, -1, "");
            }
            Item last = cmd == 8055 ? pageEnd.get(type) : null;
            List<Item> found = list(listCard, type != 2, type != 1).stream()
                    .filter(i -> i.epoch() >= start && i.epoch() < end && (last == null || NEWEST_FIRST.compare(i, last) > 0))
                    .collect(Collectors.toList());
            List<Item> page = found.subList(0, Math.min(count, found.size()));
            if (cmd == 8055 && !page.isEmpty()) {
                pageEnd.put(type, page.get(page.size() - 1));
            }
            String body = files(page);
            return reply(cmd, 0, cmd == 8055 && found.size() <= count ? body + "<End>1</End>\n" : body);
        } catch (NumberFormatException e) {
            return reply(cmd, -1, "");
        }
    }

    /** 8051: par 0 starts copying the 8050-queued files to the TF card, par 1 cancels. */
    private String copy(Integer par) {
        if (par != null && par == 1) {
            copyCancelled = true;
            return reply(8051, 0, value(0));
        }
        if (par == null || par != 0) {
            return reply(8051, -1, "");
        }
        if (copyThread != null && copyThread.isAlive()) {
            return reply(8051, -22, "");
        }
        if (copyQueue.isEmpty() || tfStatus != 1) {
            copyQueue.clear();
            return reply(8051, 0, value(0));
        }
        final List<Path> files = new ArrayList<>(copyQueue);
        copyQueue.clear();
        copyCancelled = false;
        copyThread = new Thread(() -> {
            int n = files.size();
            for (int i = 0; i < n; i++) {
                try {
                    // Each file takes a fixed 300 ms whatever its size, so progress pushes arrive
                    // at an even pace. Real copying time grows with file size.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                if (copyCancelled) {
                    pushCopy(-5, i, n, 1);
                    return;
                }
                try {
                    Path from = files.get(i);
                    Path to = root.resolve("B").resolve(root.resolve("A").relativize(from).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                    if (isVideo(from) && Files.exists(thumbnail(from))) {
                        Files.copy(thumbnail(from), thumbnail(to), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    pushCopy(-1, i, n, 1);
                    return;
                }
                pushCopy(i + 1 < n ? 2 : 0, i + 1, n, 0);
            }
        }, "camera-copy");
        copyThread.setDaemon(true);
        copyThread.start();
        return reply(8051, 0, value(1));
    }

    private void pushCopy(int value, int done, int total, int flag) {
        push("<Function>\n<Cmd>8050</Cmd>\n<Status>0</Status>\n<Value>" + value + "</Value>\n<Progress>" + done + "/" + total
                + "</Progress>\n<Percent>" + done * 100 / total + "</Percent>\n<Flag>" + flag + "</Flag>\n</Function>");
    }

    /** Stores the multipart field "file" of a firmware upload on the SD card. */
    private String upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            byte[] delimiter = ("\r\n--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] text = new byte[body.length + 2];
            text[0] = '\r';
            text[1] = '\n';
            System.arraycopy(body, 0, text, 2, body.length);
            int at = indexOf(text, delimiter, 0);
            while (at >= 0) {
                int headEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int next = indexOf(text, delimiter, at + delimiter.length);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(text, at, headEnd - at, StandardCharsets.ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (head.contains("name=\"file\"")) {
                    String name = file.find() && !file.group(1).isEmpty() ? Paths.get(file.group(1)).getFileName().toString() : "FW96658A.bin";
                    synchronized (this) {
                        firmwareUpload = root.resolve("A").resolve(name);
                        Files.createDirectories(firmwareUpload.getParent());
                        Files.write(firmwareUpload, Arrays.copyOfRange(text, headEnd + 4, next));
                    }
                    return reply(3026, 0, "");
                }
                at = next;
            }
        }
        return reply(3026, -1, "");
    }

    // ------------------------------------------------------------------ files

    /** The files of one card, newest first: clips (.MOV/.MP4) and photos (.JPG not beside a clip). */
    private List<Item> list(char card, boolean videos, boolean photos) throws IOException {
        Path base = root.resolve(String.valueOf(card));
        if (!Files.isDirectory(base)) {
            return new ArrayList<>();
        }
        List<Item> items = new ArrayList<>();
        try (Stream<Path> s = Files.walk(base)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                boolean video = isVideo(f);
                boolean photo = f.getFileName().toString().toUpperCase().endsWith(".JPG") && !hasClip(f);
                if ((video && videos) || (photo && photos)) {
                    items.add(new Item(f, devicePath(card, f), Files.size(f), time(f), video));
                }
            }
        }
        items.sort(NEWEST_FIRST);
        return items;
    }

    private static String files(List<Item> items) {
        StringBuilder sb = new StringBuilder();
        for (Item i : items) {
            sb.append("<File><NAME>").append(i.file().getFileName()).append("</NAME><FPATH>").append(i.path())
                    .append("</FPATH><SIZE>").append(i.size()).append("</SIZE><TIME>").append(i.time().format(LIST_TIME))
                    .append("</TIME></File>\n");
        }
        return sb.toString();
    }

    private static LocalDateTime time(Path f) throws IOException {
        Matcher m = NAME_TIME.matcher(f.getFileName().toString());
        if (m.find()) {
            try {
                return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
            } catch (RuntimeException ignored) {
                // not a date after all: the file's own time
            }
        }
        return LocalDateTime.ofInstant(Files.getLastModifiedTime(f).toInstant(), ZoneId.systemDefault());
    }

    private static boolean isVideo(Path f) {
        String n = f.getFileName().toString().toUpperCase();
        return n.endsWith(".MOV") || n.endsWith(".MP4");
    }

    private static Path thumbnail(Path clip) {
        String n = clip.getFileName().toString();
        return clip.resolveSibling(n.substring(0, n.lastIndexOf('.')) + ".JPG");
    }

    private static boolean hasClip(Path jpg) {
        String n = jpg.getFileName().toString();
        String stem = n.substring(0, n.lastIndexOf('.'));
        return Files.exists(jpg.resolveSibling(stem + ".MOV")) || Files.exists(jpg.resolveSibling(stem + ".MP4"));
    }

    private String devicePath(char card, Path f) {
        return card + ":\\" + root.resolve(String.valueOf(card)).relativize(f).toString().replace('/', '\\');
    }

    /** A device path A:\DIR\FILE or B:\DIR\FILE to its file in the working folder, or null. */
    private Path device(String path) {
        if (path == null || path.length() < 3 || path.charAt(1) != ':' || "AB".indexOf(path.charAt(0)) < 0) {
            return null;
        }
        Path card = root.resolve(path.substring(0, 1));
        Path f = card.resolve(path.substring(2).replace('\\', '/').replaceFirst("^/+", "")).normalize();
        return f.startsWith(card) ? f : null;
    }

    /** A file URL path (/DIR/FILE) to its file: the SD card first, then the TF card. */
    private Path locate(String urlPath) {
        for (String card : new String[]{"A", "B"}) {
            Path c = root.resolve(card);
            Path f = c.resolve(urlPath.replaceFirst("^/+", "")).normalize();
            if (f.startsWith(c) && Files.isRegularFile(f)) {
                return f;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private int cardError() {
        return cardStatus == 0 ? -52 : cardStatus == 2 ? -63 : 0;
    }

    private void resetSettings() {
        for (int[] s : SETTINGS) {
            settings.put(s[0], s[1]);
        }
    }

    static String reply(int cmd, int status, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + body + "</Function>";
    }

    static String text(String s) {
        return "<String>" + esc(s) + "</String>\n";
    }

    static String value(long v) {
        return "<Value>" + v + "</Value>\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Integer toInt(String s, Integer otherwise) {
        try {
            return s == null ? otherwise : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") ? "; charset=UTF-8" : ""));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getFileName().toString().toUpperCase();
        send(ex, 200, n.endsWith(".JPG") ? "image/jpeg" : n.endsWith(".MOV") ? "video/quicktime"
                : n.endsWith(".MP4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(f));
    }
}
