/*
 * Runs downloads and ad lookups on their own threads and reports the results through SyteVo slot
 * messages. startDownload keys each DownloadThread by url in a shared map. The thread streams the
 * response into a storage file picked from a flags bitmask, hashes it with MD5, renames it to the
 * digest, drops its map entry and posts itself on "slot.platform.dld". There slotHandled hands the
 * file and digest to the caller's listener; register subscribes this object to those slots. The
 * FileUtils companion holds the storage lookup, hashing and renaming helpers.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.sytevo.lantian.vhaiw.ads.AasConfig
import com.sytevo.lantian.vhaiw.ads.AdRecord
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap

class DownloadManager : YQConstants, SlotListener {
    interface DownloadListener {
        fun requested(context: Context?, url: String?, file: File?, md5: String?)
    }

    interface AdListener {
        fun adInfo(activity: Activity?, record: AdRecord?)
    }

    /**
     * Read and incremented only inside synchronized(downloads), so each download gets a distinct
     * temp name such as dl_0 or dl_1.
     */
    private var nextId: Int = 0
    /**
     * Maps each url to its running thread; an entry lives from startDownload until the thread
     * finishes or cancelDownload removes it, and the thread checks it before reporting.
     */
    private val downloads: HashMap<String?, DownloadThread?> =
        HashMap<String?, DownloadThread?>()

    private val extras: HashMap<String?, Any?> = HashMap<String?, Any?>()
    /**
     * Maps an ad id to its AdThread; cancelAd and the thread's own completion each remove the
     * entry.
     */
    private val ads: HashMap<String?, AdThread?> = HashMap<String?, AdThread?>()

    /**
     * Takes the finished thread from the message's "arg.return" entry and passes its fields to
     * that thread's listener; a failed download arrives with a null file and md5 still at its
     * initial empty string. Messages on "slot.platform.upload" match no branch and do nothing.
     */
    override fun slotHandled(slot: String?, message: Map<String, Any>?) {
        when(slot) {
            "slot.platform.dld" -> {
                // A null message throws here; a missing or null "arg.return" leaves thread null,
                // and no listener is called.
                val thread = message!!["arg.return"] as DownloadThread?
                if (thread != null) {
                    val listener: DownloadListener? = thread.listener
                    if (listener != null) {
                        val file: File? = thread.file
                        val absPath: String?
                        if (file == null) {
                            absPath = null
                        } else {
                            absPath = file.absolutePath
                        }
                        listener.requested(thread.context, thread.url, thread.file, thread.md5)
                    }
                }
            }
            "slot.platform.ad" -> {
                val thread = message!!["arg.return"] as AdThread?
                if (thread != null) {
                    val listener = thread.listener
                    if (listener != null) {
                        listener.adInfo(thread.activity, thread.adInfo)
                    }
                }
            }
        }
    }

    /**
     * Subscribes this object on the three slots; unregister removes them in reverse order.
     */
    fun register(platform: SyteVo) {
        platform.slotRegister("slot.platform.dld", this)
        platform.slotRegister("slot.platform.upload", this)
        platform.slotRegister("slot.platform.ad", this)
    }

    fun unregister(platform: SyteVo) {
        platform.slotUnregister("slot.platform.ad")
        platform.slotUnregister("slot.platform.upload")
        platform.slotUnregister("slot.platform.dld")
    }

    // 下载介质
    fun startDownload(context: Context?, url: String?, type: Int, listener: DownloadListener?) {
        // Calls with a null context, a null or empty url, or no listener are dropped with no
        // callback.
        if (context == null || url == null || url.length == 0 || listener == null) return
        synchronized(downloads) {
            // A url that is already downloading is ignored, so a second caller's listener and type
            // are never used and that caller gets no callback of its own.
            if (!downloads.containsKey(url)) {
                val download = DownloadThread()
                val id = nextId++
                download.setId(id)
                // The type value is the storage flag bitmask that resolveStorageFile reads later.
                download.flags = type
                download.context = context
                download.url = url
                download.listener = listener
                // The entry is stored before start, under the lock the thread also takes, so the
                // thread's final ownership check always finds this entry unless it was cancelled.
                downloads.put(url, download)
                download.start()
            }
        }
    }

    fun cancelDownload(url: String?) {
        if (url == null || url.length == 0) return;
        synchronized(downloads) {
            // Frees the url at once, so startDownload can start a new thread for it; the old
            // thread's report is held back by the ownership check in run, not by the interrupt.
            val download = downloads.remove(url)
            download?.interrupt()
        }
    }

    fun cancelAd(adId: String?) {
        if (adId == null || adId.length == 0) return;
        synchronized(ads) {
            val thread = ads.remove(adId)
            thread?.interrupt()
        }
    }

    companion object FileUtils {
        /**
         * True only for a read-write mount of shared storage; isExternalReadable also accepts
         * read-only mounts.
         */
        val isExternalMounted: Boolean
            get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        val isExternalReadable: Boolean
            get() {
                val state = Environment.getExternalStorageState()
                return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
            }

        /**
         * Each of these getters returns null for a missing context or name, or when the platform
         * gives no directory; otherwise it returns a File path without creating anything on disk.
         */
        fun getExternalCacheFile(context: Context?, name: String?): File? {
            if (context == null || name == null || name.length == 0) return null
            val dir = context.externalCacheDir
            var ret: File? = null
            if (dir != null) {
                ret = File(dir, name)
            }
            return ret
        }

        fun getFilesFile(context: Context?, name: String?): File? {
            if (context == null || name == null || name.length == 0) return null
            val dir = context.filesDir
            var ret: File? = null
            if (dir != null) {
                ret = File(dir, name)
            }
            return ret
        }

        fun getCacheFile(context: Context?, name: String?): File? {
            if (context == null || name == null || name.length == 0) return null
            val dir = context.cacheDir
            var ret: File? = null
            if (dir != null) {
                ret = File(dir, name)
            }
            return ret
        }

        fun getExternalFilesFile(context: Context?, type: String?, name: String?): File? {
            if (context == null || name == null || name.length == 0) return null
            val dir = context.getExternalFilesDir(type ?: "")
            return if (dir == null) null else File(dir, name)
        }

        /**
         * Worked case: flags 0x1B (bits 0x1, 0x2, 0x8, 0x10) with readable storage tries the
         * external cache first, then, because bit 0x4 is off, goes straight to the internal
         * cacheDir.
         */
        fun resolveStorageFile(
            context: Context?,
            flags: Int,
            type: String?,
            name: String?
        ): File? {
            if (context == null || name == null || name.length == 0) return null
            var checkMounts = hasFlagStorage(flags)
            if (checkMounts) {
                // Bit 0x40 demands a read-write mount; without it a read-only mount also counts.
                checkMounts = if (hasFlagMountRequired(flags)) this.isExternalMounted else this.isExternalReadable
            }
            val file: File?
            if (checkMounts) {
                file = if (hasFlagPreferExternal(flags)) {
                    var f = resolveExternalFile(context, flags, type, name)
                    if (f == null) {
                        f = resolveInternalFile(context, flags, name)
                    }
                    f
                } else {
                    var f = resolveInternalFile(context, flags, name)
                    if (f == null) {
                        f = resolveExternalFile(context, flags, type, name)
                    }
                    f
                }
            } else {
                // External storage is either not requested or not available, so only the internal
                // directories are tried.
                file = resolveInternalFile(context, flags, name)
            }
            return file
        }

        /**
         * Needs bit 0x1. With bit 0x20 filesDir is tried before cacheDir, otherwise cacheDir comes
         * first; each directory is used only when its own bit (0x4 files, 0x8 cache) is set, so
         * flags with neither bit give null.
         */
        fun resolveInternalFile(context: Context?, flags: Int, name: String?): File? {
            var file: File? = null
            if (context != null && hasFlagValid(flags) && name != null && name.length != 0) {
                if (hasFlagPreferInternal(flags)) {
                    if (hasFlagFiles(flags)) {
                        file = FileUtils.getFilesFile(context, name)
                    }
                    if (file == null && hasFlagCache(flags)) {
                        file = FileUtils.getCacheFile(context, name)
                    }
                } else {
                    if (hasFlagCache(flags)) {
                        file = FileUtils.getCacheFile(context, name)
                    }
                    if (file == null && hasFlagFiles(flags)) {
                        file = FileUtils.getFilesFile(context, name)
                    }
                }
            }
            return file
        }

        /**
         * Uses the same ordering as resolveInternalFile over the external directories, gated by
         * bit 0x2 instead of 0x1.
         */
        fun resolveExternalFile(context: Context?, flags: Int, type: String?, name: String?):
                File? {
            var file: File? = null
            if (context != null && hasFlagStorage(flags) && name != null && name.length != 0) {
                if (hasFlagPreferInternal(flags)) {
                    if (hasFlagFiles(flags)) {
                        file = FileUtils.getExternalFilesFile(context, type, name)
                    }
                    if (file == null && hasFlagCache(flags)) {
                        file = FileUtils.getExternalCacheFile(context, name)
                    }
                } else {
                    if (hasFlagCache(flags)) {
                        file = FileUtils.getExternalCacheFile(context, name)
                    }
                    if (file == null && hasFlagFiles(flags)) {
                        file = FileUtils.getExternalFilesFile(context, type, name)
                    }
                }
            }
            return file
        }

        /**
         * Feeds each chunk to the file and to the MD5 digest in one pass, so the hash covers
         * exactly the bytes written. The output stream is closed by use; the input is left for the
         * caller to close. Any IO, argument or algorithm failure returns null.
         */
        fun writeAndHash(input: InputStream?, output: File?): String? {
            if (input == null || output == null) return null
            try {
                val digest = MessageDigest.getInstance("MD5")
                FileOutputStream(output).use { localOutput ->
                    val buf = ByteArray(1024)
                    var len = 0
                    // read returns -1 at end of stream; len holds each chunk's byte count, so only
                    // that prefix of buf is written and hashed.
                    while (-1 != (input.read(buf).also { len = it })) {
                        localOutput.write(buf, 0, len)
                        digest.update(buf, 0, len)
                    }
                }

                val md5Digest = digest.digest()
                val md5String = DeviceInfoHelper.toHexString(md5Digest)
                return md5String
            } catch (ignore: IllegalArgumentException) {
            } catch (ignore: NoSuchAlgorithmException) {
            } catch (ignore: IOException) {
            }
            return null
        }

        /**
         * Keeps the path up to and including the last '/', so "/x/cache/dl_3" renamed to "abc"
         * becomes "/x/cache/abc". Returns null when renameTo fails, leaving the original file in
         * place.
         */
        fun renameFile(file: File?, name: String?): File? {
            if (file == null || name == null || name.length == 0) return null
            val path = file.absolutePath
            val file1 = File(
                StringBuilder()
                    .append(path, 0, path.lastIndexOf('/') + 1)
                    .append(name)
                    .toString()
            )
            val ret = file.renameTo(file1)
            return if (ret) file1 else null
        }

        /**
         * Each helper tests one bit: 0x1 enables internal lookups, 0x2 external storage, 0x4 and
         * 0x8 the files and cache directories, 0x10 external-first order, 0x20 files-before-cache
         * order, and 0x40 a required read-write mount.
         */
        fun hasFlagValid(flags: Int): Boolean {
            return 0 != (flags and 0x1)
        }

        fun hasFlagStorage(flags: Int): Boolean {
            return 0 != (flags and 0x2)
        }

        fun hasFlagFiles(flags: Int): Boolean {
            return 0 != (flags and 0x4)
        }

        fun hasFlagCache(flags: Int): Boolean {
            return 0 != (flags and 0x8)
        }

        fun hasFlagPreferExternal(flags: Int): Boolean {
            return 0 != (flags and 0x10)
        }

        fun hasFlagPreferInternal(flags: Int): Boolean {
            return 0 != (flags and 0x20)
        }

        fun hasFlagMountRequired(flags: Int): Boolean {
            return 0 != (flags and 0x40)
        }
    }

    /**
     * startDownload fills the fields before start, and slotHandled reads them after the thread
     * posts itself; file and md5 change only after a write whose digest passes isHex32.
     */
    private inner class DownloadThread : Thread() {
        private var id = 0
        var flags = 0
        var context: Context? = null
        var listener: DownloadListener? = null
        var file: File? = null
        var url: String = ""
        var md5: String? = ""
        fun setId(id: Int) {
            this.id = id
        }

        override fun run() {
            val sdk = SyteVo.getInstance()
            try {
                // Keeps the url string, because the next line shadows url with a URL object while
                // the map is keyed by the string.
                val it = url
                val url = URL(it)
                val reqMethod = "GET"
                val reqBody = ""
                // A null stream skips the write and still reports, with file null.
                val input = DeviceInfoHelper.openInputStream(url, reqMethod, reqBody)
                if (input != null) {
                    // The name dl_<id> keeps concurrent downloads from writing the same file; the
                    // flags come from startDownload's type.
                    var temp = FileUtils.resolveStorageFile(this.context, this.flags, "", "dl_" + id)
                    if (temp != null) {
                        val md5 = input.use { FileUtils.writeAndHash(it, temp) }
                        // Only keep the file when a valid digest was produced
                        if (DeviceInfoHelper.isHex32(md5)) {
                            // If the rename fails, renameFile returns null, so the listener gets a
                            // null file alongside a valid digest.
                            temp = FileUtils.renameFile(temp, md5)
                            this.file = temp
                            this.md5 = md5
                        }
                    }
                }

                // The entry is removed before the callback so the listener can request the same
                // url again. A cancelled thread, whose entry is gone or taken by a new thread for
                // the same url, removes nothing and calls no listener.
                synchronized(downloads) { if (downloads[it] !== this) return; downloads.remove(it) }
                val msgData = HashMap<String, Any>()
                // The thread itself is the payload, which slotHandled reads back as "arg.return".
                msgData["arg.return"] = this
                sdk.slotMessage("slot.platform.dld", msgData)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                // The listener hears of the failure with no file, and the url may be requested again.
                synchronized(downloads) { if (downloads[url] === this) downloads.remove(url) }
                sdk.slotMessage("slot.platform.dld", hashMapOf<String, Any>("arg.return" to this))
            }
        }

    }

    /**
     * Fetches one ad through AasConfig.getAd on its own thread, drops its entry from outer.ads and
     * posts itself on "slot.platform.ad". Both activity and outer must be set before start, or the
     * !! and the lateinit access throw.
     */
    private class AdThread : Thread() {
        var activity: Activity? = null
        var adId: String = ""
        var adType = 0
        var adSlot = 0
        var adCount = 0
        var listener: AdListener? = null
        var adInfo: AdRecord? = null
        lateinit var outer: DownloadManager
        override fun run() {
            val sdk = SyteVo.getInstance()
            adInfo = AasConfig.getAd(activity!!, adId, adType, adSlot, adCount)
            outer.ads.remove(adId)
            val msgData = HashMap<String, Any>()
            msgData["arg.return"] = this
            sdk.slotMessage("slot.platform.ad", msgData)
        }
    }
}
