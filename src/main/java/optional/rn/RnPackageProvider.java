/*
 * Builds a new GReactPackage on each getPackage call.
 */
package optional.rn;

import com.facebook.react.GReactPackage;
import com.facebook.react.ReactPackage;

public class RnPackageProvider {
    public ReactPackage getPackage() {
        return new GReactPackage();
    }
}
