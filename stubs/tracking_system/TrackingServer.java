package tracking_system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the install-tracking server that Const.TRACKER_URL_INSTALL names, which is not
 * served here: a small HTTP server on 127.0.0.1 that answers each GET
 * /tracking-system/resources/tracking/install/&lt;source&gt; with 200 and records the source. Any
 * other request gets 404.
 */
public class TrackingServer {

    public static final String INSTALL_PATH = "/tracking-system/resources/tracking/install/";

    private final ServerSocket socket;
    private final LinkedBlockingQueue<String> installs = new LinkedBlockingQueue<>();

    /**
     * Listens on a free local port and serves on a daemon thread until stop().
     */
    public TrackingServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "TrackingServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The address to use in place of Const.TRACKER_URL_INSTALL; the source is appended to it.
     */
    public String getInstallUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + INSTALL_PATH;
    }

    /**
     * The next recorded install source, or null when none arrives within timeoutMillis.
     */
    public String takeInstall(long timeoutMillis) throws InterruptedException {
        return installs.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                String[] request = String.valueOf(in.readLine()).split(" ");
                String header = in.readLine();
                while (header != null && !header.isEmpty()) header = in.readLine();
                boolean install = request.length > 1 && request[0].equals("GET")
                        && request[1].startsWith(INSTALL_PATH);
                if (install) installs.add(request[1].substring(INSTALL_PATH.length()));
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + (install ? "200 OK" : "404 Not Found")
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                // stop() closes the socket and ends the loop; a broken request is dropped
            }
        }
    }
}
