package com.norvano.calnovel.util.pref

/**
 * A string preference: its key and the value it has until one is stored.
 */
class StringPref(val key: String, val default: String)
