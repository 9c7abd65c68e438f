/*
 * Maps the raw save response to what the caller should show: a fixed message when there is no
 * body, the server's message for a non-success code, or the raw text prefixed by an error note
 * when it is not JSON.
 */
package com.talnora.sdkdata.entity.params;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the assist server's answer to a save request.
 */
public class ParamsParse {
    private static final String CODE_SUCCESS = "1000";

    /**
     * @return "" when the server accepted the data, otherwise the message to show
     */
    public static String parseResponse(String response) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(response))
            return "服务器无响应";
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString turns a numeric 1000 into "1000", so both forms match; a missing code
            // gives "" and counts as a rejection.
            if (CODE_SUCCESS.equals(jsonObject.optString("code")))
                return "";
            return jsonObject.optString("message");
        } catch (JSONException e) {
            return "服务器返回数据格式错误：" + response;
        }
    }
}
