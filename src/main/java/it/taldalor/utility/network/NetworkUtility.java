package it.taldalor.utility.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility {

    /**
     * Posts an empty body to the url. Returns "" when the server answered, whatever its status,
     * and null when it could not be reached.
     */
    public static String post(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            connection.getResponseCode();
            return "";
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
