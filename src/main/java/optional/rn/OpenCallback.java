/*
 * Open result: a key on success, a message on failure.
 */
package optional.rn;

public interface OpenCallback {
    void onSuccess(String key);

    void onFail(String msg);
}
