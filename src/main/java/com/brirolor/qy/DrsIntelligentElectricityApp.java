package com.brirolor.qy;

import android.app.Application;
import android.content.Intent;

import java.io.File;

public class DrsIntelligentElectricityApp extends Application {
    private static DrsIntelligentElectricityApp instance;

    /** Where camera photos go, ending with a separator. */
    public String cacheDir;
    public MainDrsUIActivity mainActivity;
    public int unreadCount = 0;

    public static DrsIntelligentElectricityApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cacheDir = getExternalCacheDir().getAbsolutePath() + File.separator;
    }

    /** Changes the unread count by count, never below 0, and shows it on the launcher's badge. */
    public void addBadgeCount(int count) {
        unreadCount = Math.max(0, unreadCount + count);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", unreadCount);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", MainDrsUIActivity.class.getName());
        sendBroadcast(intent);
    }
}
