package nl.briberio.nativeh96;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

// The backend for the tests: a JDK HttpServer on 127.0.0.1 answering the routes a test sets.
// NativeApi is pointed at it before it loads.
final class TestBackend {
    interface Route { Answer handle(String path, String query, String body) throws Exception; }

    static final class Answer {
        final int status;
        final byte[] body;
        final Map<String, String> headers;

        Answer(int status, byte[] body, Map<String, String> headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    static final String ROOT;
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static {
        try {
            // Port 0 lets the system pick a free port.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Routes are written without the /api/ prefix.
                String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
                String query = exchange.getRequestURI().getRawQuery();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String key = exchange.getRequestMethod() + " " + path;
                // Logged as "METHOD path?query body", the form that requested and lastSave match
                // on.
                requests.add(key + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
                // The longest route that the request starts with answers it.
                Route route = null;
                int length = -1;
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    // The query is not in the key: "GET web/media" also answers
                    // "web/media?kind=series".
                    if (key.startsWith(entry.getKey()) && entry.getKey().length() > length) {
                        route = entry.getValue();
                        length = entry.getKey().length();
                    }
                }
                Answer answer;
                try {
                    answer = route == null ? json(404, "{\"message\":\"not found\"}") : route.handle(path, query, body);
                } catch (Exception e) {
                    answer = json(500, "{\"message\":\"" + e + "\"}");
                }
                answer.headers.forEach(exchange.getResponseHeaders()::add);
                // -1 sends no body; 0 would mean a chunked body.
                exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            });
            // The cached pool lets a download blocked on its latch leave other requests answered;
            // daemon threads do not keep the JVM alive.
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            ROOT = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
            System.setProperty("nativeh96.api_root", ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reset() {
        routes.clear();
        requests.clear();
    }

    static Answer json(int status, String body) {
        return new Answer(status, body.getBytes(StandardCharsets.UTF_8), Map.of("Content-Type", "application/json"));
    }

    // "GET web/channels" answers every GET whose path starts with web/channels.
    static void on(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    static void on(String methodAndPath, int status, String body) {
        on(methodAndPath, (path, query, requestBody) -> json(status, body));
    }

    static boolean requested(String prefix) {
        // Iterating a synchronized list needs its lock.
        synchronized (requests) {
            for (String request : requests) if (request.startsWith(prefix)) return true;
        }
        return false;
    }

    // The body of the last preferences save, with its request line.
    static String lastSave() {
        String last = "";
        synchronized (requests) {
            // With no save yet this gives "", which contains() never matches, so waits keep going.
            for (String request : requests) if (request.startsWith("POST web/preferences")) last = request;
        }
        return last;
    }

    // Runs the main looper, and its clock, until the condition holds; background HTTP needs real time too.
    static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each round advances the looper clock 20 ms and sleeps 20 ms of real time, so the 10
            // s limit is real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    // Idles as idleUntil until the app's API workers have done all they were given (two checks in a row): a request
    // sent while the clock was idled has then reached the backend, and its answer has been handled.
    static void idleUntilApiDone(NativeApi api) throws Exception {
        Field field = NativeApi.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field.get(api);
        long[] done = {-1};
        idleUntil(() -> {
            long before = done[0];
            done[0] = workers.getCompletedTaskCount();
            // done starts at -1, so at least two checks run, and the count must not change between
            // them.
            return workers.getTaskCount() == done[0] && done[0] == before;
        }, 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
