package com.lorrator.canthogo.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkProviderUtils {
    /**
     * Name of the mobile network operator, empty when there is none.
     */
    public static String getNetWorkProviderName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
