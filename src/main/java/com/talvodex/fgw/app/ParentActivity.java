/*
 * Base activity that pins text to a font scale of 1.0, ignoring the system font-size setting, by
 * applying an override configuration when the base context is attached.
 */
package com.talvodex.fgw.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ParentActivity extends AppCompatActivity {
    /**
     * 固定APP字体 强制默认使用系统1.0倍字体，不受用户打开系统字体影响。
     */
    public final void applyFontScale(Context context, float scale) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = scale;
        // This must happen before the activity first uses its resources, which is why it is called
        // from attachBaseContext.
        applyOverrideConfiguration(configuration);
    }
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyFontScale(newBase,1f);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
