/*
 * Wraps another SocketChannel with an SSLEngine, so callers read and write plaintext while the
 * adaptee carries TLS records. Both read and write first call handshake, which loops on the
 * engine's handshake status. It runs delegated tasks, wraps and flushes outgoing records, or
 * unwraps incoming ones, reading more from the adaptee when the engine underflows. Three buffers
 * are shared across calls: netIn gathers ciphertext, netOut holds wrapped records until
 * flushNetOut sends them, and appIn holds decrypted bytes not yet handed out. Options, connect,
 * bind, shutdown and blocking mode go straight to the adaptee.
 */
package com.telnevan.io;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketOption;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * A SocketChannel that runs TLS through an SSLEngine over another (adaptee) channel: read gives
 * the decrypted bytes and write sends encrypted ones. The handshake is advanced on every read and
 * write. The selector watches the adaptee channel.
 */
public class SslSocketChannel extends SocketChannel {

    private final SocketChannel adaptee;
    private final SSLEngine engine;
    /**
     * Kept in write mode between calls, so adaptee.read appends to it; unwrap flips it only for
     * the length of one engine call.
     */
    private final ByteBuffer netIn;
    private final ByteBuffer netOut;
    /**
     * Kept in read mode between calls: position to limit is the plaintext not yet given to read.
     */
    private final ByteBuffer appIn;
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    public SslSocketChannel(SocketChannel adaptee, SSLEngine engine) {
        super(adaptee.provider());
        this.adaptee = adaptee;
        this.engine = engine;
        // The network buffers hold one full TLS packet and appIn the session's largest plaintext,
        // which is the size SSLEngine asks for a single wrap or unwrap.
        netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        // The flip makes appIn start empty (limit 0), so the first read goes straight into the
        // handshake and unwrap loop.
        appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        ((Buffer) appIn).flip();
    }

    public SocketChannel getAdapteeChannel() {
        return adaptee;
    }

    /**
     * Sends what the engine wrapped; waits while the adaptee takes nothing.
     */
    private void flushNetOut() throws IOException {
        ((Buffer) netOut).flip();
        while (netOut.hasRemaining()) {
            adaptee.write(netOut);
        }
        // clear puts netOut back into write mode for the next engine.wrap.
        netOut.clear();
    }

    /**
     * Unwraps what netIn holds into appIn; returns the engine's status.
     */
    private SSLEngineResult unwrap() throws SSLException {
        ((Buffer) netIn).flip();
        // compact moves unread plaintext to the front and switches appIn to write mode, so unwrap
        // appends after it. The flip afterwards covers old and new bytes: with 10 bytes unread and
        // 30 unwrapped, appIn ends with position 0 and limit 40.
        appIn.compact();
        SSLEngineResult result = engine.unwrap(netIn, appIn);
        ((Buffer) appIn).flip();
        // compact keeps a partial record for the next unwrap and returns netIn to write mode for
        // adaptee.read.
        netIn.compact();
        runTasks();
        return result;
    }

    private void runTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    /**
     * @return false when the handshake waits for bytes that have not come yet
     */
    private boolean handshake() throws IOException {
        // Returns true on any status other than the three handled ones, such as NOT_HANDSHAKING.
        // It loops because one step often changes the status to the next needed step.
        while (true) {
            switch (engine.getHandshakeStatus()) {
            case NEED_TASK:
                runTasks();
                break;
            case NEED_WRAP:
                // Wrapping an empty source makes the engine emit only handshake records into
                // netOut.
                engine.wrap(EMPTY, netOut);
                runTasks();
                flushNetOut();
                break;
            case NEED_UNWRAP:
                // Underflow means netIn lacks a whole record. A read of -1 is end of stream and
                // throws. A read of 0 returns false so the caller can retry later. A positive read
                // loops back to retry the unwrap.
                if (unwrap().getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    int n = adaptee.read(netIn);
                    if (n < 0) {
                        throw new EOFException("the channel was closed during the handshake");
                    }
                    if (n == 0) {
                        return false;
                    }
                }
                break;
            default:
                return true;
            }
        }
    }

    @Override
    public synchronized int read(ByteBuffer dst) throws IOException {
        // The loop runs until plaintext is buffered. It returns 0 when the handshake stalls, -1
        // when the engine reports CLOSED, and the adaptee's 0 or -1 when an underflow cannot be
        // refilled.
        while (!appIn.hasRemaining()) {
            if (!handshake()) {
                return 0;
            }
            SSLEngineResult result = unwrap();
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                return -1;
            }
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                int n = adaptee.read(netIn);
                if (n <= 0) {
                    return n;
                }
            }
        }
        // Copies only what dst can take; the rest stays in appIn for the next call. With 5 bytes
        // free in dst and 12 buffered, it returns 5 and keeps 7.
        int count = Math.min(dst.remaining(), appIn.remaining());
        for (int i = 0; i < count; i++) {
            dst.put(appIn.get());
        }
        return count;
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        // Fills the buffers in order and stops at the first one that gets nothing. For example, 8
        // then 0 returns 8, while an immediate 0 or -1 is returned as is.
        long total = 0;
        for (int i = offset; i < offset + length; i++) {
            int n = read(dsts[i]);
            if (n <= 0) {
                return total == 0 ? n : total;
            }
            total += n;
        }
        return total;
    }

    @Override
    public synchronized int write(ByteBuffer src) throws IOException {
        // Returns the whole original remaining count, because the loop does not exit until src is
        // drained or an exception is thrown.
        int before = src.remaining();
        while (src.hasRemaining()) {
            // Yields and retries until the handshake no longer waits on incoming bytes.
            while (!handshake()) {
                Thread.yield();
            }
            // Each wrap consumes as much of src as fits in one record; flushNetOut sends it, and
            // the loop repeats for the rest.
            engine.wrap(src, netOut);
            flushNetOut();
        }
        return before;
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
        long total = 0;
        for (int i = offset; i < offset + length; i++) {
            total += write(srcs[i]);
        }
        return total;
    }

    @Override
    public SocketChannel bind(SocketAddress local) throws IOException {
        adaptee.bind(local);
        return this;
    }

    @Override
    public <T> SocketChannel setOption(SocketOption<T> name, T value) throws IOException {
        adaptee.setOption(name, value);
        return this;
    }

    @Override
    public <T> T getOption(SocketOption<T> name) throws IOException {
        return adaptee.getOption(name);
    }

    @Override
    public Set<SocketOption<?>> supportedOptions() {
        return adaptee.supportedOptions();
    }

    @Override
    public SocketChannel shutdownInput() throws IOException {
        adaptee.shutdownInput();
        return this;
    }

    @Override
    public SocketChannel shutdownOutput() throws IOException {
        adaptee.shutdownOutput();
        return this;
    }

    @Override
    public Socket socket() {
        return adaptee.socket();
    }

    @Override
    public boolean isConnected() {
        return adaptee.isConnected();
    }

    @Override
    public boolean isConnectionPending() {
        return adaptee.isConnectionPending();
    }

    @Override
    public boolean connect(SocketAddress remote) throws IOException {
        return adaptee.connect(remote);
    }

    @Override
    public boolean finishConnect() throws IOException {
        return adaptee.finishConnect();
    }

    @Override
    public SocketAddress getRemoteAddress() throws IOException {
        return adaptee.getRemoteAddress();
    }

    @Override
    public SocketAddress getLocalAddress() throws IOException {
        return adaptee.getLocalAddress();
    }

    @Override
    protected void implCloseSelectableChannel() throws IOException {
        // Marks the engine's outbound side closed, then closes the adaptee.
        engine.closeOutbound();
        adaptee.close();
    }

    @Override
    protected void implConfigureBlocking(boolean block) throws IOException {
        // The adaptee's mode decides whether its reads and writes block; in non-blocking mode read
        // here can return 0 before a record is complete.
        adaptee.configureBlocking(block);
    }

}
