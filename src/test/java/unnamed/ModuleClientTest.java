package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.request.HttpRequest;
import com.talvodex.fgw.R;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** ModuleClient against the stand-in server serving a module "home" at version 2. */
@RunWith(RobolectricTestRunner.class)
public class ModuleClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final String prefs = context.getString(R.string.application_name);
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
        server = StubServer.start(new File(tmp.getRoot(), "server"), 0);
        client = new ModuleClient(context, server.getAddress(), prefs, "template");
        EasyConfig.with(new OkHttpClient()).setHandler(new IRequestHandler() {
            @Override
            public Object requestSuccess(HttpRequest request, Response response, Type type) throws java.io.IOException {
                return response.body().string();
            }

            @Override
            public Throwable requestFail(HttpRequest request, Throwable throwable) {
                return throwable;
            }
        }).setRetryCount(1).setRetryTime(10).into();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchStoresFilesAndPageInfo() throws Exception {
        client.fetchModule("home", "kind", "", info -> result = info);
        await();
        assertEquals("home/index.html", new JSONObject(result).getString("pagePath"));
        assertEquals(result, BitmapCompressor.readPageInfo(context, "home"));
        assertEquals("<p>v2</p>", BitmapCompressor.readPageHtml(context, "home"));
        assertEquals(2, BitmapCompressor.getValue(context, prefs, "ModuleVersionhome", BitmapCompressor.ValueType.Int));
    }

    @Test
    public void newerVersionIsStored() throws Exception {
        BitmapCompressor.putValue(context, prefs, "ModuleVersionhome", 1);
        client.syncModule("home", "ModuleVersion", "kind", "0", "{\"dataId\":\"home\",\"moduleVersion\":\"1\"}", info -> result = info);
        await();
        assertEquals("2", new JSONObject(result).getString("moduleVersion"));
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(html.toPath())));
    }

    @Test
    public void versionNotNewerAnswersOnlyWithFlagOne() throws Exception {
        String current = "{\"dataId\":\"home\",\"moduleVersion\":\"2\"}";
        BitmapCompressor.putValue(context, prefs, "ModuleVersionhome", 2);
        client.syncModule("home", "ModuleVersion", "kind", "0", current, info -> result = info);
        await();
        assertNull(result);
        client.syncModule("home", "ModuleVersion", "kind", "1", current, info -> result = info);
        await();
        assertEquals(current, result);
        assertFalse(html.exists());
    }

    @Test
    public void failedRequestAnswersError() throws Exception {
        server.stop();
        client.syncModule("home", "ModuleVersion", "kind", "0", "", info -> result = info);
        await();
        assertEquals("error", result);
        result = null;
        client.fetchModule("home", "kind", "", info -> result = info);
        await();
        assertEquals("error", result);
    }

    /** Runs the main looper until an answer came, or for about a second. */
    private void await() throws InterruptedException {
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
