/*
 * Copies diagnostic data out of private storage by zipping the marscore cache subfolder and the
 * app's files directory into xlog.zip and db.zip in the external cache directory. Each archive is
 * tried in its own try block, so a failure zipping one does not stop the other.
 */
package com.ixriza.im.util

import android.content.Context
import java.io.File

internal object FileUtils {
    fun exportLogsAndDbToSdcard(context: Context) {
        try {
            val mmkvDir = File(context.cacheDir, "marscore")
            val dbDir = context.filesDir
            val exportDir = context.externalCacheDir
            if (mmkvDir.exists()) {
                try {
                    ZipUtils.ZipFolder(
                        mmkvDir.absolutePath,
                        File(exportDir, "xlog.zip").absolutePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (dbDir.exists()) {
                try {
                    ZipUtils.ZipFolder(
                        dbDir.absolutePath,
                        File(exportDir, "db.zip").absolutePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
