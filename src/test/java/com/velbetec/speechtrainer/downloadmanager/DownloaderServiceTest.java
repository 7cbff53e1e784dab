/*
 * Runs the download service against an in-process HTTP server standing in for the LMS. Its GetUnit
 * endpoint answers with XML whose URL points to /zips/<unit id>.zip on the same server, and only
 * unit 4343's zip exists there. The server's address is written into the default preferences
 * before the service is created. A recording listener turns the finished and error callbacks into
 * strings. Each test enqueues a download, pumps the main looper until an event arrives, then
 * checks the events, the unpacked files, the queue state and any leftover zip files.
 */
package com.velbetec.speechtrainer.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velbetec.speechtrainer.StringResourceIds;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.unit.Unit;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A unit zip asked of the LMS, downloaded and unpacked into the unit's directory by the download
 * service, here from a local server that answers GetUnit and serves the zip.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    /**
     * A CopyOnWriteArrayList lets the test thread read while another thread appends, without
     * locking. Progress callbacks are not recorded, so the list holds only end events.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private DownloaderService service;
    private final DownloadCallback recorder = new DownloadCallback() {
        @Override public void onFinished(long packageId) { events.add("finished " + packageId); }
        @Override public void onProgress(long packageId, int percent) { }
        @Override public void onError(long packageId, Exception e) { events.add("error " + packageId); }
    };

    @Before
    public void startServerAndService() throws IOException {
        // Port 0 lets the system pick a free port, so base is only known after creation; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/services/velbetec_rest/GetUnit", exchange -> {
            // Keeps just the digits after unit_id=, e.g. a query of unit_id=4343&x=1 gives 4343; a
            // query without unit_id is left unchanged.
            String unitId = exchange.getRequestURI().getQuery().replaceAll(".*unit_id=(\\d+).*", "$1");
            reply(exchange, 200, ("<Result><ResultCode>0</ResultCode><URL>" + base + "/zips/" + unitId
                    + ".zip</URL></Result>").getBytes("UTF-8"));
        });
        // Only /zips/4343.zip is served. Every other path, such as 4344's zip, gets a 404 with no
        // body, and the error tests rely on that.
        server.createContext("/zips/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/zips/4343.zip"))
                reply(exchange, 200, zipOf("Listen.xml", "<Listen/>"));
            else
                reply(exchange, 404, new byte[0]);
        });
        server.start();
        TrainerApplication app = (TrainerApplication) RuntimeEnvironment.getApplication();
        // The key comes from the string resource. It is stored before setupService so that the
        // service asks this server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(StringResourceIds.settings_lms_server_address_key), base).commit();

        service = Robolectric.setupService(DownloaderService.class);
        DownloaderService.addListener(recorder);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void zipIsDownloadedAndUnpackedIntoTheUnit() throws Exception {
        service.enqueueDownload(4343, 7, null);
        awaitEvent();

        assertEquals("[finished 4343]", events.toString());
        assertEquals("<Listen/>", new String(Files.readAllBytes(
                new File(Unit.getUnitDirectory(4343), "Listen.xml").toPath()), "UTF-8"));
        assertFalse(DownloaderService.isQueued(4343));
        // After a successful unpack, no .zip file may remain in the settings' download directory.
        String[] zips = new File(TrainerApplication.getSettings().getDirectory()).list((dir, name) -> name.endsWith(".zip"));
        assertEquals(0, zips.length);
    }

    @Test
    public void missingZipIsReportedAsErrorAndNothingUnpacked() throws Exception {
        service.enqueueDownload(4344, 7, null);
        awaitEvent();

        assertEquals("[error 4344]", events.toString());
        assertFalse(new File(Unit.getUnitDirectory(4344)).exists());
        assertFalse(DownloaderService.isQueued(4344));
    }

    @Test
    public void downloadFailingAfterAResetIsStillReported() throws Exception {
        service.enqueueDownload(4344, 7, null);
        // reset() comes right after the download is queued, and the listener is then added again.
        // The queued download's error is still expected to reach it.
        service.reset();
        DownloaderService.addListener(recorder);
        awaitEvent();

        assertEquals("[error 4344]", events.toString());
    }

    private void awaitEvent() throws InterruptedException {
        // Polls for at most 200 × 50 ms = 10 s. Each round idles the main looper so that callbacks
        // posted to it run.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no download event", !events.isEmpty());
    }

    /**
     * The try-with-resources closes the ZipOutputStream, which writes the zip's central directory
     * before the bytes are taken.
     */
    private static byte[] zipOf(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // For HttpServer a length of -1 means no body follows, while 0 would mean a chunked body
        // of unknown length; that is why empty bodies send -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
