package com.lanveria.common;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;
import com.lanveria.common.ad.ADMobileManager;

/**
 * The launcher activity. Once the engine is up it creates each SDK class and hands it to
 * SDKWrapper, so activity results and destruction reach it.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().add(new Utils());
        SDKWrapper.shared().add(new ShareManager());
        SDKWrapper.shared().add(new AudioRecordUtil());
        SDKWrapper.shared().add(new ADMobileManager());
        SDKWrapper.shared().add(new FacebookLoginManager());
        SDKWrapper.shared().add(new GoogleLoginManager());
        SDKWrapper.shared().add(new GoogleIDLoginManager());
        SDKWrapper.shared().add(new GooglePayManager());
    }
}
