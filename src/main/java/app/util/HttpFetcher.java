package app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    public String url;
    public int responseCode;
    public boolean isGet;
    public String body;

    public HttpFetcher(String url, boolean isGet, String body) {
        this.url = url;
        this.isGet = isGet;
        this.body = body;
    }

    public byte[] download() {
        responseCode = -1;
        // Spaces are encoded as %20 before the URL is parsed. The result is stored back into the
        // url field.
        url = url.replaceAll(" ", "%20");
        // The setting mixedpuzzles.server (a JVM system property naming a server without a
        // trailing slash, e.g. http://127.0.0.1:8765) sends every request to that server: it
        // replaces the scheme, host and port of the URL and keeps the path. Unset, the URL is used
        // as written. Every request of the app goes through here.
        String server = System.getProperty("mixedpuzzles.server");
        if (server != null && !server.isEmpty())
            url = server + url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
        InputStream is = null;
        DataInputStream dis = null;
        ByteArrayOutputStream baos;
        HttpURLConnection conn = null;
        // The query goes on a copy, so a second download of this fetcher asks for the same URL.
        String target = url;
        try {
            baos = new ByteArrayOutputStream();
            if (isGet) {
                if (body != null && !body.equals("")) {
                    target += "?" + body;
                }
            }
            URL uri = new URL(target);
            conn = (HttpURLConnection) uri.openConnection();
            // This static setting applies to every HttpURLConnection in the process, not only this
            // one.
            HttpURLConnection.setFollowRedirects(false);
            if (!isGet) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                if (body != null && !body.equals("")) {
                    String encodedData = body;
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(encodedData.getBytes().length));
                    OutputStream os = conn.getOutputStream();
                    os.write(encodedData.getBytes("UTF-8"));
                    os.close();
                }
            }
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            // responseCode stays -1 when anything before this point throws.
            responseCode = conn.getResponseCode();
            is = conn.getInputStream();
            dis = new DataInputStream(is);
            int length = conn.getContentLength();
            byte[] buf = new byte[8192];
            int rd;
            while ((rd = is.read(buf)) != -1) {
                baos.write(buf, 0, rd);
            }
            // Fewer bytes than Content-Length counts as a failure. When the length is unknown it
            // is -1, and this check never triggers.
            if (baos.size() < length) {
                Log2.error("HTTPC", "* Exc: baos.size= " + baos.size() + "; lenght = " + length);
                throw new Exception();
            }
            return baos.toByteArray();
        } catch (Exception e) {
            Log2.error("HTTPC", "* Exc: " + e.toString());
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Null means failure. On failure, responseCode may still hold the server's status.
        return null;
    }
}
