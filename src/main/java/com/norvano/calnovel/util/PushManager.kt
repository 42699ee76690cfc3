/*
 * Wraps the Alibaba Cloud push SDK behind the ENABLED switch. init sets up the SDK with the
 * application and registers the device. The other methods fetch the push service from
 * PushServiceFactory and forward alias changes and message click or dismiss events. Alias results
 * come back through AliasCallback, which runs an optional Kotlin callback on success.
 */
package com.norvano.calnovel.util

import android.app.Application
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.norvano.calnovel.R

/**
 * 阿里云推送管理
 */

object PushManager {


    /**
     * Every method that calls the SDK returns early when this is false, so flipping it turns push
     * into a no-op.
     */
    private const val ENABLED:Boolean = true


    /**
     * 初始化云推送通道
     * @param applicationContext 初始化SDK
     */
    fun init(applicationContext: Application) {

        if (!ENABLED) {
            return
        }

        PushServiceFactory.init(applicationContext)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.setNotificationSmallIcon(R.mipmap.ic_notification)
        // InitCallback only logs the outcome, so a failed registration is visible only in the log.
        pushService.register(applicationContext, InitCallback())
    }

    /**
     * The new alias is added inside the removal's success callback. For uid "42" the alias
     * "uid_42" is added only after removeAlias succeeds. If removal fails, AliasCallback only
     * logs, and no alias is added.
     */
    fun bindUid(uid: String){
        removeAlias {
            addAlias("uid_$uid")
        }
    }

    /**
     * 绑定账号
     * @param alias 推送别名
     */
    private fun addAlias(alias: String) {

        if (!ENABLED) {
            return
        }

        val pushService = PushServiceFactory.getCloudPushService()
        pushService.addAlias(alias, aliasCallback())
    }

    /**
     * 取消绑定账号
     * @param alias 推送别名
     */
    fun removeAlias(alias:String? = null, callback:((String?) ->Unit)? = null) {

        if (!ENABLED) {
            return
        }

        // The callback, if given, runs with the SDK response only on success.
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.removeAlias(alias, aliasCallback(callback))
    }

    /**
     * A null callback means success is silently ignored.
     */
    private fun aliasCallback(callback:((String?) ->Unit)? = null) :AliasCallback{
        return AliasCallback(callback)
    }

    /**
     * 点击消息事件
     * @param pushMessage 取消息
     */
    fun clickMessage(pushMessage: CPushMessage) {

        if (!ENABLED) {
            return
        }

        val pushService = PushServiceFactory.getCloudPushService()
        // Passes the tapped message on to the SDK.
        pushService.clickMessage(pushMessage)
    }

    fun dismissMessage(pushMessage: CPushMessage) {

        if (!ENABLED) {
            return
        }

        val pushService = PushServiceFactory.getCloudPushService()
        pushService.dismissMessage(pushMessage)
    }

    class InitCallback : CommonCallback {

        override fun onSuccess(response: String) {
            Logger.info("init cloud channel success")
        }

        override fun onFailed(errorCode: String, errorMessage: String) {
            Logger.warn("init cloud channel failed -- errorCode:$errorCode -- errorMessage:$errorMessage")
        }
    }

    /**
     * onFailed never invokes the callback, so any follow-up step chained through it is skipped on
     * failure.
     */
    class AliasCallback(private val callback:((String?) ->Unit)?) : CommonCallback {

        override fun onSuccess(response: String?) {
            callback?.invoke(response)
        }

        override fun onFailed(errorCode: String, errorMessage: String) {
            Logger.warn("failed -- errorCode:$errorCode -- errorMessage:$errorMessage")
        }
    }
}
