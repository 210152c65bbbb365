/*
 * Owns one SSL socket and its two worker threads. connect starts a thread that runs run, which
 * resolves the host, opens a fresh socket with a 5 second connect timeout, starts an InputReader
 * and an OutputWriter, and calls onSyncStarted on each listener. notifyDisconnected is reached
 * from the reader's exit through onUpdate or from ConnectionManager. It clears active once, stops
 * both workers, closes the streams and socket, and calls onSyncFinished on each listener. active
 * gates both directions: connect starts nothing while it is set, and notifyDisconnected does
 * nothing unless it is set.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.listener.SyncListener;
import com.pelratia.bisphoneplus.core.networkManager.listener.UpdateListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.receiver.NetworkConnectivityChangeReceiver;
import com.pelratia.bisphoneplus.model.ItemQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class SocketHandler implements UpdateListener, Runnable {
    private List<SyncListener> listeners;
    private SSLSocket socket;
    private String host;
    private int port;
    private ItemQueue<OutboundMessage> queue;
    /**
     * The thread running the latest connection attempt.
     */
    private Thread reconnectThread;
    /**
     * Set at the start of run and cleared only in notifyDisconnected; volatile because both run on
     * different threads.
     */
    volatile boolean active = false;
    private InputReader inputReader = null;
    private OutputWriter outputWriter = null;
    /**
     * Fair lock making the clearing of active happen once even when several threads disconnect
     * together.
     */
    private ReentrantLock stateLock = new ReentrantLock(true);


    SocketHandler(String host, int port, ItemQueue<OutboundMessage> queue) {
        Main.logger.debug("SocketHandler.SocketHandler");
        this.host = host;
        this.port = port;
        this.queue = queue;
        this.listeners = new ArrayList<>(2);
        try {
            // This socket is replaced in run before use. A failure here leaves it null, which
            // isRunning and isConnected treat as not connected.
            this.socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        } catch (IOException e) {
            Main.logger.warn(e);
            this.socket = null;
        }
    }

    @Override
    public void run() {
        Main.logger.debug("SocketHandler.run");
        // If updateConnectivity returns false, the attempt ends before anything is marked active.
        if (!NetworkConnectivityChangeReceiver.updateConnectivity(false)) {
            return;
        }
        ConnectionManager.getInstance();
        ConnectionManager.markConnecting();
        // Set before connecting, so connect calls that arrive meanwhile return early, and a
        // failure below can still be torn down by notifyDisconnected.
        active = true;
        InetAddress serverAdd;
        try {
            serverAdd = InetAddress.getByName(this.host);
            this.socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            Main.logger.warn("Connecting to " + serverAdd + ":" + this.port);
            this.socket.connect(new InetSocketAddress(serverAdd, this.port), 5000);
            // Clears the flag connect raised, so the new reader's loop keeps running.
            ConnectionManager.closing = false;
            Main.logger.debug("SocketHandler Socket Connected");
            this.closeInputWorker();
            inputReader = new InputReader(this.socket.getInputStream(), this);
            inputReader.start();

            // Must be read before closeOutputWorker drops the old writer, so its unsent message
            // moves to the new one.
            OutboundMessage currentMessage = this.outputWriter == null ? null : this.outputWriter.currentMessage;
            this.closeOutputWorker();
            outputWriter = new OutputWriter(this.socket, this.queue, currentMessage);
            this.outputWriter.start();
            this.notifyConnected();
        } catch (SocketException e) {
            Main.logger.warn(e);
            // If the socket is connected and both workers exist despite the exception, it is kept.
            if (this.isConnected() && this.inputReader != null && this.outputWriter != null) {
                return;
            }
            Main.logger.verbose("Notifying Socket Disconnection 0 ");
            this.notifyDisconnected();
        } catch (Exception ex) {
            Main.logger.debug(ex);
            Main.logger.verbose("Notifying Socket Disconnection 1 ");
            this.notifyDisconnected();
        }
    }

    /**
     * Like isConnected, but also requires active, so a socket being torn down counts as not
     * running.
     */
    final boolean isRunning() {
        Main.logger.debug("SocketHandler.isRunning");
        return this.socket != null && this.socket.isConnected() && !this.socket.isClosed() && this.active;
    }

    private boolean isConnected() {
        Main.logger.debug("SocketHandler.isConnected");
        return this.socket != null && this.socket.isConnected() && !this.socket.isClosed();
    }

    /**
     * Closes a connected socket even while active; in that case it returns, and the reader's exit
     * then drives notifyDisconnected rather than a new attempt. A new thread is started only when
     * active is false, which is why ConnectionManager calls notifyDisconnected before it.
     */
    final void connect() {
        Main.logger.debug("SocketHandler.connect");
        if (this.isConnected()) {
            try {
                this.socket.close();
                Main.logger.verbose("Socket closed 1");
            } catch (IOException e) {
                Main.logger.debug(e);
            }
        }
        if (this.active) {
            return;
        }
        Main.logger.debug("SocketHandler.closeThread");
        // Stops the old reader at its next frame boundary; run clears it once the new socket
        // connects.
        ConnectionManager.closing = true;
        if (this.reconnectThread != null) {
            try {
                // Only interrupts the previous attempt and does not wait for it to finish.
                this.reconnectThread.interrupt();
                this.reconnectThread = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.reconnectThread = new Thread(this);
        this.reconnectThread.start();
    }

    final void addListener(SyncListener listener) {
        this.listeners.add(listener);
    }

    private void notifyConnected() {
        Main.logger.debug("SocketHandler.notifySocketConnection");
        for (SyncListener listener : listeners) {
            listener.onSyncStarted();
        }
    }

    /**
     * Checks active without the lock for speed, then again under stateLock, so exactly one caller
     * goes on to close things.
     */
    final void notifyDisconnected() {
        Main.logger.debug("SocketHandler.notifySocketDisconnection");
        if (!this.active) {
            return;
        }
        this.stateLock.lock();
        try {
            if (!this.active) {
                return;
            }
            this.active = false;
        } finally {
            this.stateLock.unlock();
        }
        Main.logger.debug("SocketHandler.closeStreams");
        // The class-wide monitor serializes stream closing across every SocketHandler instance.
        synchronized (SocketHandler.class) {
            if (!this.socket.isClosed()) {
                this.closeInputWorker();
                try {
                    // Closing the input stream unblocks a reader waiting in read.
                    this.socket.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The interrupt wakes a writer blocked in queue.take.
                this.closeOutputWorker();
                try {
                    this.socket.getOutputStream().flush();
                    this.socket.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (this.isConnected()) {
            try {
                this.socket.close();
                Main.logger.verbose("Socket closed 2");
            } catch (Throwable e) {
                Main.logger.debug(e);
            }
        }
        // Listeners hear the disconnection only after the socket and workers are down.
        for (SyncListener listener : this.listeners) {
            listener.onSyncFinished();
        }
    }

    /**
     * Interrupts the writer and forgets it without waiting for the thread to end.
     */
    private void closeOutputWorker() {
        Main.logger.debug("SocketHandler.closeOutputStreamWorker");
        if (this.outputWriter != null) {
            try {
                this.outputWriter.interrupt();
                this.outputWriter = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void closeInputWorker() {
        Main.logger.debug("SocketHandler.closeInputStreamWorker");
        if (this.inputReader != null) {
            try {
                this.inputReader.interrupt();
                this.inputReader = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called by InputReader when its read loop ends for any reason.
     */
    @Override
    public final void onUpdate() {
        Main.logger.verbose("SocketHandler.onStreamClosed");
        this.notifyDisconnected();
    }

}
