/*
 * Builds the app's tabbed home screen. Tab definitions are read as a JSON array, either from a
 * bundled asset for the audit account or from a previously saved string. Each entry becomes a
 * WebFragment page in a non-swipeable ViewPager2 plus a view in the bottom bar. Selecting a tab
 * restyles both the new and the old tab, switches the status bar style and moves the pager. When
 * online, a background task then requests fresh config through RequestResultCallback and syncs
 * resources, which are downloaded to a staging folder, moved under Web and version-stamped. The
 * lists fragments, tabLayouts, pagFlags and the AppConfig lists are all indexed by tab position
 * and must stay in step.
 */
package com.talvodex.fgw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.app.ParentActivity;
import com.talvodex.fgw.customView.BGABadgeLinearLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.http.request.HttpRequest;
import com.hjq.toast.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGView;

import unnamed.BitmapCompressor;
import unnamed.ConfigRequest;
import unnamed.JsonUtil;
import unnamed.ModuleClient;
import unnamed.NetworkUtils;
import unnamed.SystemSetRequest;
import unnamed.TabPagerAdapter;
import unnamed.ActivityHelper;
import unnamed.TaskExecutors;
import unnamed.WebFragment;

public class MainActivity extends ParentActivity {
    public ViewPager2 homePager;
    /**
     * Index of the highlighted tab. It starts at 0, so selectTab(0) does nothing until another tab
     * has been chosen.
     */
    public int currentTab = 0;
    public LinearLayout bottomLayout;
    /**
     * Parsed tab array; every index-based lookup of icons, colors and PAG paths reads from here.
     */
    public JSONArray tabConfigs;
    /**
     * The selected* fields hold the views of the highlighted tab so they can be reset when another
     * tab is chosen; they stay null until the first updateTabView call.
     */
    public ImageView selectedTabImg;
    public TextView selectedTabText;
    public TabPagerAdapter pagerAdapter;
    public PAGView selectedTabPag;
    public boolean selectedPagFlag;
    /**
     * One Boolean per tab, in tab order, telling whether the tab plays a PAG animation instead of
     * showing a static icon.
     */
    public final List pagFlags = new ArrayList<Boolean>();
    public final ArrayList fragments = new ArrayList();
    /**
     * Badge containers by tab index, used by selectTab, setBadge and hideBadge.
     */
    public final ArrayList tabLayouts = new ArrayList();
    public ModuleClient moduleClient = null;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    public long lastBackPressTime = 0;

    /**
     * Static entry used from the SystemSet callback to start one resource download.
     */
    public static void startDownload(MainActivity activity, String path, String downloadUrl, String fileName, String versionNum) {
        activity.downloadResource(path, downloadUrl, fileName, versionNum);
    }

    public static ViewPager2 getPager(MainActivity activity) {

        return activity.homePager;
    }

    /**
     * tabIndex is a decimal string; a non-numeric value or an index past the tab count throws
     * before the null check is reached.
     */
    public void hideBadge(String tabIndex) {
        if(tabLayouts.get(Integer.parseInt(tabIndex))!=null){
            ((BGABadgeLinearLayout) tabLayouts.get(Integer.parseInt(tabIndex))).hideBadge();
        }
    }

    public void setBadge(String tabIndex, String value) {
        // 检查value是否大于99，如果是，则显示"99+"
        String displayValue = value;
        // For example "150" is shown as "99+" while "99" is shown as is; value must parse as an
        // int.
        if (99 < Integer.parseInt(value)) {
            displayValue = "99+";
        }
        ((BGABadgeLinearLayout) tabLayouts.get(Integer.parseInt(tabIndex))).showBadge(displayValue);
    }

    /**
     * Must be called once per tab in index order, because it appends a fragment and then reads it
     * back with fragments.get(index). It also appends pageName to AppConfig.moduleList, so
     * moduleList position i holds the URL of tab i, which updateTabView copies into currentTabUrl.
     */
    public final void addPageFragment(int index) throws JSONException {
        // 创建Fragment实例
        JSONObject tabConfig =tabConfigs.getJSONObject(index);
        String url = JsonUtil.optString(tabConfig, "pageName");
        Fragment fragment = WebFragment.newInstance();
        fragments.add(fragment);
        // 设置参数（例如URL）
        Bundle bundle = new Bundle();
        bundle.putString("Url", url);
        MainApplication.AppConfig.moduleList.add(url);
        fragment.setArguments(bundle);
        // 添加到适配器中
        pagerAdapter.addFragment((Fragment) fragments.get(index),null);
    }

    /**
     * Inflates the tab view without attaching it, so it gets bottomLayout's layout params, then
     * appends it at the end of the bar. Tab 0 is styled as selected at once without moving the
     * pager. Other tabs get their default icon from the Web folder, using pagDefaultIcon for PAG
     * tabs and normalIcon otherwise.
     */
    public final void addTab(final JSONObject tabConfig, final int index) {
        // 创建 TabLayout
        LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_layout, bottomLayout, false);
        ImageView tabImg = tabLayout.findViewById(R.id.tabImg);
        TextView tabText = tabLayout.findViewById(R.id.tabText);
        PAGView tabPag = tabLayout.findViewById(R.id.tab_pag);
        BGABadgeLinearLayout tabLinearlayout = tabLayout.findViewById(R.id.tab_linearlayout);
        tabLayouts.add(tabLinearlayout);

        boolean pagFlag = JsonUtil.optBoolean(tabConfig, "pagFlag");
        pagFlags.add(pagFlag);
        // Tab 0 path: updateStatusBar(0) needs index 0 already present in tabShowTitles and
        // tabDarkFonts, which loadTabs adds before calling addTab.
        if(index==0)
        {
            updateTabView(index,tabImg,tabText,tabPag,false,pagFlag);
            updateStatusBar(0);
        }else if(!isDestroyed()){
            if(pagFlag) {
                Glide.with(this).load("file://" + getExternalFilesDir(null).getPath() + "/Web/" + JsonUtil.optString(tabConfig, "pagDefaultIcon")).into(tabImg);
            }
            else{
                Glide.with(this).load("file://" + getExternalFilesDir(null).getPath() + "/Web/" + JsonUtil.optString(tabConfig, "normalIcon")).into(tabImg);
            }
        }
        tabText.setText(JsonUtil.optString(tabConfig, "title"));

        // The listener captures index, so each tab selects its own position.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    selectTab(index);
            }
        });
        // 添加 TabLayout 到父布局
        bottomLayout.addView(tabLayout);
    }

    public void initViews() {
        homePager = findViewById(R.id.vp_home_pager);
        bottomLayout = findViewById(R.id.bottom_nl);
    }

    /**
     * Audit-account users get the tab list from a bundled asset; all others get the string saved
     * by RequestResultCallback from an earlier config response.
     */
    public void loadTabs() {
        String tabInfo="";
        if("true".equals(BitmapCompressor.getValue(MainActivity.this, getString(R.string.userdata), "app_login_for_auditAccount", BitmapCompressor.ValueType.String))) {
            tabInfo = BitmapCompressor.readAssetString(MainActivity.this, getString(R.string.request_infolist_test));
        }else{
            tabInfo = (String)BitmapCompressor.getValue(MainActivity.this, getString(R.string.application_name), getResources().getString(R.string.request_infolist), BitmapCompressor.ValueType.String);
        }
        // The shared lists are rebuilt by position, so leftover entries from an earlier load would
        // shift every index.
        MainApplication.AppConfig.tabShowTitles.clear();
        MainApplication.AppConfig.tabDarkFonts.clear();
        MainApplication.AppConfig.moduleList.clear();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.getLifecycle());
        try {
            tabConfigs = new JSONArray(tabInfo);

            for (int i = 0; i < tabConfigs.length(); i++) {
                JSONObject tabConfig = tabConfigs.getJSONObject(i);
                // Both status-bar flags are added before addTab, because addTab(0) calls
                // updateStatusBar(0) and reads index 0 from them.
                MainApplication.AppConfig.tabShowTitles.add(JsonUtil.optBoolean(tabConfig, "showTitle"));
                MainApplication.AppConfig.tabDarkFonts.add(JsonUtil.optBoolean(tabConfig, "statusBarColor"));

                addPageFragment(i);
                addTab(tabConfig, i);

                // The bottom bar takes its background from the first tab's backgroudColor key.
                if (i ==0)
                {
                    bottomLayout.setBackgroundColor(Color.parseColor(BitmapCompressor.normalizeColor(JsonUtil.optString(tabConfig, "backgroudColor"))));
                }
            }

            homePager.setUserInputEnabled(false);//禁止滑动
            // Keeping as many offscreen pages as there are tabs keeps every WebFragment alive
            // across tab switches.
            homePager.setOffscreenPageLimit(fragments.size());
            homePager.setAdapter(pagerAdapter);

            // An optional homePage extra holds a tab index as a string. The pager moves to it and
            // selectTab restyles the bar; a non-numeric value is only logged.
            Intent intent = getIntent();
            if(intent!=null&&intent.getExtras()!=null){
                BaseBundle extras = intent.getExtras();
                if (extras.containsKey("homePage")) {
                    String parameter = extras.getString("homePage");
                    try {
                        int page = Integer.parseInt(parameter);
                        homePager.setCurrentItem(page);
                        selectTab(page);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Offline, the config refresh and resource sync are skipped entirely.
        if(!NetworkUtils.isNetworkConnected(MainActivity.this)){
            return;
        }
        final MainActivity activity = MainActivity.this;

        // Runs off the main thread. A new tab list saved by RequestResultCallback only takes
        // effect on the next loadTabs, since this load has already parsed its string.
        TaskExecutors.getBackgroundExecutor().execute(() -> {
            new ConfigRequest(activity, MainApplication.AppConfig.serverUrl, activity.getString(R.string.userdata), activity.getString(R.string.app_kind))
                    .request(new RequestResultCallback(activity));

            activity.syncResources();
        });
    }

    /**
     * Does nothing for the tab already highlighted or when no tabs were built; otherwise restyles
     * through updateTabView and moves the pager.
     */
    public void selectTab(final int index) {
        if(currentTab!=index) {
            BGABadgeLinearLayout singleTabLayout = (BGABadgeLinearLayout) tabLayouts.get(index);
            ImageView tabImg = singleTabLayout.findViewById(R.id.tabImg);
            TextView tabText = singleTabLayout.findViewById(R.id.tabText);
            PAGView tabPag = singleTabLayout.findViewById(R.id.tab_pag);
            if(!pagFlags.isEmpty()) {
                updateTabView(index, tabImg, tabText, tabPag,true,(Boolean) pagFlags.get(index));
                currentTab = index;
            }
        }
    }

    /**
     * Highlights tab index and resets the previous tab. The reset reads currentTab and the
     * selected* fields before they are overwritten at the end, so that order must be kept. On the
     * first call selectedTabText is null and there is nothing to reset.
     */
    public final void updateTabView(final int index, ImageView tabImg, TextView tabText, PAGView tabPag, boolean pagerSetCurrentItem, boolean pagFlag) {
        try {
            // moduleList is empty before any page has been added, so the lookup is skipped then.
            if (MainApplication.AppConfig.moduleList.size() > 0) {
                MainApplication.AppConfig.currentTabUrl = (String) MainApplication.AppConfig.moduleList.get(index);
            }
            if(!isDestroyed()) {
                if (pagFlag)//显示pag动画
                {
                    tabImg.setVisibility(View.GONE);
                    tabPag.setVisibility(View.VISIBLE);
                    // pagLocalPath is joined to "/Web" without a separator, unlike the icon keys,
                    // which are joined to "/Web/".
                    PAGFile pag_file = PAGFile.Load(getExternalFilesDir(null).getPath() + "/Web" + tabConfigs.getJSONObject(index).getString("pagLocalPath"));
                    // A repeat count of 1 plays the selection animation once.
                    tabPag.setRepeatCount(1);
                    tabPag.setComposition(pag_file);
                    tabPag.play();
                } else {
                    tabImg.setVisibility(View.VISIBLE);
                    tabPag.setVisibility(View.GONE);
                    Glide.with(this).load("file://"+getExternalFilesDir(null).getPath()+"/Web/"+tabConfigs.getJSONObject(index).getString("selectIcon")).into(tabImg);
                }
                tabText.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(tabConfigs.getJSONObject(index).getString("selectTextColor"))));
                tabText.setTypeface(null, Typeface.BOLD);

                if (selectedTabText != null) {
                    selectedTabImg.setVisibility(View.VISIBLE);
                    selectedTabPag.setVisibility(View.GONE);
                    // The old tab's own PAG flag decides whether it gets back pagDefaultIcon or
                    // normalIcon.
                    if(selectedPagFlag){
                        Glide.with(this).load("file://"+getExternalFilesDir(null).getPath()+"/Web/"+tabConfigs.getJSONObject(currentTab).getString("pagDefaultIcon")).into(selectedTabImg);
                    }
                    else
                    {
                        Glide.with(this).load("file://"+getExternalFilesDir(null).getPath()+"/Web/"+tabConfigs.getJSONObject(currentTab).getString("normalIcon")).into(selectedTabImg);
                    }
                    selectedTabText.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(tabConfigs.getJSONObject(currentTab).getString("normalTextColor"))));
                    selectedTabText.setTypeface(null, Typeface.NORMAL);
                }
                currentTab = index;
                selectedTabImg = tabImg;
                selectedTabText = tabText;
                selectedTabPag = tabPag;
                selectedPagFlag= pagFlag;
                // Only selectTab passes true; the initial tab 0 setup styles the bar without
                // changing the status bar from here or moving the pager.
                if (pagerSetCurrentItem) {
                    BitmapCompressor.refreshCache(MainActivity.this);
                    // 根据所选索引切换状态栏样式
                    updateStatusBar(index);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 切换页面
                            getPager(MainActivity.this).setCurrentItem(index, false);
                            MainApplication.AppConfig.currentTabUrl = (String) MainApplication.AppConfig.moduleList.get(index);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With showTitle true, content is drawn under the transparent status bar; with it false,
     * content fits below it. The statusBarColor key, stored in tabDarkFonts, picks dark or light
     * status bar text. Index must exist in both lists.
     */
    public final void updateStatusBar(int index) {
        if ((Boolean) MainApplication.AppConfig.tabShowTitles.get(index)) {
            ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(false).init();
        } else {
            ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(true).init();
        }
        if ((Boolean) MainApplication.AppConfig.tabDarkFonts.get(index)) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();

        }else {
            ImmersionBar.with(this).statusBarDarkFont(false).init();


        }
    }

    /**
     * Runs on the background thread from loadTabs. It saves the records array under SystemSet and
     * starts one download per record.
     */
    public final void syncResources(){
        new SystemSetRequest(MainActivity.this, MainApplication.AppConfig.serverUrl, getString(R.string.application_name), getString(R.string.app_kind)).request(new SystemSetRequest.Callback() {
            @Override
            public void onSystemSetResult(String code, String msg, String records) {
                // "1" is the success code; any other code is ignored.
                if ("1".equals(code)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(records);

                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        BitmapCompressor.putValue(MainActivity.this, MainActivity.this.getString(R.string.application_name), "SystemSet", jsonArray);

                        for (int index = 0; index < jsonArray.length(); index++) {
                            // 获取每个 SystemSet 对象中的属性
                            JSONObject record = jsonArray.getJSONObject(index);
                            // Every "static" in path becomes "staticDownload", so files land in a
                            // staging folder first. For example, path "static/js/" downloads to
                            // Web/staticDownload/js/ and is later moved to Web/static/js/.
                            startDownload(MainActivity.this,JsonUtil.optString(record, "path").replace("static", "staticDownload"), JsonUtil.optString(record, "downloadUrl"), JsonUtil.optString(record, "fileName"), JsonUtil.optString(record, "versionNum"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Downloads downloadUrl + fileName when versionNum is greater than the version stored under
     * fileName. On success the file is moved out of staging and the new version is stored, so a
     * failed download leaves the old version and is tried again on the next sync.
     */
    public final void downloadResource(String path, String downloadUrl, String fileName, String versionNum) {
        // 本地资源版本号
        int localVersion = (int)BitmapCompressor.getValue(MainActivity.this, getString(R.string.application_name), fileName, BitmapCompressor.ValueType.Int);
        String fileSavePath = new File(getExternalFilesDir(null).getPath(),"Web/"+path).getPath();
        File f = new File(fileSavePath,fileName);
        File webDir = new File(getExternalFilesDir(null).getPath(), "Web");
        File movedFile = new File(getExternalFilesDir(null).getPath()+"/Web/"+path.replace("staticDownload","static")+fileName);
        // Both the staging file and the final file must resolve inside the Web folder; a path
        // whose ".." parts lead outside it is dropped without downloading.
        if (!isInsideFolder(webDir, f) || !isInsideFolder(webDir, movedFile)) {
            return;
        }
        // An empty versionNum means no version to compare, so nothing is downloaded. Otherwise it
        // must parse as an int.
        if(!"".equals(versionNum)) {
            // 比较资源
            int latestVersion = Integer.parseInt(versionNum);
            // For example, stored 3 and versionNum "4" downloads the file; versionNum "3" skips
            // it.
            if (latestVersion > localVersion) {

                // A one-element array lets the anonymous interceptor write the response length.
                final long[] size = {0};
                // 执行下载方法
                EasyHttp.download(MainActivity.this)
                        .method(HttpMethod.GET)
                        .file(f)
                        .url(downloadUrl + fileName)
                        .interceptor(new IRequestInterceptor() {

                            @Override
                            public Response interceptResponse(HttpRequest httpRequest, Response response) {
                                size[0] = response.body().contentLength();
                                return IRequestInterceptor.super.interceptResponse(httpRequest, response);
                            }
                        })
                        .listener(new OnDownloadListener() {

                            @Override
                            public void onDownloadStart(File file) {
                                OnDownloadListener.super.onDownloadStart(file);
                            }

                            @Override
                            public void onDownloadProgressChange(File file, int progress) {
                            }

                            @Override
                            public void onDownloadSuccess(File file) {
                                // Moves the file from the staging path to the "static" path
                                // computed as movedFile above, then records latestVersion.
                                BitmapCompressor.moveFile(getExternalFilesDir(null).getPath()+"/Web/"+path+fileName, getExternalFilesDir(null).getPath()+"/Web/"+path.replace("staticDownload","static")+fileName);
                                // 更新本地版本信息
                                BitmapCompressor.putValue(MainActivity.this, MainActivity.this.getString(R.string.application_name), fileName, latestVersion);
                            }

                            @Override
                            public void onDownloadFail(File file, Throwable throwable) {
                                // 删除已经下载好的文件
                                // noinspection ResultOfMethodCallIgnored
                                file.delete();
                            }
                        })
                        .start();
            }
        }
    }
    /**
     * Canonical paths resolve ".." and links before comparing. Appending the separator stops a
     * sibling such as "Web2" from matching "Web", and base itself is not counted as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if("1".equals(BitmapCompressor.getValue(MainActivity.this,getString(R.string.userdata),"PrivacyAgreement", BitmapCompressor.ValueType.String))){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current pager position under fragmentIndex.
        outState.putInt("fragmentIndex", homePager.getCurrentItem()); // 保存当前选中的Fragment索引
    }

    @Override
    public void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A first press shows the hint and starts a 2000 ms window; a second press inside it goes
        // to the home screen and finishes. For example, presses at 0 ms and 1500 ms exit, while
        // presses at 0 ms and 2500 ms only show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toaster.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImmersionBar.with(this).statusBarColor("#FFD500").statusBarDarkFont(true, 0.2f).init();// 设置状态栏颜色和字体颜色
        ActivityHelper.attach(this);
        initViews();
        // A pending page stored in emptyValue is opened once. Values starting with "http" go to
        // WebActivity; others go to PublicWebActivity and add one to pageDepth. isUpdating is
        // cleared so the page does not open again.
        if(MainApplication.AppConfig.isUpdating){
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            if (MainApplication.AppConfig.emptyValue.startsWith("http")) {
                intent.setClass(MainActivity.this, WebActivity.class);
            } else {
                intent.setClass(MainActivity.this, PublicWebActivity.class);
                MainApplication.AppConfig.pageDepth += 1;
            }
            bundle.putString("Url", MainApplication.AppConfig.emptyValue);
            intent.putExtras(bundle);

            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.AppConfig.isUpdating = false;
            startActivity(intent);
        }

        moduleClient = new ModuleClient(this, MainApplication.AppConfig.serverUrl,getString(R.string.application_name),getString(R.string.app_template));
        // Must follow initViews, since loadTabs fills homePager and bottomLayout.
        loadTabs();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
