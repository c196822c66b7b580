/*
 * Stores the user profile JSON and the favorite-exercise JSON in the Preferences DataStore that
 * context.getDataStore() returns, and reads them back through callbacks. The setters start
 * coroutines on Dispatchers.IO and return at once, so a caller cannot tell when the write
 * finishes. The readers are suspend functions that open an edit transaction, read the key and pass
 * the parsed value to a callback. checkUpdate compares stored minimum-version values with the
 * installed version code, and getProfile also copies the profile's age into ExerciseManager.age.
 */
package care.shp.manager.repo

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import care.shp.getDataStore
import care.shp.library.util.AppUtil
import care.shp.manager.ExerciseManager
import care.shp.manager.model.UserProfileModel
import care.shp.manager.tile.QRCodeGenerator
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object DataStoreManager {

    suspend fun checkSaveList(context: Context) {
        context.getDataStore().edit { prefs ->
            println("${javaClass.simpleName} :: data store keys ==> keys:${prefs.asMap().keys.toTypedArray().contentToString()}")
        }
    }

    /**
     * 업데이트 받아야 하는지 확인
     */
    suspend fun checkUpdate(context: Context, callback: (Boolean) -> Unit) {
        // The function launches its own scope and returns right away, so the callback runs later
        // on an IO thread rather than in the caller's coroutine.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            context.getDataStore().edit { prefs ->
                val minVersionCode = prefs[longPreferencesKey("minVersionCode")] ?: 0L
                val serverMinVersion = prefs[longPreferencesKey("serverMinVersion")] ?: 0L
                val serverIsForce = prefs[booleanPreferencesKey("serverIsForceYn")] ?: false
                val appVersionCode = AppUtil.getLocalAppVersionCode(context)

                // Example with an installed version of 120 and a stored minVersionCode of 100: a
                // serverMinVersion of 130 with serverIsForceYn false gives false, while the same
                // values with serverIsForceYn true give true. When none of the keys are stored
                // they read as 0 and false, so the callback gets false.
                if (minVersionCode <= appVersionCode && (serverMinVersion <= appVersionCode || !serverIsForce)) {
                    println("ProfileSyncFragment :: AppVersionCheck ==> should not be update")

                    callback(false)
                } else {
                    println("ProfileSyncFragment :: AppVersionCheck ==> should be update")
                    callback(true)
                }
            }
        }
    }

    /**
     * 프로필 데이터 셋
     */
    fun setProfile(context: Context, profileJson: String) {
        // The JSON is parsed only for this log line, and Gson throws on malformed JSON before the
        // write below is started.
        println("setUserProfile ==> nickname:${Gson().fromJson(profileJson, UserProfileModel::class.java).nickName}")
        QRCodeGenerator.generatorQRCode(context, "12345678")
        // The profile string is saved as given, without being parsed again, and the function
        // returns before the write completes.
        CoroutineScope(Dispatchers.IO).launch {
            async {
                context.getDataStore().edit { prefs ->
                    prefs[stringPreferencesKey("profile")] = profileJson
                }
            }
        }
    }

    /**
     * 프로필 삭제
     */
    suspend fun deleteProfile(context: Context) {
        context.getDataStore().edit { prefs ->
            prefs.remove(stringPreferencesKey("profile"))
            println("${javaClass.simpleName} :: deleteProfile ==> ${prefs[stringPreferencesKey("profile")]}")
        }
    }

    /**
     * 유저 데이터 가져오기
     */
    suspend fun getProfile(context: Context, callback: (UserProfileModel?) -> Unit) {
        context.getDataStore().edit { prefs ->
            val profile = prefs[stringPreferencesKey("profile")]
            println("${javaClass.simpleName} :: getProfile ==> profile:$profile")
            // An empty stored string is handled the same way as a missing key, and the callback
            // receives null.
            if (!profile.isNullOrEmpty()) {
                val userProfile = Gson().fromJson(profile, UserProfileModel::class.java)
                callback(userProfile)
                // The age is set only after the callback has run, and only when a profile exists.
                ExerciseManager.age = userProfile.age
            } else {
                callback(null)
            }
        }
    }

    /**
     * 즐겨찾기 리스트 저장
     */
    fun setFavoriteExercise(context: Context, favoriteExerciseJson: String) {
        // The parse is used only for logging; the raw JSON string is what gets stored.
        println("setFavoriteExercise ==> list:${Gson().fromJson(favoriteExerciseJson, Set::class.java)}")
        CoroutineScope(Dispatchers.IO).launch {
            async {
                context.getDataStore().edit { prefs ->
                    prefs[stringPreferencesKey("favorite_exercise_list")] = favoriteExerciseJson
                }
            }
        }
    }

    /**
     * 즐겨찾기 리스트 가져오기
     */
    suspend fun getFavoriteExercise(context: Context, callback: (Set<String>?) -> Unit) {
        context.getDataStore().edit { prefs ->
            val list = prefs[stringPreferencesKey("favorite_exercise_list")]
            println("${javaClass.simpleName} :: getFavoriteExercise ==> favoriteExerciseList:${list}")
            // 1초 뒤 메인 스레드에서 콜백 호출
            val mHandler = Handler(Looper.getMainLooper())
            // The callback runs on the main thread 1000 ms later rather than inside the edit
            // block.
            mHandler.postDelayed({
                if (!list.isNullOrEmpty()) {
                    callback(Gson().fromJson(list, Set::class.java) as Set<String>)
                } else {
                    callback(null)
                }
            }, 1000)
        }
    }
}
