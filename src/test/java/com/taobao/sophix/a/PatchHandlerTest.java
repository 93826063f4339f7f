/*
 * Drives the handler d against PatchServer. setUp resets the server, initializes SophixManager
 * with APP_ID, builds a fresh handler and passes the app secret through c. Answers come back
 * through callback, which appends one formatted line to told; update clears told, calls a and
 * joins what arrived. Tests publish or alter patches and compare those lines, the reports
 * PatchServer lists and state read through sophix.
 */
package com.taobao.sophix.a;

import com.fenberen.piggiebank.AppStart;
import com.taobao.sophix.SophixManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.hotfix.PatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.hotfix.PatchServer.APP_ID;

/** The patch handler's doUpdate and doTest against the patch server stand-in, with its callback's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class PatchHandlerTest {
    /**
     * Written in the callback's format: code 6, the message, then v and version 0.
     */
    private static final String NO_UPDATE = "6 there is not update. v0";
    private final List<String> told = new ArrayList<>();
    /**
     * Joins code, message and version into one line, so 9, a message and 3 give "9 <message> v3".
     */
    private final com.taobao.sophix.aidl.b callback = (code, msg, version) -> told.add(code + " " + msg + " v" + version);
    private final SophixManager.Internal sophix = SophixManager.getInstance().internal();
    private d handler;

    @Before
    public void setUp() {
        PatchServer.reset();
        SophixManager.getInstance().initialize(RuntimeEnvironment.getApplication(), APP_ID);
        handler = new d();
        handler.c(PatchServer.APP_SECRET);
    }

    /**
     * Clearing first keeps only this call's lines; several lines from one call would be joined
     * with "; ".
     */
    private String update() {
        told.clear();
        handler.a(callback);
        return String.join("; ", told);
    }

    /**
     * Polls until the reports string matches exactly, so entries and their order both count, as in
     * "101:2,101:2".
     */
    private void awaitReports(String reports) {
        AppStart.await(() -> PatchServer.reports(APP_ID).equals(reports));
    }

    @Test
    public void doUpdateTellsNoPatchThenDownloadsVerifiesAndAppliesANewOne() throws Exception {
        assertEquals(NO_UPDATE, update());
        PatchServer.publish(APP_ID, 3, "patch three");
        assertEquals("9 patch download success. v3", update());
        assertEquals(3, sophix.i());
        // The test expects the published text, read as UTF-8, in a file named patch3_3.jar.
        assertEquals("patch three", new String(Files.readAllBytes(new File(sophix.g(), "patch3_3.jar").toPath()),
                StandardCharsets.UTF_8));
        awaitReports("100:3");
        assertEquals("7 the query patchversion equals or less than current patchversion, stop download. v3", update());
    }

    @Test
    public void failedDownloadAndAlteredPatchFileAreToldAndReported() {
        PatchServer.publish(APP_ID, 2, "patch two");
        PatchServer.alter(APP_ID, 2, null);
        String failed = update();
        // Only the prefix up to msg: is compared; passing failed as the message shows the whole
        // line if it differs.
        assertTrue(failed, failed.startsWith("8 patch download failed, url:http://127.0.0.1:8766/hotfix/f/"
                + APP_ID + "/patch2.jar errorCode:404 msg:"));
        PatchServer.alter(APP_ID, 2, "patch two, altered");
        assertEquals("8 patch file verify hmac error. v2", update());
        // Two entries for version 2, one for each failed attempt.
        awaitReports("101:2,101:2");
        assertEquals(0, sophix.i());
    }

    @Test
    public void serverTimestampAnswerSetsTheClientDateForTheRetry() {
        PatchServer.publish(APP_ID, 1, "patch one");
        // Sets an old client day through d before updating; the test then expects a() to give
        // today's UTC date in basic ISO form.
        handler.d("20000101");
        // the in-call retry asks again, signed with the server's day
        assertEquals("9 patch download success. v1", update());
        assertEquals(LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE), handler.a());
        awaitReports("100:1");
    }

    @Test
    public void serverErrorAnswersAreTold() {
        handler.c("another secret");
        assertEquals("16 token is invaild, please check APPSECRET. v0", update());
        // The secret is restored right after, so only the unknown app id leads to code 15.
        SophixManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "404");
        handler.c(PatchServer.APP_SECRET);
        assertEquals("15 appid is not found. v0", update());
    }

    @Test
    public void doTestDownloadsTheTestUrlsPatch() {
        told.clear();
        // An empty URL before any publish gives the same no-update answer as update.
        handler.a("", callback);
        assertEquals(NO_UPDATE, String.join("; ", told));
        PatchServer.publish(APP_ID, 4, "patch four");
        PatchServer.publish(APP_ID, 5, "patch five");
        told.clear();
        // Two patches are published, yet the URL naming 4 brings version 4, not the newer 5.
        handler.a("http://127.0.0.1:8766/hotfix/t/" + APP_ID + "/4", callback);
        assertEquals("9 patch download success. v4", String.join("; ", told));
        assertEquals(4, sophix.i());
        awaitReports("100:4");
    }
}
