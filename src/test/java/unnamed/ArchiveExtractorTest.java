/*
 * Checks that ArchiveExtractor.extractWithCallback downloads a zip from a URL and unpacks it into
 * a directory, and that a failed download reaches the error callback. A local HttpServer serves a
 * zip built in memory, and the test polls because the work finishes on another thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ArchiveExtractorTest {
    @Test
    public void unpacksTheDownloadedZipAndReportsAFailedDownload() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("web/index.html"));
            out.write("<p>hi</p>".getBytes());
        }
        // Port 0 lets the system pick a free port, which is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/web.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = Files.createTempDirectory("web").toFile();
            BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
            // No context exists for /missing.zip, so the server answers 404 and the failure is
            // expected to reach the callback as an IOException within ten seconds.
            ArchiveExtractor.extractWithCallback(null, base + "/missing.zip", dir.getPath(), errors::add);
            assertTrue(errors.poll(10, TimeUnit.SECONDS) instanceof IOException);
            ArchiveExtractor.extractWithCallback(null, base + "/web.zip", dir.getPath(), errors::add);
            File page = new File(dir, "web/index.html");
            // Waits up to about ten seconds for the nine bytes of "<p>hi</p>" to be written before
            // the contents are compared.
            for (int i = 0; i < 100 && page.length() < 9; i++) Thread.sleep(100);
            assertEquals("<p>hi</p>", new String(Files.readAllBytes(page.toPath())));
        } finally {
            // A delay of 0 stops the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
