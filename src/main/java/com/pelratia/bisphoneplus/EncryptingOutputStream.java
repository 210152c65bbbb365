/*
 * Encrypts every byte written to it with a Commons Crypto cipher and passes the ciphertext to a
 * wrapped stream, working both as an OutputStream and as a WritableByteChannel. Both write paths
 * copy plaintext into a direct input buffer, and each time that buffer fills, flushBuffer runs
 * cipher.update into a direct output buffer and writes the result to the Output. flush also
 * encrypts a partly filled buffer, while close runs doFinal on what is left, closes the Output,
 * frees both buffers and the cipher, and marks the stream closed so later writes and flushes fail.
 * The cipher is initialised once, in the constructor, so the whole stream is a single encryption
 * operation.
 */
package com.pelratia.bisphoneplus;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.crypto.cipher.CryptoCipher;
import org.apache.commons.crypto.stream.output.Output;
import org.apache.commons.crypto.stream.output.StreamOutput;
import org.apache.commons.crypto.utils.Utils;

public final class EncryptingOutputStream extends OutputStream implements WritableByteChannel {
    /**
     * Cipher used for encryption.
     */
    final CryptoCipher cipher;

    /**
     * Cipher buffer size.
     */
    final int bufferSize;

    /**
     * To buffer input data.
     */
    ByteBuffer inBuffer;

    /**
     * To buffer output data.
     */
    ByteBuffer outBuffer;

    /**
     * Underlying output stream.
     */
    Output output;

    /**
     * Encryption key.
     */
    final Key key;

    /**
     * Init vectors.
     */
    final AlgorithmParameterSpec spec;

    /**
     * Flags to indicate whether closed or not.
     */
    private boolean closed;

    /**
     * To buffer single byte;
     */
    private final byte[] singleByte = new byte[1];

    /**
     * Constructor.
     */
    public EncryptingOutputStream(final String transform,
                                  final Properties properties, final OutputStream outStream
            , Key key,
                                  final AlgorithmParameterSpec params)
            throws IOException {
        // The buffer size comes from the "commons.crypto.stream.buffer.size" property and is 8192
        // when that property is missing or empty; a non-numeric value makes parseInt throw, and
        // properties itself must not be null.
        this(outStream, Utils.getCipherInstance(transform, properties),
                properties.getProperty("commons.crypto.stream.buffer.size") != null &&
                        !properties.getProperty("commons.crypto.stream.buffer.size").isEmpty() ?
                        Integer.parseInt(properties.getProperty("commons.crypto.stream.buffer.size"))
                        : 8192, key, params);
    }

    /**
     * Constructor.
     */
    private EncryptingOutputStream(final OutputStream outS, final CryptoCipher cipher,
                                   final int bufferSize,
                                   final Key key, final AlgorithmParameterSpec params)
            throws IOException {
        // The raw stream is wrapped in a StreamOutput that uses the same buffer size as the cipher
        // buffers.
        this(new StreamOutput(outS, bufferSize), cipher, bufferSize, key, params);
    }

    /**
     * Constructor.
     */
    private EncryptingOutputStream(final Output output, final CryptoCipher cipher,
                                   final int bufferSize, final Key key,
                                   final AlgorithmParameterSpec params)
            throws IOException {
        this.output = output;
        // The minimum is checked before rounding, so a size of 512 or more may still end up
        // smaller than 512 only if the block size does not divide it.
        Utils.checkArgument(bufferSize >= 512,
                "Minimum value of buffer size is 512.");
        // Rounds down to a whole number of cipher blocks: 1000 with a 16-byte block gives 1000 - 8
        // = 992.
        this.bufferSize = bufferSize - bufferSize % cipher.getBlockSize();
        this.cipher = cipher;
        this.key = key;
        this.spec = params;

        // Only IvParameterSpec is accepted; null also fails this check, and the IOException is
        // thrown before any buffer is allocated.
        if (!(spec instanceof IvParameterSpec)) {
            throw new IOException("Illegal parameters");
        }

        inBuffer = ByteBuffer.allocateDirect(this.bufferSize);
        // One extra block of room lets update or doFinal on a full input buffer, including
        // padding, fit in the output buffer: 8192 + 16 for a 16-byte block.
        outBuffer = ByteBuffer.allocateDirect(this.bufferSize + cipher.getBlockSize());
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.spec);
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException(e);
        }
    }

    @Override
    public final void write(final int val) throws IOException {
        singleByte[0] = (byte) (val & 0xff);
        write(singleByte, 0, singleByte.length);
    }

    @Override
    public final void write(final byte[] bs, final int off, final int len) throws IOException {
        ensureOpen();
        if (bs == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off > bs.length || len > bs.length - off) {
            throw new IndexOutOfBoundsException();
        }

        int remaining;
        int offset = off;
        int length = len;
        while (length > 0) {
            remaining = inBuffer.remaining();
            // Strictly less: when the data exactly fills the buffer, the else branch fills it and
            // flushes at once, so the buffer is never left full between calls.
            if (length < remaining) {
                inBuffer.put(bs, offset, length);
                length = 0;
            } else {
                inBuffer.put(bs, offset, remaining);
                offset += remaining;
                length -= remaining;
                flushBuffer();
            }
        }
    }

    @Override
    public final void flush() throws IOException {
        ensureOpen();
        // flushBuffer pushes the partly filled buffer through the cipher before the Output and the
        // wrapped stream are flushed.
        flushBuffer();
        output.flush();
        super.flush();
    }

    @Override
    public final void close() throws IOException {
        // A second close returns at once.
        if (closed) {
            return;
        }

        try {
            try {
                // Flipping makes the leftover plaintext readable for doFinal, which also produces
                // any final padding block.
                inBuffer.flip();
                outBuffer.clear();
                try {
                    cipher.doFinal(inBuffer, outBuffer);
                } catch (ShortBufferException e) {
                    throw new IOException(e);
                } catch (IllegalBlockSizeException e) {
                    throw new IOException(e);
                } catch (BadPaddingException e) {
                    throw new IOException(e);
                }
                inBuffer.clear();
                outBuffer.flip();
                output.write(outBuffer);
            } finally {
                // The nested finally blocks close the Output even if doFinal or the write throws,
                // and release the buffers and the cipher even if that close throws.
                try {
                    output.close();
                } finally {
                    // The direct buffers are released after the output is closed, even when the
                    // final output could not be written.
                    cleanDirectBuffer(inBuffer);
                    cleanDirectBuffer(outBuffer);
                    cipher.close();
                }
            }

            super.close();
        } finally {
            // Set in finally, so a close that threw is not retried on the next call.
            closed = true;
        }
    }


    @Override
    public final boolean isOpen() {
        return !closed;
    }

    @Override
    public final int write(final ByteBuffer input) throws IOException {
        ensureOpen();

        // The whole input is always consumed unless an exception is thrown, so its starting
        // remaining count is what the method returns.
        int len = input.remaining();
        final int written = len;
        int remaining;
        while (len > 0) {
            remaining = inBuffer.remaining();
            if (len < remaining) {
                inBuffer.put(input);
                len = 0;
            } else {
                // The input's limit is narrowed so that put copies exactly the free space; without
                // this, put would throw BufferOverflowException. Example: 8000 bytes of input and
                // 192 bytes free copies 192 bytes, flushes, and loops on the remaining 7808.
                int oldLimit = input.limit();
                input.limit(input.position() + remaining);
                inBuffer.put(input);
                input.limit(oldLimit);
                len -= remaining;
                flushBuffer();
            }
        }

        return written;
    }

    /**
     * Flush cipher buffer.
     */
    private void flushBuffer() throws IOException {
        // Flip the input for reading and clear the output for writing; after update, the input is
        // cleared for refilling and the output flipped so its ciphertext can be written.
        inBuffer.flip();
        outBuffer.clear();
        try {
            cipher.update(inBuffer, outBuffer);
        } catch (ShortBufferException e) {
            throw new IOException(e);
        }
        inBuffer.clear();
        outBuffer.flip();
        output.write(outBuffer);
    }

    /**
     * Ensure the stream is open.
     *
     * @throws IOException if the stream is closed
     */
    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * Releases the native memory of a direct buffer through reflection, if supported.
     */
    private static void cleanDirectBuffer(ByteBuffer buf) {
        try {
            // Looks for the DirectBuffer interface on the buffer's class and calls
            // cleaner().clean() on it by reflection; any failure is printed, and the buffer is
            // then left to garbage collection.
            Class[] interfaces = buf.getClass().getInterfaces();
            for (Class clazz : interfaces) {
                if (clazz.getName().equals("sun.nio.ch.DirectBuffer")) {
                    Object[] objects = new Object[0];
                    Object cleaner = Class.forName("sun.nio.ch.DirectBuffer").getMethod("cleaner").invoke(buf, objects);
                    Class.forName("sun.misc.Cleaner").getMethod("clean").invoke(cleaner, objects);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
