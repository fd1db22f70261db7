/*
 * Runs a file server on the loopback address. The constructor binds the port and starts a daemon
 * accept thread; run gives each connection its own thread, and serve answers one request and then
 * closes the socket. A Range start offset is answered with a 206 and the remaining bytes. A path
 * that is not a regular file, or that resolves outside wwwRoot, gets a 404. stop closes the
 * listening socket, and that ends the accept loop.
 */
package unnamed;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the files of a download folder over plain HTTP on a local port, so the player can read a
 * downloaded stream as if it came from its server: a request path maps to the same path under
 * wwwRoot, where the downloads were written. It starts listening in the constructor; stop closes it.
 */
public final class LocalHttpServer implements Runnable {
    private final File wwwRoot;
    private final ServerSocket serverSocket;

    public LocalHttpServer(int port, File wwwRoot) throws IOException {
        this.wwwRoot = wwwRoot;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "LocalHttpServer");
        // A daemon thread never holds up JVM exit.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void run() {
        // After stop, accept throws; the exception is logged, and the isClosed check then ends the
        // loop.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                Logger.debug("LocalHttpServer stopped: " + e.getMessage());
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String requestLine = reader.readLine();
            long rangeStart = 0;
            // Headers are read up to the blank line, and only Range is kept. For "Range:
            // bytes=500-" the start is 500; "bytes=-200" gives an empty start, so 0, and the whole
            // file is sent.
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String start = line.substring(13, line.indexOf('-'));
                    rangeStart = start.length() > 0 ? Long.parseLong(start) : 0;
                }
            }
            OutputStream out = socket.getOutputStream();
            // Only the path of the request target is used, with the query dropped and
            // percent-escapes decoded, so %20 becomes a space.
            String path = requestLine == null ? null : Uri.decode(Uri.parse(requestLine.split(" ")[1]).getPath());
            File file = path == null ? null : new File(wwwRoot, path);
            // The canonical comparison resolves ".." and links, so a path such as /../x that lands
            // outside wwwRoot gets the same 404 as a missing file.
            if (file == null || !file.isFile()
                    || !file.getCanonicalPath().startsWith(wwwRoot.getCanonicalPath() + File.separator)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } else {
                long length = file.length();
                // For a 1000-byte file with rangeStart 400 this writes 206, Content-Range bytes
                // 400-999/1000 and Content-Length 600; with rangeStart 0 it writes 200 and length
                // 1000.
                out.write(((rangeStart > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                        + rangeStart + "-" + (length - 1) + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                        + "Content-Length: " + (length - rangeStart) + "\r\nConnection: close\r\n\r\n").getBytes());
                InputStream in = new FileInputStream(file);
                try {
                    in.skip(rangeStart);
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } catch (Exception e) {
            Logger.debug("LocalHttpServer: " + e.getMessage());
        } finally {
            // Every connection ends after one response, which matches the Connection: close
            // header.
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
