/*
 * Abstract base for activities that receive WeChat SDK callbacks. onCreate and onNewIntent pass
 * the incoming intent to App.wxApi, which calls back onReq or onResp. An auth response becomes a
 * local AUTH_WECHAT broadcast with code, error_code and state. A share response becomes a SHARE
 * broadcast holding the response's own bundle. The activity then finishes.
 */
package com.norvano.calnovel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norvano.calnovel.App
import com.norvano.calnovel.util.Logger
import com.norvano.calnovel.util.sendLocalBroadcast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * desc: 这是一个将使用微信的 sdk 的类应当继承的类
 * 当使用发送消息、微信登录时，用这个类处理微信的回调
 */
abstract class WXCallbackActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If handling throws, the error is only printed and no callback runs, so finish is
            // never reached.
            App.wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent)
        App.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        Logger.debug("onRequest")

        // Only an auth request closes the activity; other requests leave it open.
        when (req) {
            is SendAuth.Req -> {
                finish()
            }
        }

    }

    override fun onResp(resp: BaseResp) {
        Logger.debug("onResponse")
        when (resp) {
            is SendAuth.Resp -> {
                val authResult = Intent("com.norvano.calnovel.action.AUTH_WECHAT")
                // "code" is added only when present, so receivers should check error_code instead
                // of relying on it.
                resp.code?.let { code ->
                    authResult.putExtra("code", code)
                }
                authResult.putExtra("error_code", resp.errCode)
                authResult.putExtra("state", resp.state)
                this.sendLocalBroadcast(authResult)
            }
            is SendMessageToWX.Resp -> {
                this.sendLocalBroadcast(Intent("com.norvano.calnovel.action.SHARE")
                        .putExtras(Bundle()
                                .also {
                                    // toBundle writes the response fields into the new bundle,
                                    // which becomes the broadcast's extras.
                                    resp.toBundle(it)
                                }))
            }
        }

        // Finishes after every response, including types that produced no broadcast.
        finish()
    }
}
