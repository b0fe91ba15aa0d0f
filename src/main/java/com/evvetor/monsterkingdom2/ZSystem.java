/*
 * Supplies device and app facts to callers: version strings, the advertising identifier, the
 * mounted expansion file path, the locale language and Build fields. onCreate fetches the
 * advertising info on a new thread. Until that thread has stored adInfo, and for good if the
 * lookup fails, getUniqueIdentifier returns "" and isAdvertisingTrackingEnabled returns false.
 * getFullVersion joins the version name and code, e.g. "1.4:27", and ZNotification uses it to
 * decide whether a cached push token still counts.
 */
package com.evvetor.monsterkingdom2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ZSystem extends ActivityHelper {
    /**
     * Stays null until the lookup started in onCreate succeeds.
     */
    public AdvertisingIdClient.Info adInfo = null;

    public ZSystem() {}

    public ZSystem(MainActivity activity) {
        super(activity);
    }
    
    @Override
    public void onCreate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and may not be called on the main thread, hence
                    // the separate thread.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                } catch (Exception e) {
                    // Any failure is only logged, and adInfo keeps its null value.
                    Log.e("cocos2d-x Error getting AdvertisingIdInfo: ", e.getMessage());
                }
            }
        }).start();
        setCurrentService();
    }

    @Override
    public void onDestroy() {
        
    }

    public String getAppVersion() {
        // Returned unchanged when the package lookup fails.
        String version = "Exeception";
        try {
            version = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("cocos2d-x ", e.getMessage());
        }
        return version;
    }

    public int getBuildVersionInt() {
        // Stays 0 when the lookup fails, so getBuildVersion then gives "0".
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("cocos2d-x ", e.getMessage());
        }
        return version; 
    }
    
    public String getBuildVersion() {
        int version = getBuildVersionInt();
        return Integer.toString(version);
    }

    public String getFullVersion() {
        // Adding the char ':' to a String yields a String, so "1.4" + ':' + "27" gives "1.4:27".
        return getAppVersion() + ':' + getBuildVersion();
    }

    public String getUniqueIdentifier() {
        return adInfo != null ? adInfo.getId() : "";
    }

    public boolean isAdvertisingTrackingEnabled() {
        // Returns true when the user has not limited ad tracking. Returns
        // false while adInfo is unknown.
        return adInfo != null ? !adInfo.isLimitAdTrackingEnabled() : false;
    }

    public String getExpansionFilePath() {
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        String obbFilePath = ZHelper.getMainExpPath(activity);
        // Returns "" when the main expansion OBB at ZHelper's path is not mounted. No mount is
        // attempted here.
        if (storageManager.isObbMounted(obbFilePath)) {
            return storageManager.getMountedObbPath(obbFilePath);
        }
        return "";
    }

    public String[] getLanguages() {
        List<String> languages = new LinkedList<String>();
        String language = Locale.getDefault().getLanguage();
        // Only Taiwan Chinese is mapped to "zh-Hant". Other Chinese locales, such as zh-HK, stay
        // "zh".
        if (language.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("TW")) {
                language = "zh-Hant";
            }
        }
        languages.add(language);
        // The array holds exactly one language, the default locale's.
        return languages.toArray(new String[languages.size()]);
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public native void setCurrentService();
}
