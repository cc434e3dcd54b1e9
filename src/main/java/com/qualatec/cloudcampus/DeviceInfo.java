/*
 * Holds app, device and network facts in static fields. The singleton instance only serves as the
 * receiver for init, which writes those statics. init reads the package version and the channel
 * meta-data, then a device id with a fallback, the Wi-Fi MAC, the network type and finally an IP
 * address. A failed read leaves its fields at their previous values or sets them to null, as each
 * step below shows.
 */
package com.qualatec.cloudcampus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualatec.common.util.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What every request header says about the app, the device and its network (BaseProtocol's
 * buildNet, buildClientInfo and buildDevice). Filled by init at start and again once the phone
 * permission is answered; NetReceiver keeps networkType current.
 */
public class DeviceInfo {
    public static final byte DEVICE_ANDROID = 1;
    public static final byte IP_V4 = 4;
    public static final byte IP_V6 = 6;

    public static byte networkType;
    public static byte netType;
    public static byte ipType;
    public static String requestIp;

    public static String versionName;
    public static int versionCode;
    public static int buildNum;
    public static String channel;

    public static String imei;
    public static String mac;
    public static String sdkName = "Android";
    public static String sdkVersion = Build.VERSION.RELEASE;
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static byte deviceType = DEVICE_ANDROID;

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            // buildNum always mirrors versionCode.
            buildNum = info.versionCode;
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // channel is null when the application has no meta-data bundle.
            channel = app.metaData != null ? app.metaData.getString("UMENG_CHANNEL") : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // getDeviceId requires the phone permission. Without it, a SecurityException clears
            // imei and the ANDROID_ID fallback below takes over.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null) {
            // This also covers getDeviceId returning null, not just a thrown exception.
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        try {
            mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        } catch (SecurityException e) {
            mac = null;
        }
        // networkType and netType always hold the same value after init.
        networkType = NetworkUtil.getNetworkInfo(context).networkType;
        netType = networkType;
        readIp();
    }

    /** The first address of an interface that is up and not loopback, e.g. 192.168.1.5 (IP_V4). */
    private static void readIp() {
        try {
            // A null interface list makes Collections.list throw. That exception, like any socket
            // error, lands in the catch and leaves requestIp and ipType unchanged.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only the first address of the first up, non-loopback interface is taken. If
                    // that address is IPv6, for example fe80::1, ipType becomes IP_V6.
                    requestIp = address.getHostAddress();
                    ipType = address instanceof Inet4Address ? IP_V4 : IP_V6;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
