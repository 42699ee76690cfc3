package com.norvano.calnovel

/**
 * The view ids of the app's layouts.
 */
object ViewIds {
    object IdRes {
        val web = R.id.web
        val progressBar = R.id.progressBar
    }

    object id {
        val shareTitle = R.id.shareTitle
        val shareCancel = R.id.shareCancel
        val shareItemContainer = R.id.shareItemContainer
        val shareLabel = R.id.shareLabel
        val shareIcon = R.id.shareIcon
    }
}
