/*
 * Compares version strings whose parts are split on "." or "_" and read as numbers.
 */
package optional.rn;

public class VersionUtils {

  /**
   * @return 1 if v1 > v2,
   *         0 if v1 == v2 or a part is not a number,
   *         -1 if v1 < v2
   */
  public static int compareVersions(String version1, String version2) {
    try {
      if (version1.equals(version2)) {
        return 0;
      }
      String[] version1Splits = version1.split("[._]");
      String[] version2Splits = version2.split("[._]");
      int minLength = Math.min(version1Splits.length, version2Splits.length);
      long diff = 0L;
      int index = 0;

      // Stops at the first differing part: for "1.10" and "1.9" diff becomes 10 - 9 = 1, giving 1.
      while (index < minLength
      && (diff = Long.parseLong(version1Splits[index]) - Long.parseLong(version2Splits[index])) == 0L) {
        index++;
      }
      // When the shared parts match, extra parts decide only if any is above zero. "1.2.0" against
      // "1.2" gives 0, while "1.2.1" against "1.2" gives 1.
      if (diff == 0L) {
        for (int i = index; i < version1Splits.length; i++) {
          if (Long.parseLong(version1Splits[i]) > 0L) {
            return 1;
          }
        }

        for (int i = index; i < version2Splits.length; i++) {
          if (Long.parseLong(version2Splits[i]) > 0L) {
            return -1;
          }
        }
        return 0;
      } else {
        return diff > 0L ? 1 : -1;
      }
    } catch (Exception e) {
    }
    // A non-numeric part or a null version throws, and that exception is caught, so the result
    // falls back to 0.
    return 0;
  }

}
