/*
 * Checks AndroidManifestCheckUtil against a Robolectric package manager prepared in setUp. The app
 * declares two activities with fixed orientations, one receiver, service and provider, a required
 * and an optional feature, and one meta-data key. check() asks for one present and one absent name
 * of every kind, so the expected map shows which flag each kind of problem gets. An all-present
 * request must give an empty map. The last test drives SDKDataManager.checkAndroidManifest and
 * expects a dialog only once a role package is installed.
 */
package com.talnora.sdkdata;

import static com.talnora.sdkdata.util.AndroidManifestCheckUtil.FLAG_COMPONENT_NOT_FOUND;
import static com.talnora.sdkdata.util.AndroidManifestCheckUtil.FLAG_ORIENTATION_INCORRECT;
import static com.talnora.sdkdata.util.AndroidManifestCheckUtil.FLAG_REQUIRED_INCORRECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.talnora.sdkdata.entrance.SDKDataManager;
import com.talnora.sdkdata.util.AndroidManifestCheckUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidManifestCheckTest {
    private Activity activity;
    private ShadowPackageManager packageManager;

    @Before
    public void setUp() {
        // The activity's own package is the one every component below is registered under.
        activity = Robolectric.setupActivity(Activity.class);
        packageManager = shadowOf(activity.getPackageManager());
        // Land fixes landscape and Port portrait. In the default portrait configuration only Land
        // is expected to be flagged; under the land qualifier only Port is.
        addActivity("com.game.Land", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        addActivity("com.game.Port", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ServiceInfo service = new ServiceInfo();
        service.packageName = activity.getPackageName();
        service.name = "com.game.Svc";
        packageManager.addOrUpdateService(service);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = activity.getPackageName();
        receiver.name = "com.game.Rcv";
        packageManager.addOrUpdateReceiver(receiver);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = activity.getPackageName();
        provider.name = "com.game.Prov";
        provider.authority = "com.game.prov";
        packageManager.addOrUpdateProvider(provider);
        // Edits the installed PackageInfo in place, which is how the features and meta-data reach
        // what the util reads.
        PackageInfo self = packageManager.getInternalMutablePackageInfo(activity.getPackageName());
        // Both features are present, but only camera carries FLAG_REQUIRED. Camera is therefore
        // expected as FLAG_REQUIRED_INCORRECT while wifi passes; nfc, never added, gets
        // FLAG_COMPONENT_NOT_FOUND.
        self.reqFeatures = new FeatureInfo[]{feature("android.hardware.camera", FeatureInfo.FLAG_REQUIRED), feature("android.hardware.wifi", 0)};
        self.applicationInfo.metaData = new Bundle();
        self.applicationInfo.metaData.putString("game.key", "v");
    }

    private void addActivity(String name, int orientation) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = name;
        info.screenOrientation = orientation;
        packageManager.addOrUpdateActivity(info);
    }

    private static FeatureInfo feature(String name, int flags) {
        FeatureInfo info = new FeatureInfo();
        info.name = name;
        info.flags = flags;
        return info;
    }

    /**
     * Argument order is activities, receivers, services, permissions, features, meta-data keys,
     * providers. Each kind pairs a name set up in setUp with one that is not, such as com.game.Rcv
     * and com.game.NoRcv.
     */
    private Map<String, Integer> check(String... activities) {
        return AndroidManifestCheckUtil.getInstance().checkAllConfig(activity, activities,
                new String[]{"com.game.Rcv", "com.game.NoRcv"}, new String[]{"com.game.Svc", "com.game.NoSvc"},
                new String[]{"android.permission.INTERNET", "android.permission.CAMERA"},
                new String[]{"android.hardware.wifi", "android.hardware.camera", "android.hardware.nfc"},
                new String[]{"game.key", "no.key"}, new String[]{"com.game.Prov", "com.game.NoProv"});
    }

    @Test
    public void reportsEachProblemAndNothingForACleanConfig() {
        // Each problem is keyed by the name exactly as passed in, and correct entries such as
        // com.game.Port and wifi are absent. INTERNET passes here while CAMERA does not; the last
        // test clears requestedPermissions to make INTERNET go missing.
        assertEquals(Map.of("com.game.Land", FLAG_ORIENTATION_INCORRECT, "com.game.NoAct", FLAG_COMPONENT_NOT_FOUND,
                "com.game.NoRcv", FLAG_COMPONENT_NOT_FOUND, "com.game.NoSvc", FLAG_COMPONENT_NOT_FOUND,
                "android.permission.CAMERA", FLAG_COMPONENT_NOT_FOUND, "android.hardware.camera", FLAG_REQUIRED_INCORRECT,
                "android.hardware.nfc", FLAG_COMPONENT_NOT_FOUND, "no.key", FLAG_COMPONENT_NOT_FOUND,
                "com.game.NoProv", FLAG_COMPONENT_NOT_FOUND), check("com.game.Port", "com.game.Land", "com.game.NoAct"));

        // With only present names the result is an empty map rather than null.
        assertTrue(AndroidManifestCheckUtil.getInstance().checkAllConfig(activity, new String[]{"com.game.Port"},
                new String[]{"com.game.Rcv"}, new String[]{"com.game.Svc"}, new String[]{"android.permission.INTERNET"},
                new String[]{"android.hardware.wifi"}, new String[]{"game.key"}, new String[]{"com.game.Prov"}).isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenFlagsPortraitActivities() {
        assertEquals(FLAG_ORIENTATION_INCORRECT, (int) check("com.game.Port", "com.game.Land").get("com.game.Port"));
        // A name without a problem has no entry, so get gives null.
        assertNull(check("com.game.Land").get("com.game.Land"));
    }

    @Test
    public void checkAndroidManifestShowsProblemsOnlyForARole() {
        // Leaves INTERNET as the one missing entry of what SDKDataManager checks.
        packageManager.getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        SDKDataManager.getInstance().checkAndroidManifest(activity);
        // No role package is installed yet, so no dialog is expected despite the missing
        // permission.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With com.talnora.cp installed, the same call is expected to list the missing entries
        // after "未添加配置:", one per line, each ending in ";".
        TestHost.installApp("com.talnora.cp");
        SDKDataManager.getInstance().checkAndroidManifest(activity);
        assertEquals("未添加配置:\nandroid.permission.INTERNET;\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
