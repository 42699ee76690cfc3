/*
 * Unchecked exception whose message ErrorHandler shows to the user unchanged.
 */
package com.norvano.calnovel.error

class MyException : RuntimeException {
    constructor() : super()
    constructor(message: String, throwable: Throwable? = null) : super(message, throwable)
}
