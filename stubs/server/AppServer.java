// Stand-in for the app's server: the framed gateway (TCP; frames 0x10, type, 4-byte big-endian
// length, payload) and the plain HTTP port, both on 127.0.0.1, both answered by Service.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.GZIPOutputStream;

public final class AppServer {
    private final Service service;
    private final Set<Socket> clients = new HashSet<>();
    private ServerSocket gateway;
    private HttpServer http;
    private volatile boolean verbose;

    /** Loads content.xml (see Service.openContent). */
    public AppServer() throws IOException {
        try (InputStream in = Service.openContent()) {
            service = new Service(in);
        }
    }

    /** Binds both ports on 127.0.0.1 (0 = a free port); returns {gatewayPort, httpPort}. */
    public synchronized int[] start(int gatewayPort, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        gateway = new ServerSocket(gatewayPort, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.start();
        service.httpBase = getServerName();
        service.svr = lo.getHostAddress();
        ServerSocket ss = gateway;
        Thread t = new Thread(() -> acceptLoop(ss), "server-gateway");
        t.setDaemon(true);
        t.start();
        return new int[] {getGatewayPort(), getHttpPort()};
    }

    /** Closes the ports and every gateway connection. */
    public synchronized void stop() {
        try {
            if (gateway != null) gateway.close();
        } catch (IOException e) {
            // closed anyway
        }
        synchronized (clients) {
            for (Socket s : clients) close(s);
            clients.clear();
        }
        if (http != null) http.stop(0);
        gateway = null;
        http = null;
    }

    public synchronized int getGatewayPort() { return gateway == null ? -1 : gateway.getLocalPort(); }

    public synchronized int getHttpPort() { return http == null ? -1 : http.getAddress().getPort(); }

    /** The JAD's Server-Name (updatephonenum goes there over plain HTTP). */
    public String getServerName() { return "http://127.0.0.1:" + getHttpPort(); }

    /** A JAD Server-URL for this server (any path prefix before the routes is accepted). */
    public String getServerUrl() { return getServerName() + "/service/index.php"; }

    /** For tests: setWelcomeMessages, queueMessage. */
    public Service getService() { return service; }

    public void setVerbose(boolean on) { verbose = on; }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                synchronized (clients) {
                    if (ss.isClosed()) close(s); // stop() ran meanwhile
                    else clients.add(s);
                }
                Thread t = new Thread(() -> serveFrames(s), "server-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** HELLO (2): noted, no reply. REQUEST (1): one reply frame 10 01 len body, in order. BYE (3): close. */
    private void serveFrames(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (int magic; (magic = in.read()) >= 0; ) {
                int type = in.readUnsignedByte(), len = in.readInt();
                if (magic != 0x10 || len < 0 || len > (16 << 20)) {
                    log("bad frame header " + magic + " " + type + " " + len + ", closing");
                    return;
                }
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (type == 3) {
                    log("BYE");
                    return;
                } else if (type == 2) {
                    log("HELLO " + new String(payload, StandardCharsets.UTF_8).replace('\n', ' '));
                } else if (type == 1) {
                    byte[] body = request(new String(payload, StandardCharsets.UTF_8));
                    byte[] frame = new byte[6 + body.length];
                    frame[0] = 0x10;
                    frame[1] = 1;
                    for (int k = 0; k < 4; k++) frame[2 + k] = (byte) (body.length >>> (24 - 8 * k));
                    System.arraycopy(body, 0, frame, 6, body.length);
                    out.write(frame);
                    out.flush();
                }
            }
        } catch (IOException e) {
            log("connection ended: " + e);
        } finally {
            close(s);
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    /** "POST url HTTP/1.0\r\nheaders\r\n\r\nk=v&..." -> the reply body, gzipped if the request asked. */
    byte[] request(String text) throws IOException {
        int split = text.indexOf("\r\n\r\n"), skip = 4;
        if (split < 0) {
            split = text.indexOf("\n\n");
            skip = 2;
        }
        String[] lines = (split < 0 ? text : text.substring(0, split)).split("\r?\n");
        String body = split < 0 ? "" : text.substring(split + skip), url = lines[0].split(" ")[lines[0].split(" ").length > 1 ? 1 : 0];
        boolean gzip = false;
        for (String line : lines) {
            String l = line.toLowerCase();
            if (l.startsWith("accept-encoding:") && l.contains("gzip")) gzip = true;
            if (l.matches("content-length:\\s*[0-9]+\\s*")) {
                byte[] raw = body.getBytes(StandardCharsets.UTF_8);
                int n = Integer.parseInt(l.substring(15).trim());
                if (n < raw.length) body = new String(raw, 0, n, StandardCharsets.UTF_8);
            }
        }
        Service.Reply r = service.answer(url, Service.params(body, new HashMap<>()));
        log("gateway " + url + " " + body + " -> " + r.mime + " " + r.body.length + (gzip ? " gzip" : ""));
        return gzip ? gzip(r.body) : r.body;
    }

    static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(b);
        }
        return out.toByteArray();
    }

    /** Plain HTTP: the same routes; parameters from the POST body and the query, form-decoded. */
    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            Map<String, String> p = Service.params(new String(buf.toByteArray(), StandardCharsets.UTF_8), new HashMap<>());
            String url = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
            Service.Reply r = service.answer(url, p);
            String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
            byte[] body = enc != null && enc.contains("gzip") ? gzip(r.body) : r.body;
            if (body != r.body) ex.getResponseHeaders().set("Content-Encoding", "gzip");
            log("http " + ex.getRequestMethod() + " " + url + " " + p + " -> " + r.mime + " " + body.length);
            ex.getResponseHeaders().set("Content-Type", r.mime);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private void log(String s) {
        if (verbose) System.out.println("[server] " + s);
    }

    /** java server.AppServer [gatewayPort [httpPort]] (defaults 8989 8080), bound to 127.0.0.1 only. */
    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer();
        server.setVerbose(true);
        int[] ports = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8989, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("gateway 127.0.0.1:" + ports[0] + " (JAD: AppServer-IP 127.0.0.1, AppServer-Port " + ports[0] + ")");
        System.out.println("http    127.0.0.1:" + ports[1] + " (JAD: Server-URL " + server.getServerUrl() + ", Server-Name " + server.getServerName() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
