/*
 * Runs once at process start: it seeds the static AppConfig holder with the server address from
 * the string resources, then sets up the toast, MMKV storage, logging and HTTP libraries in
 * initSdks. AppConfig is plain static, non-final state shared by all code in the process, so a
 * value written by one screen is seen by every other until the process ends. The HTTP setup hands
 * response bodies back as raw strings and passes failures through unchanged.
 */
package com.talvodex.fgw.app;

import android.app.Application;

import com.talvodex.fgw.R;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.request.HttpRequest;
import com.hjq.toast.Toaster;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;

import unnamed.ServerConfig;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class MainApplication extends Application {

    /**
     * Has only static fields and no instance members, so it is used purely through those fields,
     * and nothing here synchronises access to them.
     */
    public static abstract class AppConfig{

        //服务地址
        public static String serverUrl;
        //服务地址列表
        public static List serverUrls = new ArrayList<>();
        //数据缓存
        public static Map cacheMap = new HashMap();
        //缓存文件
        public static File cacheFile;
        //各标签是否显示标题栏
        public static List tabShowTitles = new ArrayList<>();
        //页面状态栏样式
        public static Map statusBarStyles = new HashMap();
        //页面状态栏颜色
        public static Map statusBarColors = new HashMap();
        //各标签状态栏是否深色字体
        public static List tabDarkFonts = new ArrayList<>();
        //模块列表
        public static List moduleList = new ArrayList<>();
        //内置页面信息
        public static JSONArray localPageInfo;
        //本地数据标记
        public static String statusFinish = "finish";
        //服务器不可用次数
        public static int retryCount = 0;
        //已打开子页面层数
        public static int pageDepth = 0;
        //版本名Key
        public static String versionNameKey = "versionName";
        //空字符串
        public static String emptyValue = "";
        public static boolean isDebug = false;
        //页面是否在播放音乐 true 是 false 否
        public static boolean isMusicPlaying = false;
        public static boolean isUpdating = false;
        //当前子页面地址
        public static String currentPageUrl;
        //渠道编码
        public static String channelId;
        //当前标签页面地址
        public static String currentTabUrl;
        //设备屏幕宽度
        public static int screenWidth;
        //设备屏幕高度
        public static int screenHeight;
        //设备屏幕分辩率
        public static int densityDpi;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The single address and the first entry of the address list come from the same resource,
        // and both are written before initSdks runs.
        AppConfig.serverUrl = getString(R.string.server_url);
        AppConfig.serverUrls.add(getString(R.string.server_url));

        // 初始化其他
        initSdks();

    }

    public final void initSdks() {
        //Toast 显示框架
        Toaster.init(this);
        // 腾讯开源的 MMKV 序列化存储框架
        MMKV.initialize(this);
        // 初始化日志打印
        PrettyFormatStrategy config = PrettyFormatStrategy
                .newBuilder()
                .tag("MyTAG")
                .build();
        // Returning true from isLoggable makes the adapter print messages at every level and for
        // every tag, using the MyTAG tag set on the format strategy above.
        Logger.addLogAdapter(new AndroidLogAdapter(config) {
            @Override
            public boolean isLoggable(int level, String tag) {
                return true;
            }
        });

        // Http
        ServerConfig config2 = new ServerConfig(this);
        // The builder has no options set, so the client keeps OkHttp's default timeouts and has no
        // interceptors.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        EasyConfig.with(okHttpClient)
                .setServer(config2) // 这里是自定义的 ServerConfig
                .setHandler(                    //设置请求处理策略
                        new IRequestHandler() {                         //请求成功后回调
                            @Override
                            public String requestSuccess(HttpRequest requestApi, Response response, Type type) throws IOException {
                                // The body is returned as text without conversion, so whatever
                                // Type the request asked for, callers receive the raw response
                                // string.
                                return response.body().string();
                            }

                            @Override
                            public Throwable requestFail(HttpRequest requestApi, Throwable throwable) {
                                return throwable;                       //请求失败后回调
                            }
                        })
                .setRetryCount(2)          //设置请求重试次数
                .setRetryTime(2000)        //设置请求重试间隔时间 ms
                .into();
    }
}
