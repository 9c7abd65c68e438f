/*
 * Runs SDKDataManager end to end against a local AssistServer. It covers the action key exchange
 * and its dialog, submit on and off the main thread, payment reports gated by test mode, and the
 * manifest result sent as the config. setUp resets the static test-mode flag and action key
 * because they otherwise carry over between tests. Every call that reaches the network is followed
 * by TestHost.settle, so background requests finish and their main-thread results run before
 * asserting.
 */
package com.talnora.sdkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.talnora.assist.AssistServer;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdkdata.constants.Constant;
import com.talnora.sdkdata.entity.params.ParamsBuilder;
import com.talnora.sdkdata.entrance.EfunSDKData;
import com.talnora.sdkdata.entrance.SDKDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKDataManagerTest {
    private final SDKDataManager manager = SDKDataManager.getInstance();
    private AssistServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started first so ASSIST_URL already points at this server when any request is made.
        server = TestHost.startServer();
        activity = Robolectric.setupActivity(Activity.class);
        EfunSDKData.isOpen = false;
        ParamsBuilder.ACTION_KEY = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks a button on the newest dialog and waits for what the click started. It returns that
     * dialog so its message can still be read afterwards.
     */
    private static AlertDialog tap(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        TestHost.settle();
        return dialog;
    }

    /**
     * com.talnora.it gives role "it", and its neutral button is the confirm that turns test mode
     * on and sends the config.
     */
    private void openTestMode() throws Exception {
        TestHost.installApp("com.talnora.it");
        manager.getActionKey(activity);
        TestHost.settle();
        tap(DialogInterface.BUTTON_NEUTRAL);
    }

    private JSONObject lastReceived() {
        // Newest posted body; throws if nothing was received.
        return server.received.get(server.received.size() - 1);
    }

    private static EfunPayEntity payEntity() {
        EfunPayEntity bean = new EfunPayEntity();
        bean.setUserId("u1");
        bean.setServerCode("s1");
        bean.setRoleId("r1");
        bean.setRoleName("hero");
        bean.setProductId("gem100");
        return bean;
    }

    @Test
    public void confirmingTheActionKeyOpensTestModeAndReportsTheConfig() throws Exception {
        // Both pm and it are installed, and the test expects ROLE "it".
        TestHost.installApp("com.talnora.pm");
        openTestMode();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message embeds the key taken from the server's answer.
        assertEquals("是否开启测试模式\naction_key:" + ParamsBuilder.ACTION_KEY, message(dialog));
        assertTrue(EfunSDKData.isOpen);
        assertEquals("it", ParamsBuilder.ROLE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ParamsBuilder.ACTION_KEY, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("action_key已经复制到剪切板", ShadowToast.getTextOfLatestToast());

        JSONObject config = lastReceived();
        assertEquals("gameConfig", config.getString("method"));
        // msg reports the exchange, while the manifest result travels separately as the
        // checkResult param.
        assertEquals("已接入", config.getString("msg"));
        JSONObject params = config.getJSONArray("params").getJSONObject(0);
        assertEquals("配置正确", params.getString("checkResult,配置检测结果"));
        assertFalse(params.getBoolean("hasAdvertUtil,是否接入广告"));
        // A clean manifest adds no dialog, so the latest one is still the confirm dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelOrNoAnswerLeavesTestModeOff() throws Exception {
        // Set to true first, so the assertion proves the call turns the flag off rather than
        // merely leaving it off.
        EfunSDKData.isOpen = true;
        manager.getActionKey(activity);
        TestHost.settle();
        assertFalse(EfunSDKData.isOpen);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestHost.installApp("com.talnora.cp");
        manager.getActionKey(activity);
        TestHost.settle();
        // For role cp the positive button declines test mode, yet ROLE is still recorded as "cp".
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(EfunSDKData.isOpen);
        assertEquals("cp", ParamsBuilder.ROLE);

        server.stop();
        // Clears earlier dialogs so the null check only sees what this call shows.
        ShadowAlertDialog.reset();
        manager.getActionKey(activity);
        TestHost.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void submitShowsTheRejectionOfAnEmptyParam() throws Exception {
        openTestMode();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A complete bean is accepted, so no new dialog replaces the one from openTestMode.
        manager.submit(activity, payEntity(), Constant.PAY, "main", true, "ok");
        TestHost.settle();
        assertEquals("r1", lastReceived().getJSONArray("params").getJSONObject(0).getString("roleId,角色ID"));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        EfunPayEntity bean = payEntity();
        // A null roleId is sent as "". The server's rejection is expected to be shown with the
        // sent params and the failing field.
        bean.setRoleId(null);
        manager.submit(activity, bean, Constant.PAY, "main", true, "ok");
        TestHost.settle();
        String shown = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown, shown.startsWith("厂商传入参数：\n{") && shown.contains("\"roleId,角色ID\":\"\""));
        assertTrue(shown, shown.endsWith("参数验证结果：\nroleId,角色ID：值为空"));
    }

    @Test
    public void submitOffTheMainThreadOnlyHints() throws Exception {
        // Called from a plain thread. Only the hint is expected, reaching the screen once settle
        // drains the main looper, and no body is posted.
        Thread caller = new Thread(() -> manager.submit(activity, payEntity(), Constant.PAY, "main", true, ""));
        caller.start();
        caller.join();
        TestHost.settle();
        assertEquals("请在主线程中调用此功能接口", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void paymentResultsAreReportedOnlyInTestMode() throws Exception {
        EfunWalletBean result = new EfunWalletBean();
        // errorType 2 is expected to be reported, while the errorType 1 call below sends nothing.
        result.setErrorType(2);
        result.setErrorDesc("支付失败");
        result.setEfunOrderId("o1");
        manager.submitPay(activity, payEntity(), result);
        manager.submitThirdPay(activity, payEntity(), "200", "ok", "mycard");
        TestHost.settle();
        // Before openTestMode neither pay call posts anything.
        assertTrue(server.received.isEmpty());

        openTestMode();
        manager.submitPay(activity, payEntity(), result);
        TestHost.settle();
        assertEquals("pay", lastReceived().getString("method"));
        // msg joins errorDesc and the order id with a newline.
        assertEquals("支付失败\n订单号：o1", lastReceived().getString("msg"));

        // Count kept to show that the errorType 1 call adds no body.
        int count = server.received.size();
        result.setErrorType(1);
        manager.submitPay(activity, payEntity(), result);
        TestHost.settle();
        assertEquals(count, server.received.size());

        manager.submitThirdPay(activity, payEntity(), "200", "ok", "mycard");
        TestHost.settle();
        // The third-party msg lists type, code and msg in that order.
        assertEquals("第三方储值结果：type=mycard,code=200,msg=ok", lastReceived().getString("msg"));
    }

    @Test
    public void confirmingManifestProblemsReportsThemAsTheConfig() throws Exception {
        // With no requested permissions, confirming test mode brings up a problem dialog. Its
        // neutral button sends the same text as checkResult.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        openTestMode();
        assertEquals("未添加配置:\nandroid.permission.INTERNET;\n", message(tap(DialogInterface.BUTTON_NEUTRAL)));
        assertEquals("未添加配置:\nandroid.permission.INTERNET;\n",
                lastReceived().getJSONArray("params").getJSONObject(0).getString("checkResult,配置检测结果"));
    }
}
