/*
 * Sends one request per TCP connection to the server whose address TcpFunc.Connect reads from the
 * app context, and returns the reply text. The four-argument overload wraps a service call in a
 * JSON envelope with device, user and site identity, then delegates to the single-argument form.
 * That form appends the character 4 terminator, waits up to three minutes for the reply, and
 * closes the socket in its finally block.
 */
package obmevex.common.service;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import obmevex.dining.common.ObmevexAppContext;

public class RemoteService {

    /**
     * 远程过程调用
     */
    public String Call(String jsonRequest) {
        Socket client = null;
        try {
            client = TcpFunc.Connect();
            if (client != null) {
                // Character 4 marks the end of the message; the reply uses the same marker, which
                // Receive strips.
                TcpFunc.Send(client, jsonRequest + (char) 4);
                // After 180000 ms without data, Receive hits the timeout as an IOException and
                // returns null.
                client.setSoTimeout(180000);
                // The finally block still closes the socket after this return; the result is null
                // when Receive fails or the reply is empty.
                return TcpFunc.Receive(client);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } finally {
            if (client != null)
                try {
                    client.shutdownInput();
                    client.shutdownOutput();
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        client.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
        }
        // Reached when the connection fails or a SocketException is thrown, so callers get "" here
        // but null from the return above.
        return "";
    }

    /**
     * 远程服务调用
     *
     * @param PackageName     服务包名
     * @param ServiceName     服务包中的服务名
     * @param jsonRequestBody json格式的请求参数
     */
    public String Call(String PackageName, String ServiceName,
                       String jsonRequestBody) {
        ObmevexAppContext appContext = ObmevexAppContext.getCurrentContext();

        // DataValue is inserted without quotes, so jsonRequestBody must itself be JSON; the
        // identity values go inside quotes as they are, with no escaping.
        String jsonRequest = String.format(
                "{RequstType:\"callservice\",PackageName:\"%1$s\",ServiceName:\"%2$s\",DataValue:%3$s," +
                        "DeviceID:\"%4$s\",UserLoginID:\"%5$s\",PosSiteID:\"%6$s\",PosSiteName:\"%7$s\",DeviceType:\"%8$s\"}",
                PackageName, ServiceName, jsonRequestBody,
                appContext.getDeviceID(), appContext.getUserLoginID(),
                appContext.getPosSiteID(), appContext.getPosSiteName(),
                "POS_ANDROID");

        return Call(jsonRequest);
    }

}
