/*
 * Single-method callback through which code reports one boolean result.
 */
package optional.rn;

public interface BoolCallback {
  public void onResult(boolean ret);
}
