/*
 * Plays a scripted session through ExampleGameActivity and prints each step instead of asserting.
 * The launch-time action key dialog is confirmed first. Then a failed purchase and a third-party
 * purchase with a null roleId are reported, and the last server body or dialog is printed after
 * each. ShadowLog.stream sends the library's Log output to stdout alongside.
 */
package com.talnora.sdkdata.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.talnora.assist.AssistServer;
import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdkdata.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs ExampleGameActivity on a QA device with com.talnora.it installed, taps the test mode dialog
 * and lets the game report two purchases, printing what the tester and the assist server see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private AssistServer server;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        // The server and role package must exist before the activity is created, because onCreate
        // already asks for the action key.
        server = TestHost.startServer();
        TestHost.installApp("com.talnora.it");
        ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        TestHost.settle();
        AlertDialog dialog = show();
        // Neutral is the confirm button that turns test mode on.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.settle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("== clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        printReceived();

        EfunPayEntity order = new EfunPayEntity();
        order.setUserId("10086");
        order.setServerCode("s1");
        order.setRoleId("r42");
        order.setRoleName("勇者");
        order.setProductId("gem100");
        EfunWalletBean result = new EfunWalletBean();
        // errorType 2 is a reported type, as in SDKDataManagerTest; errorType 1 would send
        // nothing.
        result.setErrorType(2);
        result.setErrorDesc("储值失败：余额不足");
        result.setEfunOrderId("20261216001");
        game.onPurchaseFinished(order, result);
        TestHost.settle();
        printReceived();

        // A null roleId is sent as an empty value, so the show() below is expected to print the
        // server's rejection.
        order.setRoleId(null);
        game.onThirdPartyPurchaseFinished(order, "-1", "用户取消", "mycard");
        TestHost.settle();
        printReceived();
        show();
        server.stop();
    }

    private static AlertDialog show() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        return dialog;
    }

    private void printReceived() throws Exception {
        // toString(2) indents by two spaces; get throws if no body has arrived yet.
        System.out.println("== server received: " + server.received.get(server.received.size() - 1).toString(2));
    }
}
