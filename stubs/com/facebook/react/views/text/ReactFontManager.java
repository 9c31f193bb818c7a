// Stand-in for React Native (ByteDance fork) class com.facebook.react.views.text.ReactFontManager (fork's channel path listener).
package com.facebook.react.views.text;

public class ReactFontManager {

    public interface GetChannelPathListener {
        String getChannelPath(String uri);
    }

    private static volatile GetChannelPathListener sGetChannelPathListener;

    public static void setGetChannelPathListener(GetChannelPathListener listener) {
        sGetChannelPathListener = listener;
    }

    public static GetChannelPathListener getGetChannelPathListener() {
        return sGetChannelPathListener;
    }
}
