package ke.co.litemore.zanalytics;

import android.content.DialogInterface;

/**
 * The empty handler means a tap only closes the dialog.
 */
class JS_Bind$1 implements DialogInterface.OnClickListener {
   final JS_Bind outer;

   JS_Bind$1(JS_Bind bind) {
      this.outer = bind;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
