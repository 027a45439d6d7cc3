/*
 * One shared stateless instance; onClick can stay empty because AlertDialog closes itself after a
 * button's listener returns.
 */
package app.download;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
