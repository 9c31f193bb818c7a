// Stands in for the host's device-register wrapper: fills the common request params the host set.
package g.wrapper_device_register;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegisterWrapper {
    public static final Map<String, String> commonParams = new HashMap<>();

    public static void fillCommonParams(Map<String, String> params, boolean unused) {
        params.putAll(commonParams);
    }
}
