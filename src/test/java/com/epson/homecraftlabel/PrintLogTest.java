/*
 * Tests the print log from a real print through to the server under Robolectric. Each test starts
 * a local PrintDataServer, points EpsonURL at it, previews a label and prints. It then checks
 * three things: the server's received records, the rows left in tbl_pending of datacom.db, and the
 * FirebaseAnalytics log tag. queued reads that table directly, so a test can poll until the queue
 * drains or a row settles at a status.
 */
package com.epson.homecraftlabel;

import static com.epson.homecraftlabel.PreviewPrintTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.epson.homecraftlabel.net.EpsonURL;
import com.epson.homecraftlabel.stubs.PrintDataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * With consent, each print is logged to analytics, queued in the print log (datacom.db)
 * and sent to the print-data server, here the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLogTest {

    /**
     * JUnit 4 builds a new test instance per test, so each test gets its own server with no
     * records from another.
     */
    private final PrintDataServer mServer = new PrintDataServer();

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The queued rows of the print log, with the given status (any when null). */
    private static long queued(Integer status) {
        // The path is resolved inside the Robolectric application. When the app has never created
        // the log, as without consent, the count is 0 instead of an open failing.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("datacom.db");
        if (!file.exists()) {
            return 0;
        }
        // Opened read-only and closed by try-with-resources after each count, so polling from
        // waitFor keeps no handle open.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // null counts every row; otherwise only rows whose status equals the value, bound as a
            // string argument. For example, queued(0) counts rows at status 0.
            return status == null ? DatabaseUtils.queryNumEntries(db, "tbl_pending")
                    : DatabaseUtils.queryNumEntries(db, "tbl_pending", "status=?", new String[] {status.toString()});
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the checked interrupt into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * The server starts first so getBaseUrl is known. The URL is set after start and before the
     * preview, so the print's send goes to this server.
     */
    private AppHost startPointedAtServer(boolean consent) throws IOException {
        mServer.start();
        AppHost host = start(printer(12, ""), consent);
        EpsonURL.URL_SCHEME_AND_FQDN = mServer.getBaseUrl();
        previewFileAndDocuments(host);
        return host;
    }

    @Test
    public void withConsentEachPrintIsLoggedQueuedAndSent() throws IOException {
        AppHost host = startPointedAtServer(true);
        print(host);
        // Both must hold together: the one record arrived and the row was removed from the queue
        // after sending.
        host.waitFor(() -> mServer.getRecords().size() == 1 && queued(null) == 0, Duration.ofSeconds(5));

        String uuid = RuntimeEnvironment.getApplication()
                .getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE).getString("uuid", null);
        assertNotNull(uuid);
        Map<String, String> record = mServer.getRecords().get(0);
        assertEquals("Home Craft Label(Android)", record.get("application"));
        assertEquals("Living room", record.get("category"));
        assertEquals("FileAndDocuments", record.get("content"));
        assertEquals("LW-C610", record.get("printer"));
        assertEquals("12", record.get("tape_width"));
        assertEquals("1", record.get("copies"));
        assertEquals("66", record.get("tape_length"));
        assertEquals(uuid, record.get("uuid"));
        // Date and time depend on the clock, so only their shape is checked.
        assertTrue(record.get("pdate").matches("\\d{4}/\\d{2}/\\d{2}"));
        assertTrue(record.get("ptime").matches("\\d{2}:\\d{2}:\\d{2}"));

        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("printlog {"));
        // The analytics event uses other keys than the server record: content appears as
        // ex_print_from and category as ex_signature.
        for (String value : new String[] {"copies=1", "ex_print_from=FileAndDocuments", "ex_signature=Living room",
                "printer=LW-C610", "tape_length=66", "tape_width=12", "uuid=" + uuid}) {
            assertTrue(event, event.contains(value));
        }
    }

    @Test
    public void withoutConsentNothingIsLoggedQueuedOrSent() throws IOException {
        AppHost host = startPointedAtServer(false);
        print(host);
        // Gives background work a second to run, so the absence checks below are not met merely by
        // asking too early.
        host.advance(Duration.ofSeconds(1));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertEquals(0, queued(null));
        assertTrue(mServer.getBodies().isEmpty());
    }

    @Test
    public void aLogThatCouldNotBeSentGoesWithTheNextPrint() throws IOException {
        AppHost host = startPointedAtServer(true);
        // With the server down, the first print's send fails.
        mServer.stop();
        print(host);
        // The send fails: the row goes back to ready and stays.
        host.waitFor(() -> queued(0) == 1, Duration.ofSeconds(5));
        // A further second with the row still at status 0 shows the row is not dropped on its own.
        host.advance(Duration.ofSeconds(1));
        assertEquals(1, queued(0));
        // The next print in a later second (rows are told apart by their text, time included).
        sleep(1000);

        // The base URL is read again after the restart instead of assuming the earlier one still
        // holds.
        mServer.start();
        EpsonURL.URL_SCHEME_AND_FQDN = mServer.getBaseUrl();
        print(host);
        // Two bodies means the earlier row went out with the new print, and the queue ends empty.
        host.waitFor(() -> mServer.getBodies().size() == 2 && queued(null) == 0, Duration.ofSeconds(5));
    }
}
