/*
 * Tests FileDownloader against a loopback HttpServer and ZipExtractor against a zip built on the
 * fly. The downloader must fetch a whole file and resume a partial one with a Range request. It
 * must accept a server that ignores Range by taking that body as the file, and keep the data in
 * memory when the path is empty. Each run waits in download until both of its callbacks have
 * fired.
 */
package com.unity3d.hookplayer

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class HookPlayerTest {
    /**
     * Byte i is i mod 251, so a chunk written at the wrong offset no longer matches.
     */
    private val body = ByteArray(3000) { (it % 251).toByte() }
    /**
     * Range headers received, in arrival order; guarded because the handler runs on the server's
     * thread, not the test's.
     */
    private val ranges = mutableListOf<String?>()

    /** Serves [body] on loopback, honouring "Range: bytes=N-" with a 206. */
    private fun serve(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/game.bin") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            if (range != null) synchronized(ranges) { ranges.add(range) }
            // For bytes=1000-3000, from is 1000 and the reply is a 206 with the last 2000 bytes;
            // no header gives 0 and a 200 with all 3000.
            val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (body.size - from).toLong())
            ex.responseBody.use { it.write(body, from, body.size - from) }
        }
        // ignores Range, and streams with no Content-Length
        createContext("/whole.bin") { ex ->
            ex.sendResponseHeaders(200, 0)
            // Sent chunked, because a length of 0 to sendResponseHeaders means no Content-Length.
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun download(url: String, path: String): Triple<Boolean, Long, ByteArray?> {
        // Two counts, one for onComplete and one for the bytes, so results are read only after
        // both; the latch also makes the callbacks' writes visible here.
        val done = CountDownLatch(2)
        var complete = false
        var last = 0L
        var bytes: ByteArray? = null
        FileDownloader(url, path, object : FileDownloader.ProgressListener {
            override fun onProgress(total: Long, current: Long) { last = current }
            override fun onComplete(isSuccess: Boolean) { complete = isSuccess; done.countDown() }
        }, object : FileDownloader.BytesCallback {
            override fun onResult(isSuccess: Boolean, buffer: ByteArray?) { bytes = buffer; done.countDown() }
        }).start2()
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return Triple(complete, last, bytes)
    }

    @Test
    fun downloadsThenResumesWithRange() {
        val server = serve()
        val url = "http://127.0.0.1:${server.address.port}/game.bin"
        try {
            val dir = Files.createTempDirectory("dl").toFile()
            val fresh = File(dir, "fresh.bin")
            val (ok, progress, bytes) = download(url, fresh.path)
            assertTrue(ok)
            assertEquals(3000L, progress)
            assertArrayEquals(body, bytes)
            assertArrayEquals(body, fresh.readBytes())

            // With 1000 bytes on disk, the downloader asks for the rest and must append the 2000
            // it gets.
            val partial = File(dir, "partial.bin").apply { writeBytes(body.copyOf(1000)) }
            val (resumed, at, _) = download(url, partial.path)
            assertTrue(resumed)
            assertEquals(3000L, at)
            assertEquals("bytes=1000-3000", ranges.last())
            assertArrayEquals(body, partial.readBytes())

            // a server that answers the whole body to a Range, with no length: the file is that body
            val whole = "http://127.0.0.1:${server.address.port}/whole.bin"
            // The whole 3000-byte reply must replace the file, not follow its 1000 bytes.
            val partial2 = File(dir, "partial2.bin").apply { writeBytes(body.copyOf(1000)) }
            val (again, _, wholeBytes) = download(whole, partial2.path)
            assertTrue(again)
            assertArrayEquals(body, partial2.readBytes())
            assertArrayEquals(body, wholeBytes)

            // an empty path built at run time downloads to memory only
            val (inMemory, _, memoryBytes) = download(url, String(CharArray(0)))
            assertTrue(inMemory)
            assertArrayEquals(body, memoryBytes)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun extractsRenamesAndSkipsEntriesOutsideTheTarget() {
        val dir = Files.createTempDirectory("zip").toFile()
        val zip = File(dir, "pack.zip")
        // The third entry name points one level above the target folder.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            for ((name, text) in listOf("a.txt" to "alpha", "sub/b.txt" to "beta", "../evil.txt" to "evil")) {
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        val target = File(dir, "out").apply { mkdirs() }
        // Only a.txt is renamed; other entries keep their names and subfolders.
        ZipExtractor.extract(zip.path, target.path, hashMapOf("a.txt" to "renamed.txt"))
        assertEquals("alpha", File(target, "renamed.txt").readText())
        assertFalse(File(target, "a.txt").exists())
        assertEquals("beta", File(target, "sub/b.txt").readText())
        // Had ../ been followed, evil.txt would have landed in dir, the parent of out.
        assertFalse(File(dir, "evil.txt").exists())
    }
}
