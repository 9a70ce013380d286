// Replacement for the app's content server and ads config server, which can't be had here: a
// small HTTP server that answers GET with the files of a folder by their paths, whatever the host.
// A request for X.zip where only the folder X exists gets that folder zipped. Runs and tests send
// the app's requests here through the JVM's proxy settings (http.proxyHost, http.proxyPort).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {
    private final HttpServer server;
    private final File root;
    private final List<String> served = new CopyOnWriteArrayList<>();

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Serves root on the given port of this machine (0 picks a free one).
     */
    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points this JVM's plain HTTP traffic at the server.
     */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * "host path status" of every request answered, in order.
     */
    public List<String> served() {
        return served;
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = find(exchange.getRequestURI().getPath());
        String line = exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath() + " " + (body == null ? 404 : 200);
        served.add(line);
        System.out.println("ContentServer: " + line);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] find(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) return null;
        if (file.isFile()) return Files.readAllBytes(file.toPath());
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        if (path.endsWith(".zip") && folder.isDirectory()) return zip(folder);
        return null;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * java contentserver.ContentServer FOLDER PORT
     */
    public static void main(String[] args) throws IOException {
        ContentServer s = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + s.getPort());
    }
}
