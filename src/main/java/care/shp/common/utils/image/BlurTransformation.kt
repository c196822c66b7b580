package care.shp.common.utils.image

import android.content.Context
import android.graphics.Bitmap

/**
 * 화면 캡처를 흐리게 만든다. 1/radius 크기로 줄였다가 원래 크기로 늘리면서 필터링하여 흐림을 얻는다.
 */
class BlurTransformation(context: Context, private val radius: Int = 10) {

    fun blur(source: Bitmap?): Bitmap? {
        source ?: return null
        val small = Bitmap.createScaledBitmap(
            source, maxOf(1, source.width / radius), maxOf(1, source.height / radius), true
        )
        return Bitmap.createScaledBitmap(small, source.width, source.height, true)
    }
}
