/*
 * Gson model that maps the JSON field "version" onto the public string.
 */
package optional.rn;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    public String version;
}
