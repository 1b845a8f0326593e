/*
 * Tests whether a nullable string fully matches a regex pattern; a null receiver gives false.
 */
package com.sytevo.lantian.sdk

fun String?.matches(pattern: String): Boolean {
    return this.matchesPattern(pattern)
}

private fun String?.matchesPattern(pattern:String):Boolean {
    val result: Boolean
    if (this != null) {
        val regex = pattern.toRegex()
        // The whole string must match, so "ab" against "a" is false.
        result = regex.matches(this)
    } else {
        result = false
    }

    return result
}
