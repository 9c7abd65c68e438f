/*
 * Immutable holder of the five values that ParamsBuilder.builderGameConfig fills from the package
 * manager, the default locale and the manifest check result.
 */
package com.talnora.sdkdata.entity;

/**
 * The game's configuration as reported to the assist server; ParamUtils reads it through the
 * getters.
 */
public class GameConfigBean {
    private String packageName;
    private String versionName;
    private String language;
    /**
     * Sent as a JSON boolean, not text; SDKDataManagerTest reads it back with getBoolean under the
     * key "hasAdvertUtil,是否接入广告".
     */
    private boolean hasAdvertUtil;
    /**
     * SDKDataManagerTest expects "配置正确" here for a manifest with nothing missing, otherwise the
     * list of missing entries.
     */
    private String checkResult;

    public GameConfigBean(String packageName, String versionName, String language, boolean hasAdvertUtil, String checkResult) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.language = language;
        this.hasAdvertUtil = hasAdvertUtil;
        this.checkResult = checkResult;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getLanguage() {
        return language;
    }

    public boolean getHasAdvertUtil() {
        return hasAdvertUtil;
    }

    public String getCheckResult() {
        return checkResult;
    }
}
