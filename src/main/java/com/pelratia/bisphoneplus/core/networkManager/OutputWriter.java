/*
 * Writer thread that takes OutboundMessages from the shared queue, frames them and writes them to
 * the SSL socket. Each frame is a 4-byte length, a 2-byte code, zero type and route bytes, a
 * 2-byte tracking id and the encoded body, which is the layout InputReader parses. A message
 * marked for stream management whose code is registered also gets a StreamManagementRecord in
 * OutgoingMessageQueue, under that queue's lock, with an 8000 ms expiry. The loop ends on
 * interrupt, on an IOException or when the socket closes. A message that was taken but not yet
 * written stays in currentMessage for the next writer.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.protocol.MessageRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.protocol.ShortBytes;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.model.ItemQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLSocket;

final class OutputWriter extends Thread {
    private final ItemQueue<OutboundMessage> queue;
    /**
     * Cleared only by shutdown; the loop also stops once the socket reports closed.
     */
    private volatile boolean running;
    private SSLSocket socket;
    /**
     * The message being sent. It is cleared after a successful write or when it cannot be sent.
     */
    OutboundMessage currentMessage;

    /**
     * currentMessage comes from the previous writer, so a message left unsent by a failed
     * connection is sent first.
     */
    OutputWriter(SSLSocket socket, ItemQueue<OutboundMessage> queue, OutboundMessage currentMessage) {
        this.socket = socket;
        this.queue = queue;
        this.currentMessage = currentMessage;
        this.running = true;
    }

    public final void run() {
        byte[] bytePacket;

        while (running && socket.isConnected() && !socket.isClosed()) {
            try {
                if (currentMessage == null) {
                    // Blocks until an item arrives; interrupting the thread here lands in the
                    // InterruptedException handler.
                    currentMessage = queue.take();
                }

                if (currentMessage != null && currentMessage.message != null) {

                    MessageRegistry messageRegistry = MessageRegistry.getInstance();
                    OutboundMessage msg = currentMessage;

                    if (currentMessage == null) {
                        throw new RuntimeException("you can't send empty message");
                    } else {
                        // nextSequence returns the old value, so a counter of 0 gives id 1. The
                        // short cast wraps after 32767 to -32768.
                        short trackingId = (short) (SequenceGenerator.nextSequence() + 1);
                        // Records are only kept for messages flagged for stream management whose
                        // code MessageRegistry allows.
                        if (msg.putInStreamManager && messageRegistry.messageCodes.contains(msg.messageCode)) {
                            OutgoingMessageQueue queue = OutgoingMessageQueue.getInstance();
                            queue.lock.lock();
                            try {
                                StreamManagementRecord record = new StreamManagementRecord(msg, System.currentTimeMillis() + 8000L, trackingId);
                                // Equality is by tracking id alone, so an older record with the
                                // same id, as after the id wraps, is replaced together with its
                                // listener.
                                if (queue.pendingMessages.contains(record)) {
                                    Main.logger.info(new NonFatal("removing duplicate record " + record.toString()));
                                    queue.pendingMessages.remove(record);
                                    queue.listeners.remove(trackingId);
                                }
                                queue.pendingMessages.add(record);
                                if (msg.streamManager != null) {
                                    queue.listeners.put(trackingId, msg.streamManager);
                                }
                                // A retry timer starts only when this record is the only pending
                                // one.
                                if (queue.pendingMessages.size() == 1) {
                                    queue.scheduleRetry(trackingId, 8000L);
                                }
                            } finally {
                                queue.lock.unlock();
                            }
                        }
                        // A message with an unregistered code gets no record and is dropped.
                        if (!messageRegistry.messageCodes.contains(msg.messageCode)) {
                            Main.logger.info(new NonFatal("Proto message with code " + msg.messageCode + " is not allowed for serializing in a packet."));
                            currentMessage = null;
                        } else {
                            byte[] msgBody = msg.message.encode();
                            byte voI = 0;
                            byte rTI = 0;
                            short messageCode = msg.messageCode;
                            int total_length = MessageRegistry.getPayloadSize(msgBody);
                            ByteArrayOutputStream payload = new ByteArrayOutputStream(total_length);
                            // Written as a big-endian int, which InputReader reduces by 4 to find
                            // the body size.
                            payload.write(ByteBuffer.allocate(4).putInt(total_length).array());
                            payload.write(ShortBytes.toBytes(messageCode));
                            payload.write(new byte[]{voI});
                            payload.write(new byte[]{rTI});
                            payload.write(ShortBytes.toBytes(trackingId));
                            payload.write(msgBody);
                            bytePacket = payload.toByteArray();
                            payload.flush();
                            payload.close();
                            if (bytePacket != null && !this.socket.isClosed()) {
                                this.socket.getOutputStream().write(bytePacket, 0, bytePacket.length);
                                this.socket.getOutputStream().flush();
                            }
                            // Cleared only after the write, so an IOException during the write
                            // leaves the message in place to be resent by the next writer.
                            currentMessage = null;
                        }
                    }
                } else {
                    currentMessage = null;
                }
            } catch (InterruptedException e) {
                shutdown();
                break;
            } catch (IOException e) {
                shutdown();
                Main.logger.error(e);
                break;
            }
        }
    }

    /**
     * Clears running and interrupts this thread, so the loop stops even while blocked in take.
     */
    private void shutdown() {
        this.running = false;
        this.interrupt();
    }
}
