/*
 * Told of a loading failure, with the exception.
 */
package optional.rn;

public interface LoadCallback {
    void onLoadError(Exception error);
}
