/*
 * Cancel listener whose onCancel does nothing when the dialog is cancelled.
 */
package app.deviceids;

import android.content.DialogInterface;

public class DialogCancelListener extends U.c {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
