/*
 * Holds the SDK's log entry points and random-string helpers. Each log method takes either a ready
 * message or a format with arguments, and every variant returns early when the message is null or
 * empty.
 */
package com.sytevo.lantian.sdk

import java.util.Random

object KHLog {
    const val TAG = "MOSDK"
    private val isDebugTest = false;

    @JvmStatic
    fun error(aMsg: String?) {
        val msg = aMsg ?: return
        // After the elvis return msg cannot be null, so only the length check has effect.
        if (msg == null || msg.length == 0) {
            return
        }
    }

    @JvmStatic
    fun info(aMsg: String?) {
        val msg = aMsg ?: return
        if (msg == null || msg.length == 0) {
            return
        }
    }

    @JvmStatic
    fun warning(aMsg: String?) {
        val msg = aMsg ?: return
        if (msg == null || msg.length == 0) {
            return
        }
    }

    @JvmStatic
    fun error(format: String?, vararg args: Any) {
        var msg: String?
        try {
            // A null format throws on the !!, and that exception, like a format mismatch, is
            // caught and turned into a null message.
            msg = String.format(format!!, *args)
        } catch (e: Exception) {
            msg = null
        }

        if (msg == null || msg.length == 0) {
            return
        }
        // the SDK log switch is read, but nothing is written
        val isSdkLogEnable = SyteVo.getInstance().isSdkLogEnable
    }

    @JvmStatic
    fun info(format: String?, vararg args: Any) {
        var msg: String?
        try {
            msg = String.format(format!!, *args)
        } catch (e: Exception) {
            msg = null
        }

        if (msg == null || msg.length == 0) {
            return
        }
    }

    @JvmStatic
    fun warning(format: String?, vararg args: Any) {
        var msg: String?
        try {
            msg = String.format(format!!, *args)
        } catch (e: Exception) {
            msg = null
        }

        if (msg == null || msg.length == 0) {
            return
        }
        // the SDK log switch is read, but nothing is written
        val isSdkLogEnable = SyteVo.getInstance().isSdkLogEnable
    }

    /**
     * Holds 62 characters: 26 lowercase letters, 26 uppercase letters and 10 digits.
     */
    const val allChars = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890"
    private val numberRandom = Random()
    private fun getRandomString(): String {
        // nextInt(30) gives 0 to 29 and any draw up to 10 is raised to 10, so the body is 10 to 29
        // characters long; a draw of 4 gives 10 and a draw of 17 gives 17.
        var length = numberRandom.nextInt(30)
        if (length <= 10) {
            length = 10
        }
        // A space is added at each end, so the returned length is the body length plus two.
        val sBuffer = StringBuffer(" ")
        for (i in 0..length - 1) {
            sBuffer.append(allChars[numberRandom.nextInt(allChars.length)])
        }
        sBuffer.append(" ")
        return sBuffer.toString()
    }

    /**
     * Draws aCount characters uniformly from allChars; a count of zero or less gives an empty
     * string because the range is empty.
     */
    fun randomString(aCount: Int): String {
        val sBuffer = StringBuffer()
        for (i in 0..aCount - 1) {
            sBuffer.append(allChars[numberRandom.nextInt(allChars.length)])
        }
        return sBuffer.toString()
    }
}
