package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A scene of the gumiho activity list, with its activities. */
public class Scene {
    @SerializedName("scene_id")
    public String sceneId;
    @SerializedName("scene_url")
    public String sceneUrl;
    public List<a> activities;

    /** An activity. */
    public static class a {
        @SerializedName("activity_id")
        public String a;
        @SerializedName("activity_url")
        public String b;
        /** the activity's bundle channel */
        @SerializedName("activity_key")
        public String c;
        @SerializedName("processes")
        public List<ActivityProcess> d;
        @SerializedName("notify")
        public b e;
        /** listed even when its bundle is not on disk */
        @SerializedName("always_show_icon")
        public boolean f;
        @SerializedName("in_game_id")
        public String g;
        @SerializedName("min_package_version")
        public String h;
        @SerializedName("max_package_version")
        public String i;
    }

    /** An activity's red-dot data. */
    public static class b {
        @SerializedName("count")
        public String a;
        @SerializedName("type")
        public String b;
        @SerializedName("custom")
        public String c;
    }
}
