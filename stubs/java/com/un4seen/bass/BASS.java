// Stand-in for the BASS audio engine (native, not served): the members the app calls. It is a device
// that plays no sound. BASS_StreamCreateURL really opens the stream over HTTP (HTTP/1.x or ICY answer),
// a reader thread downloads it as fast as playback uses it (icy-br, else 128 kbps, NET_BUFFER ms
// ahead), parses ICY metadata blocks, counts the buffered bytes and fires the META and END syncs.
// Effects keep their parameters per handle. There is no FFT data (BASS_ChannelGetData gives -1).
package com.un4seen.bass;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;

public class BASS {
    public static final int BASS_OK = 0, BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_ILLPARAM = 20,
            BASS_ERROR_NOTAVAIL = 37, BASS_ERROR_TIMEOUT = 40, BASS_ERROR_FILEFORM = 41;
    public static final int BASS_CONFIG_BUFFER = 0, BASS_CONFIG_UPDATETHREADS = 1, BASS_CONFIG_DEV_BUFFER = 2,
            BASS_CONFIG_DEV_PERIOD = 3, BASS_CONFIG_FLOAT = 4, BASS_CONFIG_NET_BUFFER = 5, BASS_CONFIG_NET_PREBUF = 6,
            BASS_CONFIG_NET_PLAYLIST = 7, BASS_CONFIG_NET_AGENT = 8, BASS_CONFIG_NET_PROXY = 9;
    public static final int BASS_SAMPLE_FLOAT = 0x100, BASS_STREAM_BLOCK = 0x200, BASS_STREAM_STATUS = 0x400,
            BASS_STREAM_AUTOFREE = 0x800;
    public static final int BASS_FILEPOS_DOWNLOAD = 1, BASS_FILEPOS_END = 2, BASS_FILEPOS_CONNECTED = 3, BASS_FILEPOS_BUFFER = 4;
    public static final int BASS_SYNC_END = 1, BASS_SYNC_META = 2, BASS_SYNC_OGG_CHANGE = 3;
    public static final int BASS_ATTRIB_VOL = 1, BASS_ATTRIB_NOBUFFER = 2;
    public static final int BASS_TAG_META = 1, BASS_TAG_OGG = 2;
    public static final int BASS_DATA_FFT4096 = 0x80000005;

    private static final int NET_TIMEOUT = 5000;
    private static final Map<Integer, Object> config = new ConcurrentHashMap<>();
    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final Map<Integer, Effect> effects = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Timer slides = new Timer("BASS slides", true);
    private static volatile int error;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_CHANNELINFO {
        public int freq, chans, flags;
        public String filename;
    }

    private static class Stream {
        final int handle, flags;
        final String url;
        final List<Object[]> syncs = new CopyOnWriteArrayList<>(); // {type, SYNCPROC, user, sync handle}
        volatile Socket socket;
        volatile boolean open = true, connected = true;
        volatile String meta;
        int rate = 16000, metaint; // bytes a second, bytes between metadata blocks
        long size, downloaded, used, last;
        boolean playing;

        Stream(int handle, String url, int flags) {
            this.handle = handle;
            this.url = url;
            this.flags = flags;
        }

        /** Bytes downloaded and not yet used; playback uses them at the stream's byte rate. */
        synchronized long buffered() {
            long now = System.nanoTime();
            if (playing) used = Math.min(downloaded, used + (now - last) * rate / 1000000000L);
            last = now;
            return downloaded - used;
        }

        synchronized void setPlaying(boolean playing) {
            buffered();
            this.playing = playing;
        }

        synchronized void add(int n) {
            downloaded += n;
        }
    }

    private static class Effect {
        final int stream;
        Object params;

        Effect(int stream) {
            this.stream = stream;
        }
    }

    private static int fail(int code) {
        error = code;
        return 0;
    }

    private static boolean failed(int code) {
        error = code;
        return false;
    }

    private static Stream stream(int handle) {
        Stream s = streams.get(handle);
        error = s == null ? BASS_ERROR_HANDLE : BASS_OK;
        return s;
    }

    /**
     * No output device is opened and all three arguments are ignored, so this always succeeds,
     * unlike the library, which initialises the given device and can fail.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        error = BASS_OK;
        return true;
    }

    public static boolean BASS_Free() {
        for (int handle : streams.keySet()) BASS_StreamFree(handle);
        error = BASS_OK;
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return error;
    }

    /**
     * Any option is stored without a check, whereas the library rejects an option it does not
     * know.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return true;
    }

    /**
     * An option that was never set gives 0 here, unlike the library, which gives the option's
     * default value.
     */
    public static int BASS_GetConfig(int option) {
        Object value = config.get(option);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        if (value == null) config.remove(option);
        else config.put(option, value);
        return true;
    }

    /** There are no plugins to load here, so every file fails as not being one. */
    public static int BASS_PluginLoad(String file, int flags) {
        return fail(BASS_ERROR_FILEFORM);
    }

    public static boolean BASS_PluginFree(int handle) {
        return true;
    }

    /**
     * The offset is ignored, so the download always starts at the beginning of the resource,
     * unlike the library, which starts at the given file position.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        Stream s = new Stream(nextHandle.getAndIncrement(), url, flags);
        InputStream in;
        StringBuilder headers = new StringBuilder();
        try {
            in = connect(s, url, headers);
        } catch (IOException | RuntimeException e) {
            close(s);
            return fail(e instanceof SocketTimeoutException ? BASS_ERROR_TIMEOUT : BASS_ERROR_FILEOPEN);
        }
        Object netBuffer = config.get(BASS_CONFIG_NET_BUFFER);
        s.size = Math.max(1, (long) s.rate * (netBuffer instanceof Integer ? (Integer) netBuffer : 5000) / 1000);
        streams.put(s.handle, s);
        if (proc != null && (flags & BASS_STREAM_STATUS) != 0)
            proc.DOWNLOADPROC(ByteBuffer.wrap(headers.append('\0').toString().getBytes(StandardCharsets.UTF_8)), 0, user);
        Thread reader = new Thread(() -> download(s, in, proc, user), "BASS stream " + s.handle);
        reader.setDaemon(true);
        reader.start();
        error = BASS_OK;
        return s.handle;
    }

    /** Sends the request (through NET_PROXY when set) and reads the answer's headers, following redirects. */
    private static InputStream connect(Stream s, String url, StringBuilder headers) throws IOException {
        for (int redirects = 0; redirects < 5; redirects++) {
            URL u = new URL(url);
            int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
            String proxy = (String) config.get(BASS_CONFIG_NET_PROXY), target = u.getFile().isEmpty() ? "/" : u.getFile();
            Socket socket = new Socket();
            s.socket = socket;
            if (proxy != null && !proxy.isEmpty() && u.getProtocol().equals("http")) {
                String hostPort = proxy.substring(proxy.lastIndexOf('@') + 1);
                int colon = hostPort.lastIndexOf(':');
                socket.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), NET_TIMEOUT);
                target = url;
            } else {
                socket.connect(new InetSocketAddress(u.getHost(), port), NET_TIMEOUT);
                if (u.getProtocol().equals("https"))
                    s.socket = socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, u.getHost(), port, true);
            }
            socket.setSoTimeout(NET_TIMEOUT);
            Object agent = config.get(BASS_CONFIG_NET_AGENT);
            // NET_PLAYLIST is never read, so a playlist URL is fetched and played as if it were
            // the stream itself.
            socket.getOutputStream().write(("GET " + target + " HTTP/1.0\r\nHost: " + u.getHost() + (u.getPort() < 0 ? "" : ":" + port)
                    + "\r\nUser-Agent: " + (agent == null ? "BASS" : agent) + "\r\nIcy-MetaData: 1\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String status = readLine(in), location = null; // "HTTP/1.1 200 OK" or "ICY 200 OK"
            int code = Integer.parseInt(status.split(" ")[1]);
            headers.setLength(0);
            headers.append(status).append('\0');
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                headers.append(line).append('\0');
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase(), value = line.substring(colon + 1).trim();
                if (name.equals("location")) location = value;
                else if (name.equals("icy-metaint")) s.metaint = Integer.parseInt(value);
                else if (name.equals("icy-br")) s.rate = Integer.parseInt(value.split(",")[0]) * 125;
            }
            if (code == 200) return in;
            socket.close();
            if (code / 100 != 3 || location == null) throw new IOException(status);
            url = new URL(u, location).toString();
        }
        throw new IOException("too many redirects");
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /** Reader thread: keeps the buffer NET_BUFFER ms ahead of playback and takes out the metadata blocks. */
    private static void download(Stream s, InputStream in, DOWNLOADPROC proc, Object user) {
        byte[] buf = new byte[8192];
        int left = s.metaint;
        try {
            while (s.open) {
                if (s.buffered() >= s.size) {
                    Thread.sleep(20);
                    continue;
                }
                int n = in.read(buf, 0, left > 0 ? Math.min(left, buf.length) : buf.length);
                if (n < 0) break;
                s.add(n);
                if (proc != null) proc.DOWNLOADPROC(ByteBuffer.wrap(buf, 0, n), n, user);
                if (left > 0 && (left -= n) == 0) {
                    int length = in.read();
                    if (length < 0) break;
                    byte[] block = new byte[length * 16];
                    new DataInputStream(in).readFully(block);
                    String meta = new String(block, StandardCharsets.UTF_8).replace("\0", "");
                    if (!meta.isEmpty() && !meta.equals(s.meta)) {
                        s.meta = meta;
                        fire(s, BASS_SYNC_META);
                    }
                    left = s.metaint;
                }
            }
        } catch (IOException | InterruptedException e) {
            // a failed or closed connection ends the download like the end of the stream
        }
        s.connected = false;
        if (proc != null) proc.DOWNLOADPROC(null, 0, user);
        // The end comes when playback has used what was downloaded.
        while (s.open && (!s.playing || s.buffered() > 0)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (s.open) {
            fire(s, BASS_SYNC_END);
            BASS_ChannelStop(s.handle);
        }
    }

    private static void fire(Stream s, int type) {
        for (Object[] sync : s.syncs)
            if ((Integer) sync[0] == type) ((SYNCPROC) sync[1]).SYNCPROC((Integer) sync[3], s.handle, 0, sync[2]);
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream s = streams.remove(handle);
        if (s == null) return failed(BASS_ERROR_HANDLE);
        close(s);
        effects.values().removeIf(e -> e.stream == handle);
        error = BASS_OK;
        return true;
    }

    private static void close(Stream s) {
        s.open = false;
        s.connected = false;
        try {
            if (s.socket != null) s.socket.close();
        } catch (IOException ignored) {
        }
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Stream s = stream(handle);
        if (s == null) return -1;
        switch (mode) {
            case BASS_FILEPOS_BUFFER: return Math.min(s.size, s.buffered());
            case BASS_FILEPOS_DOWNLOAD: return s.downloaded;
            case BASS_FILEPOS_END: return s.size; // a live stream has no length: the buffer's size
            case BASS_FILEPOS_CONNECTED: return s.connected ? 1 : 0;
        }
        error = BASS_ERROR_ILLPARAM;
        return -1;
    }

    /**
     * The param argument is ignored, and the only syncs ever fired are META and END, so an
     * OGG_CHANGE sync is accepted but never called, unlike in the library.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream s = stream(handle);
        if (s == null) return 0;
        int sync = nextHandle.getAndIncrement();
        s.syncs.add(new Object[]{type, proc, user, sync});
        return sync;
    }

    /**
     * The restart flag is ignored; playing only starts the clock that uses up buffered bytes.
     */
    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream s = stream(handle);
        if (s != null) s.setPlaying(true);
        return s != null;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream s = stream(handle);
        if (s != null) s.setPlaying(false);
        return s != null;
    }

    /** Stops the channel; an AUTOFREE stream is freed then. */
    public static boolean BASS_ChannelStop(int handle) {
        Stream s = stream(handle);
        if (s == null) return false;
        s.setPlaying(false);
        if ((s.flags & BASS_STREAM_AUTOFREE) != 0) BASS_StreamFree(handle);
        return true;
    }

    /**
     * Attribute and value are dropped, so volume and NOBUFFER changes have no effect here, unlike
     * the library, which applies them to the channel.
     */
    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        return stream(handle) != null;
    }

    /** Sliding the volume to -1 stops the channel when the slide ends. */
    public static boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        if (stream(handle) == null) return false;
        // Other attributes, and volume slides to zero or above, change nothing here, unlike the
        // library, which moves the attribute to the value over the given milliseconds.
        if (attrib == BASS_ATTRIB_VOL && value < 0) {
            slides.schedule(new TimerTask() {
                @Override
                public void run() {
                    BASS_ChannelStop(handle);
                }
            }, time);
        }
        return true;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Stream s = stream(handle);
        return s != null && tags == BASS_TAG_META ? s.meta : null;
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Stream s = stream(handle);
        if (s == null) return false;
        // Frequency and channel count are fixed for every stream, unlike the library, which
        // reports the format of the decoded stream.
        info.freq = 44100;
        info.chans = 2;
        info.flags = s.flags;
        info.filename = s.url;
        return true;
    }

    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        if (stream(handle) != null) error = BASS_ERROR_NOTAVAIL;
        return -1;
    }

    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (stream(handle) == null) return 0;
        // Type and priority are ignored: the effect only keeps parameters and changes no sound,
        // unlike the library, which applies an effect of that type in priority order.
        int fx = nextHandle.getAndIncrement();
        effects.put(fx, new Effect(handle));
        return fx;
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Effect e = effects.get(fx);
        if (e == null || e.stream != handle) return failed(BASS_ERROR_HANDLE);
        effects.remove(fx);
        error = BASS_OK;
        return true;
    }

    /** Keeps a copy of the parameter object's public fields. */
    public static boolean BASS_FXSetParameters(int fx, Object params) {
        Effect e = effects.get(fx);
        if (e == null) return failed(BASS_ERROR_HANDLE);
        try {
            Object copy = params.getClass().getDeclaredConstructor().newInstance();
            copyFields(params, copy);
            e.params = copy;
        } catch (ReflectiveOperationException ex) {
            return failed(BASS_ERROR_ILLPARAM);
        }
        error = BASS_OK;
        return true;
    }

    public static boolean BASS_FXGetParameters(int fx, Object params) {
        Effect e = effects.get(fx);
        if (e == null) return failed(BASS_ERROR_HANDLE);
        if (e.params == null || e.params.getClass() != params.getClass()) return failed(BASS_ERROR_ILLPARAM);
        try {
            copyFields(e.params, params);
        } catch (ReflectiveOperationException ex) {
            return failed(BASS_ERROR_ILLPARAM);
        }
        error = BASS_OK;
        return true;
    }

    private static void copyFields(Object from, Object to) throws ReflectiveOperationException {
        for (Field f : from.getClass().getFields()) f.set(to, f.get(from));
    }
}
