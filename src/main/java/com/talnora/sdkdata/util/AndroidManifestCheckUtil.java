/*
 * Checks the app's own manifest against lists of expected entries and reports only those that are
 * missing or misconfigured. checkAllConfig handles one category at a time through checkConfig.
 * checkConfig refreshes the shared packageManager, replaces the shared checkResult map, then calls
 * the matching per-category check. Each check writes failing names with a negative FLAG_* code
 * into that map and returns it, and checkAllConfig merges the results in order. Activities are
 * also tested against the current screen orientation, and features against being declared
 * required. Because the state lives in instance fields of a lazily created singleton, one check
 * must finish before another starts.
 */
package com.talnora.sdkdata.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.talnora.core.tools.EfunScreenUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Singleton holding the PackageManager and the result map for the category currently being
 * checked.
 */
public class AndroidManifestCheckUtil {

    /**
     * The categories that checkConfig switches on.
     */
    public static final int FLAG_ACTIVITY = 1;//Activity
    public static final int FLAG_SERVICE = 2;//Service
    public static final int FLAG_RECEIVER = 3;//Receiver
    public static final int FLAG_METADATA = 4;//Application Metadata
    public static final int FLAG_USES_PERMISSION = 5;//Permission
    public static final int FLAG_USES_FEATURE = 6;//Feature
    /**
     * Content providers.
     */
    public static final int FLAG_PROVIDER = 7;

    /**
     * 未添加配置
     */
    public static final int FLAG_COMPONENT_NOT_FOUND = -1;
    /**
     * 没有和当前手机的屏幕方向相匹配
     */
    public static final int FLAG_ORIENTATION_INCORRECT = -2;
    /**
     * uses-feature属性值为true
     */
    public static final int FLAG_REQUIRED_INCORRECT = -3;

    // 使用单例实例化
    private static AndroidManifestCheckUtil instance;
    /**
     * Fetched again from the caller's context at the start of every checkConfig call.
     */
    private PackageManager packageManager;
    /**
     * Failures for the current category. It is replaced by a new map on each checkConfig call, so
     * a map returned earlier is not changed by later checks.
     */
    private LinkedHashMap<String, Integer> checkResult;

    public static AndroidManifestCheckUtil getInstance() {
        if (instance == null) {
            instance = new AndroidManifestCheckUtil();
        }
        return instance;
    }

    /**
     * 检测所有配置
     *
     * @param context
     * @param activity
     * @param receiver
     * @param service
     * @param permission
     * @param feature
     * @param metadata
     * @param provider
     * @return
     */
    public LinkedHashMap<String, Integer> checkAllConfig(Context context, String[] activity, String[] receiver, String[] service, String[] permission, String[] feature, String[] metadata, String[] provider) {
        // Categories are merged in a fixed order: activity, receiver, service, permission,
        // feature, metadata, provider. A name failing in two categories keeps the later code,
        // because putAll overwrites it. A null or empty array skips its category.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        if (activity != null && activity.length > 0)
            map.putAll(checkConfig(context, FLAG_ACTIVITY, activity));
        if (receiver != null && receiver.length > 0)
            map.putAll(checkConfig(context, FLAG_RECEIVER, receiver));
        if (service != null && service.length > 0)
            map.putAll(checkConfig(context, FLAG_SERVICE, service));
        if (permission != null && permission.length > 0)
            map.putAll(checkConfig(context, FLAG_USES_PERMISSION, permission));
        if (feature != null && feature.length > 0)
            map.putAll(checkConfig(context, FLAG_USES_FEATURE, feature));
        if (metadata != null && metadata.length > 0)
            map.putAll(checkConfig(context, FLAG_METADATA, metadata));
        if (provider != null && provider.length > 0)
            map.putAll(checkConfig(context, FLAG_PROVIDER, provider));

        return map;

    }

    /**
     * Overload without a listener, used by checkAllConfig.
     */
    private Map<String, Integer> checkConfig(Context context, int resultFlag, String[] componentArray) {
        return checkConfig(context, resultFlag, componentArray, null);
    }

    /**
     * A flag that matches no case returns the freshly created empty map.
     */
    private LinkedHashMap<String, Integer> checkConfig(Context context, int resultFlag, String[] componentArray, CheckConfigListener listener) {
        packageManager = context.getPackageManager();
        checkResult = new LinkedHashMap<>();
        switch (resultFlag) {
            case FLAG_ACTIVITY:
                checkActivity(context, componentArray, listener);
                break;
            case FLAG_SERVICE:
                checkService(context, componentArray, listener);
                break;
            case FLAG_RECEIVER:
                checkReceiver(context, componentArray, listener);
                break;
            case FLAG_METADATA:
                checkMetaData(context, componentArray, listener);
                break;
            case FLAG_USES_PERMISSION:
                checkUsesPermission(context, componentArray, listener);
                break;
            case FLAG_USES_FEATURE:
                checkUsesFeature(context, componentArray, listener);
                break;
            case FLAG_PROVIDER:
                checkProvider(context, componentArray, listener);
                break;
        }
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkService(Context context, String[] componentArray,
                                                        CheckConfigListener listener) {
        for (String component : componentArray) {
            // This ComponentName constructor takes the package from the context, so each entry is
            // a class name inside this app.
            ComponentName componentName = new ComponentName(context, component);
            // check component
            try {
                // Only the exception matters: a service that is found records nothing, so passing
                // entries never appear in the result.
                packageManager.getServiceInfo(componentName, PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("EfunCheckUtil", "Service not found");
                // package name not found
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkUsesPermission(Context context, String[] componentArray,
                                                               CheckConfigListener listener) {
        for (String component : componentArray) {
            try {
                // The requested-permission list is fetched again for each expected permission.
                // Matching is exact string equality, so "android.permission.INTERNET" must appear
                // verbatim.
                PackageInfo pack = packageManager.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS);
                String[] permissionStrings = pack.requestedPermissions;
                boolean requested = false;
                // If the app requests no permissions, every expected one is marked missing here,
                // and the !requested test below writes the same value again.
                if (permissionStrings != null && permissionStrings.length > 0)
                    for (String permissionName : permissionStrings) {
                        if (component.equals(permissionName)) {
                            requested = true;
                            break;
                        }
                    }
                else
                    checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
                if (!requested)
                    checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, nothing is recorded for this permission.
                Log.e("EfunCheckUtil", "Permission not found");
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkUsesFeature(Context context, String[] componentArray,
                                                            CheckConfigListener listener) {
        FeatureInfo[] reqFeatures = null;
        Map<String, Boolean> maps = new HashMap<>();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            reqFeatures = packageInfo.reqFeatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("EfunCheckUtil", "UsesFeature not found");
        }

        if (reqFeatures != null && reqFeatures.length > 0)
            for (FeatureInfo featureInfo : reqFeatures) {
                // Each declared feature maps to whether its flags equal FLAG_REQUIRED exactly. A
                // feature declared with android:required="false" has flags 0 and maps to false.
                String name = featureInfo.name;
                // true means the feature is declared as required.
                maps.put(name, featureInfo.flags == FeatureInfo.FLAG_REQUIRED);
            }
        else
            Log.e("efun checkUsesFeature", "没有获取到UsesFeature");

        // An expected feature that is not declared at all is missing. A declared required one gets
        // FLAG_REQUIRED_INCORRECT, and a declared optional one passes.
        for (String componentName : componentArray) {
            if (!maps.containsKey(componentName))
                checkResult.put(componentName, FLAG_COMPONENT_NOT_FOUND);
            else {
                Boolean isRequired = maps.get(componentName);
                if (isRequired)
                    checkResult.put(componentName, FLAG_REQUIRED_INCORRECT);
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkMetaData(Context context, String[] componentArray,
                                                         CheckConfigListener listener) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no meta-data bundle every expected key is missing; otherwise a key counts as
        // missing when its value is null.
        Bundle metaData = appInfo.metaData;
        for (String component : componentArray) {
            if (metaData == null)
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            else if (metaData.get(component) == null)
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkReceiver(Context context, String[] componentArray,
                                                         CheckConfigListener listener) {
        for (String component : componentArray) {
            ComponentName componentName = new ComponentName(context, component);
            // check component
            try {
                // As with services, only a lookup failure is recorded.
                packageManager.getReceiverInfo(componentName, PackageManager.GET_RECEIVERS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("EfunCheckUtil", "Receiver not found");
                // package name not found
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkActivity(Context context, String[] componentArray,
                                                         CheckConfigListener listener) {
        // The screen's current portrait state is read once for the whole loop, and context must be
        // an Activity here.
        EfunScreenUtil efunScreenUtil = EfunScreenUtil.getInStance((Activity) context);
        boolean isPortrait = efunScreenUtil.isPortrait((Activity) context);
        for (String component : componentArray) {
            ComponentName componentName = new ComponentName(context, component);
            // check component
            try {
                // Flags 0 is enough, because screenOrientation is part of the basic ActivityInfo.
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                int screenOrientation = activityInfo.screenOrientation;
                // In portrait, an activity fixed to landscape or sensor landscape is flagged. In
                // landscape, one fixed to portrait or sensor portrait is flagged. Unspecified or
                // other orientations pass.
                if (isPortrait) {
                    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        checkResult.put(component, FLAG_ORIENTATION_INCORRECT);
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    checkResult.put(component, FLAG_ORIENTATION_INCORRECT);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("EfunCheckUtil", "Activity not found");
                // package name not found
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    private LinkedHashMap<String, Integer> checkProvider(Context context, String[] componentArray,
                                                         CheckConfigListener listener) {
        for (String component : componentArray) {
            ComponentName componentName = new ComponentName(context, component);
            // check component
            try {
                // As with services and receivers, a provider that is found is not recorded.
                packageManager.getProviderInfo(componentName, PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("EfunCheckUtil", "Provider not found");
                // package name not found
                checkResult.put(component, FLAG_COMPONENT_NOT_FOUND);
            }
        }
        if (listener != null)
            listener.onCheckComplete(checkResult);
        return checkResult;
    }

    /**
     * Receives the current category's result map when its check completes; checkAllConfig passes
     * no listener.
     */
    public interface CheckConfigListener {
        void onCheckComplete(Map<String, Integer> result);
    }
}
