/*
 * Adds up whole-number risk points from age, total cholesterol, HDL, smoking and systolic blood
 * pressure into one score. calculateScore reads a FraminghamRiskUserInfo and passes its fields to
 * one lookup function per factor. Each lookup is a when chain where the first matching upper bound
 * wins, so the ranges are checked from low to high. Smoking points are added only when isSmoker is
 * set. The object holds no state, so its functions can be called in any order.
 */
package care.shp.services.my_body

object FraminghamRiskScore {

    /**
     * Example: isMail true, age 50, cholesterol 210, HDL 45, smoker, systolic 135, isDrug false
     * gives 6 + 3 + 1 + 3 + 1 = 14.
     */
    fun calculateScore(userInfo: FraminghamRiskUserInfo): Int {
        var score = 0

        // 1. 年龄分数
        score += getAgePoint(userInfo.age, userInfo.isMail)

        // 2. 胆固醇分数
        score += getCholesterolPoint(userInfo.age, userInfo.isMail, userInfo.totalCholesterol)

        // 3. HDL分数 (High-Density Lipoprotein)
        score += getHdlPoint(userInfo.hdlCholesterol)

        // 4. 吸烟分数
        if (userInfo.isSmoker) {
            score += getSmokerPoint(userInfo.age, userInfo.isMail)
        }

        // 5. 血压分数
        score += getBloodPressurePoint(userInfo.isMail, userInfo.sysBP, userInfo.isDrug)

        return score
    }

    fun getAgePoint(age: Int, isMail: Boolean): Int {
        // 根据年龄区间和性别返回年龄分数
        return when {
            // Ages of 34 or less, including zero or negative values, fall into the lowest band,
            // and ages above 74 fall to the else branch.
            age <= 34 -> if (isMail) -9 else -7
            age <= 39 -> if (isMail) -4 else -3
            age <= 44 -> 0
            age <= 49 -> 3
            age <= 54 -> 6
            age <= 59 -> 8
            age <= 64 -> 10
            age <= 69 -> if (isMail) 11 else 12
            age <= 74 -> if (isMail) 12 else 14
            else -> if (isMail) 13 else 16
        }
    }

    fun getCholesterolPoint(age: Int, isMail: Boolean, cholesterol: Int): Int {
        // 根据胆固醇水平、年龄和性别返回相应的分数
        return when {
            // Values below 160 score 0 whatever the age and sex. The bands after it are
            // contiguous, so each value matches exactly one branch.
            cholesterol < 160 -> 0
            // Within a band, points fall as age rises. For example, cholesterol 180 at age 45
            // gives 3 for either sex.
            cholesterol in 160..199 -> when {
                age <= 39 -> 4
                age <= 49 -> 3
                age <= 59 -> 2
                age <= 69 -> 1
                else -> if (isMail) 0 else 1
            }
            cholesterol in 200..239 -> when {
                age <= 39 -> if (isMail) 7 else 8
                age <= 49 -> if (isMail) 5 else 6
                age <= 59 -> if (isMail) 3 else 4
                age <= 69 -> if (isMail) 1 else 2
                else -> if (isMail) 0 else 1
            }
            cholesterol in 240..279 -> when {
                age <= 39 -> if (isMail) 9 else 11
                age <= 49 -> if (isMail) 6 else 8
                age <= 59 -> if (isMail) 4 else 5
                age <= 69 -> if (isMail) 2 else 3
                else -> if (isMail) 1 else 2
            }
            cholesterol >= 280 -> when {
                age <= 39 -> if (isMail) 11 else 13
                age <= 49 -> if (isMail) 8 else 10
                age <= 59 -> if (isMail) 5 else 7
                age <= 69 -> if (isMail) 3 else 4
                else -> if (isMail) 1 else 2
            }
            else -> 0
        }
    }

    fun getHdlPoint(hdl: Int): Int {
        // 根据HDL水平返回相应的分数
        return when {
            // Higher HDL lowers the score: 60 or more gives -1, so together with the negative age
            // points the total can go below zero.
            hdl < 40 -> 2
            hdl in 40..49 -> 1
            hdl in 50..59 -> 0
            else -> -1
        }
    }

    fun getSmokerPoint(age: Int, isMail: Boolean): Int {
        // 根据年龄和性别返回吸烟者分数
        return when {
            // This is reached only when isSmoker is true. From age 70 on, both sexes get 1.
            age <= 39 -> if (isMail) 8 else 9
            age <= 49 -> if (isMail) 5 else 7
            age <= 59 -> if (isMail) 3 else 4
            age <= 69 -> if (isMail) 1 else 2
            else -> 1
        }
    }

    fun getBloodPressurePoint(isMail: Boolean, sysBP: Int, isDrug: Boolean): Int {
        // 根据血压水平和性别返回相应的分数
        return when {
            sysBP < 120 -> 0
            // isDrug raises the points for treated pressure. For example, at 125 with isMail false
            // the result is 3 when treated and 1 otherwise.
            sysBP in 120..129 -> when {
                isMail -> if (isDrug) 1 else 0
                else -> if (isDrug) 3 else 1
            }
            sysBP in 130..139 -> when {
                isMail -> if (isDrug) 2 else 1
                else -> if (isDrug) 4 else 2
            }
            sysBP in 140..159 -> when {
                isMail -> if (isDrug) 2 else 1
                else -> if (isDrug) 5 else 3
            }
            sysBP >= 160 -> when {
                isMail -> if (isDrug) 3 else 2
                else -> if (isDrug) 6 else 4
            }
            else -> 0
        }
    }

    /**
     * A plain mutable holder whose defaults are male, smoker and treated. calculateScore only
     * reads it and does not change it.
     */
    class FraminghamRiskUserInfo {
        // 性别，true表示男性，false表示女性
        var isMail: Boolean = true

        // 年龄
        var age: Int = 0

        // 胆固醇水平
        var totalCholesterol: Int = 0

        // HDL（高密度脂蛋白）水平
        var hdlCholesterol: Int = 0

        // 收缩压
        var sysBP: Int = 0

        // 是否为吸烟者
        var isSmoker: Boolean = true

        // 是否正在服用降压药
        var isDrug: Boolean = true
    }

    /**
     * calculateScore does not call this, so it has no effect on the total.
     */
    fun getGenderPoint(gender: String): Int {
        // 性别不影响分数，始终返回0
        return if (gender == "C01601") 0 else 0
    }
}
