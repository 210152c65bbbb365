/*
 * Feeds two complete frames to InputReader through a stream that yields one byte per read. It
 * records the tracking id of each message that the reader dispatches through the adapter
 * registry's handler. The test passes only if both ids arrive, in order.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import static org.junit.Assert.assertEquals;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.AdapterRegistry;

import core.comn.type.Done;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading frames from the connection: a stream may hand over fewer bytes than asked for, as a
 * TLS record that ends inside a frame's length does.
 */
@RunWith(RobolectricTestRunner.class)
public class InputReaderTest {

    @Test
    public void framesHandedOverByteByByteAreAllRead() throws Exception {
        ByteBuffer frames = ByteBuffer.allocate(20);
        for (short trackingId = 1; trackingId <= 2; trackingId++) {
            // Each frame is ten bytes: an int holding 10, the Done type code, two zero bytes and
            // the tracking id, so two frames fill the 20-byte buffer exactly.
            frames.putInt(10).putShort(MessageTypeRegistry.getTypeCode(Done.class)).put((byte) 0).put((byte) 0).putShort(trackingId);
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(frames.array()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping every read at one byte makes the reader loop until each length field and
                // each body is complete.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        List<Short> received = new CopyOnWriteArrayList<>();
        AdapterRegistry.getInstance().networkManager = (message, header) -> received.add(header.trackingId);

        new InputReader(stream, () -> { }).run();

        assertEquals(List.of((short) 1, (short) 2), received);
    }
}
