/*
 * Returns BridgeHost's alternate version when alternate mode is on, otherwise its default version.
 */
package optional.rn;

public class GeckoVersionHelper
{
  public static String getGeckoVersion()
  {
    if (BridgeHost.getInstance().isAlternateVersion())
    {
      return  BridgeHost.getInstance().getAlternateVersion();
    }
    else
    {
      return BridgeHost.getInstance().getDefaultVersion();
    }
  }
}
