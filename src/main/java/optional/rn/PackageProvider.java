/*
 * A singleton holding the registered RnPackageProvider. getPackage returns null until register is
 * called, and a later register replaces the earlier provider.
 */
package optional.rn;

import com.facebook.react.ReactPackage;

/** Hands the module's ReactPackage to the instance builders. */
public class PackageProvider {
    private static final PackageProvider INSTANCE = new PackageProvider();
    private RnPackageProvider provider;

    public static PackageProvider getInstance() {
        return INSTANCE;
    }

    public void register(RnPackageProvider provider) {
        this.provider = provider;
    }

    public ReactPackage getPackage() {
        return provider == null ? null : provider.getPackage();
    }
}
