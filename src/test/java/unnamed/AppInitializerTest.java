/*
 * Checks AppInitializer's discovery of startup components from a metadata Bundle. Only keys whose
 * value equals the androidx_startup string are treated as initializers. Each is created once and
 * after its dependencies, and getComponent on an initializer that depends on itself fails with
 * StartupException. The static created list records the order in which create ran.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInitializerTest {
    /**
     * Shared by all initializers so that the test can read the order of create calls; it is never
     * cleared between tests.
     */
    static final List<Class> created = new ArrayList<>();

    public static class First implements Initializer<String> {
        public String create(Context context) { created.add(getClass()); return "first"; }
        /**
         * First depends on Second, so Second must be created before First, even though both are
         * listed in the metadata.
         */
        public List dependencies() { return Collections.singletonList(Second.class); }
    }

    public static class Second implements Initializer<String> {
        public String create(Context context) { created.add(getClass()); return "second"; }
        public List dependencies() { return Collections.emptyList(); }
    }

    public static class Cyclic implements Initializer<String> {
        public String create(Context context) { return "cyclic"; }
        /**
         * Depends on itself, so resolving it forms a cycle.
         */
        public List dependencies() { return Collections.singletonList(Cyclic.class); }
    }

    @Test
    public void createsEachDiscoveredComponentOnceAfterItsDependencies() {
        Context context = RuntimeEnvironment.getApplication();
        AppInitializer initializer = new AppInitializer(context);
        String marker = context.getString(androidx.startup.R.string.androidx_startup);
        Bundle metadata = new Bundle();
        metadata.putString(First.class.getName(), marker);
        metadata.putString(Second.class.getName(), marker);
        // A value other than the marker means discoverComponents skips this key, so Cyclic is not
        // created during discovery.
        metadata.putString(Cyclic.class.getName(), "not a component");
        initializer.discoverComponents(metadata);
        // Second appears once, although it is reached both through First's dependencies and as its
        // own metadata entry.
        assertEquals(Arrays.asList(Second.class, First.class), created);
        assertEquals("first", initializer.getComponent(First.class));
        // Asking for Cyclic directly runs into its self-dependency, and the cycle is reported as a
        // StartupException.
        assertThrows(StartupException.class, () -> initializer.getComponent(Cyclic.class));
    }
}
