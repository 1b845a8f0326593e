/*
 * Reads the signing certificates the package manager holds for the calling app's own package and
 * turns each one into a printable hash. The result can be compared with a hash that was registered
 * elsewhere. One MessageDigest instance serves every signature in the loop. A failed package
 * lookup or a missing algorithm ends in the catch clauses, so the caller never receives those
 * exceptions.
 */
package com.facebook.internal.security

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Builds the app's signing-key hashes as Base64 SHA-1 digests of each signature, joined by ":";
 * returns an empty string if the package or algorithm is unavailable.
 */
object CertificateUtil {
    @JvmStatic
    fun getCertificateHash(ctx: Context): String {
        return try {
            val packageManager = ctx.packageManager
            val packageName = ctx.packageName
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures = packageInfo.signatures
            val keyHashBuilder = StringBuilder()
            // "SHA1" must be known to an installed provider; if it is not,
            // NoSuchAlgorithmException goes to the second catch clause.
            val messageDigest = MessageDigest.getInstance("SHA1")
            // Each entry is followed by ":". Base64.DEFAULT output ends in a newline, so with two
            // signatures the final text is "h1\n:h2\n" once the last colon is trimmed.
            for (signature in signatures) {
                messageDigest.update(signature.toByteArray())
                // digest() resets the MessageDigest, so each signature is hashed on its own rather
                // than chained onto the previous one.
                keyHashBuilder.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)).append(":")
            }
            // Drops the trailing ":" left by the loop; an empty signature list yields an empty
            // string.
            if (keyHashBuilder.isNotEmpty()) {
                keyHashBuilder.setLength(keyHashBuilder.length - 1)
            }
            keyHashBuilder.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
