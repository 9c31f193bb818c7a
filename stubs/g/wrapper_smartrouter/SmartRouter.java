// Stands in for the host's SmartRouter: starts the Activity registered (through k) for a URL's scheme and host.
package g.wrapper_smartrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartRouter {
    /** "scheme://host" -> Activity class. */
    static final Map<String, Class<?>> routes = new ConcurrentHashMap<>();

    public static Request with(Context context, String url) {
        return new Request(context, url);
    }

    public static class Request {
        private final Context context;
        private final String url;
        private final Bundle extras = new Bundle();

        Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Request put(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Request put(String key, Bundle value) {
            extras.putBundle(key, value);
            return this;
        }

        public Request put(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        /** Starts the routed Activity with the URL's query parameters and the extras put; false for an unknown route. */
        public boolean go() {
            Uri uri = Uri.parse(url);
            Class<?> target = routes.get(uri.getScheme() + "://" + uri.getHost());
            if (target == null) {
                return false;
            }
            Intent intent = new Intent(context, target);
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            intent.putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
