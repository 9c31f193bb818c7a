package optional.rn;

public class GeckoVersionHelper
{
  public static String getGeckoVersion()
  {
    if (ErrorReporter.getInstance().isAlternateVersion())
    {
      return  ErrorReporter.getInstance().getAlternateVersion();
    }
    else
    {
      return ErrorReporter.getInstance().getDefaultVersion();
    }
  }
}
