/*
 * Wraps a possibly null value so it can travel where nulls are not allowed. Equality, hash and
 * string form depend only on the wrapped value.
 */
package com.norvano.calnovel.util

/**
 * 包装基本类，方便空安全
 */

class Optional<T> private constructor(val value: T?) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Optional<*>) return false

        // Two empty wrappers are equal, and an empty one never equals a filled one.
        return if (value != null) value == o.value else o.value == null
    }

    override fun hashCode(): Int {
        // An empty wrapper hashes to 0, consistent with equals.
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return if (value != null) String.format("Optional[%s]", value) else "Optional.empty"
    }

    companion object {
        fun <T> empty(): Optional<T> {
            return Optional(null)
        }

        fun <T> of(o: T): Optional<T> {
            return Optional(o)
        }

        fun <T> ofNullable(o: T?): Optional<T> {
            // A null argument gives empty(), and anything else is wrapped as is.
            return if (o == null) empty<T>() else of(o)
        }
    }
}
