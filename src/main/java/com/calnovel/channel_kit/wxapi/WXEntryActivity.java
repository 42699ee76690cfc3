package com.calnovel.channel_kit.wxapi;

import com.norvano.calnovel.ui.WXCallbackActivity;

/**
 * An empty subclass of the app's WXCallbackActivity. Only its name and package matter.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
