/*
 * Picks the active step-count source from the app's wearable manager and a Samsung Health
 * preference. It then turns that source into a display label or into today's stored count. Every
 * count is read from preferences and is used only when its saved date equals today's date;
 * otherwise it counts as 0. getMaxStepCount ignores the active source and takes the largest of
 * today's mobile, band and wearable counts, leaving Samsung Health out.
 */
package care.shp.common.utils

import android.content.Context
import care.shp.SHPApplication
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil

/**
 * 걸음 수 데이터 소스 관련 유틸
 */
object StepCountUtil {

    /**
     * 걸음 수 데이터 소스 정수
     */
    const val STEP_MOBILE = 0
    const val STEP_BAND = 1
    const val STEP_WEARABLE = 2
    const val STEP_SAMSUNG_HEALTH = 4

    /**
     * 걸음 수 데이터 소스 정수 값으로 반환
     */
    fun getStepCountSource(context: Context): Int {
        val band: WearableManager = SHPApplication.instance.mWearableManager
        val isBandConnected = band.isConnected()
        // This is only a type check, not a second connection check, so "wear connected" below also
        // needs isBandConnected.
        val isWearConnected = band is GalaxyWearManager
        // Order sets priority: a connected non-Galaxy band beats Samsung Health, and Samsung
        // Health beats a connected Galaxy watch; e.g. Galaxy watch connected plus Samsung Health
        // enabled gives STEP_SAMSUNG_HEALTH.
        return when {
            isBandConnected && !isWearConnected -> {
                STEP_BAND
            }

            PreferencesUtil.isSamsungHealthDataEnabled(context) -> {
                STEP_SAMSUNG_HEALTH
            }

            isBandConnected && isWearConnected -> {
                STEP_WEARABLE
            }

            else -> {
                // Also reached when a Galaxy manager exists but is disconnected and Samsung Health
                // is off.
                STEP_MOBILE

            }
        }
    }

    /**
     * 현재 기준 걸음 수 데이터 소스 타이틀 반환
     */
    fun getStepCountTitle(context: Context): String =
        when (getStepCountSource(context)) {
            // The source is recomputed on each call, so the label follows the current connection
            // and preference state.
            STEP_BAND -> {
                "밴드"

            }

            STEP_WEARABLE -> {
                "Watch"
            }

            STEP_SAMSUNG_HEALTH -> {
                "삼성헬스"
            }

            else -> {
                "모바일"
            }
        }

    /**
     * 현재 데이터 소스의 오늘 날짜 기준 걸음 수 반환 (저장된 날짜가 오늘이 아니면 0)
     */
    fun getLastStepCount(context: Context): Long {
        val todayDate = DateUtil.getTodayDate()

        // Each branch pairs the source with its own stored date; a count saved yesterday yields 0
        // rather than a stale total.
        return when (getStepCountSource(context)) {
            STEP_BAND -> {
                if (todayDate == PreferencesUtil.getBandStepCountDate(context)) {
                    PreferencesUtil.getBandStepCount(context)
                } else {
                    0
                }
            }

            STEP_WEARABLE -> {
                if (todayDate == PreferencesUtil.getWearableStepCountDate(context)) {
                    PreferencesUtil.getWearableStepCount(context)
                } else {
                    0
                }
            }

            STEP_SAMSUNG_HEALTH -> {
                if (todayDate == PreferencesUtil.getSamsungHealthStepCountDate(context)) {
                    PreferencesUtil.getSamsungHealthStepCount(context)
                } else {
                    0
                }
            }

            else -> {
                if (todayDate == PreferencesUtil.getStepCounterDate(context)) {
                    PreferencesUtil.getCurrentStepCounter(context)
                } else {
                    0
                }
            }

        }
    }

    /**
     * Returns the largest of today's mobile, band and wearable counts, whatever source is
     * currently active.
     */
    fun getMaxStepCount(context: Context): Long {
        val todayDate = DateUtil.getTodayDate()
        // Starting at 0 makes the result 0 when no source has a count dated today.
        var maxStepCount: Long = 0

        if (todayDate == PreferencesUtil.getStepCounterDate(context)) {
            maxStepCount = Math.max(maxStepCount, PreferencesUtil.getCurrentStepCounter(context))
        }

        if (todayDate == PreferencesUtil.getBandStepCountDate(context)) {
            maxStepCount = Math.max(maxStepCount, PreferencesUtil.getBandStepCount(context))
        }

        if (todayDate == PreferencesUtil.getWearableStepCountDate(context)) {
            maxStepCount = Math.max(maxStepCount, PreferencesUtil.getWearableStepCount(context))
        }
        return maxStepCount
    }
}
