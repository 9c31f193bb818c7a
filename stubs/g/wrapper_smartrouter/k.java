// Stands in for the host SmartRouter's obfuscated route builder: k.b(scheme).a(moreSchemes).a(host, activityClass).
package g.wrapper_smartrouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class k {
    private final List<String> schemes = new ArrayList<>();

    public static k b(String scheme) {
        k builder = new k();
        builder.schemes.add(scheme);
        return builder;
    }

    public k a(String[] moreSchemes) {
        schemes.addAll(Arrays.asList(moreSchemes));
        return this;
    }

    /** Routes scheme://host, for each scheme given, to cls. */
    public k a(String host, Class<?> cls) {
        for (String scheme : schemes) {
            SmartRouter.routes.put(scheme + "://" + host, cls);
        }
        return this;
    }
}
