/*
 * Checks whether Android runtime permissions are granted, and maps permission names to short
 * display labels. checkLocationPermissions and checkPermission both pass through
 * checkEachPermission. checkEachPermission queries each name in turn, prints the result, and
 * returns one flag per name. The Bluetooth check and the single-location checks call
 * ContextCompat.checkSelfPermission directly. No state is kept between calls.
 */
package care.shp.library.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * Checks only ACCESS_BACKGROUND_LOCATION and does no SDK version test.
     */
    fun checkBackgroundLocationPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    fun checkBluetoothPermission(context: Context): Boolean {
        // The cast expects the Bluetooth system service, but the adapter itself can still be null;
        // the next lines handle that case.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter

        var result  = false
        // The result starts from the adapter state, so a null adapter or a disabled radio yields
        // false even when every permission is granted.
        result = bluetoothAdapter?.isEnabled ?: false
        // From Android 12 (S) the checked pair is BLUETOOTH_CONNECT and BLUETOOTH_SCAN; on earlier
        // versions the BLUETOOTH and BLUETOOTH_ADMIN names are checked.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayListOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            arrayListOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }
        // map is used only for its side effect: a missing permission forces result to false, and a
        // granted one never sets it back to true. For example, adapter on, CONNECT granted and
        // SCAN denied gives false.
        permissions.map { permission ->
            val isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            if(!isGranted) result = isGranted
        }

        return result
    }

    /**
     * Returns one flag per input name, in input order, and an empty array gives an empty list.
     */
    fun checkEachPermission(context: Context, permissions: Array<out String>): List<Boolean> {
        val result = permissions.map { permission ->
            val isGranted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            println("${PermissionUtil.javaClass.simpleName} :: checkEachPermission ==> $permission: isGranted = $isGranted")
            isGranted
        }
        // Logs the combined outcome, which is true only when no entry is false.
        println("${PermissionUtil::class.java.simpleName} :: checkEachPermission ==> result:${!result.contains(false)}")
        return result
    }

    /**
     * Both fine and coarse location must be granted.
     */
    fun checkLocationPermissionLessThanQ(activity: Activity): Boolean {
        return (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Coarse and fine are always required, and from Q background location is also required, so on
     * Q and later a foreground-only grant returns false.
     */
    fun checkLocationPermissions(context: Context): Boolean {
        val permissionArray = arrayListOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).also {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                it.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

        return checkPermission(context, permissionArray.toTypedArray())
    }
    /**
     * True when no entry is false, so an empty array yields true.
     */
    fun checkPermission(context: Context, permissions: Array<out String>): Boolean {
        return !checkEachPermission(context, permissions).contains(false)
    }

    /**
     * Several names share one label, and any unlisted name gives an empty string.
     */
    fun getPermissionTitle(permission: String): String {
        return when (permission) {
            Manifest.permission.CAMERA -> "카메라"
            Manifest.permission.ACCESS_FINE_LOCATION -> "위치"
            Manifest.permission.ACCESS_COARSE_LOCATION -> "위치"
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> "위치"
            Manifest.permission.READ_PHONE_STATE -> "전화번호"
            Manifest.permission.READ_PHONE_NUMBERS -> "전화번호"
            Manifest.permission.READ_EXTERNAL_STORAGE -> "저장소"
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "저장소"
            Manifest.permission.ACTIVITY_RECOGNITION -> "활동"
            Manifest.permission.READ_CONTACTS -> "전화번호"
            Manifest.permission.READ_MEDIA_IMAGES -> "미디어"
            Manifest.permission.GET_ACCOUNTS -> "계정"
            Manifest.permission.RECEIVE_MMS -> "문자"
            Manifest.permission.RECEIVE_SMS -> "문자"
            Manifest.permission.READ_SMS -> "문자"
            Manifest.permission.READ_CALL_LOG -> "전화번호"
            Manifest.permission.RECORD_AUDIO -> "녹음"
            Manifest.permission.BLUETOOTH -> "블루투스"
            Manifest.permission.BLUETOOTH_ADMIN -> "블루투스"
            Manifest.permission.BLUETOOTH_CONNECT -> "블루투스"
            Manifest.permission.BLUETOOTH_SCAN -> "블루투스"
            else -> ""
        }
    }
}
