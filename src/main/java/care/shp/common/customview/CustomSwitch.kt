package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch that tells its observers of every change of state, whether by the user or by
 * isChecked; setDefaultChecked changes the state without telling them.
 */
class CustomSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {
    interface CustomSwitchObserver {
        fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean)
    }

    private val observers = ArrayList<CustomSwitchObserver>()
    private var isNotifying = true

    init {
        setOnCheckedChangeListener { _, isChecked ->
            if (isNotifying) observers.forEach { it.onCheckStateChange(this, isChecked) }
        }
    }

    fun addSwitchObserver(observer: CustomSwitchObserver) {
        observers.add(observer)
    }

    fun setDefaultChecked(checked: Boolean) {
        isNotifying = false
        isChecked = checked
        isNotifying = true
    }
}
