/*
 * Formats, parses and compares dates and times using the SimpleDateFormat patterns held as
 * constants and java.util Calendar arithmetic, all in the device's default time zone and locale.
 * Most string helpers go through parse. Parse turns null or unparseable input into the current
 * moment instead of failing, so comparisons on bad input compare against now. The Calendar
 * comparisons cascade from year to month to day, and each level defers to the coarser one first.
 * Further helpers split durations into hours, minutes and seconds, roll a time of day forward to
 * its next occurrence, and translate weekday indexes between three numbering schemes.
 */
package care.shp.library.util

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/*
 * 날짜 관련 유틸 처리 기능을 제공한다.
 */
object DateUtil {
    const val HOUR_TO_MINUTE = 60
    const val DATE = "DATE"
    const val MM_DD_E_FORMAT = "MM. dd (E)"
    const val HH_MM_SS_FORMAT = "HHmmss"
    const val HH_MM_FORMAT = "HHmm"
    const val YYYY_MM_DD_FORMAT = "yyyyMMdd"
    const val YYYY_MM_DD_FORMAT_DOT = "yyyy.MM.dd"
    const val YYYY_MM_DD_FORMAT_BAR = "yyyy-MM-dd"
    const val YYYY_MM_DD_FORMAT_SPACE_DOT = "yyyy. MM. dd"
    const val YYYY_MM_DD_E_FORMAT = "yyyy.MM.dd (E)"
    const val YYYY_MM_DD_HH_MM_SS_SSS_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss.SSS"
    const val YYYY_MM_DD_HH_MM_FORMAT_TIME = "yyyy-MM-dd HH:mm"
    const val YYYY_MM_DD_HH_MM_SS_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss"
    const val YY_MM_DD_HH_MM_FORMAT = "yyMMddHHmm"
    const val YY_MM_DD_HH_MM_SS_FORMAT = "yyMMddHHmmss"
    const val YY_MM_DD_FORMAT = "yyMMdd"
    const val YY_MM_DD_FORMAT_DOT = "yy.MM.dd"
    const val YY_MM_DD_FORMAT_SPACE_DOT = "yy. MM. dd"

    /**
     * Hangul characters are not pattern letters for SimpleDateFormat, so the Korean text in these
     * patterns is printed literally around the date fields.
     */
    const val YYYY_MM_DD_HH_MM_FORMAT_KOR = "yyyy년 MM월 dd일 HH시 mm분 시작"
    const val MM_DD_HH_MINUTE_FORMAT_SYNC = "MM월 dd일 HH:mm 동기화됨"
    const val MM_DD_HH_MINUTE_FORMAT_DISTURB = "MM월 dd일 HH시 mm분까지 설정됨"
    const val YYYY_MM_DD_HH_MM_A_FORMAT_DOT = "yyyy.MM.dd hh:mm a"
    const val MM_DD__A_HH_MM_FORMAT_KOR = "MM월 dd일  a hh시 mm분"
    const val YYYY_MM_FORMAT_DOT = "yyyy.MM"
    const val YYYY_MM_FORMAT = "yyyyMM"
    const val MM_FORMAT = "mm"

    const val YYYY_MM_DD_HH_24_FORMAT = "yyyyMMddHHmmss"
    const val YYYY_MM_DD_HH_MM_FORMAT = "yyyyMMddHHmm"
    const val YYYY_MM_DD_HH_MM_SS_FORMAT_MEAL_TIME = "yyyyMMddHH:mm:ss"
    const val YYYY_MM_DD_FORMAT_KOR = "yyyy년 MM월 dd일"
    const val YYYY_MM_DD_HH_MM_FORMAT_TIME_KOR = "yyyy년 MM월 dd일 HH:mm"
    const val HH_MM_FORMAT_TIME = "HH:mm"
    const val HH_MM_SS_FORMAT_TIME = "HH:mm:ss"
    const val MM_DD_E_FORMAT_KOR = "MM월 dd일 E"
    const val MM_DD_EEEE_FORMAT_KOR = "MM월 dd일 EEEE"
    const val YYYY_MM_FORMAT_KOR = "yyyy년 MM월"
    const val MM_DD_FORMAT_KOR = "MM월 dd일"

    const val YYYY_MM_DD_HH_FORMAT = "yyyyMMddHH"

    const val H_MM_FORMAT_TIME = "h:mm"
    const val HH_FORMAT = "HH"
    const val A_FORMAT = "a"
    const val A_HH_MM_FORMAT_TIME = "a hh:mm"
    const val HH_MM_A_FORMAT_TIME = "hh:mm a"
    const val MM_DD_FORMAT_SLASH = "MM/dd"
    const val PERMISSION_ASK_AGAIN_TIME = 2592000000L // 30일

    private val datePattern = "(\\d{4})(\\d{2})(\\d{2})".toRegex()
    private val hourMinutePattern = "(\\d{2})(\\d{2})".toRegex()
    var DAY_OF_WEEK_TEXT = arrayOf("일","월","화","수","목","금","토")
    var holidaySet = HashSet<Date>()

    /**
     * True when a lies between b and c, inclusive at both ends, compared as epoch milliseconds;
     * any string that fails to parse is treated as the current moment.
     */
    fun between(a: String, aFormat: String = YYYY_MM_DD_FORMAT, b: String, bFormat: String = YYYY_MM_DD_FORMAT, c: String, cFormat: String = YYYY_MM_DD_FORMAT) : Boolean {
        return (parse(a, aFormat).time >= parse(b, bFormat).time) && (parse(a, aFormat).time <= parse(c, cFormat).time)
    }

    /**
     * DateFormat accepts either a Date or a Number of epoch milliseconds here; any other object
     * throws IllegalArgumentException.
     */
    fun format(date: Any?, format: String?, locale: Locale = Locale.getDefault()) : String = SimpleDateFormat(format, locale).format(date)

    fun compareDate(today: String?, compareDay: String?) : Int = compareDate(today, compareDay, YYYY_MM_DD_FORMAT)

    /**
     * The null checks run in order: a null today gives 0, then a null compareDay gives 1, so two
     * nulls give 0. Otherwise the parsed Dates are compared down to the finest field the pattern
     * carries.
     */
    fun compareDate(today: String?, compareDay: String?, format: String) : Int {
        return if(today == null) {
            0
        } else if(compareDay == null){
            1
        } else {
            parse(today, format).compareTo(parse(compareDay, format))
        }
    }

    /**
     * Dates match when their yyyyMMdd strings are equal, so the time of day is ignored; a null
     * date makes formatting throw, which is caught and yields false.
     */
    fun isSameDate(d1: Date?, d2: Date?): Boolean {
        val sdf = SimpleDateFormat(YYYY_MM_DD_FORMAT, Locale.getDefault())
        return try {
            sdf.format(d1) == sdf.format(d2)
        } catch(e:Exception) { false }
    }

    /**
     * Same string comparison with yyyyMM, so only year and month must match; a null date also
     * yields false.
     */
    fun isSameMonth(d1: Date?, d2: Date?): Boolean {
        val sdf = SimpleDateFormat(YYYY_MM_FORMAT, Locale.getDefault())
        return try {
            sdf.format(d1) == sdf.format(d2)
        } catch(e:Exception) { false }
    }

    /**
     * Compares against the current instant, including time of day. A date-only string for today
     * parses to today's midnight, so at any later moment that day isPast is true and isFuture is
     * false.
     */
    fun isPast(compareDay: String?, format: String = YYYY_MM_DD_FORMAT_BAR) : Boolean = compareDay != null && Calendar.getInstance().time.compareTo(parse(compareDay, format)) == 1
    fun isFuture(compareDay: String?, format: String = YYYY_MM_DD_FORMAT_BAR) : Boolean = compareDay != null && Calendar.getInstance().time.compareTo(parse(compareDay, format)) == -1

    fun isFuture(compareDate: Date?, format: String = YYYY_MM_DD_FORMAT_BAR) : Boolean = compareDate != null && Calendar.getInstance().time.compareTo(compareDate) == -1

    /**
     * Compares months first, which itself compares years; days of month are compared only when
     * year and month match. Returns 1, 0 or -1 with A on the left.
     */
    fun compareDate(calendarA: Calendar, calendarB: Calendar) : Int {
        val dayA = calendarA.get(Calendar.DAY_OF_MONTH)
        val dayB = calendarB.get(Calendar.DAY_OF_MONTH)
        val compare = compareMonth(calendarA, calendarB)

        return if(compare == 0) {
            when {
                dayA > dayB -> 1
                dayA == dayB -> 0
                else -> -1
            }
        } else {
            compare
        }
    }

    fun compareMonth(calendarA: Calendar, calendarB: Calendar) : Int {
        val monthA = calendarA.get(Calendar.MONTH)
        val monthB = calendarB.get(Calendar.MONTH)
        val compare = compareYear(calendarA, calendarB)

        return if(compare == 0) {
            when {
                monthA > monthB -> 1
                monthA == monthB -> 0
                else -> -1
            }
        } else {
            compare
        }
    }


    fun isAfter(a: String?, aFormat:String = YYYY_MM_DD_FORMAT, b: String?, bFormat:String = YYYY_MM_DD_FORMAT): Boolean = parse(a, aFormat).time > parse(b, bFormat).time
    fun isBefore(a: String?, aFormat:String = YYYY_MM_DD_FORMAT, b: String?, bFormat:String = YYYY_MM_DD_FORMAT): Boolean = parse(a, aFormat).time < parse(b, bFormat).time

    /**
     * Whole days from startDate to endDate, truncated toward zero by integer division: two times
     * 36 hours apart give 129,600,000 ms, which divides down to 1. The result is negative when
     * endDate is earlier.
     */
    fun getPeriod(startDate: String, endDate: String, format: String = YYYY_MM_DD_FORMAT) : Long = (((parse(endDate, format).time - parse(startDate, format).time) / 1000) / 60) / 60 / 24

    fun compareYear(calendarA: Calendar, calendarB: Calendar) : Int {
        val yearA = calendarA.get(Calendar.YEAR)
        val yearB = calendarB.get(Calendar.YEAR)

        return if(yearA > yearB) {
            1
        } else if(yearA == yearB){
            0
        } else {
            -1
        }
    }

    /**
     * Same cascade as compareDate(Calendar, Calendar) with the current moment on the right, so
     * only the argument's year, month and day matter.
     */
    fun compareToday(calendar: Calendar) : Int {
        val today = Calendar.getInstance()
        val dayOfCalendar = calendar[Calendar.DAY_OF_MONTH]
        val dayOfToday = today[Calendar.DAY_OF_MONTH]
        val compareMonth = compareMonth(calendar, today)
        return if (compareMonth == 0) {
            if (dayOfCalendar > dayOfToday) {
                1
            } else if (dayOfCalendar == dayOfToday) {
                0
            } else {
                -1
            }
        } else {
            compareMonth
        }
    }


    /**
     * Adds days, then months, then years to the given date, or to now when date is null. Calendar
     * clamps the day when a target month is shorter, so the order of these adds can change the
     * result near month ends.
     */
    fun getDate(
        addDate: Int = 0,
        addMonth: Int = 0,
        addYear: Int = 0,
        date : Date? = null,
    ) : Date = Calendar.getInstance().apply {
        if (date != null) {
            time = date
        }
        add(Calendar.DATE, addDate)
        add(Calendar.MONTH, addMonth)
        add(Calendar.YEAR, addYear)
    }.time
    /**
     * Applies the offsets to now and formats the result; e.g. addDate = -1 with yyyyMMdd gives
     * yesterday's date string.
     */
    fun getDateFormat(
        format: String,
        addDate: Int = 0,
        addMonth: Int = 0,
        addYear: Int = 0,
    ) : String = format(getDate(addDate, addMonth, addYear), format)




    /**
     * Works in place, leaving the calendar at the start of its minute.
     */
    fun resetSeconds(cal: Calendar) {
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
    }

    /**
     * Parses time with the given pattern. A null, unparseable or null-result string falls back to
     * the current moment, which the overload below turns into tomorrow at the current minute.
     */
    fun convertTimeToCalendar(time: String?, format: String) : Calendar = convertTimeToCalendar(try { SimpleDateFormat(format, Locale.getDefault()).parse(time!!) ?: Date() } catch (e: Exception) { Date() })

    // 주어진 시각(시:분)을 오늘 날짜에 맞추고, 이미 지났으면 다음 날로 넘긴다.
    fun convertTimeToCalendar(time: Date?) : Calendar {
        // Copies only the hour and minute from time onto today's date; a null time leaves both at
        // their current values.
        val currentCal = Calendar.getInstance()

        val cal = Calendar.getInstance()
        if(time != null) {
            cal.timeInMillis = time.time
        }
        currentCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY))
        currentCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE))

        // Dropping seconds before comparing makes a target equal to the current minute count as
        // passed: at 14:30:20, a target of 14:30 becomes today 14:30:00, which is not after now,
        // so it moves to tomorrow.
        resetSeconds(currentCal)
        val compare = currentCal.compareTo(Calendar.getInstance())
        if(compare <= 0) {
            currentCal.add(Calendar.DATE, 1)
        }

        return currentCal
    }

    /**
     * Reformats a string from one pattern to another; input that fails to parse comes out as the
     * current moment in the target pattern.
     */
    fun format(date: String?, from: String, to: String): String = format(parse(date, from), to)

    /**
     * DateFormat.parse(String) reads from the start and ignores trailing text. Any failure, a null
     * date or a null result is returned as the current moment rather than thrown.
     */
    fun parse(date: String?, format: String) : Date {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return try {
            dateFormat.parse(date)
        } catch(e: Exception) {
            null
        } ?: Date()
    }

    fun getTodayDate(format: String = YYYY_MM_DD_FORMAT) : String = format(Date(), format)

    fun getTodayDate() : String = format(Date(), YYYY_MM_DD_FORMAT)
    /**
     * JvmName renames the generated getter, which would otherwise share a JVM name and signature
     * with getTodayDate().
     */
    val todayDate: String
        @JvmName("todayDate") get() = getTodayDate()

    /**
     * Compares formatted strings, so a match means equal down to the pattern's finest field; with
     * yyyyMMdd that is the same calendar day.
     */
    fun isToday(date:Date, format: String = YYYY_MM_DD_FORMAT): Boolean = getTodayDate(format) == SimpleDateFormat(format, Locale.getDefault()).format(date)

    fun getTime(millis: Long, format: String?) : String = format(Date(millis), format)

    /**
     * Splits a duration into whole hours, then the leftover minutes, then the leftover seconds,
     * and hours are not capped at 24. For 3,723,456 ms: 1 hour leaves 123,456 ms, which is 2
     * minutes; 3,723,456 - 120,000 - 3,600,000 = 3,456 ms gives 3 seconds.
     */
    fun getTime(millis: Long, callback: (hour: Long, minutes: Long, seconds: Long) -> Unit) {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.HOURS.toMillis(hours))
        callback(hours, minutes, seconds)
    }

    /**
     * Uses the same split as the callback overload; with isMillis, millis % 1000 adds the
     * fraction, so 3,723,456 ms gives "01:02:03.456".
     */
    fun getTime(millis: Long, isMillis: Boolean = false) : String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.HOURS.toMillis(hours))

        return if(isMillis) {
            String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis % 1000)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    /**
     * Reads a yyyyMMddHHmmss string in the default zone; a string that fails to parse yields the
     * current instant.
     */
    fun getInstant(str: String): Instant {
        return parse(str, YYYY_MM_DD_HH_24_FORMAT).toInstant()
    }

    fun getDateString(time: Instant, format: String = YYYY_MM_DD_HH_MM_SS_FORMAT_TIME) : String = format(toDate(time), format)

    fun toDate(time: Instant): Date {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant())
    }

    /**
     * Year and month must both match the current ones, so the same month in another year gives
     * false.
     */
    fun isThisMonth(date: Date): Boolean {
        val currentTime = Calendar.getInstance()

        val cal = Calendar.getInstance()
        cal.time = date
        return currentTime.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                currentTime.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
    }

    /**
     * Tests the bit numbered day in the mDaysOfWeek mask: mask 5 (binary 101) gives true for day 0
     * and day 2 and false for day 1.
     */
    fun getAlarmDay(day: Int, mDaysOfWeek: Int) : Boolean {
        return mDaysOfWeek shr day and 1 == 1
    }

    /**
     * A null date gives false; otherwise year, month and day of month must all equal today's in
     * the default zone.
     */
    fun isToday(date: Date?): Boolean {
        if(date == null) return false

        val today = Calendar.getInstance()
        val target = Calendar.getInstance()
        target.time = date

        return today.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH)
    }

    fun isEqualMonth(now: Calendar, target: Calendar): Boolean {
        return now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == target.get(Calendar.MONTH)
    }

    /**
     * Returns yesterday at the current time of day.
     */
    fun limitAfterDate(): Date {
        val after = Calendar.getInstance()
        after.add(Calendar.DATE, -1)
        return after.time
    }

    /**
     * Returns the current time of day one year back plus one day. With limitAfterDate, this bounds
     * a window just under a year wide that ends yesterday.
     */
    fun limitBeforeDate(): Date {
        val before = Calendar.getInstance()
        before.add(Calendar.DATE, 1)
        before.add(Calendar.YEAR, -1)
        return before.time
    }

    /**
     * UI numbering puts Band3 1 at position 6 and shifts every other Band3 index down by two, e.g.
     * 2 to 0 and 7 to 5; getUIIndexToBand3Index reverses this.
     */
    fun getBand3IndexToUIIndex(index: Int): Int {
        return if (index == 1) {
            6
        } else {
            index - 2
        }
    }

    /**
     * The calendar index is one less than the Band3 index, so Band3 1 becomes 0;
     * getCalendarIndexToBand3Index reverses this.
     */
    fun getBand3IndexToCalendarIndex(index: Int): Int {
        return index - 1
    }

    /**
     * UI position 6 goes to Band3 1 and every other position goes up by two, e.g. 0 to 2.
     */
    fun getUIIndexToBand3Index(index: Int): Int {
        return if (index == 6) {
            1
        } else {
            index + 2
        }
    }

    /**
     * UI position 6 maps to calendar 0 and every other position goes up by one, e.g. 0 to 1;
     * getCalendarIndexToUIIndex reverses this.
     */
    fun getUIIndexToCalendarIndex(position: Int): Int {
        return if (position == 6) {
            0
        } else {
            position + 1
        }
    }

    fun getCalendarIndexToUIIndex(dayOfWeek: Int): Int {
        return if (dayOfWeek == 0) {
            6
        } else {
            dayOfWeek - 1
        }
    }

    fun getCalendarIndexToBand3Index(index: Int): Int {
        return index + 1
    }

    /**
     * key is a Calendar field constant such as Calendar.YEAR; a string that fails to parse reads
     * the field from the current moment.
     */
    fun getCalendarInfo(date: String, format: String, key: Int): Int {
        return Calendar.getInstance().apply {
            time = parse(date, format)
        }[key]
    }

    /**
     * currentTimeMillis minus elapsedRealtime estimates the wall-clock time of boot, so adding
     * millis turns a time since boot into epoch milliseconds. With a clock of 1,000,000,000 ms,
     * 400,000 ms since boot and millis 100,000, the result is 999,700,000.
     */
    fun getMillisecondFromBoot(millis: Long): Long {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + millis
    }

    /**
     * Unlike parse, a ParseException escapes to the caller here, and 0 is returned only when
     * parsing yields null; the one-argument constructor uses the default locale.
     */
    fun getMillis(strDate: String, format:String): Long {
        val format = SimpleDateFormat(format)
        return format.parse(strDate)?.time ?: 0L
    }
}
