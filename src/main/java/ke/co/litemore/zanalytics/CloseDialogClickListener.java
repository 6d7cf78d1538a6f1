/*
 * A dialog click handler whose onClick body is empty, so a click does nothing beyond holding a
 * JS_Bind.
 */
package ke.co.litemore.zanalytics;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
   final JS_Bind outer;

   CloseDialogClickListener(JS_Bind bind) {
      this.outer = bind;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
