// The backend replacement (a stand-in for the app's server): starts it and routes every request.
package kr.cysavik.photoping.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement: one server for every host the app's clients name (the hosts file in
 * stubs/backend maps them to 127.0.0.1), answering http on 127.0.0.1:80 and https on :443 with
 * the same routes. The app's routes come after a first path segment /kactor, /app or /api;
 * /files/NAME serves stored pictures; /v2/venues/explore is Foursquare's; /oauth/... and /1.1/...
 * are Twitter's. State lives in memory, seeded from stubs/backend/seed.json.
 *
 * Settings (system properties): backend.keystore (PKCS12, default target/backend-keystore.p12),
 * backend.keystorePassword (changeit), backend.seed (default stubs/backend/seed.json, looked for
 * from the working directory upwards), backend.httpPort (80), backend.httpsPort (443), backend.log
 * (true: print every request).
 */
public final class Backend {

    /** Set once the servers answer, for every class loader of the JVM (Robolectric has several). */
    private static final String STARTED = "kr.cysavik.photoping.backend.started";

    private final State state;
    private final Router app = new Router();
    private final Router outside = new Router();
    private final boolean log = Boolean.getBoolean("backend.log");

    private Backend(State state) {
        this.state = state;
        Shapes shapes = new Shapes(state);
        Twitter twitter = new Twitter(state);
        new AccountApi(state, shapes, twitter).register(app);
        new MediaApi(state, shapes).register(app);
        new InfoApi(state, shapes).register(app);
        twitter.register(outside);
        new Foursquare(state).register(outside);
    }

    /**
     * Starts the servers once per JVM. A system property marks them started, so the test classes
     * of every Robolectric sandbox (each with its own copy of this class) share one server. When
     * the ports are already taken (a backend started by main in another process), that one is
     * used.
     */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            HttpServer http = null;
            HttpsServer https = null;
            try {
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpPort", 80)), 0);
                File keystore = new File(System.getProperty("backend.keystore", "target/backend-keystore.p12"));
                if (keystore.isFile()) {
                    https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpsPort", 443)), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                } else {
                    System.err.println("[backend] no key store at " + keystore.getAbsolutePath() + ": https is off");
                }
                Backend backend = new Backend(new State(seedFile()));
                ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "backend");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                http.createContext("/", backend.handler(false));
                http.setExecutor(executor);
                http.start();
                if (https != null) {
                    https.createContext("/", backend.handler(true));
                    https.setExecutor(executor);
                    https.start();
                }
                System.setProperty(STARTED, "here");
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                }
                if (String.valueOf(e.getMessage()).contains("in use")) {
                    System.err.println("[backend] the ports are taken; using the backend replacement that listens there");
                    System.setProperty(STARTED, "elsewhere");
                } else {
                    throw new IllegalStateException("cannot bind the backend replacement's ports", e);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the backend replacement", e);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("cannot read the backend replacement's key store", e);
            }
        }
    }

    /** Starts the server alone and keeps it running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        if (!"here".equals(System.getProperty(STARTED))) {
            System.err.println("[backend] not started here");
            System.exit(1);
        }
        System.out.println("[backend] listening on http://127.0.0.1:" + Integer.getInteger("backend.httpPort", 80)
                + " and https://127.0.0.1:" + Integer.getInteger("backend.httpsPort", 443));
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(File keystore) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static File seedFile() {
        String configured = System.getProperty("backend.seed");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File seed = new File(dir, "stubs/backend/seed.json");
            if (seed.isFile()) {
                return seed;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/backend/seed.json not found from " + System.getProperty("user.dir")
                + "; set -Dbackend.seed");
    }

    private HttpHandler handler(final boolean https) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    Request request = new Request(exchange, https);
                    synchronized (state) {
                        reply = dispatch(request);
                    }
                } catch (ApiException e) {
                    reply = Reply.error(e);
                } catch (Twitter.TwitterRefusal e) {
                    reply = e.reply;
                } catch (Throwable t) {
                    t.printStackTrace();
                    reply = Reply.error(new ApiException(500, "The server failed: " + t));
                }
                if (log || reply.status >= 500) {
                    System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                            + exchange.getRequestURI() + " -> " + reply.status);
                }
                send(exchange, reply);
            }
        };
    }

    private Reply dispatch(Request request) throws Exception {
        String path = request.path;
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        String[] segments = path.split("/", 3);
        String first = segments.length > 1 ? segments[1] : "";
        Reply reply;
        if (first.equals("kactor") || first.equals("app") || first.equals("api")) {
            reply = app.dispatch(request, segments.length > 2 ? "/" + segments[2] : "/");
        } else {
            reply = outside.dispatch(request, path);
        }
        if (reply == null) {
            throw new ApiException(404, "There is no " + request.method + " " + path + ".");
        }
        return reply;
    }

    private Reply file(String name) {
        State.StoredFile file = name.matches("[A-Za-z0-9._-]+") ? state.files.get(name) : null;
        if (file == null) {
            throw ApiException.notFound("The file");
        }
        return Reply.bytes(file.contentType, file.bytes).header("Cache-Control", "max-age=86400");
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        for (String[] header : reply.headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }
}
