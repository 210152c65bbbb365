/*
 * Reader thread that pulls length-prefixed frames off the socket input stream. It splits each body
 * into PacketHeader fields and a payload, decodes the payload with the ProtoAdapter registered for
 * the message code, and passes both to AdapterRegistry's networkManager. Each frame with a known
 * code also resets ConnectionManager's retry counter and restarts its ping timer. However the loop
 * ends, whether by end of stream, any Throwable or the closing flag, onUpdate is called so
 * SocketHandler can tear the connection down.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.listener.UpdateListener;
import com.pelratia.bisphoneplus.core.protocol.AdapterRegistry;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class InputReader extends Thread {
    private UpdateListener streamCallback;
    private InputStream input;

    InputReader(InputStream inputStream, UpdateListener streamCallback) {
        this.input = inputStream;
        this.streamCallback = streamCallback;
    }

    public final void run() {
        Message protoMsg;
        try {

            byte[] size = new byte[4];
            // The first length byte is read on its own, so an end of stream between frames ends
            // the loop cleanly; closing is only checked after that byte has arrived.
            while (input.read(size, 0, 1) != -1 && !ConnectionManager.closing) {
                // An end of stream inside a frame makes readFrame throw EOFException, which ends
                // the loop.
                System.arraycopy(readFrame(input, 3), 0, size, 1, 3);
                // The big-endian prefix counts its own four bytes. Example: 00 00 00 0A gives 10,
                // so 6 body bytes, which is a bare header with an empty payload.
                int cacheSize = ByteBuffer.wrap(size).getInt() - 4;
                // A prefix below 4, or one with its top bit set, gives a negative size and ends
                // the reader.
                if (cacheSize < 0) {
                    throw new IOException("Invalid frame length " + cacheSize);
                }
                byte[] buffer = readFrame(input, cacheSize);
                AdapterRegistry registry = AdapterRegistry.getInstance();

                ProtoAdapter converter;

                // Bodies shorter than 6 bytes are skipped. As read here, bytes 0-1 are the code,
                // byte 2 the type, byte 3 the route, bytes 4-5 the tracking id, and the rest the
                // payload.
                if (buffer.length >= 6) {
                    byte[] messageCode;
                    byte type;
                    byte route;
                    byte[] trackingId;
                    byte[] payload;
                    PacketHeader header;

                    type = buffer[2];
                    route = buffer[3];
                    messageCode = Arrays.copyOfRange(buffer, 0, 2);
                    trackingId = Arrays.copyOfRange(buffer, 4, 6);
                    payload = Arrays.copyOfRange(buffer, 6, buffer.length);
                    short code = ByteBuffer.wrap(messageCode).getShort();
                    short trackingIdValue = ByteBuffer.wrap(trackingId).getShort();
                    header = new PacketHeader(trackingIdValue, code, type, route);

                    converter = registry.adapters.get(code);
                    // A frame with an unknown code is logged and dropped; it neither resets the
                    // retry counter nor is counted.
                    if (converter == null) {
                        String errorMessage = "Undefined Proto with message code = " + code;
                        Main.logger.error(errorMessage + ". Check whether you have added the message code in adapters or not.");
                        Main.logger.error(new NonFatal(errorMessage));
                    } else {
                        try {
                            // Reset happens before decoding, so even a frame that fails to decode
                            // counts as a sign the link is alive.
                            ConnectionManager.getInstance().reconnectAttempts = 0;
                            ConnectionManager.getInstance().schedulePing();
                            protoMsg = (Message) converter.decode(payload);
                            if (registry.networkManager != null) {
                                registry.networkManager.onMessage(protoMsg, header);
                            }
                        } catch (Exception e) {
                            String ex = "Unable to deserialize message with code = " + code + " and tracking id = " + trackingIdValue;
                            Main.logger.error(new NonFatal(ex, e));
                        }

                        // Counted whether or not decoding succeeded.
                        ResponseCounter.increment();
                    }
                }
            }
        } catch (Throwable e) {
            Main.logger.debug(e);
        }
        // Reached on every exit path, because the catch above takes any Throwable.
        this.streamCallback.onUpdate();
    }

    /**
     * Reads exactly length bytes in chunks of up to 8192, throwing EOFException if the stream ends
     * first. A length of 0 returns an empty array.
     */
    private static byte[] readFrame(InputStream in, int length) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
