package com.calnovel.channel_kit.wxapi;

import com.norvano.calnovel.ui.WXCallbackActivity;

/**
 * Payment callbacks reuse the app's WXCallbackActivity unchanged. This class only supplies the name.
 */
public class WXPayEntryActivity extends WXCallbackActivity {
}
