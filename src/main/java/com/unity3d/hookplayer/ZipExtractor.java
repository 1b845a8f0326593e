/*
 * Unpacks a zip file entry by entry into a target path, with optional renaming of single entries.
 * When the target is an existing directory, each file entry is written under it, either at its own
 * name or at the name mapped in repFiles. Otherwise every entry is written to the target path
 * itself, so each one overwrites the last. Entries whose resolved path leaves the target are
 * skipped. An I/O error ends the whole run after it is logged and does not reach the caller.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static void skipExtract(final String source, final String target, final HashMap<String,String> repFiles) {

    }
    public static void extract(final String source, final String target, final HashMap<String,String> repFiles){
        Log.d("Unzip","解压>" + source + ">" + Calendar.getInstance().getTimeInMillis());
        try {
            byte[] buffer = new byte[1048576];
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(source));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Directory entries are not created here; createParentDirs makes the folders that
                // a file needs.
                if(zipEntry.isDirectory()){
                    continue;
                }
                String fileName = target;
                boolean isFile = false;
                boolean isRenamed = false;
                File outFile = new File(fileName);

                if(outFile.isDirectory()) {
                    fileName = target + File.separator + zipEntry.getName();
                    isFile = true;
                    //修改文件路径（单个文件）
                    if (repFiles != null && repFiles.containsKey(zipEntry.getName())){
                        fileName = target + File.separator + repFiles.get(zipEntry.getName());
                        isRenamed = true;
                    }
                }
                Log.d("Unzip","输出目录>" + fileName);
                File file = new File(fileName);
                // The canonical form resolves ".." and links, so the check below sees where the
                // file really lands. For example, with target /d, the entry ../x becomes /x and is
                // skipped.
                fileName = file.getCanonicalPath();

                // Renamed entries bypass this check, and their repFiles value is used as given.
                if (isFile && !isRenamed && !isInsideDir(outFile, fileName)) {
                    Log.d("Unzip","跳过>" + zipEntry.getName());
                    continue;
                }

                if(isFile) {
                    createParentDirs(fileName);
                }

                OutputStream outputStream = new FileOutputStream(fileName);
                // Copies the entry up to its end; a streamed entry declares no size in its header.
                int hasRead;
                while ((hasRead = zipInputStream.read(buffer, 0, 1048576)) > 0) {
                    outputStream.write(buffer, 0, hasRead);
                }
                outputStream.flush();
                outputStream.close();
            }
            zipInputStream.close();
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("unzip fail!");
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("unzip fail!");
        }
        Log.d("Unzip","解压完成>" + source + Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Adds a trailing separator before the prefix test, so that a sibling such as /data/out2/a
     * does not count as inside /data/out.
     */
    private static boolean isInsideDir(File dir, String canonicalPath) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return canonicalPath.startsWith(base);
    }

    /**
     * Creates missing ancestors from the top down by recursing before each mkdir, since mkdir
     * makes only one level. Returns when the path has no parent.
     */
    private static void createParentDirs(String destPath) {
        File f = new File(destPath);
        File parent = f.getParentFile();
        if (parent == null) {
            return;
        }

        if (!parent.exists()) {
            createParentDirs(parent.getPath());
            parent.mkdir();
        }
    }
}
