// Stand-in for the ad SDK: what the app lets the SDK read of the device.
package com.tapsdk.tapad;

public interface TapAdCustomController {
    boolean alist();
    String getDevImei();
    String getDevOaid();
    boolean isCanUseAndroidId();
    boolean isCanUseLocation();
    boolean isCanUsePhoneState();
    boolean isCanUseWifiState();
    boolean isCanUseWriteExternal();
}
