/*
 * Static helpers that read screen size, the Build model, and SIM and network details from
 * TelephonyManager. The string getters return an empty string instead of null.
 * getSubscriptionOperatorType maps the SIM operator code to a small numeric label. Each call
 * fetches TelephonyManager again through telephony, so nothing is cached.
 */
package com.elvotix.mytool.NetDetector;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

//设备与SIM卡信息
public class EquipmentUtil {

    //平板：屏幕尺寸为large或更大
    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size bits. The size constants are ordered from small to xlarge,
        // so the test for at least large also accepts xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean canCallPhone(Context context) {
        // Any phone type other than none counts, such as GSM or CDMA.
        return telephony(context).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean hasSim(Context context) {
        // Only the ready state counts; absent, locked or unknown SIMs all give false.
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getSimOperatorName(Context context) {
        return orEmpty(telephony(context).getSimOperatorName());
    }

    public static String getSimCountryIso(Context context) {
        return orEmpty(telephony(context).getSimCountryIso());
    }

    public static String getNetworkCountryIso(Context context) {
        return orEmpty(telephony(context).getNetworkCountryIso());
    }

    public static String getNetworkOperatorName(Context context) {
        return orEmpty(telephony(context).getNetworkOperatorName());
    }

    //运营商类型：1移动，2联通，3电信，0其他，无运营商时为"null"
    public static String getSubscriptionOperatorType(Context context) {
        String operator = telephony(context).getSimOperator();
        // Returns the four-letter string "null", not a null reference, when no operator code is
        // available.
        if (operator == null || operator.isEmpty()) {
            return "null";
        }
        // Matches the whole code string exactly. For example, "46000" gives "1", "46011" gives
        // "3", and "31026" gives "0".
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "1";
            case "46001": case "46006": case "46009":
                return "2";
            case "46003": case "46005": case "46011":
                return "3";
            default:
                return "0";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Shared by the four name and country getters.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
