/*
 * Activity the push SDK opens when a system notification is tapped. It stores the notification
 * extras in NotiResponseHandler's buffer, starts the app's launch activity and then closes itself.
 */
package com.calnovel.channel_kit.notification;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        Log.i("MPS PopupPushActivity", "onSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap);

        // Writes the buffer directly rather than going through sendOrBuffer, so the extras are not
        // sent even when a channel is already set.
        NotiResponseHandler.INSTANCE.setBufferNoticeExt(extMap);

        // 打开应用主界面
        String packageName = this.getPackageName();
        PackageManager packageManager  = getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if(launchIntent == null){
            Log.e("MPS PopupPushActivity", "未安装包 " + packageName);
        }else{
            startActivity(launchIntent);
        }
        // Runs whether or not a launch intent was found, so this activity never stays open.
        finish();
    }

}
