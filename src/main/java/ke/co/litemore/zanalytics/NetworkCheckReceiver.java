/*
 * Classifies the active network each time a broadcast arrives and only logs the result.
 * getConnectivityStatus turns the active NetworkInfo into 1 (Wi-Fi), 2 (mobile) or 0, and
 * onReceive logs whether the result matched either connected code. The three codes are public,
 * mutable instance fields, so both methods use whatever values they hold at call time.
 */
package ke.co.litemore.zanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkCheckReceiver extends BroadcastReceiver {
   public int TYPE_WIFI = 1;
   public int TYPE_MOBILE = 2;
   public int TYPE_NOT_CONNECTED = 0;

   @Override
   public void onReceive(Context context, Intent intent) {
      int connectivityStatus = this.getConnectivityStatus((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
      Log.d("Network", "Getting >>");
      // A status of 0, or any value other than the two connected codes, takes this branch. Both
      // branches log at error level.
      if (connectivityStatus != this.TYPE_WIFI && connectivityStatus != this.TYPE_MOBILE) {
         Log.e("Connection NULL ", "=====" + connectivityStatus);
      } else {
         Log.e("Connection", "=====DETECTED, CHECK IMEI");
      }
   }

   /**
    * Maps the platform types TYPE_WIFI and TYPE_MOBILE to this class's 1 and 2. Any other
    * type, or no active network, gives 0.
    */
   public int getConnectivityStatus(ConnectivityManager manager) {
      NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
      if (activeNetworkInfo != null) {
         if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return this.TYPE_WIFI;
         }

         if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return this.TYPE_MOBILE;
         }
      }

      return this.TYPE_NOT_CONNECTED;
   }
}
