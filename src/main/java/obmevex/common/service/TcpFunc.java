/*
 * Socket helpers used by RemoteService and NotifyListener. Connect opens a TCP connection to the
 * server address held in the app context. Send writes a UTF-8 string, and Receive collects bytes
 * until the peer closes or a read chunk ends in character 4. Callers append that terminator
 * themselves and must close the socket they get. Errors are logged; Connect and Receive return
 * null instead of throwing.
 */
package obmevex.common.service;

import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import obmevex.dining.common.ObmevexAppContext;

public class TcpFunc {

    public static Socket Connect() {
        ObmevexAppContext obmevexApp = ObmevexAppContext.getCurrentContext();
        Socket socket;
        try {

            socket = new Socket();
            SocketAddress serverSocketAddress = new InetSocketAddress(obmevexApp.getServerIp(), obmevexApp.getServerPort());
            // Waits at most 5 seconds; any failure, including an unresolvable host, lands in the
            // catch.
            socket.connect(serverSocketAddress, 5000);

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // The Toast is shown only on the main thread; background callers such as the
                // reconnect thread get just the stack trace.
                long mainThreadId = Looper.getMainLooper().getThread().getId();
                long currentId = Thread.currentThread().getId();
                if (currentId == mainThreadId) {
                    String msg = String.format("连接服务器失败,服务器地址:%1s,端口:%2s",
                            obmevexApp.getServerIp(), obmevexApp.getServerPort());
                    Toast.makeText(obmevexApp.getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Callers treat a null socket as a failed connection.
            socket = null;
        }
        return socket;
    }

    public static void Send(Socket client, String Content) {
        try {
            // The writer is left open because closing it would also close the socket's output
            // stream.
            OutputStreamWriter osw = new OutputStreamWriter(
                    client.getOutputStream(), "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(Content);
            bw.flush();
        } catch (IOException ee) {
            ee.printStackTrace();
        }
    }

    public static String Receive(Socket client) {
        try {
            ByteArrayOutputStream bufferOS = new ByteArrayOutputStream();
            BufferedInputStream bufferIS = new BufferedInputStream(client.getInputStream());
            byte[] buf = new byte[1024];
            int len = 0;

            // read returns -1 when the peer closes; when a read timeout is set, a stall instead
            // throws an IOException, handled below.
            while ((len = bufferIS.read(buf)) != -1) {
                if (len <= 0)
                    continue;

                // Only the last byte of each chunk is checked for character 4: a 10-byte read
                // ending in it writes the first 9 bytes and stops.
                if (buf[len - 1] == (char) 4) {
                    bufferOS.write(buf, 0, len - 1);
                    break;
                } else {
                    bufferOS.write(buf, 0, len);
                }
            }
            String strResult = new String(bufferOS.toByteArray(), "UTF-8");
            // An empty result, such as a connection closed with no data, is reported as null, the
            // same as an error.
            if (strResult.length() == 0) {
                strResult = null;
            }
            return strResult;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
