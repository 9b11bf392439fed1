/*
 * Holds a package name alongside its PackageInfo, both set once at construction.
 */
package unnamed;

import android.content.pm.PackageInfo;

public class PackageEntry {
    public final PackageInfo packageInfo;
    public final String packageName;

    public PackageEntry(String packageName, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.packageInfo = packageInfo;
    }
}
