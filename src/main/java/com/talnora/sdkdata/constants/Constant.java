/*
 * Holds the settings the request layer shares. These are the assist server's base URL, which
 * TestHost repoints at its own server, and the paired field-name and label arrays. There is also
 * one single-entry array per reported method, whose entry [0] becomes the method field of a save
 * request.
 */
package com.talnora.sdkdata.constants;

/**
 * Method tables and settings shared by the request builders. Entry [0] of each method array is the
 * method name sent to the assist server.
 */
public class Constant {
    /**
     * Base URL of the assist server; "actionkey" and "save" are appended to it.
     */
    public static String ASSIST_URL = "https://sdk-assist.example/";

    /**
     * Bean field names and their labels at the same index, loaded from res when test mode opens.
     */
    public static String[] EN_PARAMS_NAME;
    /**
     * Pairs with EN_PARAMS_NAME by index and must be as long. With roleId at the same index as
     * 角色ID, ParamUtilsTest expects the key "roleId,角色ID" for that field.
     */
    public static String[] CN_PARAMS_NAME;

    /**
     * Besides naming the method, the array chosen decides which bean fields are reported;
     * ParamUtilsTest expects GAME_CONFIG to keep language, platformStatu and remark but no role
     * fields.
     */
    public static final String[] GAME_CONFIG = {"gameConfig"};
    public static final String[] PAY = {"pay"};
    public static final String[] INVITATION = {"invitation"};
    public static final String[] PLATFORMLOGINSUCCESS = {"platformLoginSuccess"};
    public static final String[] PLATFORMLOGINSUCCESSCHANGESERVER = {"platformLoginSuccessChangeServer"};
    public static final String[] PLATFORMLOGINSUCCESSCHANGEROLE = {"platformLoginSuccessChangeRole"};
    public static final String[] PLATFORMLOGOUTCHANGESERVER = {"platformLogoutChangeServer"};
    public static final String[] PLATFORMLOGOUTCHANGEROLE = {"platformLogoutChangeRole"};
    public static final String[] PLATFORMTOBACKGROUNDBYHOME = {"platformToBackgroundByHome"};
    public static final String[] PLATFORMTOGAMEFROMBACKGROUND = {"platformToGameFromBackground"};
    public static final String[] PLATFORMEXITGAMEAPP = {"platformExitGameApp"};
}
