/*
 * Handles two script events: SHARE opens the Android share chooser for the given text and replies
 * on SHARE, and EXIT_GAME ends the app's process.
 */
package com.lanveria.common;

import android.content.Intent;
import android.util.Log;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager implements SDKWrapper.SDKInterface {

    public ShareManager() {
        initialize();
    }

    private void initialize(){
        JsbBridgeWrapper.getInstance().addScriptEventListener("SHARE", this::share);
        JsbBridgeWrapper.getInstance().addScriptEventListener("EXIT_GAME", this::exitGame);
    }

    /**
     * Kills the current process at once; the payload is ignored and no reply is sent.
     */
    private void exitGame(String json){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void share(String json){
        try {
            JSONObject data = new JSONObject(json);
            String content = data.optString("content");
            int type = data.optInt("type");
            Log.d("share", content);
            shareContent(content, type);

        }catch (JSONException e){
            e.printStackTrace();
        }

        // This reply is sent even when the payload fails to parse or no chooser opens.
        JsbBridgeWrapper.getInstance().dispatchEventToScript("SHARE", "{'result':1}");
    }

    public void shareContent(String content, int type) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Only type 1 adds the text and the text/plain MIME type; any other type sends a bare
            // ACTION_SEND intent.
            if (type == 1){
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("text/plain");
            }
            Intent chooser = Intent.createChooser(intent, null);
            GlobalObject.getActivity().startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
