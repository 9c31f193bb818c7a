/*
 * Shows a one-item list dialog and maps the tapped row index to a code through OPTION_VALUES, so
 * row 0 reports 1 to the listener.
 */
package optional.rn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class OptionsDialog {

    private static final String[] OPTIONS = {"显示rndebug弹窗"};
    private static final int[] OPTION_VALUES = {1};

    public static Dialog show(Context context, final OptionsSelectListener listener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setItems(OPTIONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A row beyond OPTION_VALUES or a null listener skips the callback, but
                        // the dialog is dismissed either way.
                        if (which < OPTION_VALUES.length && listener != null) {
                            listener.onOptionsSelect(OPTION_VALUES[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();

        // The dialog is returned already showing, so the caller can dismiss it later.
        return dialog;
    }

    public interface OptionsSelectListener {
        void onOptionsSelect(int option);
    }
}
