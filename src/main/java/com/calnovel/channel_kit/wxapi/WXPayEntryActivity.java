package com.calnovel.channel_kit.wxapi;

/**
 * Payment callbacks reuse FlutterWXEntryActivity unchanged. This class only supplies the name.
 */
public class WXPayEntryActivity extends FlutterWXEntryActivity {
}
