/*
 * Plain-socket connector: doStart opens a ServerSocket on the configured port, and onStart then
 * submits a ListenerThread to the cached thread pool. That thread accepts incoming sockets while
 * started is true. Each socket, whether accepted or opened by doConnect, is wrapped in a
 * SocketStreamConnection and handed to onNewConnection. That call ends in initializeConnection,
 * which gives the connection the same pool and runs it there if it is Runnable. doStop closes the
 * server socket and drops the pool; a later start or connection creates a new one.
 */
package com.telnevan.network;

import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHPeer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connector extends ConnectorBase {
    /**
     * Default stream buffer size passed to each SocketStreamConnection: 1024 * 1024 = 1048576
     * bytes.
     */
    protected static final int BUFFER_SIZE = 1024 * 1024;

    protected static Logger logger = LoggerFactory.getLogger(Connector.class);

    protected ServerSocket server;

    protected int bufferSize = BUFFER_SIZE;

    ExecutorService threadpool = Executors.newCachedThreadPool();

    public Connector(int port, HZHPeer peer, ICoderFactory factory, IScheduler scheduler, IEventFactory eventFactory) {
        this(port, peer, factory, scheduler, eventFactory, BUFFER_SIZE);
    }

    public Connector(int port, HZHPeer peer, ICoderFactory factory, IScheduler scheduler, IEventFactory eventFactory, int bufferSize) {
        super(port, peer, factory, scheduler, eventFactory);
        this.bufferSize = bufferSize;
    }

    /**
     * onConnect wraps an IOException for an outgoing socket in UncheckedIOException; unwrapping it
     * here lets the caller of connect see the original IOException. A failure inside new Socket is
     * thrown directly.
     */
    protected void doConnect(String host, int port, String token) throws IOException {
        try {
            onConnect(new Socket(host, port), false, token);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Returns false when a server socket is already open, so start does not run onStart or submit
     * a second listener thread.
     */
    protected boolean doStart() throws IOException {
        if (server != null) {
            return false;
        }
        server = new ServerSocket(port);

        if (threadpool == null) {
            threadpool = Executors.newCachedThreadPool();
        }
        return true;
    }

    protected boolean doStop() throws IOException {
        if (server != null) {
            server.close();
        }

        try {
            // Waits at most 100 ms for tasks to finish before shutdownNow interrupts whatever is
            // still running.
            threadpool.awaitTermination(100, TimeUnit.MILLISECONDS);
            threadpool.shutdownNow();
        } catch (InterruptedException e) {
            logger.error("error on stopping the connector", e);
        } finally {
            // Cleared in finally, so doStart and initializeConnection create a fresh pool even if
            // the wait was interrupted.
            threadpool = null;
            server = null;
        }

        return true;
    }

    /**
     * Synchronized because accepted sockets arrive on the listener thread while outgoing ones come
     * from connect callers, and both paths may create the pool here.
     */
    protected synchronized void initializeConnection(PeerConnection connection) {
        if (threadpool == null) {
            threadpool = Executors.newCachedThreadPool();
        }
        if (connection instanceof NetworkConnectionBase) {
            ((NetworkConnectionBase) connection).setExecutor(threadpool);
        }

        if (connection instanceof Runnable) {
            threadpool.submit((Runnable) connection);
        }
    }

    /**
     * The connection is a client exactly when the socket is outgoing. On failure the socket is
     * closed. For an incoming socket the error is only logged, so the accept loop keeps running;
     * an outgoing failure is rethrown for doConnect.
     */
    protected void onConnect(Socket socket, boolean incoming, String token) {
        try {
            onNewConnection(
                    new SocketStreamConnection(
                            peer,
                            socket,
                            incoming ? false : true,
                            factory,
                            scheduler,
                            eventFactory,
                            bufferSize)
                    , incoming, token);
        } catch (IOException e) {
            logger.error("creating ChannelSocketConnection failed", e);
            try {
                socket.close();
            } catch (IOException closeError) {
                logger.error("closing socket failed", closeError);
            }
            if (!incoming) {
                throw new UncheckedIOException(e);
            }
        }
    }

    protected void onStart() {
        super.onStart();

        // super.onStart sets started to true first, which the listener thread needs in order to
        // enter its loop.
        threadpool.submit(new ListenerThread());
    }

    protected class ListenerThread implements Runnable {

        public void run() {
            // Read once, so the loop keeps using this socket even after doStop sets the field to
            // null.
            ServerSocket serverSocket = Connector.this.server;
            while (Connector.this.started) {
                try {
                    Socket socket = serverSocket.accept();

                    onConnect(socket, true, null);
                } catch (IOException e) {
                    // Closing the server socket in doStop makes accept throw, and that is the exit
                    // path. Other accept errors are printed and the loop continues.
                    if (serverSocket.isClosed()) {
                        break;
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
