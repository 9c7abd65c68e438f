/*
 * Shows the three calls a game makes: getActionKey once in onCreate, then submitPay or
 * submitThirdPay when a purchase ends. Each passes the activity as context.
 */
package com.talnora.sdkdata.example;

import android.app.Activity;
import android.os.Bundle;

import com.talnora.googlepay.bean.EfunWalletBean;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdkdata.entrance.SDKDataManager;

/**
 * An example game: asks for test mode when it starts and reports how each purchase ended.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKDataManager.getInstance().getActionKey(this);
    }

    public void onPurchaseFinished(EfunPayEntity order, EfunWalletBean result) {
        SDKDataManager.getInstance().submitPay(this, order, result);
    }

    public void onThirdPartyPurchaseFinished(EfunPayEntity order, String code, String msg, String type) {
        // The library takes code, msg and type in the same order this method receives them.
        SDKDataManager.getInstance().submitThirdPay(this, order, code, msg, type);
    }
}
