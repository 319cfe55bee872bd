/*
 * Keeps a registered TCP connection to the server and reports each pushed message, plus online and
 * offline events, to one OnNotifyListener. start opens and registers the connection, then starts a
 * receive thread running run, which reads terminator-framed messages until the link drops.
 * ToOfflineTrace then disconnects, reports offline, and wakes a ReConnectThread that probes the
 * server and calls start again. stop ends the loop, unregisters over a fresh connection and ends
 * the reconnect thread. Connect, disConnect, start and stop all synchronize on the listener.
 */
package obmevex.dining.service.notify;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import obmevex.dining.common.ObmevexAppContext;
import obmevex.common.service.TcpFunc;

import org.json.JSONObject;

public class NotifyListener implements Runnable {

    private ReConnectThread reConnectThread = null;
    private Thread receiveThread = null;
    /**
     * The listening connection: set by Connect, and nulled by Connect on failure and by
     * disConnect.
     */
    private Socket client = null;
    /**
     * Controls the receive loop; set by start, cleared by stop and ToOfflineTrace, and checked
     * again after each blocking read.
     */
    private boolean receiveRunning = false;

    public boolean getIsRunning() {
        return receiveRunning;
    }

    /**
     * Connect sets this on failure and does not reset it on success, so it can describe an earlier
     * attempt.
     */
    private String errReason = "消息监听尚未启动";

    public String getErrReason() {
        return errReason;
    }

    // 注册监听接口,反馈服务器状态(在线/离线),反馈服务器消息内容
    public static interface OnNotifyListener {
        /**
         * Gets JSON text: either server messages as received, or short objects with NotifyType
         * notifyNetOnline, notifyNetOffline or notifyErrorMsg made here. It may run on the thread
         * that called start, the receive thread or the reconnect thread.
         */
        void onNotify(String notifyMessage);
    }

    /**
     * 监听连接服务器event处理器
     */
    public void setOnNotifyListener(OnNotifyListener onNotifyListener) {
        this.onNotifyListener = onNotifyListener;
    }

    private OnNotifyListener onNotifyListener = null;

    /**
     * Opens a connection, sends listenregister ending in character 4, and reads one reply; true
     * only when the reply's Success is true.
     */
    private synchronized boolean Connect() {
        boolean result = false;

        client = TcpFunc.Connect();
        if (client != null) {
            ObmevexAppContext appContext = ObmevexAppContext
                    .getCurrentContext();
            // Device and user names go through JSONObject.quote, which adds quotes and escapes
            // them; the IDs are put between quotes as they are.
            String jsonRequest = String
                    .format("{RequstType:\"listenregister\",DeviceID:\"%1$s\",DeviceType:\"%2$s\",DeviceName:%3$s,ListenType:\"%4$s\",UserLoginID:\"%5$s\",UserName:%6$s}",
                            appContext.getDeviceID(),
                            "POS_ANDROID", JSONObject.quote(appContext.getDeviceName()),
                            "DINING_NOFITY", appContext.getUserLoginID(),
                            JSONObject.quote(appContext.getUserName()));
            jsonRequest += (char) 4;

            try {
                TcpFunc.Send(client, jsonRequest);

                // The registration reply must arrive within 20 seconds; the timeout is then
                // cleared so the receive loop can block for as long as no message comes.
                client.setSoTimeout(20000); // 20seconds
                String strResult = TcpFunc.Receive(client);
                client.setSoTimeout(0);
                // A null reply from a timeout or closed link makes this throw, which counts as
                // failure in the catch below.
                JSONObject jso = new JSONObject(strResult);
                // getBoolean throws when Success is missing, which also counts as failure.
                result = jso.getBoolean("Success");
                if (!result)
                    errReason = "服务器拒绝了消息监听注册：" + jso.optString("ErrMessage");
            } catch (SocketException se) {
                se.printStackTrace();
                result = false;
            } catch (Exception ex) {
                result = false;
            }
            // On any failure the socket is closed and client set to null, so a later disConnect
            // skips it.
            if (!result) {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                client = null;
            }
        } else {
            // errReason records the address and port that could not be reached.
            ObmevexAppContext appContext = ObmevexAppContext.getCurrentContext();
            errReason = String.format("连接服务器失败,服务器地址:%1s,端口:%2s",
                    appContext.getServerIp(), appContext.getServerPort());
            result = false;
        }
        return result;
    }

    /**
     * Closes the listening socket, then sends listenunregister over a separate short connection;
     * does nothing when client is already null. Returns false only when that send or close throws.
     */
    private synchronized boolean disConnect() {
        boolean result = true;
        if (client != null) {
            try {

                // Closing the socket ends a read blocked in the receive thread, which is why run
                // checks receiveRunning right after Receive.
                client.shutdownInput();
                client.shutdownOutput();
                client.close();
                client = null;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    client.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // 通过新连接向服务器注销监听
            Socket socket = TcpFunc.Connect();
            if (socket != null) {
                ObmevexAppContext appContext = ObmevexAppContext
                        .getCurrentContext();
                String jsonRequest = String
                        .format("{RequstType:\"listenunregister\",DeviceID:\"%1$s\",DeviceType:\"%2$s\"}",
                                appContext.getDeviceID(),
                                "POS_ANDROID");

                jsonRequest += (char) 4; // 加入结束符
                try {
                    TcpFunc.Send(socket, jsonRequest);
                    socket.close();
                } catch (Exception ex) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 开始消息收听/接收
     */
    public synchronized boolean start() {
        // True when registration succeeded; on failure the reconnect thread is armed, so callers
        // need not retry.
        boolean isConnected = true;
        // stop sets the thread to null, so each start after a stop creates a new reconnect thread.
        if (reConnectThread == null) {
            reConnectThread = new ReConnectThread();
            reConnectThread.start();
        }

        if (Connect()) {
            receiveRunning = true;

            // Each successful connect gets a new receive thread running this object's run.
            receiveThread = new Thread(this);
            receiveThread.start();
            if (onNotifyListener != null)
                onNotifyListener
                        .onNotify("{NotifyType:\"notifyNetOnline\"}");
        } else {
            isConnected = false;
            if (onNotifyListener != null)
                onNotifyListener.onNotify("{NotifyType:\"notifyNetOffline\"}");

            // 重连服务器
            synchronized (reConnectThread.connectWaitLock) {
                // Wakes the reconnect thread for an immediate attempt and sets 10 seconds between
                // later ones; if the thread has not reached its wait yet, the notify is lost but
                // waitTime still makes it retry after 10 seconds.
                reConnectThread.waitTime = ReConnectThread.ReconnectWaitTime;
                reConnectThread.connectWaitLock.notify();
            }
        }

        return isConnected;
    }

    /**
     * 停止消息收听/接收
     */
    public synchronized void stop() {
        // Cleared before disConnect so the receive thread, woken by the socket closing, leaves
        // without reporting offline.
        this.receiveRunning = false;
        disConnect();
        if (reConnectThread != null) {
            synchronized (reConnectThread.connectWaitLock) {
                // The flag is set under connectWaitLock and notified, so a waiting reconnect
                // thread ends at once, and one mid-attempt sees the flag at its check under the
                // listener's lock.
                reConnectThread.isTerminated = true;
                reConnectThread.connectWaitLock.notify();
                reConnectThread = null;
            }
        }
    }

    @Override
    public void run() {
        try {
            String linejss;
            while (receiveRunning) {
                // Blocks without a timeout until a message ending in character 4 arrives; a failed
                // or closed link gives null.
                linejss = TcpFunc.Receive(client);

                // stop may have closed the socket during the read, and leaving here keeps that
                // deliberate close from being reported as an outage.
                if (!receiveRunning)
                    break;

                if (linejss != null) {
                    // "{ISONLINE}" is dropped; every other reply goes to the callback as raw JSON
                    // text.
                    if (!"{ISONLINE}".equals(linejss)) {
                        try {
                            if (onNotifyListener != null)
                                onNotifyListener.onNotify(linejss);
                        } catch (Exception e) {
                            // A failing callback is logged and the loop keeps reading.
                            e.printStackTrace();
                        }
                    }
                } else { // 连接断开了...
                    ToOfflineTrace();
                    break;
                }
            }
        } catch (Exception ex) {
            // Reached when Receive throws anything other than an IOException; listeners get an
            // error message first, then the offline report.
            String d = "{\"ERROR\":\"服务端关闭了连接！\",NotifyType:\"notifyErrorMsg\"}";

            if (onNotifyListener != null)
                onNotifyListener.onNotify(d);
            ToOfflineTrace();
        }
    }

    /**
     * Order: end the receive loop, close the link, report offline, then schedule reconnects every
     * 10 seconds, so a reconnect that comes at once is neither undone nor reported before it.
     */
    private void ToOfflineTrace() {
        receiveRunning = false;
        // disConnect also sends listenunregister, so the server drops this registration even
        // though the link already failed.
        disConnect();

        // 反馈出网络断开的消息
        if (onNotifyListener != null)
            onNotifyListener.onNotify("{NotifyType:\"notifyNetOffline\"}");

        // stop sets reConnectThread to null, so no reconnect is scheduled after a stop.
        if (reConnectThread != null) {
            // 重连服务器
            synchronized (reConnectThread.connectWaitLock) {
                reConnectThread.waitTime = ReConnectThread.ReconnectWaitTime;
                reConnectThread.connectWaitLock.notify();
            }
        }
    }

    /**
     * 守护链路线程
     */
    class ReConnectThread extends Thread {

        /**
         * Milliseconds between retries while offline.
         */
        public static final long ReconnectWaitTime = 10000;
        /**
         * Guards waitTime and isTerminated; start, stop and ToOfflineTrace notify it to wake the
         * thread.
         */
        public Object connectWaitLock = new Object();
        /**
         * 0 means wait until notified; any other value means retry after that many milliseconds
         * even without a notify.
         */
        public long waitTime = 0;
        public boolean isTerminated = false; // 是否终止线程

        public ReConnectThread() {
            waitTime = 0;
        }

        @Override
        public void run() {
            while (true) {
                synchronized (connectWaitLock) {
                    try {
                        if (waitTime == 0)
                            connectWaitLock.wait();
                        else
                            connectWaitLock.wait(waitTime);
                        if (isTerminated)
                            break;
                    } catch (InterruptedException e) {
                        // After an interrupt the thread still goes on to a connect attempt.
                        e.printStackTrace();
                    }
                }

                // Reconnects outside connectWaitLock: start() and stop() take the listener's lock
                // first and connectWaitLock second. A stop() that came first ends this thread.
                Socket socket = TcpFunc.Connect();
                // This socket only checks that the server is reachable; it is closed at once, and
                // start opens its own connection.
                if (socket != null && socket.isConnected()) {
                    try {
                        // 断开链路
                        socket.close();
                        // 重连
                        synchronized (NotifyListener.this) {
                            // stop may have run while this thread waited for the lock; its
                            // isTerminated flag ends the thread instead of restarting the
                            // listener.
                            if (isTerminated)
                                break;
                            // start takes the listener's lock again, which Java allows because
                            // this thread already holds it. Success sets waitTime to 0, so the
                            // thread waits until the next offline event; failure keeps the 10
                            // seconds start has just set.
                            if (NotifyListener.this.start())
                                waitTime = 0;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
