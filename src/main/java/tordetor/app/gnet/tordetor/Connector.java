package tordetor.app.gnet.tordetor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request to one of the company's servers. The form fields in postObj ("a=1&b=2") go to
 * http://serverAddr/serviceType, and the answer's body comes back as text. A server that gives no
 * answer makes this throw.
 */
public class Connector {

    public String postData(String serverAddr, String serviceType, String postObj) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + serverAddr + "/" + serviceType).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        OutputStream out = connection.getOutputStream();
        out.write(postObj.getBytes("UTF-8"));
        out.close();

        // Any status but 200 means the service is not available.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return "ERR_SVC_UNAVAILABLE";
        }

        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
