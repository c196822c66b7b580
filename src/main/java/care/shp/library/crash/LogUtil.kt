package care.shp.library.crash

import android.content.Context
import care.shp.library.util.DateUtil
import java.io.File
import java.io.FileWriter

object LogUtil {

	/**
	 * Appends one line to a numbered .txt file under cacheDir; any exception is printed and
	 * swallowed.
	 */
	fun log(context: Context, str: String) {
		try {
			/** .../cache/MobileStepCount 경로의 디렉토리를 만든다. */
			val dir = File(context.cacheDir, "/MobileStepCount")
			// If the directory cannot be listed, listFiles returns null and nothing is written.
			if (dir.exists().not()) {
				dir.mkdir()
			}

			/** 만들어진 디렉토리의 파일 목록을 배열로 받는다. */
			val fileList = dir.listFiles() ?: return
			/** 파일 목록의 마지막 index 를 구한다. */
			val firstFileIndex = fileList.lastIndex
			/** 위의 최초 파일 이름의 index 와 파일 확장자 .txt 를 붙여서 최초 파일 이름을 만든다. */
			val firstFilePath = "${
				if (firstFileIndex < 1) {
					1
				} else {
					firstFileIndex + 1
				}
			}.txt"
			/** 위의 최초 파일 이름과 파일이 저장될 디렉토리 경로를 사용하여 파일 객체를 만든다.*/
			var firstFile = File(dir, firstFilePath)

			/** 최초 파일이 존재하면 FileSize 체크 or 최초 파일이 존재하지 않으면 파일 생성 */
			if (firstFile.exists()) {
				/** FileSize 체크 */
				val check = firstFile.length() / 1024 > 100
				/** 파일크기가 100KB 를 넘는지 체크 */
				if (check) {                                                                     // 파일크기가 100KB 를 넘을 때
					/** 새로 생성할 파일 이름은 마지막 index + 2 에 .txt 를 붙인다.*/
					val fileName = "${firstFileIndex + 2}.txt"
					// Rolls over once length/1024 exceeds 100, i.e. from 103,424 bytes. The name
					// follows the current file: one existing file gives "2.txt", three
					// give "4.txt".
					firstFile = File(dir, fileName)

					// 파일 생성
					firstFile.createNewFile()
				}

			} else {
				// 파일 생성
				firstFile.createNewFile()
			}

			/** 위에서 설정된 파일의 맨 끝 라인에 텍스트를 추가한다. */
			FileWriter(firstFile, true).use { writer -> writer.run {
				append("${DateUtil.getTodayDate("HH:mm:ss")} ==> $str")
				append("\n")
				flush()
				close()
			} }
		} catch (error: Exception) {
			error.printStackTrace()
		}
	}

	/**
	 * Ignores all arguments and writes nothing.
	 */
	fun log(context: Context, dirPath: String, str: String) {
		// 아무 동작도 하지 않는다.
	}

	fun print(clazz: Class<*>, function: String = "", str: String = "") {
		println("${clazz.simpleName} : $function() ==> $str")
	}
}
