/*
 * Turns one or more data objects into a one-element JSON array for an event named by a method
 * string. It reads each declared field name by reflection and fetches the value through the
 * field's public getter. parseJsonStr drives the flow: getFiledNames collects the names, adding
 * ancestor fields for some methods, and filterFiledName drops names per method. changeFiledName
 * and changeFiledValue then rewrite each key and value using the Constant parameter-name tables.
 * All methods are static and keep no state of their own. A separate check reports whether an
 * advert class can be loaded.
 */
package com.talnora.sdkdata.util;

import android.util.Log;

import com.talnora.sdkdata.constants.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamUtils {
    public static final String TAG ="msj";

    /**
     * All non-null objects write into the same JSONObject, so a field name seen again in a later
     * object overwrites the earlier key. The result always holds exactly one object, which is
     * empty when every argument is null or every field is filtered.
     */
    public static JSONArray parseJsonStr(String method,Object... obj) {
        JSONArray ja=new JSONArray();
        JSONObject jo = new JSONObject();
        for (Object o: obj) {
            if (o == null) {
                continue;
            }
            ArrayList<String> fieldNames = new ArrayList<>();
            fieldNames = getFiledNames(method,fieldNames,o.getClass());
            for (String fieldName : fieldNames) {
                if (filterFiledName(method,fieldName)) {
                    continue;
                }
                try {
                    // putOpt skips the entry when the value is null, so a null getter result that
                    // changeFiledValue leaves as null produces no key.
                    jo.putOpt(changeFiledName(fieldName), changeFiledValue(fieldName, getFieldValueByName(fieldName, o)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ja.put(jo);
        return ja;
    }

    /**
     * Returns true when the field must be left out of the JSON for this method.
     */
    private static boolean filterFiledName(String method,String fieldName){
        if (fieldName.equalsIgnoreCase("efunCallBack")||fieldName.equalsIgnoreCase("serialVersionUID")) {
            return true;
        }
        if (fieldName.equalsIgnoreCase("LoginSuccess")||fieldName.equalsIgnoreCase("LogoutChangeServer")||
                fieldName.equalsIgnoreCase("LogoutChangeRole")||fieldName.equalsIgnoreCase("ToBackgroundByHome")
                ||fieldName.equalsIgnoreCase("ToGameFromBackground")||fieldName.equalsIgnoreCase("ExitGameApp")
                ||fieldName.equalsIgnoreCase("LoginSuccessChangeServer")||fieldName.equalsIgnoreCase("LoginSuccessChangeRole")) {
            return true;
        }

        // For these exit, background and logout methods the check ends here. Only remark and
        // creditId are dropped, so the language, runtime, isAutoLogin and childEvent rules below
        // are not applied to them.
        if (method.equalsIgnoreCase(Constant.PLATFORMEXITGAMEAPP[0])||method.equalsIgnoreCase(Constant.PLATFORMTOGAMEFROMBACKGROUND[0])||
                method.equalsIgnoreCase(Constant.PLATFORMTOBACKGROUNDBYHOME[0])||method.equalsIgnoreCase(Constant.PLATFORMLOGOUTCHANGESERVER[0])
                ||method.equalsIgnoreCase(Constant.PLATFORMLOGOUTCHANGEROLE[0])) {
            if (fieldName.equalsIgnoreCase("remark")||fieldName.equalsIgnoreCase("creditId")) {
                return true;
            }
            return false;
        }else {
            if (fieldName.equalsIgnoreCase("isLocalPicture")) {
                return true;
            }
        }

        if (!method.equalsIgnoreCase(Constant.GAME_CONFIG[0])) {
            if (fieldName.equalsIgnoreCase("language")) {
                return true;
            }
        }
        if (method.equalsIgnoreCase(Constant.INVITATION[0])) {
            if (fieldName.equalsIgnoreCase("roleLevel")) {
                return true;
            }
        }
        // Android's Object class can report these runtime fields, and the INVITATION superclass
        // walk reaches Object.
        if (fieldName.equalsIgnoreCase("shadow$_klass_")||fieldName.equalsIgnoreCase("shadow$_monitor_")) {
            return true;
        }
        if (fieldName.equalsIgnoreCase("isAutoLogin")|| fieldName.equalsIgnoreCase("isShowNotice")) {
            return true;
        }
        if (fieldName.equalsIgnoreCase("childEvent")) {
            return true;
        }
        return false;
    }

    /**
     * EN_PARAMS_NAME and CN_PARAMS_NAME are read as parallel arrays. If index 2 of the English
     * list matches "roleName", the key becomes "roleName," followed by the entry at index 2 of the
     * other list. Each further match appends again.
     */
    private static String changeFiledName(String fieldName){
        if (Constant.EN_PARAMS_NAME == null || Constant.CN_PARAMS_NAME == null) {
            return fieldName;
        }
        String[] en_params = Constant.EN_PARAMS_NAME;
        String[] cn_params = Constant.CN_PARAMS_NAME;
        for (int i = 0; i < en_params.length; i++) {
            if (en_params[i].equalsIgnoreCase(fieldName)) {
                fieldName = fieldName + "," + cn_params[i];
            }
        }
        return fieldName;
    }
    private static Object changeFiledValue(String fieldName,Object fieldValue){
        // A null or empty value whose name is in the English list becomes "", so it still appears
        // as a key. Other null values stay null and are skipped by putOpt.
        if (fieldValue == null||fieldValue == "") {
            String[] en_params = Constant.EN_PARAMS_NAME;
            if (en_params == null) {
                return fieldValue;
            }
            for (int i = 0; i < en_params.length; i++) {
                if ( en_params[i].equalsIgnoreCase(fieldName)) {

                    return "";
                }
            }
        }

        if (fieldName.equalsIgnoreCase("platformStatu")) {//统计对象包含“platformStatu”执行对应操作
            // The value's string form is compared to the codes "1" through "8", each replaced by a
            // fixed label. Any other value passes through unchanged.
            if (String.valueOf(fieldValue).equalsIgnoreCase("1")) {
                return "创建登陆成功";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("2")) {
                return "登出切换服务器";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("3")) {
                return "登出切换角色";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("4")) {
                return "点击home后台运行";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("5")) {
                return "打开后台运行的游戏";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("6")) {
                return "退出app";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("7")) {
                return "切换服务器登入";
            }
            if (String.valueOf(fieldValue).equalsIgnoreCase("8")) {
                return "切换角色登入";
            }

        }
        return fieldValue;
    }

    private static Object getFieldValueByName(String fieldName, Object o) {
        try {
            // Builds the JavaBean getter name, so "roleId" becomes "getRoleId". getMethod only
            // finds public methods, inherited ones included.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            return method.invoke(o);
        } catch (Exception e) {
            System.out.println("属性值null");
            return "";
        }
    }
    /**
     * Fills and returns the caller's list. For pay, the three login-success methods and INVITATION
     * it also adds inherited field names. A name declared both here and in a parent is listed
     * twice.
     */
    public static ArrayList<String> getFiledNames(String method,ArrayList<String> mFiledNames,Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            mFiledNames.add(field.getName());
        }
        if (method.equalsIgnoreCase(Constant.PAY[0])|| method.equalsIgnoreCase(Constant.PLATFORMLOGINSUCCESS[0])
                || method.equalsIgnoreCase(Constant.PLATFORMLOGINSUCCESSCHANGESERVER[0]) || method.equalsIgnoreCase(Constant.PLATFORMLOGINSUCCESSCHANGEROLE[0])
                ||method.equalsIgnoreCase(Constant.INVITATION[0])) {
            Class superClazz = clazz.getSuperclass();
            getParentFiledNames(method, mFiledNames, superClazz);
        }

        return mFiledNames;
    }
    /**
     * 通过反射获取父类的成员属性名
     * @param mFiledNames
     * @param clazz
     */
    private static ArrayList<String> getParentFiledNames(String method, ArrayList<String> mFiledNames, Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            mFiledNames.add(field.getName());
        }
        Class superClazz = clazz.getSuperclass();

        if (superClazz == null) {
            return mFiledNames;
        } else {
            // Only INVITATION keeps climbing to the top of the hierarchy. The other methods stop
            // after one parent level.
            if (method.equalsIgnoreCase(Constant.INVITATION[0])) {
                getParentFiledNames(method, mFiledNames, superClazz);
            }
            return mFiledNames;
        }
    }

    /**
     * 检测是否存在广告类
     */
    public static boolean hasAdvertUtil() {
        try {
            // Class.forName also initializes the class when it is found. A missing class is logged
            // at info level and reported as false.
            Class.forName("com.talnora.os.ads.AdvertUtil");
            return true;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "AdvertUtil 不存在");
            return false;
        }
    }

}
