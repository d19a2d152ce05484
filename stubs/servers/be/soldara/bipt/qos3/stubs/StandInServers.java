// Stand-in for the controller, the collector and the measurement server that the plugin talks to
// (none can be had here): one loopback HTTP and WebSocket server on okhttp's mockwebserver.
//   POST /controller/auth/register   a new token for a new random id, in the Authorization header
//   GET  /controller/ms/list         (valid token) a JSON array: this server's own address
//   POST /collector/collect/{type}   (valid token) keeps what it got and logs its type and size
//   WS   /tests/delay?Authorization=...[&measurementId=...]&sampleNumber=N
//        (valid token) a new measurement id first when none is given, then an answer to every
//        text message; a bad token is refused
package be.soldara.bipt.qos3.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServers extends Dispatcher {

    /** What the collector got: its type and body. */
    public static class Collected {
        public final String type;
        public final String body;

        Collected(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Kept, so that its level (requests are not logged one by one) stays set. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Collected> collected = new ArrayList<>();
    private volatile int registrations;

    public StandInServers start() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start();
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String controller() {
        return address() + "/controller";
    }

    public String collector() {
        return address() + "/collector";
    }

    /** The measurement server's address, as the controller's list gives it. */
    public String address() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public int registrations() {
        return registrations;
    }

    public synchronized List<Collected> collected() {
        return new ArrayList<>(collected);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/controller/auth/register") && request.getMethod().equals("POST")) {
            registrations++;
            String state = "{\"tokenState\":{\"id\":\"" + UUID.randomUUID() + "\",\"authorities\":[]}}";
            String token = "stand-in." + Base64.getUrlEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8)) + ".unsigned";
            tokens.add(token);
            return new MockResponse().addHeader("Authorization", token);
        }
        if (path.equals("/tests/delay")) {
            if (!tokens.contains(String.valueOf(url.queryParameter("Authorization")))) {
                return new MockResponse().setResponseCode(401);
            }
            return new MockResponse().withWebSocketUpgrade(new DelayListener(url.queryParameter("measurementId")));
        }
        if (!tokens.contains(String.valueOf(request.getHeader("Authorization")))) {
            return new MockResponse().setResponseCode(401);
        }
        if (path.equals("/controller/ms/list") && request.getMethod().equals("GET")) {
            return new MockResponse().setBody("[\"" + address() + "\"]");
        }
        if (path.startsWith("/collector/collect/") && request.getMethod().equals("POST")) {
            String type = path.substring("/collector/collect/".length());
            String body = request.getBody().readUtf8();
            synchronized (this) {
                collected.add(new Collected(type, body));
            }
            System.out.println("collector: got " + type + " (" + body.length() + " bytes)");
            return new MockResponse().setBody("{}");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static class DelayListener extends WebSocketListener {
        private final String measurementId;

        DelayListener(String measurementId) {
            this.measurementId = measurementId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (measurementId == null) {
                webSocket.send(UUID.randomUUID().toString());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }
}
