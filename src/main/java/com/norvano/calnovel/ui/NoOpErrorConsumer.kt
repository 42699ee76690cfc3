/*
 * Implements an RxJava error Consumer that accepts any Throwable and discards it without further
 * action.
 */
package com.norvano.calnovel.ui

import io.reactivex.functions.Consumer

/**
 * 忽略传进来的错误参数。
 */

object NoOpErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        ignoreError(t)
    }

    private fun ignoreError(throwable: Throwable) {}

}
