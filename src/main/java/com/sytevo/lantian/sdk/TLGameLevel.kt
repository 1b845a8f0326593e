/*
 * UNDERZERO comes first, so ZERO has ordinal 1 and each level's ordinal is one above it.
 */
package com.sytevo.lantian.sdk

/**
 * The server's initResult as a level: 0 to 6, anything else UNDERZERO.
 */
enum class TLGameLevel {
    UNDERZERO, ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX
}
