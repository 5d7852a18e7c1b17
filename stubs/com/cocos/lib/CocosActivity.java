// Stand-in for the Cocos engine's activity: no renderer. It loads the game's native library named by
// the manifest's android.app.lib_name, publishes itself to GlobalObject and hands activity results
// and destruction to SDKWrapper; with it the engine, its script listeners and SDKs go away.
package com.cocos.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        GlobalObject.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SDKWrapper.shared().onDestroy();
        JsbBridgeWrapper.getInstance().removeAllListeners();
        super.onDestroy();
    }
}
