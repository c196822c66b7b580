/*
 * Turns body-composition packets into a map keyed by titles: byte 3 of each packet picks the name,
 * negative indexes are skipped, and a repeated index overwrites the earlier value.
 */
package care.shp.ble.record

object BlankRecord {
    var titles = arrayOf("WEIGHT", "BMI", "FAT", "subcutaneous_fat", "visceral_fat", "muscle_mass", "calorie", "bone_mass", "water", "age", "protein")

    private fun getWeightValue(high: Byte, low: Byte): Double {
        // The low byte is read as unsigned
        val lowValue = low.toString().toDouble()
        // The high byte counts as signed and the low byte as unsigned: high 2, low -128 gives 512
        // + 128 = 640, then 64.0.
        var highValue = (high.toString().toDouble() * 256.0) + (if (lowValue >= 0.0) lowValue else lowValue + 256.0)
        highValue /= 10.0
        return highValue
    }

    fun getBlankRecord(data: List<ByteArray>): MutableMap<String, Any> {
        val result = HashMap<String, Any>()
        for (value in data) {
            val index = value[3]
            if (index >= 0) {
                var weightValue = getWeightValue(value[4], value[5])
                if (index == 4.toByte() || index == 6.toByte() || index == 9.toByte())
                    // For indexes 4, 6 and 9 this undoes the division by ten.
                    weightValue *= 10
                result[titles[index.toInt()]] = weightValue
            }
            // 10 结束
            if (index == 10.toByte()) break
        }
        return result
    }
}
