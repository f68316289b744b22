// Replacement for the app's backend server (a stand-in written from the app's own request classes): HTTP server, router and start-up.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Call.map;

/**
 * The app's backend, in memory, on a loopback port. Run it with {@code main} (port from -Dport=, the first
 * argument, or 8089) or start it in-process with {@link #start(int)}; the app's "url" setting is
 * {@link #baseUrl()} without its trailing slash.
 */
public class ReplacementServer {
    interface Handler {
        void handle(Call c) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {}

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        new SystemApi(store).routes(this);
        new AuthApi(store).routes(this);
        new AccountApi(this).routes(this);
        new FieldsApi(store).routes(this);
        new SigningApi(store).routes(this);
        new PackageApi(store).routes(this);
        new RecipientApi(store).routes(this);
        new SettingsApi(store).routes(this);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
    }

    public static ReplacementServer start(int port) {
        try {
            ReplacementServer server = new ReplacementServer(port);
            server.http.start();
            System.out.println("[replacement server] running at " + server.baseUrl().replaceAll("/$", "") + " - demo account "
                    + Store.DEMO_EMAIL + " / " + Store.DEMO_PASSWORD);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A route; {name} in the path matches one segment, read with Call.param(1), (2) ... */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    /** Runs the route for the path ("//" collapsed, a trailing "/" ignored); failures answer with the error JSON. */
    private void dispatch(HttpExchange x) {
        String path = x.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Call c = new Call(x);
        try {
            Route hit = null;
            boolean known = false;
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (m.matches()) {
                    known = true;
                    if (r.method.equals(x.getRequestMethod())) {
                        hit = r;
                        c.params = m;
                        break;
                    }
                }
            }
            if (hit == null) throw new Call.Fail(known ? 405 : 404, known ? "method_not_allowed" : "not_found", "No such endpoint: " + x.getRequestMethod() + " " + path);
            synchronized (store) {
                hit.handler.handle(c);
            }
        } catch (Call.Fail f) {
            c.reply(f.status, map("error", f.error, "error_description", f.getMessage(), "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            c.reply(500, map("error", "server_error", "error_description", String.valueOf(e), "message", String.valueOf(e)));
        } finally {
            System.out.println("[replacement server] " + x.getRequestMethod() + " " + path + " -> " + c.status);
            x.close();
        }
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("port", args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(start(port).baseUrl().replaceAll("/$", ""));
    }
}
