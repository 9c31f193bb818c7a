/*
 * Callbacks from a MagnetView; only onClick must be implemented, onRemove defaults to nothing.
 */
package optional.rn;

public interface MagnetClickListener {
    void onClick(MagnetView view);

    default void onRemove(MagnetView view) {}
}
