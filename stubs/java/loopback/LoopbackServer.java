// Stand-in for the remote servers the app talks to (not served): a loopback HTTP server that serves
// the catalogue zip (zipped with the app's zip password from data/catalogue.json), the list date
// (Last-Modified), station history JSON and logos from its data folder, and endless ICY streams
// with titles from data/titles.txt. It stops by itself after a bounded time.
package loopback;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class LoopbackServer {
    private static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
    private static final String CATALOGUE_PATH = "/player/listradio_zip/GetZipList_new.php";
    private static final String LIST_DATE_PATH = "/list/list_ru/list_old_ru.zip";
    private static final int META_INT = 8192;
    private static final int CHUNK = 2048;
    private static final long CHUNK_MILLIS = 125; // 16 KB/s
    private static final int BLOCKS_PER_TITLE = 4;
    // silent MPEG-1 layer III frames: this header (128 kbit/s, the stream's rate; 48 kHz; mono), then zeros
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x94, (byte) 0xC4};
    private static final int FRAME_SIZE = 384;

    private final ServerSocket serverSocket;
    private final File dataDir;
    private final byte[] zip;
    private final List<String> titles;
    private final Set<String> failingHosts = ConcurrentHashMap.newKeySet();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile long listLastModified = System.currentTimeMillis();
    private volatile boolean running = true;

    private LoopbackServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.zip = buildZip(new File(dataDir, "catalogue.json"));
        this.titles = Files.readAllLines(new File(dataDir, "titles.txt").toPath(), StandardCharsets.UTF_8);
        titles.removeIf(String::isBlank);
        // binds the loopback address that stubs/hosts (-Djdk.net.hosts.file) gives the app's hosts
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("station.example"));
    }

    public static LoopbackServer start(int port, File dataDir, long maxMillis) throws IOException {
        LoopbackServer server = new LoopbackServer(port, dataDir);
        daemon(server::acceptLoop);
        daemon(() -> {
            try {
                Thread.sleep(maxMillis);
            } catch (InterruptedException ignored) {
            }
            server.stop();
        });
        return server;
    }

    public static void main(String[] args) throws Exception {
        LoopbackServer server = start(Integer.parseInt(args[0]), new File(args[1]), Long.parseLong(args[2]) * 1000);
        System.out.println("LoopbackServer listening on port " + server.serverSocket.getLocalPort());
        server.stopped.await();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            closeQuietly(s);
        }
        stopped.countDown();
    }

    public void setFailing(String host, boolean failing) {
        if (failing) failingHosts.add(host);
        else failingHosts.remove(host);
    }

    public void setListLastModified(long millis) {
        listLastModified = millis;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "loopback");
        t.setDaemon(true);
        t.start();
    }

    private static byte[] buildZip(File json) throws IOException {
        File tmp = File.createTempFile("radiolist", ".zip");
        tmp.delete();
        ZipParameters params = new ZipParameters();
        params.setFileNameInZip("radiolist.json");
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipFile zipFile = new ZipFile(tmp, ZIP_PASSWORD.toCharArray());
             InputStream in = new FileInputStream(json)) {
            zipFile.addStream(in, params);
        }
        byte[] bytes = Files.readAllBytes(tmp.toPath());
        tmp.delete();
        return bytes;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                daemon(() -> {
                    try {
                        handle(s);
                    } catch (IOException ignored) {
                        // client went away
                    } finally {
                        clients.remove(s);
                        closeQuietly(s);
                    }
                });
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) return;
        String method = requestLine[0];
        String path = requestLine[1];
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        // Form parameters (lang=...) are read and ignored.
        in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String host = headers.getOrDefault("host", "");
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        boolean head = method.equals("HEAD");
        OutputStream out = s.getOutputStream();

        if (failingHosts.contains(host)) {
            respond(out, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8), null, head);
        } else if ((host.equals("station.example") || host.equals("station-mirror.example")) && path.equals(CATALOGUE_PATH)) {
            respond(out, 200, "application/zip", zip, null, head);
        } else if (host.equals("stream.radiolist.example") && path.equals(LIST_DATE_PATH)) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            respond(out, 200, "application/zip", zip, "Last-Modified: " + format.format(new Date(listLastModified)), head);
        } else if (host.equals("meta.streamhub.example") && path.matches("/[^/]+_history\\.json")) {
            File file = new File(new File(dataDir, "history"), path.substring(1));
            if (file.isFile()) respond(out, 200, "application/json", Files.readAllBytes(file.toPath()), null, head);
            else respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null, head);
        } else if (path.endsWith(".jpeg") || path.endsWith(".png")) {
            // Any path ending in .jpeg or .png, on any host that is not set failing, gets the same
            // logo.png bytes labelled image/png, whereas a real logo server returns the image that
            // was asked for.
            respond(out, 200, "image/png", Files.readAllBytes(new File(dataDir, "logo.png").toPath()), null, head);
        } else if (host.equals("stream.radiolist.example") && path.matches("/live/[^/]+-(low|med|hi)")) {
            stream(out, path.substring("/live/".length()), "1".equals(headers.get("icy-metadata")), head);
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null, head);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, String extraHeader, boolean head)
            throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
        StringBuilder h = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        h.append("Content-Length: ").append(body.length).append("\r\n");
        if (extraHeader != null) h.append(extraHeader).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(body);
        out.flush();
    }

    /** Writes silent MP3 frames at a steady rate, with an ICY metadata block after every META_INT bytes when asked. */
    private void stream(OutputStream out, String name, boolean icy, boolean head) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.0 200 OK\r\n");
        h.append("Content-Type: audio/mpeg\r\n");
        h.append("icy-name: ").append(name).append("\r\n");
        if (icy) h.append("icy-metaint: ").append(META_INT).append("\r\n");
        h.append("\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        if (head) return;
        byte[] audio = new byte[CHUNK];
        long sent = 0;
        int blocks = 0;
        int sinceMeta = 0;
        while (running) {
            for (int i = 0; i < CHUNK; i++, sent++) {
                int inFrame = (int) (sent % FRAME_SIZE);
                audio[i] = inFrame < FRAME_HEADER.length ? FRAME_HEADER[inFrame] : 0;
            }
            // Each frame is the fixed header followed by zeros, so a player decodes only silence,
            // unlike a live station stream, which carries sound.
            out.write(audio);
            sinceMeta += CHUNK;
            if (icy && sinceMeta == META_INT) {
                // Titles come from titles.txt in turn, and each is held for four metadata blocks
                // (4 × 8192 bytes at 16384 bytes a second, about 2 s), not for as long as a real
                // song plays; an empty list sends StreamTitle='' instead.
                String title = titles.isEmpty() ? "" : titles.get((blocks / BLOCKS_PER_TITLE) % titles.size());
                out.write(metadataBlock(title));
                blocks++;
                sinceMeta = 0;
            }
            out.flush();
            try {
                Thread.sleep(CHUNK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int n = (text.length + 15) / 16;
        byte[] block = new byte[1 + n * 16];
        block[0] = (byte) n;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
