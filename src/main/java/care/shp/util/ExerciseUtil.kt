/*
 * Supplies a fixed catalog of exercise entries and three lookups over it: a favorites list built
 * from stored code strings, a drawable for any code, and a heart-rate zone from a reading and an
 * age. The catalog, the default favorites set and the icon map are all keyed by the strings in
 * Const, and in this file only the _M constants and ETC serve as keys. getMyFavoriteExerciseList
 * filters the catalog against the given codes, falling back to a default set when none are given.
 * getExerciseIcon resolves a code through a map built anew on each call, with ic_etc as the
 * fallback. Nothing is mutated after initialization, so calls need no particular order.
 */
package care.shp.util

import care.shp.R

import java.io.Serializable

/**
 * A Kotlin object, so every member is reached as ExerciseUtil.member without creating an instance.
 */
object ExerciseUtil {
    /**
     * One catalog entry. exerciseCode is a Const string, exerciseIcon a drawable resource id and
     * displayName a string resource id, as the catalog fills them. Data-class equality compares
     * all three fields. Serializable holds for Java serialization because String and Int fields
     * are themselves serializable.
     */
    data class ExerciseModel(val exerciseCode: String, val exerciseIcon: Int, val displayName: Int): Serializable

    /**
     * Fallback selection used when the caller passes null or an empty set. All 10 codes here have
     * catalog entries, so the default result has 10 items. Hash-set order does not matter, because
     * the output order comes from the catalog.
     */
    private val defExerciseList = hashSetOf(
        Const.RUNNING_M, Const.WALKING_M, Const.WEIGHT_TRAINING_M, Const.TREADMILL_M,
        Const.SWIMMING_I_M, Const.CYCLE_M, Const.CLIMB_MILL_M, Const.GOLF_M,
        Const.HIKING_M, Const.ELLIPTICAL_M)

    /**
     * Returns the catalog entries whose code is in codes, in catalog order rather than in the
     * order of codes. Codes with no catalog entry are dropped without any message. Example: codes
     * {GOLF_M, RUNNING_M} gives the running entry and then the golf entry, because running comes
     * first in the catalog, and the other 18 catalog entries are each logged.
     */
    fun getMyFavoriteExerciseList(codes: Set<String>?): ArrayList<ExerciseModel> {
        val arrayList = arrayListOf<ExerciseModel>()
        // isNullOrEmpty treats null and an empty set alike, so a caller with nothing saved gets
        // the default set. In both branches list is a non-null Set<String>, because codes is
        // smart-cast once the null check fails.
        val list = if (codes.isNullOrEmpty()) defExerciseList else codes

        // Builds a new catalog for this call and visits all 20 of its entries once each, so no
        // entry can be added twice.
        getAllFavoriteExerciseList().forEach { exercise ->
            if(list.contains(exercise.exerciseCode)) {
                arrayList.add(exercise)
            } else {
                // Prints to standard output once for each catalog entry that is not selected. The
                // prefix is the simple class name of the result list, ArrayList, not the name of
                // this object. With the default set, each call prints 10 such lines.
                System.out.println("${arrayList.javaClass.simpleName} :: getMyFavoriteExerciseList ==> not contain code:${exercise.exerciseCode}")
            }
        }

        // The list is new on every call, so a caller may add, remove or reorder items without
        // affecting later calls.
        return arrayList
    }

    /**
     * Fixed catalog of 20 selectable entries, and its order is the output order of
     * getMyFavoriteExerciseList. Each code here also has a key in getExerciseIconMapper with the
     * same drawable, so getExerciseIcon(entry.exerciseCode) equals entry.exerciseIcon. Adding an
     * entry here without a matching map key would make those two differ.
     */
    private fun getAllFavoriteExerciseList(): ArrayList<ExerciseModel> {
        // ETC is the last element, so when it is selected it always ends the favorites list.
        return arrayListOf(
            ExerciseModel(Const.RUNNING_M, R.drawable.ico_eh0211, R.string.exercise_running),
            ExerciseModel(Const.WEIGHT_TRAINING_M, R.drawable.ico_eh0304, R.string.exercise_weight_training),
            ExerciseModel(Const.TREADMILL_M, R.drawable.ico_eh0325, R.string.exercise_treadmill),
            ExerciseModel(Const.SWIMMING_I_M, R.drawable.ico_eh0280, R.string.exercise_swim),
            ExerciseModel(Const.WALKING_M, R.drawable.ico_eh0238, R.string.exercise_walk),
            ExerciseModel(Const.CYCLE_M, R.drawable.ico_eh0298, R.string.exercise_cycle),
            ExerciseModel(Const.PILATES_M, R.drawable.ico_eh0328, R.string.exercise_pilates),
            ExerciseModel(Const.CIRCUIT_M, R.drawable.ico_eh0277, R.string.exercise_circuit),
            ExerciseModel(Const.CLIMB_MILL_M, R.drawable.ico_eh0313, R.string.exercise_climb_mill),
            ExerciseModel(Const.GOLF_M, R.drawable.ico_eh0202, R.string.exercise_golf),
            ExerciseModel(Const.HIKING_M, R.drawable.ico_eh0208, R.string.exercise_hiking),
            ExerciseModel(Const.ELLIPTICAL_M, R.drawable.ico_eh0307, R.string.exercise_elliptical),
            ExerciseModel(Const.STRETCHING_M, R.drawable.ico_eh0292, R.string.exercise_stretching),
            ExerciseModel(Const.BODY_PUMP_M, R.drawable.ico_eh0265, R.string.exercise_body_pump),
            ExerciseModel(Const.STEPPER_M, R.drawable.ico_eh0289, R.string.exercise_stepper),
            ExerciseModel(Const.TEAM_SHP_M, R.drawable.ico_eh0343, R.string.exercise_team_shp),
            ExerciseModel(Const.SCREEN_GOLF_M, R.drawable.ico_eh0340, R.string.exercise_screen_golf),
            ExerciseModel(Const.BODY_WEIGHT_M, R.drawable.ico_eh0373, R.string.exercise_body_weight),
            ExerciseModel(Const.YOGA_M, R.drawable.ico_eh0301, R.string.exercise_yoga),
            ExerciseModel(Const.ETC, R.drawable.ic_etc, R.string.exercise_etc)
        )
    }


    /**
     * Maps every known _M code, plus ETC, to a drawable. Many codes share one icon: for example,
     * PILATES_M, PILATES_HS_M, FUSION_PILATES_M and PILATES_PLUS_M all map to ico_eh0328. Nothing
     * caches the table, so a new HashMap is allocated on each call.
     */
    private fun getExerciseIconMapper(): Map<String, Int> {
        // hashMapOf keeps one value per key, so a key listed twice here would keep only its last
        // pair.
        return hashMapOf(
            Const.RUNNING_M to R.drawable.ico_eh0211,
            Const.RUNNING5_M to R.drawable.ico_eh0364,
            Const.RUNNING10_M to R.drawable.ico_eh0367,
            Const.WALKING_M to R.drawable.ico_eh0238,
            Const.BICYCLE_M to R.drawable.ico_eh0229,
            Const.HIKING_M to R.drawable.ico_eh0208,
            Const.SOCCER_M to R.drawable.ico_eh0250,
            Const.BASKETBALL_M to R.drawable.ico_eh0205,
            Const.BASEBALL_M to R.drawable.ico_eh0235,
            Const.TRACKING_M to R.drawable.ico_eh0253,
            Const.INLINESKATING_M to R.drawable.ico_eh0244,
            Const.SKI_M to R.drawable.ico_eh0226,
            Const.SNOWBOARD_M to R.drawable.ico_eh0223,
            Const.PADDLEBOADING_M to R.drawable.ico_eh0256,
            Const.FUTSAL_M to R.drawable.ico_eh0259,
            Const.ROWING_M to R.drawable.ico_eh0247,
            Const.ROCK_CLIMING_M to R.drawable.ico_eh0232,
            Const.GOLF_M to R.drawable.ico_eh0202,
            Const.SURFING_M to R.drawable.ico_eh0214,
            Const.WATER_SKIING_M to R.drawable.ico_eh0217,
            Const.WAKE_BOARDING_M to R.drawable.ico_eh0241,
            Const.SWIMMING_O_M to R.drawable.ico_eh0220,
            Const.TREADMILL_M to R.drawable.ico_eh0325,
            Const.CYCLE_M to R.drawable.ico_eh0298,
            Const.STEPPER_M to R.drawable.ico_eh0289,
            Const.ELLIPTICAL_M to R.drawable.ico_eh0307,
            Const.CLIMB_MILL_M to R.drawable.ico_eh0313,
            Const.SWIMMING_I_M to R.drawable.ico_eh0280,
            Const.STRETCHING_M to R.drawable.ico_eh0292,
            Const.YOGA_M to R.drawable.ico_eh0301,
            Const.PILATES_M to R.drawable.ico_eh0328,
            Const.WEIGHT_TRAINING_M to R.drawable.ico_eh0304,
            Const.CROSSFIT_M to R.drawable.ico_eh0310,
            Const.TABATA_M to R.drawable.ico_eh0316,
            Const.STEP_BOX_M to R.drawable.ico_eh0286,
            Const.PILOXING_M to R.drawable.ico_eh0331,
            Const.CIRCUIT_M to R.drawable.ico_eh0277,
            Const.SPINNING_M to R.drawable.ico_eh0295,
            Const.BALLET_FIT_M to R.drawable.ico_eh0268,
            Const.BODY_PUMP_M to R.drawable.ico_eh0265,
            Const.SQUASH_M to R.drawable.ico_eh0283,
            Const.DANCING_M to R.drawable.ico_eh0262,
            Const.PINGPONG_M to R.drawable.ico_eh0319,
            Const.BADMINTON_M to R.drawable.ico_eh0271,
            Const.TENNIS_M to R.drawable.ico_eh0322,
            Const.BOXING_M to R.drawable.ico_eh0274,
            Const.HAND_BALL_M to R.drawable.ico_eh0334,
            Const.TEAM_SHP_M to R.drawable.ico_eh0343,
            Const.TREADMILL_SENSOR_M to R.drawable.ico_eh0370,
            Const.BOWLING_M to R.drawable.ico_eh0337,
            Const.SCREEN_GOLF_M to R.drawable.ico_eh0340,
            Const.ETC to R.drawable.ic_etc,
            Const.BODY_WEIGHT_M to R.drawable.ico_eh0373,
            Const.PILATES_HS_M to R.drawable.ico_eh0328,
            Const.YOGA_HS_M to R.drawable.ico_eh0301,
            Const.BODY_WEIGHT_BURN_M to R.drawable.ico_eh0373,
            Const.CORE_BLAST_HS_M to R.drawable.ico_eh0373,
            Const.WHOLE_BODY_CONNECTION_WORK_OUT_M to R.drawable.ico_eh0373,
            Const.FIT_BODY_M to R.drawable.ico_eh0373,
            Const.WOMANS_SLENDER_FIT_M to R.drawable.ico_eh0373,
            Const.CALORIE_BURN_M to R.drawable.ico_eh0373,
            Const.FAT_BURNING_CLASS_M to R.drawable.ico_eh0373,
            Const.KOREAN_BALLET_BALANCE_M to R.drawable.ico_eh0262,
            Const.COMBAT_JAM_M to R.drawable.ico_eh0262,
            Const.FUSION_PILATES_M to R.drawable.ico_eh0328,
            Const.JESSICA_BALLET_PILATES_M to R.drawable.ico_eh0328,
            Const.ACTIVE_PILATES_M to R.drawable.ico_eh0328,
            Const.WAKEUP_PILATES_M to R.drawable.ico_eh0328,
            Const.BOOST_YOUR_DAY_M to R.drawable.ico_eh0421,
            Const.FUNCTIONAL_TRAINING_M to R.drawable.ico_eh0421,
            Const.RECOVERY_EXERCISE_M to R.drawable.ico_eh0421,
            Const.SLOW_YOGA_M to R.drawable.ico_eh0301,
            Const.HONEY_YOGA_M to R.drawable.ico_eh0301,
            Const.PRIMAL_YOGA_M to R.drawable.ico_eh0301,
            Const.CROSS_MIX_M to R.drawable.ico_eh0373,
            Const.KICK_AND_DROP_M to R.drawable.ico_eh0373,
            Const.ABT_CORE_TONING_M to R.drawable.ico_eh0373,
            Const.DUMBBELL_WORKOUT_M to R.drawable.ico_eh0373,
            Const.CARDIO_DANCE_M to R.drawable.ico_eh0262,
            Const.KICK_BOXING_M to R.drawable.ico_eh0262,
            Const.BEAT_FIT_DANCE_M to R.drawable.ico_eh0262,
            Const.PILATES_PLUS_M to R.drawable.ico_eh0328,
            Const.HEAL_YOUR_BODY_M to R.drawable.ico_eh0421,
            Const.HEALING_YOGA_M to R.drawable.ico_eh0301,
            Const.EMPOWERING_YOGA_M to R.drawable.ico_eh0301,
            Const.EDM_YOGA_FLIGHT_M to R.drawable.ico_eh0301
        )
    }

    /**
     * Returns the drawable for a code by exact, case-sensitive string match. Any code missing from
     * the map falls back to ic_etc, which is also the explicit value for ETC. That includes every
     * _S and _W constant and any unknown string. Example: getExerciseIcon(Const.RUNNING_M) returns
     * ico_eh0211, while getExerciseIcon(Const.RUNNING_S) returns ic_etc.
     */
    fun getExerciseIcon(id: String): Int {
        // getOrElse runs the lambda only when the key is missing. Every stored value is a non-null
        // Int, so a present key always returns its own drawable.
        return getExerciseIconMapper().getOrElse(id) { R.drawable.ic_etc }
    }

    /**
     * Puts a heart-rate reading into zone 0 to 5 by its share of an estimated maximum of 220 minus
     * age. Example: age 40 gives a maximum of 180. hrm 150 is 83.3 percent, which fails the 90
     * test and passes the 80 test, so the zone is 4. hrm 85 is 47.2 percent, so the zone is 0.
     */
    fun getZoneLevel(hrm: Double, age: Int): Int {
        // Plain Int subtraction with no range check on age, so any Int is accepted.
        val maxHeartRate = 220 - age

        // hrm is a Double, so the Int divisor is widened and nothing is truncated. At age 220 the
        // divisor is 0: a positive hrm gives Infinity and zone 5, while hrm 0 gives NaN, which
        // fails every comparison and lands in zone 0. Above age 220 the maximum is negative, so a
        // positive hrm gives a negative percentage and zone 0.
        val percentage = (hrm / maxHeartRate) * 100

        // Bands are tested from the highest down, and the first true branch wins. Each threshold
        // is therefore an inclusive lower bound: exactly 90 percent is zone 5 and 89.99 is zone 4.
        // Testing in ascending order would stop every high reading at zone 1.
        return when {
            percentage >= 90 -> 5
            percentage >= 80 -> 4
            percentage >= 70 -> 3
            percentage >= 60 -> 2
            // Anything below 50 percent, including negative values, falls through to 0.
            percentage >= 50 -> 1
            else -> 0
        }
    }

    /**
     * String codes grouped in threes per activity by the suffixes _M, _S and _W. In this file only
     * the _M constants and ETC appear in the catalog, the default set or the icon map. Because
     * they are const val, callers compile the literal strings into their own code.
     */
    object Const {
        const val RUNNING_M = "EH0211"
        const val RUNNING_S = "EH0210"
        const val RUNNING_W = "EH0212"

        const val RUNNING5_M = "EH0364"
        const val RUNNING5_S = "EH0363"
        const val RUNNING5_W = "EH0365"

        const val RUNNING10_M = "EH0367"
        const val RUNNING10_S = "EH0366"
        const val RUNNING10_W = "EH0368"

        const val WALKING_M = "EH0238"
        const val WALKING_S = "EH0237"
        const val WALKING_W = "EH0239"

        const val TREADMILL_M = "EH0325"
        const val TREADMILL_S = "EH0324"
        const val TREADMILL_W = "EH0326"

        const val HIKING_M = "EH0208"
        const val HIKING_S = "EH0207"
        const val HIKING_W = "EH0209"

        /**
         * TREADMILL_SMART and TREADMILL_SENSOR hold identical strings. The icon map lists only
         * TREADMILL_SENSOR_M, yet a lookup with TREADMILL_SMART_M finds the same entry, because
         * keys compare by string value.
         */
        const val TREADMILL_SMART_M = "EH0370"
        const val TREADMILL_SMART_S = "EH0369"
        const val TREADMILL_SMART_W = "EH0371"

        const val BICYCLE_M = "EH0229"
        const val BICYCLE_S = "EH0228"
        const val BICYCLE_W = "EH0230"

        const val SURFING_M = "EH0214"
        const val SURFING_S = "EH0213"
        const val SURFING_W = "EH0215"

        const val WATER_SKIING_M = "EH0217"
        const val WATER_SKIING_S = "EH0216"
        const val WATER_SKIING_W = "EH0218"

        const val WAKE_BOARDING_M = "EH0241"
        const val WAKE_BOARDING_S = "EH0240"
        const val WAKE_BOARDING_W = "EH0242"

        /**
         * SWIMMING_I_M is the swimming code used in the catalog and the default set. It maps to
         * ico_eh0280, which differs from the icon for SWIMMING_O_M.
         */
        const val SWIMMING_I_M = "EH0280"
        const val SWIMMING_I_S = "EH0279"
        const val SWIMMING_I_W = "EH0281"

        /**
         * SWIMMING_O_M has an icon-map key but no catalog entry, so it gets its own icon but
         * cannot be returned as a favorite.
         */
        const val SWIMMING_O_M = "EH0220"
        const val SWIMMING_O_S = "EH0219"
        const val SWIMMING_O_W = "EH0221"

        const val INLINESKATING_M = "EH0244"
        const val INLINESKATING_S = "EH0243"
        const val INLINESKATING_W = "EH0245"

        const val ROCK_CLIMING_M = "EH0232"
        const val ROCK_CLIMING_S = "EH0231"
        const val ROCK_CLIMING_W = "EH0233"

        const val PADDLEBOADING_M = "EH0256"
        const val PADDLEBOADING_S = "EH0255"
        const val PADDLEBOADING_W = "EH0257"

        const val SKI_M = "EH0226"
        const val SKI_S = "EH0225"
        const val SKI_W = "EH0227"

        const val SNOWBOARD_M = "EH0223"
        const val SNOWBOARD_S = "EH0222"
        const val SNOWBOARD_W = "EH0224"

        const val ROWING_M = "EH0247"
        const val ROWING_S = "EH0246"
        const val ROWING_W = "EH0248"

        const val GOLF_M = "EH0202"
        const val GOLF_S = "EH0201"
        const val GOLF_W = "EH0203"

        const val FUTSAL_M = "EH0259"
        const val FUTSAL_S = "EH0258"
        const val FUTSAL_W = "EH0260"

        const val PINGPONG_M = "EH0319"
        const val PINGPONG_S = "EH0318"
        const val PINGPONG_W = "EH0320"

        const val TENNIS_M = "EH0322"
        const val TENNIS_S = "EH0321"
        const val TENNIS_W = "EH0323"

        const val SQUASH_M = "EH0283"
        const val SQUASH_S = "EH0282"
        const val SQUASH_W = "EH0284"

        const val BASKETBALL_M = "EH0205"
        const val BASKETBALL_S = "EH0204"
        const val BASKETBALL_W = "EH0206"

        const val SOCCER_M = "EH0250"
        const val SOCCER_S = "EH0249"
        const val SOCCER_W = "EH0251"

        const val TRACKING_M = "EH0253"
        const val TRACKING_S = "EH0252"
        const val TRACKING_W = "EH0254"

        const val BASEBALL_M = "EH0235"
        const val BASEBALL_S = "EH0234"
        const val BASEBALL_W = "EH0236"

        const val CYCLE_M = "EH0298"
        const val CYCLE_S = "EH0297"
        const val CYCLE_W = "EH0299"

        const val STEPPER_M = "EH0289"
        const val STEPPER_S = "EH0288"
        const val STEPPER_W = "EH0290"

        const val ELLIPTICAL_M = "EH0307"
        const val ELLIPTICAL_S = "EH0306"
        const val ELLIPTICAL_W = "EH0308"

        const val CLIMB_MILL_M = "EH0313"
        const val CLIMB_MILL_S = "EH0312"
        const val CLIMB_MILL_W = "EH0314"

        const val SPINNING_M = "EH0295"
        const val SPINNING_S = "EH0294"
        const val SPINNING_W = "EH0296"

        const val STRETCHING_M = "EH0292"
        const val STRETCHING_S = "EH0291"
        const val STRETCHING_W = "EH0293"

        const val YOGA_M = "EH0301"
        const val YOGA_S = "EH0300"
        const val YOGA_W = "EH0302"

        const val PILATES_M = "EH0328"
        const val PILATES_S = "EH0327"
        const val PILATES_W = "EH0329"

        const val WEIGHT_TRAINING_M = "EH0304"
        const val WEIGHT_TRAINING_S = "EH0303"
        const val WEIGHT_TRAINING_W = "EH0305"

        const val BODY_PUMP_M = "EH0265"
        const val BODY_PUMP_S = "EH0264"
        const val BODY_PUMP_W = "EH0266"

        const val CROSSFIT_M = "EH0310"
        const val CROSSFIT_S = "EH0309"
        const val CROSSFIT_W = "EH0311"

        const val TABATA_M = "EH0316"
        const val TABATA_S = "EH0315"
        const val TABATA_W = "EH0317"

        const val STEP_BOX_M = "EH0286"
        const val STEP_BOX_S = "EH0285"
        const val STEP_BOX_W = "EH0287"

        const val PILOXING_M = "EH0331"
        const val PILOXING_S = "EH0330"
        const val PILOXING_W = "EH0332"

        const val CIRCUIT_M = "EH0277"
        const val CIRCUIT_S = "EH0276"
        const val CIRCUIT_W = "EH0278"

        const val BOXING_M = "EH0274"
        const val BOXING_S = "EH0273"
        const val BOXING_W = "EH0275"

        const val BADMINTON_M = "EH0271"
        const val BADMINTON_S = "EH0270"
        const val BADMINTON_W = "EH0272"

        const val BALLET_FIT_M = "EH0268"
        const val BALLET_FIT_S = "EH0267"
        const val BALLET_FIT_W = "EH0269"

        const val DANCING_M = "EH0262"
        const val DANCING_S = "EH0261"
        const val DANCING_W = "EH0263"

        const val BOWLING_M = "EH0337"
        const val BOWLING_S = "EH0336"
        const val BOWLING_W = "EH0338"

        const val HAND_BALL_M = "EH0334"
        const val HAND_BALL_S = "EH0333"
        const val HAND_BALL_W = "EH0335"

        const val TEAM_SHP_M = "EH0343"
        const val TEAM_SHP_S = "EH0342"
        const val TEAM_SHP_W = "EH0344"

        /**
         * Same three values as the TREADMILL_SMART group. Equality and map lookups see only the
         * strings, so either name behaves identically.
         */
        const val TREADMILL_SENSOR_M = "EH0370"
        const val TREADMILL_SENSOR_S = "EH0369"
        const val TREADMILL_SENSOR_W = "EH0371"

        const val SCREEN_GOLF_M = "EH0340"
        const val SCREEN_GOLF_S = "EH0339"
        const val SCREEN_GOLF_W = "EH0341"

        const val BODY_WEIGHT_M = "EH0373"
        const val BODY_WEIGHT_S = "EH0372"
        const val BODY_WEIGHT_W = "EH0374"

        /**
         * None of the _M codes from here to the end has a catalog entry. Each has an icon-map key,
         * and most share a generic drawable such as ico_eh0373, ico_eh0301, ico_eh0328 or
         * ico_eh0262.
         */
        const val PILATES_HS_M = "EH0376"
        const val PILATES_HS_S = "EH0375"
        const val PILATES_HS_W = "EH0377"

        const val YOGA_HS_M = "EH0379"
        const val YOGA_HS_S = "EH0378"
        const val YOGA_HS_W = "EH0380"

        const val BODY_WEIGHT_BURN_M = "EH0382"
        const val BODY_WEIGHT_BURN_S = "EH0381"
        const val BODY_WEIGHT_BURN_W = "EH0383"

        const val CORE_BLAST_HS_M = "EH0385"
        const val CORE_BLAST_HS_S = "EH0384"
        const val CORE_BLAST_HS_W = "EH0386"

        const val CALORIE_BURN_M = "EH0397"
        const val CALORIE_BURN_S = "EH0396"
        const val CALORIE_BURN_W = "EH0398"

        const val WHOLE_BODY_CONNECTION_WORK_OUT_M = "EH0388"
        const val WHOLE_BODY_CONNECTION_WORK_OUT_S = "EH0387"
        const val WHOLE_BODY_CONNECTION_WORK_OUT_W = "EH0389"

        const val FAT_BURNING_CLASS_M = "EH0400"
        const val FAT_BURNING_CLASS_S = "EH0399"
        const val FAT_BURNING_CLASS_W = "EH0401"

        const val FIT_BODY_M = "EH0391"
        const val FIT_BODY_S = "EH0390"
        const val FIT_BODY_W = "EH0392"

        const val COMBAT_JAM_M = "EH0406"
        const val COMBAT_JAM_S = "EH0405"
        const val COMBAT_JAM_W = "EH0407"

        const val WOMANS_SLENDER_FIT_M = "EH0394"
        const val WOMANS_SLENDER_FIT_S = "EH0393"
        const val WOMANS_SLENDER_FIT_W = "EH0395"

        const val CARDIO_DANCE_M = "EH0451"
        const val CARDIO_DANCE_S = "EH0450"
        const val CARDIO_DANCE_W = "EH0452"

        const val KOREAN_BALLET_BALANCE_M = "EH0403"
        const val KOREAN_BALLET_BALANCE_S = "EH0402"
        const val KOREAN_BALLET_BALANCE_W = "EH0404"

        const val FUSION_PILATES_M = "EH0409"
        const val FUSION_PILATES_S = "EH0408"
        const val FUSION_PILATES_W = "EH0410"

        const val JESSICA_BALLET_PILATES_M = "EH0412"
        const val JESSICA_BALLET_PILATES_S = "EH0411"
        const val JESSICA_BALLET_PILATES_W = "EH0413"

        const val ACTIVE_PILATES_M = "EH0415"
        const val ACTIVE_PILATES_S = "EH0414"
        const val ACTIVE_PILATES_W = "EH0416"

        const val WAKEUP_PILATES_M = "EH0418"
        const val WAKEUP_PILATES_S = "EH0417"
        const val WAKEUP_PILATES_W = "EH0419"

        /**
         * BOOST_YOUR_DAY_M maps to ico_eh0421, which it shares with FUNCTIONAL_TRAINING_M,
         * RECOVERY_EXERCISE_M and HEAL_YOUR_BODY_M.
         */
        const val BOOST_YOUR_DAY_M = "EH0421"
        const val BOOST_YOUR_DAY_S = "EH0420"
        const val BOOST_YOUR_DAY_W = "EH0422"

        const val RECOVERY_EXERCISE_M = "EH0427"
        const val RECOVERY_EXERCISE_S = "EH0426"
        const val RECOVERY_EXERCISE_W = "EH0428"

        const val FUNCTIONAL_TRAINING_M = "EH0424"
        const val FUNCTIONAL_TRAINING_S = "EH0423"
        const val FUNCTIONAL_TRAINING_W = "EH0425"

        const val PRIMAL_YOGA_M = "EH0436"
        const val PRIMAL_YOGA_S = "EH0435"
        const val PRIMAL_YOGA_W = "EH0437"

        const val HONEY_YOGA_M = "EH0433"
        const val HONEY_YOGA_S = "EH0432"
        const val HONEY_YOGA_W = "EH0434"

        const val SLOW_YOGA_M = "EH0430"
        const val SLOW_YOGA_S = "EH0429"
        const val SLOW_YOGA_W = "EH0431"

        const val ABT_CORE_TONING_M = "EH0445"
        const val ABT_CORE_TONING_S = "EH0444"
        const val ABT_CORE_TONING_W = "EH0446"

        const val DUMBBELL_WORKOUT_M = "EH0448"
        const val DUMBBELL_WORKOUT_S = "EH0447"
        const val DUMBBELL_WORKOUT_W = "EH0449"

        const val CROSS_MIX_M = "EH0439"
        const val CROSS_MIX_S = "EH0438"
        const val CROSS_MIX_W = "EH0440"

        const val KICK_AND_DROP_M = "EH0442"
        const val KICK_AND_DROP_S = "EH0441"
        const val KICK_AND_DROP_W = "EH0443"

        const val KICK_BOXING_M = "EH0454"
        const val KICK_BOXING_S = "EH0453"
        const val KICK_BOXING_W = "EH0455"

        const val BEAT_FIT_DANCE_M = "EH0457"
        const val BEAT_FIT_DANCE_S = "EH0456"
        const val BEAT_FIT_DANCE_W = "EH0458"

        const val PILATES_PLUS_M = "EH0460"
        const val PILATES_PLUS_S = "EH0459"
        const val PILATES_PLUS_W = "EH0461"

        const val HEAL_YOUR_BODY_M = "EH0463"
        const val HEAL_YOUR_BODY_S = "EH0462"
        const val HEAL_YOUR_BODY_W = "EH0464"

        const val HEALING_YOGA_M = "EH0466"
        const val HEALING_YOGA_S = "EH0465"
        const val HEALING_YOGA_W = "EH0467"

        const val EMPOWERING_YOGA_M = "EH0469"
        const val EMPOWERING_YOGA_S = "EH0468"
        const val EMPOWERING_YOGA_W = "EH0470"

        const val EDM_YOGA_FLIGHT_M = "EH0472"
        const val EDM_YOGA_FLIGHT_S = "EH0471"
        const val EDM_YOGA_FLIGHT_W = "EH0473"

        /**
         * ETC has no _S or _W counterpart. It is the only catalog code whose icon-map value is
         * ic_etc, so it shows the same icon as any code missing from the map.
         */
        const val ETC = "EH0000"
    }
}
