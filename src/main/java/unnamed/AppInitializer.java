/*
 * Finds startup initializers listed in the metadata of the androidx startup InitializationProvider
 * and creates them in dependency order, caching each result by class. initializeAll reads the
 * provider's metadata bundle and passes it to discoverComponents, which collects every key whose
 * value equals the startup marker and names an Initializer class, then runs initialize on each.
 * initialize builds a component's dependencies first, recursing with one in-progress set to detect
 * cycles, and stores the create result in initializedComponents. getComponent and obtain serve
 * later requests from that cache under the shared lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.R;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    public static final Object lock = new Object();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final Set discoveredComponents = new HashSet();
    public final Map initializedComponents = new HashMap();

    public AppInitializer(Context context) {
        // Keeps the application context rather than the caller's context, which may be
        // shorter-lived than this singleton.
        this.appContext = context.getApplicationContext();
    }

    public static AppInitializer getInstance(Context context) {
        // Checked once without the lock as a fast path and again inside it, so threads racing on
        // first use create only one instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public void initializeAll() {
        try {
            Trace.beginSection("Startup");
            String name = InitializationProvider.class.getName();
            // GET_META_DATA is needed for metaData to be filled; a provider not declared for this
            // package throws NameNotFoundException, rewrapped below as StartupException.
            Bundle bundle = this.appContext.getPackageManager().getProviderInfo(new ComponentName(this.appContext.getPackageName(), name), PackageManager.GET_META_DATA).metaData;
            discoverComponents(bundle);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Trace.endSection();
        }
    }

    public void discoverComponents(Bundle bundle) {
        // Only metadata entries whose value equals this string count as initializers; all other
        // entries are ignored.
        String startupMarker = this.appContext.getString(R.string.androidx_startup);
        // A null bundle discovers and initializes nothing.
        if (bundle != null) {
            try {
                // Shared across all discovered roots, so a class reached again while still being
                // built is reported as a cycle.
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    if (startupMarker.equals(bundle.getString(key, null))) {
                        Class cls = Class.forName(key);
                        // A key naming a class that isn't an Initializer is skipped; a key naming
                        // no loadable class aborts discovery with StartupException.
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discoveredComponents.add(cls);
                        }
                    }
                }
                for (Class cls : (Set<Class>) this.discoveredComponents) {
                    initialize(cls, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public Object getComponent(Class cls) {
        // Makes the cache lookup and lazy creation atomic, so concurrent getComponent calls can't
        // create the same component twice.
        synchronized (lock) {
            Object obj = this.initializedComponents.get(cls);
            if (obj != null) {
                return obj;
            }
            return initialize(cls, new HashSet());
        }
    }

    public final Object initialize(Class cls, Set set) {
        boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // A class already in the set means a dependency path led back to it: if A depends on B
            // and B on A, initialize(A) adds A, recurses into B, which recurses into A and throws
            // here.
            if (set.contains(cls)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
            } else if (!this.initializedComponents.containsKey(cls)) {
                set.add(cls);
                try {
                    // Requires a no-argument constructor; any failure in construction,
                    // dependencies or create, including a cycle error from a nested call, is
                    // wrapped in StartupException.
                    Initializer component = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!this.initializedComponents.containsKey(dependency)) {
                                initialize(dependency, set);
                            }
                        }
                    }
                    Object result = component.create(this.appContext);
                    // Removed before caching so a later request for this class in the same pass
                    // reaches the cache instead of tripping the cycle check.
                    set.remove(cls);
                    this.initializedComponents.put(cls, result);
                    return result;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            } else {
                return this.initializedComponents.get(cls);
            }
        } finally {
            Trace.endSection();
        }
    }

    public Object obtain(Class cls) {
        return getComponent(cls);
    }

    public boolean isDiscovered(Class cls) {
        // True only for classes found in the metadata, not for ones created just as dependencies
        // or through getComponent.
        return this.discoveredComponents.contains(cls);
    }
}
