/*
 * Three debug switches: a persisted boolean flag in private shared preferences, a check of the
 * app's debuggable flag, and a check for a marker file under the app's bundles directory.
 */
package optional.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class RnDebugFlags
{
  public static boolean isRnFlagOpen(Context context)
  {
    if (context == null)
    {
      // A null context reads as the flag being off.
      return false;
    }
    SharedPreferences prefs = getPrefs(context);
    return prefs.getBoolean("rn_flag_open", false);
  }

  public static void setRnFlagOpen(Context context, boolean open)
  {
    if (context == null)
    {
      return;
    }
    SharedPreferences prefs = getPrefs(context);
    // apply() writes to disk asynchronously, but later reads through the same preferences see the
    // new value at once.
    prefs.edit().putBoolean("rn_flag_open", open).apply();
  }

  private static SharedPreferences getPrefs(Context context)
  {
    return context.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE);
  }

  public static boolean isDebuggable(Context context)
  {
    try
    {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    catch (Exception e)
    {
      // Any failure while reading application info, including a null context, counts as not
      // debuggable.
      return false;
    }
  }

  public static boolean hasDebugFile(Context context)
  {
    File filesDir = context.getFilesDir();
    File flagFile = new File(filesDir, "bundles" + File.separator + "rn_debug.txt");
    return flagFile.exists();
  }

}
