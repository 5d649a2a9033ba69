/*
 * Keeps one shared TCP connection and one multicast receiver in static fields, so every caller in
 * the process works on the same sockets. Both socketConn overloads first close any previous
 * connection, then open a new socket with a connect timeout and a read timeout. socketSent and
 * socketReceive lazily wrap that socket's streams and return false or null when no connection
 * exists. socketClose tears the connection down and resets the stream fields, which lets the next
 * send or receive bind to a fresh socket. The multicast side runs in the order
 * multicastSocketConnect, then multicastSocketReceive as often as needed, then
 * multicastSocketClose.
 */
package com.ixretro.playlibrary;

import com.ixretro.playlibrary.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUtil {

    private static final String TAG = "SocketUtil";
    /**
     * The one TCP socket used by both socketConn overloads, socketSent, socketReceive and
     * socketClose; null means there is no connection.
     */
    private static Socket sSocket;
    /**
     * Created on the first socketSent after a connect and cleared only in socketClose, so it has
     * to be reset whenever sSocket is replaced or it would keep writing to the old socket.
     */
    private static BufferedOutputStream sOut;
    /**
     * Follows the same lifetime rule as sOut, but is created on the first socketReceive.
     */
    private static BufferedInputStream sIn;

    private static MulticastSocket sMulticastSocket;
    /**
     * The group address is resolved once and cached; it stays null after a failed lookup, so the
     * next call tries again.
     */
    private static InetAddress sInetAddress;

    /**
     * @param type true 新配网端连接失败后再尝试连接旧版本设备地址
     * @return 3 新配网端连接成功，2 旧版本设备连接成功，-1 连接失败
     */
    public static int socketConn(boolean type) {
        //重新创建前先关闭
        socketClose();
        try {
            //优先连接新配网端
            sSocket = new Socket();
            // Waits at most 3000 ms to connect; a timeout and a refusal both arrive as IOException
            // and fall through to the catch.
            sSocket.connect(new InetSocketAddress(TOCOPlayer.TOCO_GetDevNewConfigIP(), TOCOPlayer.TOCO_GetDevNewConfigPort()), 3000);
            // Blocking reads in socketReceive give up after 8000 ms with an IOException, which
            // socketReceive turns into null.
            sSocket.setSoTimeout(8000);
            LogUtil.LOGI(TAG, "new socketConn success ");
            return 3;
        } catch (IOException e1) {
            //新配网端连接失败，需要释放此socket
            socketClose();
            // The half-made socket was already closed above, so both branches start with sSocket
            // null; with type false the caller gets -1 without the old endpoint being tried.
            if (type) {
                try {
                    //新的IP连接不成功时候，兼容旧版本的设备去连接
                    sSocket = new Socket();
                    // The old endpoint gets a shorter 2000 ms connect timeout, so the worst case
                    // before -1 is about 3000 + 2000 = 5000 ms of connecting.
                    sSocket.connect(new InetSocketAddress(TOCOPlayer.TOCO_GetDevOldConfigIP(), TOCOPlayer.TOCO_GetDevOldConfigPort()), 2000);
                    sSocket.setSoTimeout(8000);
                    LogUtil.LOGI(TAG, "old socketConn success ");
                    return 2;
                } catch (IOException e2) {
                    LogUtil.LOGE(TAG, "old socketConn e2.toString :" + e2.toString() + " , e2.getLocalizedMessage :" + e2.getLocalizedMessage() + " , e2.getMessage :" + e2.getMessage());
                    e2.printStackTrace();
                    socketClose();
                    return -1;
                }
            } else {
                LogUtil.LOGE(TAG, "new socketConn e1.toString :" + e1.toString() + " , e1.getLocalizedMessage :" + e1.getLocalizedMessage() + " , e1.getMessage :" + e1.getMessage());
                e1.printStackTrace();
                return -1;
            }

        }
    }

    /**
     * socket连接
     *
     * @param ip 地址
     * @param port 端口
     * @param timeOutMillis 连接超时时间 单位毫秒
     * @return 返回0为连接成功，返回-1为连接失败
     */
    public static int socketConn(String ip, int port, int timeOutMillis) {
        //重新创建前先关闭
        socketClose();
        LogUtil.LOGI(TAG, " ip : " + ip + " , port : " + port);
        try {
            sSocket = new Socket();
            sSocket.connect(new InetSocketAddress(ip, port), timeOutMillis);
            // Unlike the other overload, reads on this connection time out after 10000 ms.
            sSocket.setSoTimeout(10000);
            LogUtil.LOGI(TAG, "socketConn success ");
            // Success is 0 here, not the 3 or 2 of the other overload, so callers must check the
            // value that belongs to the overload they called.
            return 0;
        } catch (IOException e1) {
            socketClose();
            LogUtil.LOGE(TAG, "socketConn e1.toString :" + e1.toString() + " , e1.getLocalizedMessage :" + e1.getLocalizedMessage() + " , e1.getMessage :" + e1.getMessage());
            e1.printStackTrace();
            return -1;
        }
    }

    public static boolean socketSent(String cmd) {
        try {
            if (sSocket == null) {
                LogUtil.LOGE(TAG, "socketSent sSocket is null ");
                return false;
            }
            // The stream is reused across sends and stays tied to whichever socket was current
            // when it was first created.
            if (sOut == null) {
                sOut = new BufferedOutputStream(sSocket.getOutputStream());
            }
            // Encodes with the platform default charset and adds no terminator, so the peer
            // receives exactly the command's bytes.
            byte[] data = cmd.getBytes();
            sOut.write(data);
            // Flushing pushes the buffered bytes onto the socket at once; without it a short
            // command could stay in the buffer.
            sOut.flush();
            LogUtil.LOGI(TAG, "socketSent success , cmd : " + cmd);
            return true;
        } catch (IOException e) {
            LogUtil.LOGE(TAG, "socketSent e.toString :" + e.toString() + " , e.getLocalizedMessage :" + e.getLocalizedMessage() + " , e.getMessage :" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 接收数据
     *
     * @param len 接收缓冲区长度
     * @return 接收到的字符串，失败返回null
     */
    public static String socketReceive(int len) {
        try {
            if (sSocket == null) {
                LogUtil.LOGE(TAG, "socketReceive sSocket is null ");
                return null;
            }
            if (sIn == null) {
                sIn = new BufferedInputStream(sSocket.getInputStream());
            }
            // recData holds at most len bytes, and each read copies only as much of the 1024-byte
            // scratch buffer as still fits. For example, with len 1500 a first read of 1024 copies
            // all 1024 bytes, and a second read of 600 copies only 476, bringing total to 1500.
            byte[] recData = new byte[len];
            byte[] rec1024 = new byte[1024];
            int total = 0;
            int rl;
            //读满1024字节时继续读取，直到读到的数据不足1024字节或接收缓冲区已满
            do {
                rl = sIn.read(rec1024);
                if (rl == -1) {
                    break;
                }
                int copyLen = Math.min(rl, len - total);
                System.arraycopy(rec1024, 0, recData, total, copyLen);
                total += copyLen;
            } while (rl >= 1024 && total < len);
            if (total != 0) {
                // The unused tail of recData is zero bytes; trim() removes them along with
                // surrounding whitespace, because it strips every char up to U+0020.
                String s = new String(recData, "UTF-8").trim();
                LogUtil.LOGI(TAG, "socketReceive success , len : " + total + " , rec : " + s);
                return s;
            }
            // Reached when nothing was copied: either the first read hit end of stream, or len was
            // 0.
            LogUtil.LOGI(TAG, "socketReceive failed , len : " + rl);
            return null;
        } catch (IOException e) {
            LogUtil.LOGE(TAG, "socketReceive e.toString :" + e.toString() + " , e.getLocalizedMessage :" + e.getLocalizedMessage() + " , e.getMessage :" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    public static void socketClose() {
        // Closes in the order output, input, socket. Each field is cleared even if its close
        // throws.
        try {
            if (sOut != null) {
                sOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sOut = null;
        }
        try {
            if (sIn != null) {
                sIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sIn = null;
        }
        try {
            if (sSocket != null) {
                sSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sSocket = null;
        }

    }

    /**
     * 获取组播地址
     *
     * @return 组播地址，获取失败返回null
     */
    private static InetAddress getMulticastSocketAddress() {
        if (sInetAddress == null) {
            try {
                sInetAddress = InetAddress.getByName(TOCOPlayer.TOCO_GetDevMulticastIP());
            } catch (UnknownHostException e) {
                LogUtil.LOGE(TAG, " InrtAddress getByName error !");
                e.printStackTrace();
            }
        }
        return sInetAddress;
    }

    /**
     * 组播连接
     *
     * @return 0 成功，-1 失败
     */
    public static int multicastSocketConnect() {
        try {
            //创建对象
            sMulticastSocket = new MulticastSocket(TOCOPlayer.TOCO_GetDevMulticastPort());
            sMulticastSocket.setSoTimeout(6000);
            InetAddress group = getMulticastSocketAddress();
            if (group == null) {
                return -1;
            }
            sMulticastSocket.joinGroup(group);
        } catch (Exception e) {
            multicastSocketClose();
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public static String multicastSocketReceive() {
        // Datagrams longer than 2048 bytes are cut to the buffer size by receive.
        byte[] buf = new byte[2048];
        DatagramPacket dp = new DatagramPacket(buf, 2048);
        //接收
        try {
            sMulticastSocket.receive(dp);
            // Only the received length is decoded, with the platform default charset, and then
            // trimmed.
            String s = new String(dp.getData(), 0, dp.getLength()).trim();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void multicastSocketClose() {
        try {
            if (sMulticastSocket != null) {
                // Uses the cached group address, so leaving needs no new lookup once connect has
                // resolved it.
                InetAddress group = getMulticastSocketAddress();
                if (group != null) {
                    sMulticastSocket.leaveGroup(group);
                }
                // The field keeps pointing at the closed socket until a new multicastSocketConnect
                // replaces it.
                sMulticastSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
