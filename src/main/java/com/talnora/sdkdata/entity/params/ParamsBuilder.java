/*
 * Assembles the JSON body of a save request and the GameConfigBean for the config report. The
 * three static fields are state shared by every post. They start as "" and 0, and
 * SDKDataManagerTest expects ROLE to be set from the installed role package during the action key
 * exchange. A post built before that exchange carries an empty key and role.
 */
package com.talnora.sdkdata.entity.params;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talnora.sdkdata.entity.GameConfigBean;
import com.talnora.sdkdata.util.ParamUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what is sent to the assist server. ACTION_KEY, ROLE and TIME hold the last action key
 * answer and go with every post.
 */
public class ParamsBuilder {
    public static String ACTION_KEY = "";
    public static String ROLE = "";
    /**
     * Stays 0 until set, so a post built before then sends time 0.
     */
    public static long TIME;

    /**
     * The body of a save request; the method name is beanParamsName[0].
     */
    public static JSONObject builderPost(Context context, String[] beanParamsName, String requestType, boolean paraChange, String msg, JSONArray params) {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is only printed and the partly filled object is still
        // returned, lacking the fields after the failing put.
        try {
            jsonObject.put("actionKey", ACTION_KEY);
            jsonObject.put("role", ROLE);
            jsonObject.put("time", TIME);
            jsonObject.put("packageName", context.getPackageName());
            // beanParamsName needs at least one entry; an empty array throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
            jsonObject.put("method", beanParamsName[0]);
            jsonObject.put("requestType", requestType);
            jsonObject.put("paraChange", paraChange);
            // org.json's put removes the key for a null value, so a null msg or params leaves that
            // field out of the body.
            jsonObject.put("msg", msg);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The game config, with msg as the result of the manifest check.
     */
    public static GameConfigBean builderGameConfig(Context context, String msg) {
        // If the package lookup fails, the config is still built, with an empty versionName.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Locale.toString gives forms such as zh_CN, with an underscore.
        return new GameConfigBean(context.getPackageName(), versionName, Locale.getDefault().toString(),
                ParamUtils.hasAdvertUtil(), msg);
    }
}
