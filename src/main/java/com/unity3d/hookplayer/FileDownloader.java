/*
 * Downloads a URL on a background thread into a file, an in-memory byte array, or both, and
 * resumes a file from its current length. A first request reads the body length. A second request
 * asks for the rest with a Range header and streams it in 1 MiB reads to the file and the array,
 * reporting progress after each read. Both listeners are called on the download thread, onComplete
 * before onResult, and any exception reports false with a null array.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileDownloader {

    /**
     * Receives the length from the first request (-1 when unknown) and the bytes counted so far,
     * which include the bytes already on disk when resuming.
     */
    public interface ProgressListener {
        void onProgress(long total, long current);
        void onComplete(boolean isSuccess);
    }
    /**
     * Gets the whole body on success, or null on failure.
     */
    public interface BytesCallback {
        void onResult(boolean isSuccess, byte[] buffer);
    }

    private String url;
    private String filePath;
    private ProgressListener progressListener;
    private BytesCallback bytesCallback;

    /**
     * Either the path or the callback may be null. A null or empty path writes no file, and a null
     * callback keeps no bytes in memory.
     */
    public FileDownloader(String url,String filePath, ProgressListener listener, BytesCallback callback) {
        this.url = url;
        this.filePath = filePath;
        progressListener = listener;
        bytesCallback = callback;
    }

    /**
     * Makes a separate GET only to read Content-Length. Identity encoding keeps the reported
     * length equal to the body bytes. Returns -1 when the header is missing or the request throws.
     */
    private static int getContentLength(String url) {
        try {
            URL address = new URL(url);
            HttpURLConnection con = (HttpURLConnection)address.openConnection();
            con.setDoOutput(false);
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);
            con.setRequestProperty("Accept-Encoding", "identity");
            con.connect();
            int size = con.getContentLength();
            con.disconnect();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns at once, because the work runs on a new thread, so a caller that needs the result
     * must wait for the listener calls. Each call starts its own independent download.
     */
    public void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("WWW","start download>" + url);
                    int size = getContentLength(url);
                    Log.d("WWW","size got>" + size);
                    if (progressListener != null) {
                        // Reports zero as the current count even when resuming, and the next
                        // report jumps to the full count. For example, with 400 bytes on disk and
                        // size 1000, it reports (1000, 0) and then (1000, 400 + first chunk).
                        progressListener.onProgress(size, 0);
                    }

                    long readSize = 0;

                    RandomAccessFile out = null;
                    if (filePath != null && !filePath.isEmpty()) {
                        File file = new File(filePath);
                        // The file's existing length becomes the resume offset. A missing file has
                        // length 0, and mode "rwd" creates it.
                        readSize = file.length();
                        out = new RandomAccessFile(file,"rwd");
                        out.seek(readSize);
                    }

                    URL address = new URL(url);
                    HttpURLConnection con = (HttpURLConnection)address.openConnection();
                    con.setConnectTimeout(5000);
                    con.setDoOutput(false);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5000);
                    con.setAllowUserInteraction(true);
                    con.setRequestProperty("Accept-Encoding", "identity");
                    con.setRequestProperty("Range", "bytes=" + readSize + "-" + size );
                    con.connect();
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    // A server that ignores Range answers 200 with the whole body, which replaces
                    // the bytes already on disk.
                    if (readSize > 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        readSize = 0;
                        if (out != null) {
                            // setLength(0) also moves the file pointer back to 0, so the full body
                            // is written from the start of the file.
                            out.setLength(0);
                        }
                    }
                    byte[] cacheBuffer = null;
                    if (bytesCallback != null) {
                        // Sized from Content-Length, or grown as bytes come when there is none.
                        // Chunks land at their absolute offset, so on a resumed download the bytes
                        // before the starting length stay zero.
                        cacheBuffer = new byte[Math.max(size, 0)];
                    }
                    byte[] buffer = new byte[1048576];
                    int count = 0;
                    // Each read returns up to 1 MiB. The loop ends only at end of stream, so a
                    // stalled connection ends through the 5 s read timeout and the catch block.
                    while((count=in.read(buffer)) !=-1){
                        if (out != null) {
                            out.write(buffer, 0, count);
                        }
                        if (cacheBuffer != null) {
                            if (readSize + count > cacheBuffer.length) {
                                cacheBuffer = Arrays.copyOf(cacheBuffer, (int) readSize + count);
                            }
                            System.arraycopy(buffer, 0, cacheBuffer, (int)readSize, count);
                        }
                        // readSize is advanced after the array copy, which uses it as the write
                        // offset for this chunk.
                        readSize += count;
                        if (progressListener != null) {
                            progressListener.onProgress(size, readSize);
                        }
                    }

                    if (out != null) {
                        out.close();
                    }
                    in.close();
                    if (progressListener != null) {
                        progressListener.onComplete(true);
                    }
                    // The array passed here is as long as the larger of Content-Length and the
                    // final byte count.
                    if (bytesCallback != null) {
                        bytesCallback.onResult(true, cacheBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressListener != null) {
                        progressListener.onComplete(false);
                    }
                    if (bytesCallback != null) {
                        bytesCallback.onResult(false, null);
                    }
                }

            }
        }).start();
    }
}
