/*
 * Fills ${name} placeholders in a URL with current runtime values, each supplied by a
 * ValueProvider registered in a static table.
 */
package optional.rn;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamReplacer {

    /**
     * The keys are escaped regular expressions that match the literal placeholder text.
     */
    private static Map<String, ValueProvider> providers = new HashMap<>();


    //regex --> ValueProvider
    static {
        //角色id
        providers.put("\\$\\{role_id\\}", new RoleIdProvider());
        providers.put("\\$\\{server_id\\}", new ServerIdProvider());
        // appid
        providers.put("\\$\\{sdk_app_id\\}", new SdkAppIdProvider());

        providers.put("\\$\\{device_id\\}", new DeviceIdProvider());
        providers.put("\\$\\{gumiho_version\\}", new GumihoVersionProvider());
    }


    public static String replaceParams(String url) {

        if (TextUtils.isEmpty(url)) {
            return url;
        }


        // Each placeholder is replaced everywhere it occurs. Example:
        // 'page?r=${role_id}&s=${server_id}' with role 7 and server 3 becomes 'page?r=7&s=3'.
        for (Map.Entry<String, ValueProvider> entry : providers.entrySet()) {
            String reg = entry.getKey();
            //把url中所有匹配到 reg 的字符串 都替换为value
            //虽然replaceAll引入正则，但是这里的key全部是固定字符串，所以无影响
            url = url.replaceAll(reg, entry.getValue().getValue());
        }

        return url;
    }


    interface ValueProvider {
        String getValue();
    }


}
