/*
 * Keeps a static list of live activities in attach order and a swipe flag, plus two helpers for a
 * missing context or activity.
 */
package unnamed;

import android.app.Activity;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, and what a screen does when its activity or context is missing.
 */
public abstract class ActivityHelper {
    /**
     * Kept in attach order; Base64Images.goBack uses the indices to find the screens opened before
     * a given one.
     */
    public static final List<Activity> activities = new ArrayList<>();
    // 左滑屏蔽标记
    public static int skidFlag = 0;

    public static void attach(Activity activity) {
        activities.add(activity);
    }

    public static void detach(Activity activity) {
        // remove drops the first equal entry; an activity never attached leaves the list
        // unchanged.
        activities.remove(activity);
    }

    public static void setSkidFlag(int flag) {
        skidFlag = flag;
    }

    public static void logMissingContext() {
        Logger.e("application context is null");
    }

    public static void handleNoActivity() {
        // Always throws IllegalStateException, so the caller's code after this call never runs.
        throw new IllegalStateException("fragment is not attached to an activity");
    }
}
