/*
 * Gson maps the snake_case JSON keys onto the annotated fields; the two package version bounds
 * keep their JSON names as field names and stay strings.
 */
package com.bytedance.ttgame.rn.model;

import com.google.gson.annotations.SerializedName;

/** A home_show / war_end step of an activity. */
public class ActivityProcess {
    @SerializedName("process_id")
    public String processId;
    @SerializedName("activity_id")
    public String activityId;
    @SerializedName("activity_url")
    public String url;
    @SerializedName("in_game_id")
    public String inGameId;
    public String min_package_version;
    public String max_package_version;
}
