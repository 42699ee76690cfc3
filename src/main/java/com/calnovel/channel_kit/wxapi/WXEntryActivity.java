package com.calnovel.channel_kit.wxapi;

/**
 * An empty subclass of FlutterWXEntryActivity. Only its name and package matter.
 */
public class WXEntryActivity extends FlutterWXEntryActivity {
}
