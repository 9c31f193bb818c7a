/*
 * Builds a query string from ordered pairs, encoding keys and values with the given charset and
 * writing a null value as empty. For example, [(a, "x y"), (b, null)] gives "a=x+y&b=". An unknown
 * charset is rethrown as IllegalArgumentException.
 */
package optional.rn;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QueryStringUtils {

  public static String format(List<Pair<String, String>> params, String charset) {
    StringBuilder sb = new StringBuilder();
    try {
      for (Pair<String, String> pair : params) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(URLEncoder.encode(pair.first, charset)).append('=')
            .append(pair.second == null ? "" : URLEncoder.encode(pair.second, charset));
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
    return sb.toString();
  }
}
