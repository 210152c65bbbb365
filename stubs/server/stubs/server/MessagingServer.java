package stubs.server;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import core.comn.type.Failure;
import core.comn.type.FailureCode;

/**
 * Stand-in for the messaging server: a TLS listener on 127.0.0.1 that decodes each request with
 * the project's own core.* Wire classes, answers it from {@link State} with the request's tracking
 * id, and answers a code it has no handler for with Failure{NOT_IMPLEMENTED}.
 */
final class MessagingServer {
    interface Handler<M extends Message> {
        /**
         * Returns the reply, or throws {@link State.Refusal} for a Failure reply.
         */
        Message handle(Request request, M message);
    }

    static final class Request {
        final Connection connection;
        final State.User user;
        final State.App app;

        Request(Connection connection) {
            this(connection, connection.user, connection.app);
        }

        /**
         * A request made for a user outside any connection, as a test's own call does.
         */
        Request(Connection connection, State.User user, State.App app) {
            this.connection = connection;
            this.user = user;
            this.app = app;
        }
    }

    private static final class Route {
        final ProtoAdapter<?> adapter;
        final Handler<Message> handler;
        final boolean open;

        Route(ProtoAdapter<?> adapter, Handler<Message> handler, boolean open) {
            this.adapter = adapter;
            this.handler = handler;
            this.open = open;
        }
    }

    final State state;
    private final Map<Short, Route> routes = new HashMap<>();
    private SSLServerSocket listener;

    MessagingServer(State state) {
        this.state = state;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /**
     * Registers the handler of a request type; an open one is also served before EnterAuthFlow.
     */
    @SuppressWarnings("unchecked")
    <M extends Message> void on(Class<M> type, boolean open, Handler<M> handler) {
        Short code = MessageTypeRegistry.getTypeCode(type);
        if (code == null) {
            throw new IllegalArgumentException("no type code for " + type.getName());
        }
        ProtoAdapter<?> adapter;
        try {
            adapter = (ProtoAdapter<?>) type.getField("ADAPTER").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
        routes.put(code, new Route(adapter, (Handler<Message>) handler, open));
    }

    <M extends Message> void on(Class<M> type, Handler<M> handler) {
        on(type, false, handler);
    }

    int start(int port, SSLContext context) throws IOException {
        listener = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName(StubServer.HOST));
        Thread acceptor = new Thread(this::accept, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return listener.getLocalPort();
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() throws IOException {
        listener.close();
        synchronized (state) {
            for (State.User user : state.users.values()) {
                for (State.App app : user.apps.values()) {
                    if (app.connection != null) {
                        app.connection.close();
                    }
                }
            }
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                new Connection(socket, this).start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    void dispatch(Connection connection, short code, short trackingId, byte[] payload) {
        Route route = routes.get(code);
        if (route == null) {
            connection.send(trackingId, new Failure(FailureCode.NOT_IMPLEMENTED, "code " + code));
            return;
        }
        Message request;
        try {
            request = (Message) route.adapter.decode(payload);
        } catch (IOException | RuntimeException e) {
            connection.send(trackingId, new Failure(FailureCode.MALFORMED_REQUEST, String.valueOf(e.getMessage())));
            return;
        }
        synchronized (state) {
            Message reply;
            if (connection.app != null && connection.app.revoked) {
                reply = new Failure(FailureCode.INVALID_AUTH_UDA, "app revoked");
            } else if (!route.open && connection.app == null) {
                reply = new Failure(FailureCode.USER_IS_NOT_AUTHENTICATED, "EnterAuthFlow first");
            } else {
                try {
                    reply = route.handler.handle(new Request(connection), request);
                } catch (State.Refusal refusal) {
                    reply = new Failure(refusal.code, refusal.getMessage());
                } catch (RuntimeException e) {
                    log("handler of " + request.getClass().getSimpleName() + " failed: " + e);
                    reply = new Failure(FailureCode.INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
                }
            }
            // Queued under the lock, so the reply keeps its order with the pushes of other requests.
            connection.send(trackingId, reply);
        }
    }

    void disconnected(Connection connection) {
        synchronized (state) {
            if (connection.app != null && connection.app.connection == connection) {
                connection.app.connection = null;
                connection.app.lastActivity = System.currentTimeMillis();
                connection.user.lastActivity = connection.app.lastActivity;
            }
        }
    }
}
