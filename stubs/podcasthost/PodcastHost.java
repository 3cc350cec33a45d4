/*
 * Stand-in for the podcast web host: a small static file server on a loopback port that serves
 * the feeds and audio files under stubs/podcasthost/files. The podcast data in res/ points at
 * http://127.0.0.1:8573/. Tests and the start command start it; `main` runs it on its own.
 */
package podcasthost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PodcastHost {
    public static final int PORT = 8573;

    private final HttpServer server;

    private PodcastHost(HttpServer server) {
        this.server = server;
    }

    /** Serves the files below root; a missing file answers 404. */
    public static PodcastHost start(File root, int port) throws IOException {
        final File base = root.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(base.getPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/rss+xml" : "audio/mpeg");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return new PodcastHost(server);
    }

    /** Starts on PORT with the files of this folder, as the podcast data expects. */
    public static PodcastHost start() throws IOException {
        return start(new File("stubs/podcasthost/files"), PORT);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Podcast host on http://127.0.0.1:" + PORT + "/");
    }
}
