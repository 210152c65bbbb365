/*
 * Singleton that drives the connection lifecycle. connect builds a SocketHandler from a host and
 * port supplied by native methods, registers itself and a ReconnectionManager as its sync
 * listeners, and hands the outbound queue to OutgoingMessageQueue. Connectivity Flag events arrive
 * through EventBus and either revive or tear down the socket. schedulePing keeps a single pending
 * timer task that sends Ping messages; if more than maxRetries ticks pass without InputReader
 * resetting the counter, it forces a disconnect and reconnect. Sync start and finish events switch
 * OutgoingMessageQueue.connected and notify the registered ConnectionListeners under a fair lock;
 * notifySocketDisconnection and onDeactivated assume connect has already created the socket
 * handler.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.Flag;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.listener.ConnectionListener;
import com.pelratia.bisphoneplus.core.networkManager.listener.SyncListener;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.model.ItemQueue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.task.NamedThreadFactory;

import core.comn.func.Ping;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionManager implements SyncListener, BackgroundTaskExecutor.DeactivationListener {
    /**
     * Set true by SocketHandler.connect before a new attempt and false once the socket connects;
     * InputReader stops its read loop at the next frame boundary while it is true.
     */
    static volatile boolean closing = false;

    static {
        // Loads the native library behind getConnectionRoute and getConnectionPort, so it must run
        // before either is called.
        System.loadLibrary("connection-route");
    }

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile ConnectionManager instance = null;
    /**
     * One Timer thread runs every reconnectTask tick.
     */
    private final Timer timer = new Timer();
    private final Object timerLock = new Object();
    /**
     * Single thread, so DisconnectTask runs one at a time and off the caller's thread.
     */
    private final ExecutorService disconnectExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("disconnect-runnable-pool"));
    private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
    /**
     * Delay in milliseconds before each ping tick, from preferences, default 30000.
     */
    private int connInterval;
    /**
     * With defaults (30000 ms, 7), the eighth tick without a reset sees 8 > 7, about 240 s after
     * the first schedule, and forces a reconnect.
     */
    private int maxRetries;
    /**
     * Fair lock guarding connectionListeners for adding, notifying and the delayed disconnect
     * fan-out.
     */
    private ReentrantLock listenersLock = new ReentrantLock(true);
    private TimerTask reconnectTask;
    /**
     * Counts ping ticks since the last decoded message; InputReader sets it back to 0 for each
     * frame with a known code.
     */
    public int reconnectAttempts;
    private SocketHandler socketHandler;
    private ReconnectionManager reconnectionManager;
    private ItemQueue<OutboundMessage> outgoingQueue;

    /**
     * Registering on EventBus is what routes Flag events to onNetworkStateChangeReceiverEvent.
     */
    private ConnectionManager() {
        EventBus.getDefault().register(this);
        connInterval = PreferenceScope.OTHER.getInt("connInterval", 30000);
        maxRetries = PreferenceScope.OTHER.getInt("connRetry", 7);
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null)
                    instance = new ConnectionManager();
            }
        }
        return instance;
    }

    native String getConnectionRoute();

    native int getConnectionPort();

    /**
     * Does nothing once a socket handler exists. The same queue becomes the writer's source and
     * OutgoingMessageQueue.outbox. Listeners are added in order, this first, so onSyncStarted and
     * onSyncFinished reach this class before ReconnectionManager.
     */
    public final void connect(ItemQueue<OutboundMessage> serializerMessage) {
        if (socketHandler != null)
            return;
        this.outgoingQueue = serializerMessage;
        this.socketHandler = new SocketHandler(this.getConnectionRoute(), this.getConnectionPort(), serializerMessage);
        this.socketHandler.addListener(this);
        this.reconnectionManager = ReconnectionManager.create(socketHandler);
        this.socketHandler.addListener(reconnectionManager);
        // Returns at once; SocketHandler.connect does the network work on a new thread.
        this.socketHandler.connect();
        Main.logger.debug("Initializing StreamManager");
        OutgoingMessageQueue queue = OutgoingMessageQueue.getInstance();
        queue.outbox = serializerMessage;
    }

    /**
     * Cancels any pending tick and schedules a new one connInterval ms later under timerLock, so
     * at most one tick is ever pending.
     */
    public final void schedulePing() {
        synchronized (timerLock) {
            if (reconnectTask != null) {
                reconnectTask.cancel();
            }
            reconnectTask = new TimerTask() {
                @Override
                public final void run() {
                    // Pre-increment: the counter is raised before it is compared, so the limit is
                    // exceeded on tick maxRetries + 1.
                    if (++reconnectAttempts > maxRetries) {
                        reconnectAttempts = 0;
                        if (socketHandler == null)
                            return;
                        notifySocketDisconnection();
                        return;
                    }
                    // Returning here skips the reschedule below, so ticks stop until something
                    // calls schedulePing again.
                    if (!UserAccount.getInstance().isRegistered() || socketHandler == null || !socketHandler.isRunning())
                        return;
                    Ping pingMessage = new Ping();
                    NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(pingMessage,
                            MessageTypeRegistry.getTypeCode(Ping.class)));
                    // Each tick that sends a ping arms the next one, which makes the one-shot
                    // timer repeat.
                    schedulePing();
                }
            };
            timer.schedule(this.reconnectTask, connInterval);
        }
    }

    /**
     * Runs on an EventBus background thread; isConnected.value true means the network came back.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onNetworkStateChangeReceiverEvent(Flag isConnected) {
        if (this.reconnectionManager == null) {
            Main.logger.debug("ConnectionManager reconnectionManager is null");
            return;
        }
        try {
            if (isConnected.value) {
                // With no socket handler yet, onConnectionProblem calls connect using the stored
                // queue or NetworkManager's request queue.
                if (this.socketHandler == null) {
                    this.onConnectionProblem();
                } else {
                    this.reconnectionManager.onNetworkAvailable();
                    // Only starts a new attempt when the handler is not already active.
                    if (!this.socketHandler.active) {
                        this.socketHandler.connect();
                    }
                }
            } else {
                if (this.reconnectionManager != null) {
                    this.reconnectionManager.onNetworkLost();
                }
                if (this.socketHandler != null) {
                    Main.logger.verbose("Notifying Socket Disconnection 0 ");
                    this.socketHandler.notifyDisconnected();
                }
            }
        } catch (ClassCastException ex) {
            return;
        }
    }

    public final void addConnectionListener(ConnectionListener listener) {
        this.listenersLock.lock();
        try {
            this.connectionListeners.add(listener);
        } finally {
            this.listenersLock.unlock();
        }
    }

    /**
     * Called by SocketHandler.run at the start of each attempt to publish the CONNECTING state to
     * NetworkManager's state listeners.
     */
    static void markConnecting() {
        NetworkManager networkManager = NetworkManager.getInstance();
        Main.logger.debug("Jordan Connecting from where");
        networkManager.connState = NetworkStateListener.NetworkState.CONNECTING;
        networkManager.notifyStateListeners();
    }

    /**
     * Chooses a recovery step. With no socket it connects. If the socket is down it reconnects. If
     * the socket is up and the user is unregistered or sync tasks are pending, it only
     * re-announces the connection. If the user is registered, nothing is pending and the state is
     * not SYNCED, it drops and reopens the socket.
     */
    public final void onConnectionProblem() {
        if (this.socketHandler == null) {
            Main.logger.debug("connectionProblem socket is null and serializerMessage is " + outgoingQueue);
            if (outgoingQueue == null) {
                this.outgoingQueue = NetworkManager.getInstance().requestQueue;
            }
            if (this.outgoingQueue != null)
                this.connect(outgoingQueue);
            return;
        }
        // Makes sure a ReconnectionManager is listening before any reconnect.
        if (this.reconnectionManager == null) {
            this.reconnectionManager = ReconnectionManager.create(socketHandler);
            this.socketHandler.addListener(this.reconnectionManager);
        }
        if (!this.socketHandler.isRunning()) {
            this.socketHandler.connect();
        } else if (!UserAccount.getInstance().isRegistered() || NetworkManager.getInstance().pendingSyncTasks.size() != 0) {
            this.notifyConnectionEstablished();
        } else if (!(NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED)) {
            Main.logger.verbose("Notifying Socket Disconnection 0 ");
            this.socketHandler.notifyDisconnected();
            this.socketHandler.connect();
        }
    }

    /**
     * notifyDisconnected clears active first; otherwise SocketHandler.connect would return early
     * and never start a new attempt.
     */
    public final void notifySocketDisconnection() {
        Main.logger.verbose("Notifying Socket Disconnection 0 ");
        this.socketHandler.notifyDisconnected();
        this.socketHandler.connect();
    }

    /**
     * Holding the fair lock makes this wait while DisconnectTask is sleeping or notifying.
     */
    public final void notifyConnectionEstablished() {
        this.listenersLock.lock();
        try {
            for (ConnectionListener c : this.connectionListeners) {
                c.onConnected();
            }
            Main.logger.info("Connection Established");
        } finally {
            this.listenersLock.unlock();
        }
    }

    /**
     * Called by SocketHandler after the socket and both workers are up. A registered user enters
     * the auth flow and the outgoing queue is flushed. An unregistered user clears isConnected and
     * requests the verification state instead.
     */
    @Override
    public final void onSyncStarted() {
        if (UserAccount.getInstance().isRegistered()) {
            NetworkManager.getInstance().enterAuthFlow();
            OutgoingMessageQueue queue = OutgoingMessageQueue.getInstance();
            queue.connected = true;
            queue.processQueue(false);
        } else {
            PreferenceScope.OTHER.putBoolean("isConnected", false);
            NetworkManager.getInstance().requestVerifState();
        }
    }

    /**
     * Marks the queue disconnected at once, but listeners hear onDisconnected only later, on the
     * executor.
     */
    @Override
    public final void onSyncFinished() {
        OutgoingMessageQueue.getInstance().connected = false;
        disconnectExecutor.submit(new DisconnectTask());
    }

    /**
     * Tears the socket down without reconnecting.
     */
    @Override
    public final void onDeactivated() {
        Main.logger.verbose("Notifying Socket Disconnection 0 ");
        this.socketHandler.notifyDisconnected();
    }

    /**
     * Sleeps 500 ms while holding listenersLock, so listener registration and connect
     * notifications block for that time. An interrupt during the sleep skips every onDisconnected
     * call.
     */
    private final class DisconnectTask implements Runnable {
        @Override
        public final void run() {
            ConnectionManager.this.listenersLock.lock();
            try {
                Thread.sleep(500L);
                for (ConnectionListener c : connectionListeners) {
                    c.onDisconnected();
                }
                Main.logger.info("Connection Lost");
            } catch (InterruptedException e) {
            } finally {
                ConnectionManager.this.listenersLock.unlock();
            }
        }
    }
}
