package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A scene of the gumiho activity list, with its activities. */
public class Scene {
    @SerializedName("scene_id")
    public String sceneId;
    @SerializedName("scene_url")
    public String sceneUrl;
    /**
     * The field name is the JSON key, so this list needs no SerializedName.
     */
    public List<ActivityInfo> activities;

    /** An activity. */
    public static class ActivityInfo {
        @SerializedName("activity_id")
        public String activityId;
        @SerializedName("activity_url")
        public String activityUrl;
        /** the activity's bundle channel */
        @SerializedName("activity_key")
        public String activityKey;
        @SerializedName("processes")
        public List<ActivityProcess> processes;
        @SerializedName("notify")
        public Notify notify;
        /** listed even when its bundle is not on disk */
        @SerializedName("always_show_icon")
        public boolean skipBundleCheck;
        @SerializedName("in_game_id")
        public String inGameId;
        @SerializedName("min_package_version")
        public String minPackageVersion;
        @SerializedName("max_package_version")
        public String maxPackageVersion;
    }

    /** An activity's red-dot data. */
    public static class Notify {
        /**
         * count is held as a string, so a numeric JSON count is read in as text.
         */
        @SerializedName("count")
        public String count;
        @SerializedName("type")
        public String type;
        @SerializedName("custom")
        public String custom;
    }
}
