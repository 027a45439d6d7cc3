/*
 * A click listener that closes the AlertDialog it was built with, choosing by its integer mode
 * between cancelling (mode 2) and dismissing (any other mode).
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener2 implements View.OnClickListener {
   public final int mode;
   public final AlertDialog dialog;

   public DialogDismissListener2(AlertDialog a, int mode) {
      this.mode = mode;
      if (mode != 1) {
         if (mode != 2) {
            dialog = a;
         } else {
            dialog = a;
         }
      } else {
         dialog = a;
      }
   }

   // Mode 2 cancels the dialog if it is still showing; every other mode dismisses it.
   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         dialog.dismiss();
         return;
      case 1:
         dialog.dismiss();
         return;
      case 2:
         // The isShowing check means a click in mode 2 on a dialog that is already hidden does
         // nothing.
         if (dialog.isShowing()) {
            dialog.cancel();
         }

         return;
      default:
         dialog.dismiss();
      }
   }
}
