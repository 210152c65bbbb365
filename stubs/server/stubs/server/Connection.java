package stubs.server;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.squareup.wire.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One client socket of the messaging server stand-in: a reader that takes the frames in arrival
 * order (4-byte length counting itself, 2-byte code, version, route, 2-byte tracking id, Wire body)
 * and a writer that sends each frame whole, in one write and flush.
 */
final class Connection {
    private static final byte[] CLOSE = new byte[0];

    private final Socket socket;
    private final MessagingServer server;
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile boolean open = true;

    /**
     * The account and app bound by EnterAuthFlow; null before it.
     */
    State.User user;
    State.App app;

    Connection(Socket socket, MessagingServer server) {
        this.socket = socket;
        this.server = server;
    }

    void start() {
        Thread reader = new Thread(this::read, "stub-server-reader-" + socket.getPort());
        Thread writer = new Thread(this::write, "stub-server-writer-" + socket.getPort());
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (open) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                if (length < 10) {
                    throw new IOException("frame length " + length);
                }
                byte[] frame = new byte[length - 4];
                in.readFully(frame);
                ByteBuffer header = ByteBuffer.wrap(frame);
                short code = header.getShort(0);
                short trackingId = header.getShort(4);
                server.dispatch(this, code, trackingId, Arrays.copyOfRange(frame, 6, frame.length));
            }
        } catch (IOException e) {
            if (open) {
                MessagingServer.log("connection " + socket.getPort() + " ended: " + e.getMessage());
            }
        } finally {
            close();
            server.disconnected(this);
        }
    }

    private void write() {
        try {
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] frame = outgoing.take();
                if (frame == CLOSE) {
                    break;
                }
                out.write(frame);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            open = false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Queues one frame: a reply carries the request's tracking id, a push carries 0.
     */
    void send(short trackingId, Message message) {
        if (!open) {
            return;
        }
        Short code = MessageTypeRegistry.getTypeCode(message.getClass());
        if (code == null) {
            throw new IllegalArgumentException("no type code for " + message.getClass().getName());
        }
        byte[] body = message.encode();
        ByteBuffer frame = ByteBuffer.allocate(body.length + 10);
        frame.putInt(body.length + 10).putShort(code).put((byte) 0).put((byte) 0).putShort(trackingId).put(body);
        outgoing.add(frame.array());
    }

    void push(Message message) {
        send((short) 0, message);
    }

    boolean isOpen() {
        return open;
    }

    /**
     * Ends the connection after the frames queued so far are written.
     */
    void close() {
        if (open) {
            open = false;
            outgoing.add(CLOSE);
        }
    }
}
