package care.shp.library.util

import android.text.InputFilter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.absoluteValue
import kotlin.math.pow

object StringUtil {

    @JvmField
    val DIGIT_PATTERN_KR = "[0-9]".toRegex()

    @JvmField
    val DECIMAL_PATTERN =  "^\\d{0,9}\\.\\d{1,4}\$".toRegex()
    @JvmField
    val NEGATIVE_DECIMAL_PATTERN = "^-\\d{0,9}\\.\\d{1,4}\$".toRegex()
    // 숫자가 아닌 문자
    @JvmField
    val NUMBER_PATTERN = "[^0-9]".toRegex()

    fun str(value: Boolean?) = if ((value ?: false)) { "Y" } else { "N" }

    fun Boolean?.toString(): String = if (this == true) { "Y" } else { "N" }

    fun toString(value: Boolean) = if (value) { "Y" } else { "N" }

    fun isY(str: String?): Boolean {
        return "Y" == str
    }

    /**
     * str 이 null 이거나 빈값일 경우 ""으로 설정한다.
     */
    fun defString(str: String?): String = defString(str, def="")

    /**
     * str 이 null 이거나 빈값일 경우 def 로 설정한다.
     */
    fun defString(str: String?, def: String): String = if(isEmpty(str)) def else str!!

    /**
     * 0일 경우 설정값으로 바꾼다.
     */
    fun defInt(value: Int, def: Int): Int {
        return if (value == 0) def else value
    }

    fun onlyNumber(str: String?): String {
        return str?.replace(NUMBER_PATTERN, "") ?: ""
    }

    fun isValidNickName(nickName: String?): Boolean {
        // Letters, digits and Hangul only. Length must be 1 to 10.
        val pattern = Pattern.compile("[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힝]{1,10}")
        return pattern.matcher(nickName).matches()
    }

    /**
     * The checks are, in order: non-empty, only allowed characters with length 8 to 32, at least
     * one letter, one special character and one digit, and no three-character sequential run.
     */
    fun isValidPwd(pwd: String): Boolean
            = this.isNotEmpty(pwd)
            && Pattern.compile("^[a-zA-Z0-9`~!@#[\$]%\\^&[*]_[+][|]\'\\[\\]\\{\\}\\(\\)<>,.[/][?]]{8,32}\$").matcher(pwd).matches()
            && Pattern.compile("^(?=.*[a-zA-Z]+)(?=.*[`~!@#[\$]%\\^&[*]_[+][|]\'\\[\\]\\{\\}\\(\\)<>,.[/][?]]+)(?=.*[0-9]+).{8,32}\$").matcher(pwd).matches()
            && notConsecutiveNumbers(pwd)

    // 연속된 숫자/문자 사용 불가
    fun notConsecutiveNumbers(pwd: String) : Boolean {
        // Strings of 3 characters or fewer always pass. Otherwise three neighbours that step by
        // the same +1 or -1 fail, for example "ab123" at "123" and "x987" at "987".
        val charArray: CharArray = pwd.toCharArray()
        if (charArray.size <= 3) return true

        for (index in 1 until charArray.size-1) {
            if (Character.isAlphabetic(charArray[index].code) || charArray[index].isDigit()) {
                val before = charArray[index]  - charArray[index-1]
                val after = charArray[index+1] - charArray[index]
                if(before.absoluteValue == 1 && after == before) return false
            }
        }
        return true
    }

    // 숫자 형식 문자열일 경우에만 소수점 포멧으로 바꾼다.
    fun toDecimalFormat(value: String?, decimal: Int = 1): String? {
        // "-", "0" and "0.0" are returned unchanged. A leading minus sign is stripped only for the
        // integer check, so "-12" is accepted and "1-2" is returned unchanged.
        return if (!value.isNullOrEmpty() && value != "-" && value != "0" && value != "0.0"
            && (isDecimalString(value) || isNumberString(value.removePrefix("-")))
        ) {
            toDecimalFormat(value.toDouble(), decimal)
        } else {
            value
        }
    }

    fun toDecimalFormat(value: Double?, decimal: Int = 1): String {
        if (value == null || value.isNaN() || value == 0.0) {
            return value.toString()
        } else {
            // Truncates toward zero instead of rounding: with decimal=1, 3.79 gives 37/10 = 3.7.
            // The output always shows one fraction digit in the default locale, whatever decimal
            // is. Null gives "null" and 0.0 gives "0.0".
            val m  = 10.0.pow(decimal.toDouble())
            val truncated = ((value * m).toInt() / m)
            return String.format("%.1f", truncated)
        }
    }
    // 123,456
    fun toMoneyFormat(value: Int): String = DecimalFormat("#,###").format(value)

    // 123,456
    fun toMoneyFormat(value: Double): String {
        // The fraction is rounded to one place, and "1.0" carries into the integer part: 2.96
        // gives "3", while 1234.56 gives "1,234" plus ".6". A negative remainder drops the
        // fraction.
        val remainder = value % 1
        val strDecimal = String.format(Locale.getDefault(), "%.1f", remainder)

        return when {
            strDecimal == "1.0" -> DecimalFormat("#,###").format(value.toInt()+1)
            strDecimal == "0.0" || remainder <= 0 -> DecimalFormat("#,###").format(value.toInt())
            else -> DecimalFormat("#,###").format(value.toInt()) + strDecimal.slice(1 until strDecimal.length)
        }
    }

    // 생년월일 고정 포멧 yyyyMMdd
    fun getFormatBirthday(birthday: String): String {
        if (isEmpty(birthday)) return ""
        // Expects MM/dd/yyyy input and reorders it to yyyyMMdd, so "03/15/1990" becomes
        // "19900315".
        val arrayDate = birthday.split("/".toRegex()).toTypedArray()
        //Check missing or empty parts
        if (arrayDate.size < 3 || arrayDate[0].isEmpty() || arrayDate[1].isEmpty() || arrayDate[2].isEmpty()) return ""
        return arrayDate[2] + arrayDate[0] + arrayDate[1] // year + month + day
    }

    // 숫자만 파싱합니다.. ex, 8,000 > 8000
    fun parseInt(str: String?): Int {
        // Blank input gives -1. Every non-digit is stripped, so "8,000" gives 8000 and "-5" gives
        // 5. A string with no digit (a wheel's label such as 오전) gives -1 too, as
        // WheelStringPicker reads it (it threw NumberFormatException).
        when {
            (str.isNullOrBlank()) -> return -1
            else -> return onlyNumber(str).toIntOrNull() ?: -1
        }
    }

    fun parseDouble(str: String?): Double {
        return when {
            str != null && isDecimalString(str) -> str.toDouble()
            // Returns -1.0 for null, empty or non-numeric input.
            str != null && isNumberString(str) -> str.toDouble()
            else -> -1.0
        }
    }

    fun isDecimalString(str: String?): Boolean {
        return when {
            str == null -> false
            DECIMAL_PATTERN.matches(str) -> true
            NEGATIVE_DECIMAL_PATTERN.matches(str) -> true
            else -> false
        }
    }

    /**
     * 숫자 문자열 검증
     * @return Boolean
     */
    fun isNumberString(str: String?): Boolean {
        when {
            str.isNullOrEmpty() -> return false
            else -> {
                // True when the string has no non-digit characters; the empty string has no
                // digit and is not a number.
                val noneAlphabetOrNoneArabicNumbers = str.replace(NUMBER_PATTERN, "")
                return str.length == noneAlphabetOrNoneArabicNumbers.length
            }
        }
    }

    fun isNotNullAndEmpty(str: String?): Boolean {
        return !(str == null || str.isEmpty())
    }

    /**
     * 변경하고자 하는 문자와 비교하여 문자열 변경
     * @receiver 변경하고자 하는 문자
     * @param compare 비교 문자
     * @param regex 같을 경우 대신 쓸 문자
     * @return 변경한 문자열
     */
    fun replaceEqual(value: String?, compare: String?, regex: String?): String? {
        // The when branch uses equals, so a null value with a null compare also returns regex.
        return when (value) {
            compare -> regex
            else -> value
        }
    }

    /**
     * 변경하고자 하는 값과 대비하여 값 변경
     * @receiver 변경하고자 하는 값
     * @param compare 기준값 안에서 값 변경
     * @param regex 같을 경우 대신 쓸 문자
     * @return 변경하고자 하는 값
     */
    fun replaceEqual(value: Int, compare: Int, regex: String?): String? {
        return when (value) {
            compare -> regex
            else -> {
                value.toString()
            }
        }
    }

    /**
     * 특정 패턴인 입력값만 허용
     * @return 패턴 일치: null, 그외: ""
     */
    fun filterInput(source: CharSequence?, regex: String, start: Int, end: Int): CharSequence? {
        // Follows the InputFilter contract, where null keeps the typed text and "" rejects it. The
        // whole source must match, and start and end are not used.
        source ?: return ""
        val pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(source)
        return if (!matcher.matches()) {
            ""
        } else {
            null
        }
    }

    /**
     * 입력값에 따른 특정 패턴에 대한 예외 처리
     * @param regex 패턴
     * @return 패턴에 맞는 입력만 허용하는 InputFilter
     */
    fun createInputFilter(regex: String): InputFilter {
        // dest is not consulted, so the regex is tested against each inserted chunk, not the
        // resulting field text.
        return InputFilter { source, start, end, dest, dstart, dend ->
            filterInput(source, regex, start, end)
        }
    }

    /**
     * 비어 있는지 판단
     * @param str 판단 할 문자열
     * @return 비어 있으면 true, 아니면 false
     */
    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    /**
     * 비어 있지 않는지 판단
     * @param str 판단 할 문자열
     * @return 비어 있으면 false, 아니면 true
     */
    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    /**
     * 비어 있지 않는지 판단
     * @param strings 판단 할 가변 인자 문자열
     * @return 비어 있으면 false, 아니면 true
     */
    fun isNotEmpty(vararg strings: String?): Boolean {
        // An empty vararg returns true.
        var isNotEmpty = true
        for (word in strings) {
            if (isEmpty(word)) {
                isNotEmpty = false
            }
        }
        return isNotEmpty
    }

    /**
     * Exception에 대한 StackTrace를 얻어 문자열로 반환할 때 사용
     * @param e StackTrace를 얻을 Exception
     * @return StackTrace 문자열
     */
    fun getStackTrace(e: Throwable): String {
        var stackTrace = ""
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        e.printStackTrace(printWriter)
        stackTrace = stringWriter.toString()
        printWriter.close()
        return stackTrace
    }

    /**
     * 한글 또는 영문등의 문자열의 바이트 길이 체크
     * @param str 체크할 문자열
     * @param byteLength 체크할 길이
     * @param encodingType byte 형 문자셋 인코딩타입[KSC-5601, UTF-8]
     * @return : true는 길이넘음, false는 길이 안넘음
     */
    fun isByteLengthUp(str: String, byteLength: Int, encodingType: String?): Boolean {
        try {
            // Counts encoded bytes, so a character needing more than one byte counts more than
            // once. Returns true only when the count is strictly greater than byteLength.
            if (str.toByteArray(Charset.forName(encodingType!!)).size > byteLength) {
                return true
            }
        } catch (e: UnsupportedEncodingException) {
        }
        return false
    }

    // 이메일을 입력해주세요.(필수) -> 앞부분 (특수문자 . _ - 만 허용)
    fun isCompanyEmailFrontPattern(email: String?): Boolean {
        val p = Pattern.compile("^[a-zA-Z0-9._-]+$")
        return isNotEmpty(email) && p.matcher(email).matches()
    }

    // 이메일을 입력해주세요.(필수) -> 앞부분 (특수문자 . _ - 만 허용)
    fun isInputEmailFrontPattern(email: String?): Boolean {
        // Trailing @ characters are allowed, so partial input such as "abc@" passes.
        val p = Pattern.compile("^[a-zA-Z0-9._-]+(@)*$")
        return isNotEmpty(email) && p.matcher(email).matches()
    }

    fun isEmailSecondPattern(email: String?): Boolean {
        val p = Pattern.compile("^[a-zA-Z0-9.-]+$")
        return isNotEmpty(email) && p.matcher(email).matches()
    }

    // 이메일을 입력해주세요.(필수)
    fun isEmailPattern(email: String?): Boolean {
        // The top-level part needs at least two lowercase letters.
        val p = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-z]{2,}+\$")
        return isNotEmpty(email) && p.matcher(email).matches()
    }

    // HTML entity 를 원래 문자로 바꾼다. (*, $ 등 일부는 정규식용으로 escape 한다. ex, &#42; -> [*])
    fun replaceSpecialLetter(text: String): String {
        // &amp; is decoded after the numeric entities, so "&amp;#42;" ends as "&#42;" and is not
        // decoded again.
        var strResult = text
        strResult = strResult.replace("&#42;".toRegex(), "[*]")
        strResult = strResult.replace("&#123;".toRegex(), "\\{")
        strResult = strResult.replace("&#125;".toRegex(), "\\}")
        strResult = strResult.replace("&#91;".toRegex(), "\\[")
        strResult = strResult.replace("&#93;".toRegex(), "\\]")
        strResult = strResult.replace("&#47;".toRegex(), "/")
        strResult = strResult.replace("&#94;".toRegex(), "\\^")
        strResult = strResult.replace("&#37;".toRegex(), "%")
        strResult = strResult.replace("&#36;".toRegex(), "[\$]")
        strResult = strResult.replace("&#33;".toRegex(), "!")
        strResult = strResult.replace("&amp;".toRegex(), "&")
        strResult = strResult.replace("&#35;".toRegex(), "#")
        strResult = strResult.replace("&quot;".toRegex(), "\"")
        strResult = strResult.replace("&#39;".toRegex(), "'")
        strResult = strResult.replace("&lt;".toRegex(), "<")
        strResult = strResult.replace("&gt;".toRegex(), ">")
        strResult = strResult.replace("&#40;".toRegex(), "\\(")
        strResult = strResult.replace("&#41;".toRegex(), "\\)")
        strResult = strResult.replace("&#64;".toRegex(), "@")
        return strResult
    }

    fun replaceBlankToText(text: String?): String {
        // Non-breaking spaces keep the text from wrapping at its spaces.
        return text?.replace(" ", "\u00a0") ?: ""
    }

    // null 또는 empty 대체
    fun replaceNullOrEmpty(value: String?, regex: String): String {
        return when {
            value.isNullOrEmpty() -> regex
            else -> value
        }
    }

    fun removeNumber(str: String): String {
        return str.replace(DIGIT_PATTERN_KR, "")
    }

    // 두번째 글자를 특수문자로
    fun replaceSecondWordWithSpecialCharacters(text: String): CharArray? {
        // Null or empty input returns null, and a single character is returned unchanged.
        if (isEmpty(text))
            return null
        val arrEditText = text.toCharArray()
        if (arrEditText.size > 1)
            arrEditText[1] = '*'
        return arrEditText
    }

    /**
     * string to byte[]
     *
     * @param str 변환할 문자열
     * @param byteLength : 원하는 최대바이트수
     * @return KSC-5601 바이트 배열 (byteLength 를 넘으면 잘라낸다)
     */

    fun stringToByte(str: String, byteLength: Int): ByteArray {
        // Input longer than byteLength is cut by bytes, not characters. Shorter input is returned
        // at its own length, without padding.
        var dataByte = ByteArray(str.length)
        var bData = ByteArray(byteLength)
        try {
            dataByte = str.toByteArray(Charset.forName("KSC-5601"))
            try {
                if (dataByte.size > byteLength) {
                    System.arraycopy(dataByte, 0, bData, 0, byteLength)
                } else {
                    bData = dataByte
                }
            } catch (e: UnsupportedEncodingException) {
                bData = dataByte
            }
        } catch (e: UnsupportedEncodingException) {
            bData = dataByte
        }

        return bData
    }

}
