/*
 * Measures and clears the app's internal and external cache folders; the external one is skipped
 * when the context reports none.
 */
package com.solrenor.im.util

import android.content.Context
import java.io.File
import java.math.BigDecimal

object DataCleanManager {

    /**
     * Size of the internal and external cache folders, e.g. "0.0Byte", "12.5KB", "3.21MB".
     */
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        return formatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        context.externalCacheDir?.let { deleteContents(it) }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        // Sums file lengths recursively; an unlistable folder (listFiles returns null) counts as
        // 0.
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun deleteContents(dir: File?) {
        // Deletes each folder's contents but keeps the folder itself.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Divides by 1024 per step and stops at the first unit under 1024, rounding half up to two
     * places. For example, 12800 bytes give 12.5 KB, printed "12.50KB". Under 1024 bytes the raw
     * double prints, as in "500.0Byte".
     */
    private fun formatSize(size: Double): String {
        val kb = size / 1024
        if (kb < 1) return "${size}Byte"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        val tb = gb / 1024
        if (tb < 1) return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        return BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
