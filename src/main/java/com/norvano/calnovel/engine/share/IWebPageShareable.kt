/*
 * Shareable content that also carries a web page URL.
 */
package com.norvano.calnovel.engine.share

interface IWebPageShareable : IShareable {

    val url: String
}
