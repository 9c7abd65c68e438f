/*
 * Drives an in-app test mode that is reached only on devices with one of three role packages
 * installed. getActionKey fetches an action key from the assist server and asks the user whether
 * to enable test mode, which sets the shared EfunSDKData.isOpen flag. Confirming copies the key to
 * the clipboard, loads the parameter-name arrays into Constant and runs a manifest check whose
 * outcome is submitted as game configuration. submitPay and submitThirdPay post data only while
 * isOpen is true. Every submit goes through requestPost, which refuses to run off the main thread
 * and shows any server validation errors in a dialog. Role, key and fetch time are kept in static
 * fields of ParamsBuilder for later requests.
 */
package com.talnora.sdkdata.entrance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talnora.core.http.HttpRequest;
import com.talnora.core.task.EfunRequestAsyncTask;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdkdata.constants.Constant;
import com.talnora.sdkdata.entity.params.ParamsBuilder;
import com.talnora.sdkdata.entity.params.ParamsParse;
import com.talnora.sdkdata.util.AndroidManifestCheckUtil;
import com.talnora.sdkdata.util.HintDialog;
import com.talnora.sdkdata.util.ParamUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKDataManager {
    /**
     * Double-checked locking: volatile makes the instance written inside the synchronized block
     * visible to threads that read it without taking the lock.
     */
    private static volatile SDKDataManager instance = null;

    public static SDKDataManager getInstance() {
        if (instance == null) {
            synchronized (SDKDataManager.class) {
                if (instance == null)
                    instance = new SDKDataManager();
            }
        }
        return instance;
    }

    /**
     * 获取actionKey
     */
    public void getActionKey(final Context context) {
        // An empty role means none of the three role packages is installed, so no request is made
        // and test mode stays off.
        final String role = checkRole(context);
        if (!TextUtils.isEmpty(role))
            new EfunRequestAsyncTask() {

                @Override
                protected String doInBackground(String... params) {
                    String requestUrl = Constant.ASSIST_URL + "actionkey";
                    Log.i("msj", "requestUrl:" + requestUrl);
                    // Runs on the background thread, and the raw response body becomes the action
                    // key as is.
                    return HttpRequest.get(requestUrl);
                }

                @Override
                protected void onPostExecute(String response) {
                    Log.i("msj", "response:" + response);
                    // These statics are read by later ParamsBuilder requests and by the HintDialog
                    // title, so they are set before any dialog is shown.
                    ParamsBuilder.ACTION_KEY = response;
                    ParamsBuilder.ROLE = role;
                    ParamsBuilder.TIME = System.currentTimeMillis();
                    // An empty response turns test mode off instead of prompting with a blank key.
                    if (!TextUtils.isEmpty(ParamsBuilder.ACTION_KEY)) {
                        showActionKey(context);
                    } else {
                        EfunSDKData.isOpen = false;
                    }
                }
            }.asyncExcute();
        else
            EfunSDKData.isOpen = false;
    }

    /**
     * 显示提示框
     *
     * @param context
     */
    private void showActionKey(final Context context) {

        // The prompt asks whether to enable test mode and shows the key. Confirm turns isOpen on
        // and copies the key, while cancel turns it off. Because both listeners are given,
        // HintDialog makes the dialog non-cancelable, so the user must pick one.
        new HintDialog(context).show("是否开启测试模式\naction_key:" + ParamsBuilder.ACTION_KEY, new HintDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                EfunSDKData.isOpen = true;
                copy(context);
            }
        }, new HintDialog.OnCancelListener() {
            @Override
            public void OnCancel() {
                EfunSDKData.isOpen = false;
            }
        });
    }

    /**
     * 复制ACTION_KEY到剪切板
     *
     * @param context
     */
    @SuppressLint("NewApi")
    private void copy(Context context) {
        // Above Honeycomb the content ClipboardManager takes a labelled ClipData; older levels use
        // the text ClipboardManager, which is reached through the same service name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setPrimaryClip(ClipData.newPlainText("action_key", ParamsBuilder.ACTION_KEY));
        } else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(ParamsBuilder.ACTION_KEY);
        }
        Toast.makeText(context, "action_key已经复制到剪切板", Toast.LENGTH_SHORT).show();
        // The English and Chinese parameter-name arrays are loaded into Constant only after test
        // mode is confirmed, and before the manifest check that may submit data.
        Constant.EN_PARAMS_NAME = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "en_params_name"));
        Constant.CN_PARAMS_NAME = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "cn_params_name"));
        // Passing true makes a clean check also submit a "configuration correct" report, which the
        // public checkAndroidManifest never does.
        checkAndroidManifest(context, true);
    }

    /**
     * 准备参数并提交服务器
     *
     * @param context
     * @param bean
     * @param beanParamsName
     * @param requestType
     * @param paraChange
     * @param msg
     */
    public void submit(Context context, Object bean, String[] beanParamsName, String requestType, boolean paraChange, String msg) {
        // beanParamsName must have at least one entry. Element 0 selects which fields of bean are
        // serialised, while the whole array goes to ParamsBuilder.
        JSONArray params = ParamUtils.parseJsonStr(beanParamsName[0], bean);
        JSONObject jsonObject = ParamsBuilder.builderPost(context, beanParamsName, requestType, paraChange, msg, params);
        // Every submission, whether configuration or payment, is posted to the same save endpoint.
        String url = Constant.ASSIST_URL + "save";
        requestPost(context, url, jsonObject);
    }

    /**
     * 准备游戏配置信息
     *
     * @param context
     * @param msg
     */
    private void submitConfig(Context context, String msg) {
        // The caller's msg goes into the game-config bean itself. The submit message is fixed as
        // "已接入" (integrated), with request type "other" and paraChange false.
        submit(context, ParamsBuilder.builderGameConfig(context, msg), Constant.GAME_CONFIG, "other", false, "已接入");
    }

    /**
     * 准备支付信息
     *
     * @param context
     * @param bean
     */
    public void submitPay(Context context, Object bean, EfunWalletBean errorInfo) {
        // Payment data is reported only while test mode is on.
        if (EfunSDKData.isOpen) {
            String errorMsg = "";
            if (errorInfo != null) {
                // An error of type 1 is dropped without any request. Any other error is sent as
                // its description plus the order number on a second line, and a null errorInfo
                // sends an empty message.
                if (errorInfo.getErrorType() == 1)
                    return;
                else
                    errorMsg = errorInfo.getErrorDesc() + "\n" + "订单号：" + errorInfo.getEfunOrderId();
            }

            submit(context, bean, Constant.PAY, "main", true, errorMsg);
        }
    }

    /**
     * 准备第三方储值结果信息
     *
     * @param context
     * @param bean
     * @param errorCode
     * @param errorInfo
     * @param type
     */
    public void submitThirdPay(Context context, EfunPayEntity bean, String errorCode, String errorInfo, String type) {
        if (EfunSDKData.isOpen) {
            // Folds the third-party result into one line; for example, type=a, code=0 and msg=ok
            // give "第三方储值结果：type=a,code=0,msg=ok".
            String errorMsg = "第三方储值结果：type=" + type + ",code=" + errorCode + ",msg=" + errorInfo;
            submit(context, bean, Constant.PAY, "main", true, errorMsg);
        }
    }

    /**
     * 检测是什么角色
     *
     * @param context
     * @return
     */
    private String checkRole(Context context) {
        // Order matters: a device with several role packages gets the first match, checking it,
        // then pm, then cp.
        if (checkApkExist(context, "com.talnora.it"))
            return "it";
        else if (checkApkExist(context, "com.talnora.pm"))
            return "pm";
        else if (checkApkExist(context, "com.talnora.cp"))
            return "cp";
        else
            return "";
    }

    /**
     * 检测AndroidManifest配置
     *
     * @param context
     */
    public void checkAndroidManifest(Context context) {
        // Runs the check only on role devices and never submits a clean result. If problems are
        // found, the dialog's confirm button still submits them.
        String role = checkRole(context);
        if (!TextUtils.isEmpty(role))
            checkAndroidManifest(context, false);
    }

    /**
     * 有配置问题时弹框提示，否则在isSubmit为true时提交配置正确
     */
    private void checkAndroidManifest(final Context context, boolean isSubmit) {
        // The expected entries for each of the seven categories come from string-array resources
        // that are looked up by name.
        final String[] activity = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "activity"));
        final String[] receiver = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "receiver"));
        final String[] service = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "service"));
        final String[] permission = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "uses_permission"));
        final String[] feature = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "uses_feature"));
        final String[] metadata = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "metadata"));
        final String[] provider = context.getResources().getStringArray(EfunResourceUtil.findArrayIdByName(context, "provider"));
        // The returned map holds only failing entries, each keyed by name and valued with a
        // negative FLAG_* code, grouped in category order.
        LinkedHashMap<String, Integer> map = AndroidManifestCheckUtil.getInstance().checkAllConfig(context, activity, receiver, service, permission, feature, metadata, provider);

        StringBuilder notFound = new StringBuilder();
        StringBuilder orientationIncorrect = new StringBuilder();
        StringBuilder requiredIncorrect = new StringBuilder();

        // A non-empty map means at least one problem. The dialog lists the grouped problems, its
        // confirm button submits that same text as config data, and the method returns before the
        // clean-result submit.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                EfunLogUtil.logD("component name --> " + entry.getKey());
                EfunLogUtil.logD("component value --> " + entry.getValue());

                // The failure codes are int constants, so == compares the unboxed value. Each key
                // is appended to its group followed by ";" and a newline.
                if (entry.getValue() == AndroidManifestCheckUtil.FLAG_COMPONENT_NOT_FOUND)
                    notFound.append(entry.getKey() + ";\n");
                else if (entry.getValue() == AndroidManifestCheckUtil.FLAG_ORIENTATION_INCORRECT)
                    orientationIncorrect.append(entry.getKey() + ";\n ");
                else if (entry.getValue() == AndroidManifestCheckUtil.FLAG_REQUIRED_INCORRECT)
                    requiredIncorrect.append(entry.getKey() + ";\n ");
            }

            final StringBuilder msg = new StringBuilder();
            // A section appears only when it has entries, in the order missing, wrong orientation,
            // then feature marked required.
            if (!TextUtils.isEmpty(notFound))
                msg.append("未添加配置:\n" + notFound);
            if (!TextUtils.isEmpty(orientationIncorrect))
                msg.append("\n屏幕方向不对:\n" + orientationIncorrect);
            if (!TextUtils.isEmpty(requiredIncorrect))
                msg.append("\nuses_feature值为true:\n" + requiredIncorrect);

            // Only a confirm listener is passed, so the dialog is non-cancelable and its single
            // button submits the problem report.
            new HintDialog(context).show(msg.toString(), new HintDialog.OnConfirmListener() {
                @Override
                public void OnConfirm() {
                    submitConfig(context, msg.toString());
                }
            }, null);
            return;
        }

        // Reached only when the check found no problems.
        if (isSubmit)
            submitConfig(context, "配置正确");
    }

    /**
     * get请求
     *
     * @param requestUrl
     */
    private void requestGet(final String requestUrl) {
        // Sends the GET off the main thread and only logs the response.
        new EfunRequestAsyncTask() {

            @Override
            protected String doInBackground(String... params) {
                return HttpRequest.get(requestUrl);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.i("msj", "response:" + response);
            }
        }.asyncExcute();
    }

    /**
     * post请求
     *
     * @param context
     * @param requestUrl
     * @param jsonObject
     */
    private void requestPost(final Context context, final String requestUrl, final JSONObject jsonObject) {
        Log.i("msj", requestUrl + jsonObject);
        // Off the main thread, isMainLooper shows a warning dialog instead, and this post is
        // dropped rather than queued.
        if (!isMainLooper(context))
            return;
        new EfunRequestAsyncTask() {

            @Override
            protected String doInBackground(String... params) {
                return HttpRequest.postJsonObject(requestUrl, jsonObject);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.i("msj", "response:" + response);
                // A non-empty result from parseResponse means the server flagged the parameters.
                // The dialog then shows the submitted parameters above the verification result.
                String errorMsg = ParamsParse.parseResponse(response);
                if (!TextUtils.isEmpty(errorMsg)) {
                    String str = "";
                    try {
                        // Only element 0 of the posted params array is shown; if it can't be read,
                        // that section stays empty.
                        str = jsonObject.optJSONArray("params").get(0).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorMsg = "厂商传入参数：\n" + str + "\n\n参数验证结果：\n" + errorMsg;
                    new HintDialog(context).show(errorMsg, new HintDialog.OnConfirmListener() {
                        @Override
                        public void OnConfirm() {

                        }
                    }, null);
                }
            }
        }.asyncExcute();
    }

    /**
     * 用包名检测某应用是否安装
     *
     * @param context
     * @param packageName
     */
    private boolean checkApkExist(Context context, String packageName) {
        boolean exist = false;
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data. NameNotFoundException leaves exist false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            exist = applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        return exist;
    }

    /**
     * 是否主线程
     * @return
     */
    public boolean isMainLooper(final Context context) {
        // Compares the current thread's looper with the main looper. Off the main thread the
        // warning is posted through the Activity's runOnUiThread, so context must be an Activity
        // whenever this is called from a background thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i("msj", "非主线程");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no listeners HintDialog leaves the dialog cancelable, so the warning
                    // can simply be dismissed.
                    new HintDialog(context).show("请在主线程中调用此功能接口", null, null);
                }
            });
            return false;
        } else
            Log.i("msj", "主线程");
        return true;
    }
}
