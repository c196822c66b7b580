/*
 * Holds display and manual data for one supported Bluetooth LE accessory: model string, name,
 * guide title, connection and checkup manual steps, and result keys. Every field starts null and
 * is set only through plain setters, so any getter may return null. getImage derives an image
 * resource from the model string alone.
 */
package care.shp.ble.module.model

import care.shp.R

class BluetoothLeDeviceInfo {

    private var supportModel: String? = null
    private var name: String? = null
    private var guideTitle: String? = null
    private var connectManual: List<BluetoothLeManualItem>? = null
    private var checkupManual: List<BluetoothLeManualItem>? = null
    private var resultKeys: List<BluetoothLeDeviceResultConst>? = null

    fun getSupportModel(): String? {
        return supportModel
    }

    fun getName(): String? {
        return name
    }

    fun getGuideTitle(): String? {
        return guideTitle
    }

    fun getConnectManual(): List<BluetoothLeManualItem>? {
        return connectManual
    }

    fun getCheckupManual(): List<BluetoothLeManualItem>? {
        return checkupManual
    }

    fun getResultKeys(): List<BluetoothLeDeviceResultConst>? {
        return resultKeys
    }

    fun setSupportModel(supportModel: String?) {
        this.supportModel = supportModel
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setGuideTitle(guideTitle: String?) {
        this.guideTitle = guideTitle
    }

    fun setConnectManual(connectManual: List<BluetoothLeManualItem>?) {
        this.connectManual = connectManual
    }

    fun setCheckupManual(checkupManual: List<BluetoothLeManualItem>?) {
        this.checkupManual = checkupManual
    }

    fun setResultKeys(resultKeys: List<BluetoothLeDeviceResultConst>?) {
        this.resultKeys = resultKeys
    }

    /**
     * Maps the model string to an accessory image resource by exact, case-sensitive match against
     * four literals, e.g. "BP170B" gives the blood pressure image.
     */
    fun getImage(): Int {
        val supportModel = this.supportModel
        if (supportModel != null) {
            when (supportModel) {
                "SB-E103B" -> {
                    return R.drawable.shp_accessory_img_iriver
                }
                "CareSens Premier N" -> {
                    return R.drawable.shp_accessory_img_blood_glucose
                }
                "InBodyDial(W)" -> {
                    return R.drawable.shp_accessory_img_in_body
                }
                "BP170B" -> {
                    return R.drawable.shp_accessory_img_blood_pressure
                }
            }
        }
        // A null or unmatched model falls back to the transparent colour resource, so the caller
        // still gets a valid resource id rather than zero.
        return android.R.color.transparent
    }
}
