/*
 * Starts a StubServer that serves module "home" at version 2 from a temporary folder, with the
 * same version 2 already stored locally, then calls ModuleClient.syncModule. With flag "0" no
 * answer comes back; with flag "1" the caller's own info string is returned, and the page file is
 * never written. Answers are posted to the main looper, so await idles it until result is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talvodex.fgw.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** ModuleClient's rule for a module that is not newer (the screens test the other answers). */
@RunWith(RobolectricTestRunner.class)
public class ModuleClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file is named after the application_name string; the client reads the stored
     * version from this same file.
     */
    private final String prefs = context.getString(R.string.application_name);
    /**
     * An update would unpack the module's index.html here, so this file still missing at the end
     * shows nothing was downloaded.
     */
    private final File html = new File(context.getExternalFilesDir(null), "Web/home/index.html");
    private StubServer server;
    private ModuleClient client;
    private String result;

    @Before
    public void setUp() throws Exception {
        File module = tmp.newFolder("server", "modules", "home");
        Files.write(new File(module, "page.json").toPath(),
                "{\"dataId\":\"home\",\"moduleVersion\":\"2\",\"pagePath\":\"home/index.html\"}".getBytes());
        new File(module, "files/home").mkdirs();
        Files.write(new File(module, "files/home/index.html").toPath(), "<p>v2</p>".getBytes());
        // Port 0 lets the server pick any free port; getAddress() gives the client the real one.
        server = StubServer.start(new File(tmp.getRoot(), "server"), 0);
        client = new ModuleClient(context, server.getAddress(), prefs, "template");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void versionNotNewerAnswersOnlyWithFlagOne() throws Exception {
        String current = "{\"dataId\":\"home\",\"moduleVersion\":\"2\"}";
        // The key is the "ModuleVersion" prefix passed to syncModule followed by the id "home";
        // the stored value 2 equals the served version, so the module is not newer.
        BitmapCompressor.putValue(context, prefs, "ModuleVersionhome", 2);
        client.syncModule("home", "ModuleVersion", "kind", "0", current, info -> result = info);
        // Because no answer is expected, await runs all 100 rounds of about 10 ms before
        // assertNull.
        await();
        assertNull(result);
        client.syncModule("home", "ModuleVersion", "kind", "1", current, info -> result = info);
        await();
        // With flag "1" the answer is the current info string passed in, unchanged.
        assertEquals(current, result);
        assertFalse(html.exists());
    }

    /** Runs the main looper until an answer came, or for about a second. */
    private void await() throws InterruptedException {
        // Each round sleeps and then idles the main looper so that callbacks posted from other
        // threads get to run.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
