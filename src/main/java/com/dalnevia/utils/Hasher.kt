/*
 * Turns strings into lowercase hex digests. md5 hashes the input as given, while sha256 first
 * strips spaces and lowercases it, so inputs that differ only in spacing or case give the same
 * hash.
 */
package com.dalnevia.utils

import java.security.MessageDigest
import java.util.Locale

/**
 * Generates hashes from strings using MD5 and SHA-256 hashing functions.
 */

class Hasher {
    fun md5(string: String): String {
        return hashString(string, "MD5")
    }

    fun sha256(string: String): String {
        return hashString(string.replace(" ", "").toLowerCase(Locale.ROOT), "SHA-256")
    }

    /**
     * Each digest byte becomes two hex digits (for example, 0x0a gives "0a"), so MD5 yields 32
     * characters and SHA-256 yields 64.
     */
    private fun hashString(input: String, algorithm: String): String {
        return MessageDigest
            .getInstance(algorithm)
            .digest(input.toByteArray())
            .fold("", { str, it -> str + "%02x".format(it) })
    }
}
