/*
 * Application subclass holding process-wide state reached through getInstance: customer and
 * subject ids backed by UserInfo storage, a 4-bit mask of tabs needing reload, the category id
 * taken from the package name, and screen density. onCreate sets the static instance, configures
 * the image loader and marks all tabs for reload. It then registers for push only in the main
 * process and starts crash reporting with the category id as channel. Tabs such as FragmentYati
 * set, test and clear their own bit to decide when to fetch data.
 */
package com.sydalor.global;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sydalor.method.UserInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class SydalorApp extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Assigned in onCreate; getInstance returns null before that runs.
     */
    private static SydalorApp me;// 本身
    public ImageLoader imageLoader;// 图片加载器

    private String customerId;
    private String subjectId;
    /**
     * Bit i set means tab i must reload; the setters touch only bits 0 to 3.
     */
    private int updateTab; //按位记录每个模块是否需要更新
    private String categoryId;
    private float density;
    public boolean exitPayment;

    public static SydalorApp getInstance() {// 获得本身
        return me;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public float getDensity() {
        return density;
    }

    /**
     * The in-memory value wins; while it is null, for example in a new process, the value stored
     * through UserInfo is returned.
     */
    public String getCustomerId() {
        return customerId != null ? customerId : UserInfo.getValue(
                getApplicationContext(), "customerId");
    }

    public void setCustomerId(String customerId) {
        // Writes both the field and storage so the getter's fallback stays in step.
        this.customerId = customerId;
        UserInfo.setValue(getApplicationContext(), "customerId",
                customerId);
    }

    public String getSubjectId() {
        return subjectId != null ? subjectId : UserInfo.getValue(
                getApplicationContext(), "subjectId");
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        UserInfo.setValue(getApplicationContext(), "subjectId",
                subjectId);
    }

    public void setTabFlag(int Index) {
        // Indexes outside 0 to 3 are ignored; Index 3 ORs in 1 << 3 = 8.
        if (Index >= 0 && Index <= 3) {
            updateTab = updateTab | (1 << Index);
        }
    }

    public void clearTabFlag(int Index) {
        if (Index >= 0 && Index <= 3) {
            // Index 3 on a full mask of 15 gives 15 & ~8 = 7, leaving tabs 0 to 2 marked.
            updateTab = updateTab & (~(1 << Index));
        }
    }

    public void setAllTabsFlag() {
        updateTab = 0x0000000F;
    }

    public void clearAllTabsFlag() {
        updateTab = 0;
    }

    public boolean isTabNeedUpdate(int Index) {
        // No range check here; Index 4 tests a bit the setters never set, so it returns false.
        return (updateTab & (1 << Index)) != 0;
    }

    //判断是否需要城市
    public boolean hasCity() {
        // Relies on categoryId having been set in onCreate; true only for the three listed ids.
        return this.categoryId.equals("45") || this.categoryId.equals("61") || this.categoryId.equals("83");
    }

    /**
     * imageLoader must already hold the instance, as onCreate assigns it just before calling this.
     */
    public void initImageLoader(Context context) {
        // 缓存文件的目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "imageloader/cache");
        // 配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY + 3)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(720, 1280).build();
        // 初始化图片加载器
        imageLoader.init(config);
    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            // The message is followed directly by each stack frame, one per line.
            StringBuffer exceptionStr = new StringBuffer();
            exceptionStr.append(ex.getMessage());

            StackTraceElement[] elements = ex.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                exceptionStr.append(elements[i].toString());
                exceptionStr.append("\n");
            }
            Log.d("except", exceptionStr.toString());

            // Waits five seconds after logging; an interrupt during the wait is logged instead.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Log.e("crash", "error : ", e);
        }
    }

    /**
     * True only when a running process with this pid carries the package name, meaning this is the
     * main process and not a secondary one.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns defaultValue when the key is absent, when metaData is null and getString throws, or
     * when the lookup fails, since every Throwable is caught.
     */
    public static String getMetaDataValue(Context context, String Key, String defaultValue) {
        String value = defaultValue;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                value = applicationInfo.metaData.getString(Key);
                if (null == value) {
                    value = defaultValue;
                }
            }
        } catch (Throwable e) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance works for anything called later in this method.
        me = this;
        imageLoader = ImageLoader.getInstance();
        initImageLoader(getApplicationContext());

        // All four tabs load their data on first display.
        updateTab = 0x0000000F;//所有模块都需要更新
        exitPayment = false;

        // For example a package "com.sydalor.categoryId_1" gives "1"; a package name with no
        // underscore throws here.
        this.categoryId = getPackageName().split("_")[1];
        this.density = getResources().getDisplayMetrics().density;

        // Push registration runs only in the main process, so secondary processes do not register
        // again.
        if (shouldInit()) {//小米推送
            String AppId = getMetaDataValue(this, "MI_AppId", "");
            String AppKey = getMetaDataValue(this, "MI_AppKey", "");
            MiPushClient.registerPush(this, AppId, AppKey);
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext()); //腾讯bugly配置
        strategy.setAppChannel(this.categoryId); //设置渠道---以categoryId标识
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);//bugly

    }
}
