/*
 * Prepares an Observable for use in an activity. The stream ends at the chosen lifecycle event,
 * DESTROY by default, and does its work on the IO scheduler.
 */
package com.norvano.calnovel.util

import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T : Any> Observable<T>.bindToLifecycle(provider: LifecycleProvider<ActivityEvent>,
                                            event: ActivityEvent = ActivityEvent.DESTROY): Observable<T> {
    // bindUntilEvent cuts the stream at the event, subscribeOn moves the upstream work to the IO
    // threads, and observeOn delivers results on the main thread.
    return this
            .bindUntilEvent(provider, event)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
