/*
 * File helpers for sizing, clearing and reading directories and files, opening streams from paths
 * or content URIs, and appending text lines to logs under the app's external files directory.
 * getCacheMemory sums getDirectorySize over the cache and external files directories, and the two
 * log writers share one append-then-newline pattern. Most methods swallow I/O errors, so callers
 * get partial bytes, null or no effect instead of an exception.
 */
package care.shp.library.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream

object FileUtil {

    /**
     * Sums file lengths recursively; path must be non-null, and a path that listFiles cannot read,
     * such as a plain file, counts as 0.
     */
    fun getDirectorySize(path: File?): Long {
        // Obtain contents of the current directory and loop through all files
        var size : Long = 0
        val files: Array<File?> = path!!.listFiles() ?: return size

        for (file in files) {
            if (file != null) {
                if (file.isDirectory) {
                    // If the entry in the directory is a directory, get the size of this directory
                    size += getDirectorySize(File(file.absolutePath))
                } else { // If the entry is a file
                    // Add file size to total size
                    size += file.length()
                }
            }
        }
        return size
    }

    /**
     * Deletes every file in the tree but leaves dir and all its subdirectories in place; a null or
     * plain-file argument does nothing.
     */
    fun clearDirMemory(dir : File?) {
        if (dir != null && !dir.isFile) {
            val fileArr = dir.listFiles()
            if (fileArr != null) {
                for (i in fileArr.indices) {
                    val file = fileArr[i]
                    if (file.isFile) {
                        if (file.exists()) {
                            file.delete()
                        }
                    } else {
                        clearDirMemory(file)
                    }
                }
            }
        }
    }

    /**
     * Deletes only the direct entries of folderPath and keeps the folder itself; a non-empty
     * subdirectory fails to delete and is logged with result false.
     */
    fun deleteFolder(folderPath: String) {
        val folder = File(folderPath)
        if (folder.exists()) {
            //get directory file list.
            val fileList = folder.list()
            //delete file in directory.
            if (fileList != null) {
                for (path in fileList) {
                    val result = File(folderPath, path).delete()

                    println("${this::class.java.name} :: path:$path, result:$result")
                }
            }
        }
    }

    fun getByteFromFile(shpDbFile: File): ByteArray {
        val ous = ByteArrayOutputStream()
        var len: Int

        var isr: InputStream? = null
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the result
            // is then an empty array.
            isr = shpDbFile.inputStream()
            do {
                // Reads one byte per call until read returns -1 at end of stream.
                len = isr.read()
                if (len == -1) break
                ous.write(len)
            } while (true)
        } catch (e: IOException) {
            // read errors return the bytes read so far
        } finally {
            try {
                isr?.close()
                ous.close()
            } catch (e: IOException) {
            }
        }

        return ous.toByteArray()
    }

    fun getCacheMemory(context : Context) : String {
        val internalCacheDir = context.cacheDir
        val externalFilesDir = context.getExternalFilesDir(null)
        val totalSize = getDirectorySize(internalCacheDir) + getDirectorySize(externalFilesDir)

        val formatFileSize: String = Formatter.formatFileSize(context, totalSize)

        return when {
            // Only a digit directly before a final B matches, so "512B" becomes "512Byte" while
            // "1.2MB" is returned unchanged.
            formatFileSize.contains(Regex("\\dB$")) -> {
                formatFileSize.replace("B", "Byte")
            }
            else -> {
                formatFileSize
            }
        }
    }

    fun getInputStreamFromUri(context: Context, uri: String?) : InputStream? {
        var inputStream: InputStream?
        if(uri == null) {
            return null
        }

        try {
            // On Android 10, or for a path starting with the cache directory, the string is opened
            // as a plain file; otherwise it is parsed as a URI for the content resolver.
            inputStream = if(Build.VERSION.SDK_INT != Build.VERSION_CODES.Q && !uri.startsWith(context.cacheDir.path)) {
                // 캐시 디렉토리 밖의 URI (Android 10 제외)
                context.contentResolver.openInputStream(Uri.parse(uri))
            } else {
                // 파일 경로로 직접 열기
                val firstSlashIdx = uri.lastIndexOf("/")
                // Splits at the last slash, so "/a/b/c.jpg" opens c.jpg in /a/b; with no slash,
                // substring(0, -1) throws and null is returned.
                val imgName = uri.substring(firstSlashIdx+1)
                val imgPath = uri.substring(0, firstSlashIdx)
                FileInputStream(File(imgPath, imgName))
            }

        } catch (e: Exception) {
            inputStream = null
        }

        return inputStream
    }

    fun writeLogFile(context: Context, log: String?, dirName: String, fileName: String) {
        try {
            val folderPath =
                context.getExternalFilesDir(null)?.absolutePath + File.separator + dirName
            val dir = File(folderPath)

            if (!dir.exists()) {
                dir.mkdirs()
            }

            // Falls back to DateUtil.getTodayDate() as the name when StringUtil.isNotNullAndEmpty
            // rejects fileName; ".txt" is appended either way.
            val file_name = if (StringUtil.isNotNullAndEmpty(fileName)) {
                fileName
            } else {
                DateUtil.getTodayDate()
            }

            val file = File(folderPath, file_name + ".txt")

            if (!file.exists()) {
                file.createNewFile()
            }

            // Opens in append mode, so each call adds log plus a line break after earlier entries;
            // use closes the writer even when writing fails.
            BufferedWriter(FileWriter(folderPath + File.separator + file_name + ".txt", true)).use { writer ->
                writer.append(log)
                writer.newLine()
                writer.flush()
            }
        } catch (e: Exception) {
            // Error while writing log to file
        }

    }

    fun writeToFile(context: Context?, log: String?, dirName: String) {
        if(context == null) return

        // The directory setup runs outside the try, so failures here reach the caller; only the
        // write below is guarded.
        val folderPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator + dirName
        val dir = File(folderPath)

        if(!dir.exists()) {
            dir.mkdirs()
        }

        // The file name comes from DateUtil.getTodayDate() plus ".txt", so calls returning the
        // same date share one file.
        val fileName = "${DateUtil.getTodayDate()}.txt"

        try {
            BufferedWriter(FileWriter(folderPath + File.separator + fileName, true)).use { writer ->
                writer.append(log)
                writer.newLine()
                writer.flush()
            }
        } catch (e: Exception) {
            // Error while writing log to file
        }
    }
}
