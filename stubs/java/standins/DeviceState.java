// Shared by the stand-ins of outside services (see README): what they answer depends on whether
// the device is online, as the real services' answers do.
package standins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceState {
    public static boolean offline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
