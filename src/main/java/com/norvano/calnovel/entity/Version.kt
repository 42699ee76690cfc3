package com.norvano.calnovel.entity

/**
 * 版本实体
 */
data class Version(val id: Int,
                   val code: Int,
                   val name: String,
                   val desc: String,
                   val filename: String?,
                   val url: String,
                   val enabled: Boolean = true)
