/*
 * Lists the two share destinations a caller picks between.
 */
package com.norvano.calnovel.engine.share

enum class ShareMethod {

    FRIEND,
    MOMENTS

}
