/*
 * Serves as a base for activities: it tracks how far the lifecycle has advanced, keeps a broadcast
 * helper registered from onCreate to onDestroy, and defers UI work until the activity is resumed.
 * resumeState rises in onPostCreate, onStart and onResume, and falls in onPause, onStop and
 * onDestroy before the matching super call; isResumed reads it. runAfterResume queues actions on
 * an ActionQueue that is resumed in onResumeFragments and paused in onPause, and showProgress and
 * hideProgress both go through it. Subclasses override onBroadcast, calling super, and list their
 * broadcast actions.
 */
package com.norvano.calnovel.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.CallSuper
import com.norvano.calnovel.engine.share.IShareable
import com.norvano.calnovel.ui.base.dialog.LoadingDialog
import com.norvano.calnovel.ui.base.broadcast.ActivityTasks
import com.norvano.calnovel.ui.base.broadcast.BroadcastHost
import com.norvano.calnovel.ui.share.ShareDialogFragment
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class BaseActivity : RxAppCompatActivity(), BroadcastHost, ActivityTasks<BaseActivity> {

    // 0: destroyed, 1: created/stopped, 2: started/paused, 3: resumed
    private var resumeState: Int = 0

    private val progressDialog: LoadingDialog by lazy { LoadingDialog(this) }
    private val broadcastHelper: BroadcastHost.Registrar by lazy {
        BroadcastHost.Registrar(this, this)
    }
    private val lifecycleHelper: ActivityTasks.ActionQueue<BaseActivity>
            = ActivityTasks.ActionQueue(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        broadcastHelper.register()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        resumeState = 1
    }

    override fun onStart() {
        super.onStart()
        resumeState = 2
    }

    override fun onResume() {
        super.onResume()
        resumeState = 3
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // Queued actions are released here, after the fragments have resumed, rather than in
        // onResume.
        lifecycleHelper.resume()
    }

    override fun onPause() {
        // The state is lowered before super.onPause, so any code run during the pause already sees
        // isResumed as false.
        resumeState = 2
        super.onPause()

        lifecycleHelper.pause()
    }

    override fun onStop() {
        resumeState = 1
        super.onStop()
    }

    override fun onDestroy() {
        resumeState = 0
        // The receiver helper is unregistered before super.onDestroy, matching its registration in
        // onCreate.
        broadcastHelper.unregister()

        super.onDestroy()

        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    override fun runAfterResume(action: (BaseActivity) -> Unit) {
        lifecycleHelper.enqueue(action)
    }

    fun showProgress() {
        runAfterResume {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    fun hideProgress() {
        runAfterResume {
            progressDialog.dismiss()
        }
    }

    override val dynamicActions: Array<String> = arrayOf()

    override val actions: Array<String> = arrayOf()

    override val excludedActions: Array<String> = arrayOf()

    @CallSuper
    override fun onBroadcast(context: Context, intent: Intent) {
    }

    fun showSharePanel(shareable: IShareable, title: String?) {
        // Nothing is shown unless resumeState is 3; for example, while the activity is paused at
        // 2, the call returns silently.
        if (!isResumed) return

        val dialog = ShareDialogFragment.newInstance(title, shareable)
        dialog.show(supportFragmentManager, "share")
    }

    // Activity already has a final isResumed(), so the getter takes another JVM name.
    @get:JvmName("isBaseResumed")
    protected val isResumed: Boolean
        get() = !(resumeState < 3)

    companion object

}
