/*
 * Static helpers for ViewGroup features that are hidden or depend on the Android version:
 * reflective calls to non-public methods, layout suppression and child drawing order. Below
 * Android Q, the missing-method outcomes are remembered in static fields, and failures degrade to
 * a no-op or the unchanged index instead of throwing.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewGroupUtils {

    /**
     * Cleared after the first NoSuchMethodError, so later calls skip the attempt.
     */
    public static boolean sCanSuppressLayout = true;

    public static ViewGroupOverlay getOverlay(ViewGroup group) {
        return group.getOverlay();
    }

    /**
     * Calls a method the library declares without public access, e.g. Transition.captureValues.
     */
    public static Object invokeHidden(Class<?> owner, String name, Class<?>[] types, Object target, Object... args) {
        try {
            // Looks only at methods declared on owner itself, not inherited ones, and repeats the
            // lookup on every call; target is null for static methods such as
            // Scene.setCurrentScene.
            Method method = owner.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The called method's own exception is rethrown unwrapped inside a RuntimeException,
            // while a missing or inaccessible method becomes an IllegalStateException.
            throw new RuntimeException(e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            group.suppressLayout(suppress);
        } else {
            // Before Q the method is called directly and guarded by catching NoSuchMethodError.
            suppressLayoutCompat(group, suppress);
        }
    }

    public static void suppressLayoutCompat(ViewGroup group, boolean suppress) {
        if (sCanSuppressLayout) {
            try {
                group.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                sCanSuppressLayout = false;
            }
        }
    }

    public static Method sGetChildDrawingOrderMethod;
    /**
     * Kept apart from the method field so a failed lookup is tried only once; after that, a null
     * method means always returning i.
     */
    public static boolean sGetChildDrawingOrderMethodFetched;

    public static int getChildDrawingOrder(ViewGroup group, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return group.getChildDrawingOrder(i);
        } else {
            if (!sGetChildDrawingOrderMethodFetched) {
                try {
                    sGetChildDrawingOrderMethod = ViewGroup.class.getDeclaredMethod("getChildDrawingOrder",
                            int.class, int.class);
                    sGetChildDrawingOrderMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    // hidden method not available; fall back to the given index
                }
                sGetChildDrawingOrderMethodFetched = true;
            }
            if (sGetChildDrawingOrderMethod != null) {
                try {
                    // The hidden method takes the child count and a drawing position and returns
                    // the child index to draw there; any invocation failure falls through to
                    // returning i unchanged.
                    return (int) sGetChildDrawingOrderMethod.invoke(group, group.getChildCount(), i);
                } catch (IllegalAccessException | InvocationTargetException e) {
                }
            }
            return i;
        }
    }
}
