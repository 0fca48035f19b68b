// Stands in for the backend's WebSocket signaling server (the wsUrl handed out in ConnectRes).
// Text frames, JSON: {"cmd":"register","clientid":id} once after open, then
// {"cmd":"send","to":remoteId,"msg":text}; the relay passes each msg text, in order, to the socket
// registered for "to", holding it until that id registers. Closing a socket unregisters its id.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SignalingRelay extends WebSocketServer {

    private static final class Held {
        final WebSocket from;
        final String msg;

        Held(WebSocket from, String msg) {
            this.from = from;
            this.msg = msg;
        }
    }

    private final Map<String, WebSocket> registered = new HashMap<>();
    private final Map<String, List<Held>> held = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    SignalingRelay(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    void startAndWait() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("signaling relay did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        String cmd = m.get("cmd").getAsString();
        if ("register".equals(cmd)) {
            String id = m.get("clientid").getAsString();
            conn.setAttachment(id);
            registered.put(id, conn);
            List<Held> waiting = held.remove(id);
            if (waiting != null) {
                for (Held h : waiting) {
                    conn.send(h.msg);
                }
            }
        } else if ("send".equals(cmd)) {
            String to = m.get("to").getAsString();
            String msg = m.get("msg").getAsString();
            WebSocket target = registered.get(to);
            if (target != null && target.isOpen()) {
                target.send(msg);
            } else {
                held.computeIfAbsent(to, k -> new ArrayList<>()).add(new Held(conn, msg));
            }
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = conn.getAttachment();
        if (id != null && registered.get(id) == conn) {
            registered.remove(id);
        }
        // What a closed socket sent and nobody took belongs to its finished call: a later call of
        // the same recipient must not receive it.
        for (List<Held> list : held.values()) {
            list.removeIf(h -> h.from == conn);
        }
        held.values().removeIf(List::isEmpty);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
        ex.printStackTrace();
    }
}
