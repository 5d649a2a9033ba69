/*
 * Serves as a lazily built process-wide UDP helper that subscribes to NetworkMonitor for network
 * state changes. A call to send wraps the bytes and destination in a UdpMessage on an unbounded
 * concurrent queue, then submits a task to its own thread pool. A multicast socket on port 10009
 * is created on demand, and it is created again whenever the last one has closed.
 */
package com.talririo.smartcall.engine;

import com.talririo.smartcall.utils.NetworkMonitor;
import com.lordario.SLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 用来处理Udp数据的发送
 * */

public class UdpConnector implements NetworkMonitor.NetworkStateChangedListener1 {
    private static UdpConnector instance;
    private ConcurrentLinkedQueue<UdpMessage> queue;
    private volatile MulticastSocket mSocket;
    private volatile InetSocketAddress mBindAddress;
    /**
     * Names threads with a counter that starts at 0 and grows with each thread created, across all
     * uses of this factory.
     */
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
    /**
     * Static, with room for 100 tasks. With two core threads, the pool adds threads, up to five,
     * only once this queue is full.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);
    /**
     * Idle threads above the core two linger for 10000 seconds. A task refused because the queue
     * is full and all five threads are busy is only logged and then dropped.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10000L,
            TimeUnit.SECONDS, workQueue, threadFactory, (runnable, executorR) ->
            SLog.e("ThreadPoolExecutor reject for runnable:" + runnable + ",pool size:" + workQueue.size()));

    private UdpConnector() {
        queue = new ConcurrentLinkedQueue<>();
        NetworkMonitor.getInstance().addNetworkStateListener(this);
    }

    public static UdpConnector getInstance() {
        if (instance == null) {
            synchronized (UdpConnector.class) {
                if (instance == null) {
                    instance = new UdpConnector();
                }
            }
        }
        return instance;
    }

    /**
     * The message is queued before the task is submitted, and a rejected task does not remove it
     * from the queue.
     */
    public void send(byte[] bytes, String ip, int port) {
        queue.add(new UdpMessage(bytes, ip, port));
        executor.submit(() -> {

        });
    }

    public byte[] receive() {


        return null;
    }

    private static class UdpReceiver {
        
    }

    /**
     * The state is checked again inside the lock so concurrent callers create one socket. An
     * IOException leaves mSocket null, and the method returns null.
     */
    private MulticastSocket getSocket() {
        if (mSocket == null || mSocket.isClosed()) {
            synchronized (UdpConnector.class) {
                if (mSocket == null || mSocket.isClosed()) {
                    try {
                        mBindAddress = new InetSocketAddress("", 10009);
                        mSocket = new MulticastSocket(mBindAddress);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mSocket;
    }

    private static class UdpMessage {
        /**
         * Keeps the caller's array reference rather than a copy.
         */
        UdpMessage(byte[] bytes, String ip, int port) {
            this.bytes = bytes;
            this.ip = ip;
            this.port = port;
        }

        public String ip;
        public byte[] bytes;
        public int port;
    }

    private void sendMessageQueue() {

    }

    @Override
    public void onWiFiStateChanged(boolean isAPEnable) {

    }

    @Override
    public void onNetworkStateChanged(boolean connected, int type, boolean isWifi) {

    }
}
