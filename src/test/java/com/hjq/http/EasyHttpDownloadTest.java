package com.hjq.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Downloads through the EasyHttp stand-in from the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class EasyHttpDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private final AtomicInteger attempts = new AtomicInteger();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("server");
        new File(folder, "ad").mkdirs();
        Files.write(new File(folder, "ad/open.jpg").toPath(), "picture".getBytes());
        server = StubServer.start(folder, 0);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    attempts.incrementAndGet();
                    return chain.proceed(chain.request());
                }).build();
        EasyConfig.with(client)
                .setServer(() -> server.getAddress())
                .setHandler(new IRequestHandler() {
                    @Override
                    public Object requestSuccess(com.hjq.http.request.HttpRequest request, Response response, Type type) throws java.io.IOException {
                        return response.body().string();
                    }

                    @Override
                    public Throwable requestFail(com.hjq.http.request.HttpRequest request, Throwable throwable) {
                        return new IllegalStateException("handled", throwable);
                    }
                })
                .setRetryCount(2)
                .setRetryTime(100)
                .into();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadWritesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "out/open.jpg");
        download("ad/open.jpg", file);
        assertEquals("[start, 100, success]", events.toString());
        assertEquals("picture", new String(Files.readAllBytes(file.toPath())));
        assertEquals(1, attempts.get());
    }

    @Test
    public void failedDownloadIsRetriedThenReported() throws Exception {
        long begin = System.currentTimeMillis();
        download(server.getAddress() + "ad/missing.jpg", new File(tmp.getRoot(), "missing.jpg"));
        assertEquals("[start, fail: handled]", events.toString());
        assertEquals(3, attempts.get());
        assertTrue(System.currentTimeMillis() - begin >= 200);
    }

    private void download(String url, File file) throws InterruptedException {
        EasyHttp.download(null).method(HttpMethod.GET).file(file).url(url).listener(new OnDownloadListener() {
            @Override
            public void onDownloadStart(File f) {
                events.add("start");
            }

            @Override
            public void onDownloadProgressChange(File f, int progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onDownloadSuccess(File f) {
                events.add("success");
            }

            @Override
            public void onDownloadFail(File f, Throwable e) {
                events.add("fail: " + e.getMessage());
            }
        }).start();
        for (int i = 0; i < 500 && !String.valueOf(events).matches(".*(success|fail).*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
