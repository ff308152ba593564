package eu.solvator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network of the wanted type is connected, using the context kept by UtilsBase.
 */
public final class NetworkManager {

    private NetworkManager() {
    }

    public static boolean isAvailable(NetworkType type) {
        ConnectivityManager manager = (ConnectivityManager) UtilsBase.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        return type == NetworkType.ANY || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public enum NetworkType {
        WIFI, ANY
    }
}
