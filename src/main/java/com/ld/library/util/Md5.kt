package com.ld.library.util

import java.security.MessageDigest

object Md5 {
    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    fun getMD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
