/*
 * Checks HintDialog's two modes. With no callbacks the dialog can be dismissed and its title
 * carries the current ParamsBuilder.ACTION_KEY. With a confirm callback it cannot be cancelled,
 * and the neutral button runs that callback.
 */
package com.talnora.sdkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.talnora.sdkdata.entity.params.ParamsBuilder;
import com.talnora.sdkdata.util.HintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {

    @Test
    public void cancelableOnlyWithoutButtonsAndTitledWithTheKey() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before the dialog is built so the expected title ends in "(k1)".
        ParamsBuilder.ACTION_KEY = "k1";
        new HintDialog(activity).show("plain", null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("EfunTest-温馨提示(k1)", shadowOf(dialog).getTitle().toString());

        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        boolean[] confirmed = new boolean[1];
        new HintDialog(activity).show("ask", () -> confirmed[0] = true, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs anything the click posted to the main thread before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
