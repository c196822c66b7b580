/*
 * Wi-Fi helpers for an Android app: reading the connected SSID, joining a peer-to-peer access
 * point through a network request, building Wi-Fi suggestions and sending the user to Wi-Fi
 * settings. The one piece of shared state is p2pCallback. Each requestWifiForP2P call releases the
 * previous callback and the process binding before it registers a new one. The callback's
 * onAvailable binds the whole process to the matched network, and its onLost undoes that binding
 * only for the network that was lost.
 */
package care.shp.common.utils

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.Settings

import care.shp.R
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.LocationUtil

object NetworkUtil {

    /**
     * Returns the SSID without quotes. Returns null when location is off, there is no connected
     * network, or the SSID is empty or unknown (no Wi-Fi connection).
     */
    fun getConnectedSSID(context: Context): String? {
        var ssid: String? = null

        // Runs only on API levels above O. If the GPS provider is off, it calls
        // LocationUtil.enabledLocation and returns null without checking the connection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (!isGpsEnabled) {
                LocationUtil.enabledLocation(context)
                return ssid
            }
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // attempt to retrieve and parse the network name
        if (cm.activeNetworkInfo?.isConnected == true) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wifiManager.connectionInfo
            if (connectionInfo != null && connectionInfo.ssid.isNotEmpty() && connectionInfo.ssid != WifiManager.UNKNOWN_SSID) {
                // The platform reports the SSID wrapped in double quotes. For example, "\"Home\""
                // becomes Home.
                ssid = connectionInfo.ssid.replace("\"".toRegex(), "")
            }
        }
        return ssid
    }

    /**
     * Holds the most recently registered P2P callback so the next request can unregister it; it
     * stays null until the first request on Q or later.
     */
    private var p2pCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Does nothing below Q. A null ssid or password is turned into an empty string before the
     * specifier is built.
     */
    fun requestWifiForP2P(context: Context, ssid: String?, password: String?) {
        val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val specifier: WifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid ?: "")
                .setWpa2Passphrase(password ?: "")
                .build()
            val request: NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()
            val connectivityManager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Clears the process binding and unregisters the old callback first. Any exception
            // from unregistering, for example when the callback is already gone, is swallowed by
            // runCatching.
            p2pCallback?.let {
                connectivityManager.bindProcessToNetwork(null)
                runCatching { connectivityManager.unregisterNetworkCallback(it) }
            }
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    (this@NetworkUtil.javaClass.simpleName + "  onAvailable:$network bind:${connectivityManager.bindProcessToNetwork(network)}").also { println(it) }

                    val networkInfo: NetworkInfo? = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

                    // These flags and the connection info below only affect what is printed; the
                    // callback does not act on them.
                    val isConnected: Boolean = networkInfo?.isConnected ?: false
                    val isConnecting: Boolean = networkInfo?.isConnectedOrConnecting ?: false
                    if (isConnected || isConnecting) {
                        println("연결 성공")
                    } else {
                        println("연결 실패")
                    }
                    val networkId = wifiManager.connectionInfo.networkId
                    val ssid = wifiManager.connectionInfo.ssid
                    println("networkId:$networkId, $ssid")
                }

                override fun onLost(network: Network) {
                    (this@NetworkUtil.javaClass.simpleName + "  onLost:$network").also { println(it) }
                    // Unbinds only when the lost network is the one currently bound, so a binding
                    // made by a later request is left in place.
                    if (connectivityManager.boundNetworkForProcess == network) {
                        connectivityManager.bindProcessToNetwork(null)
                    }

                    super.onLost(network)
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                }
            }
            p2pCallback = callback
            // If no matching network is found within 10000 ms, onUnavailable fires; the callback
            // object remains in p2pCallback either way.
            connectivityManager.requestNetwork(request, callback, 10000);
        }
    }



    /**
     * Only builds and returns the suggestion; the caller decides where to submit it.
     */
    fun requestWifiInternet(ssid: String?, password: String?): WifiNetworkSuggestion {
        val suggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid ?: "")
            .setWpa2Passphrase(password ?: "")
            .setIsAppInteractionRequired(true)
            .build()
        return suggestion
    }

    // Only builds a WifiConfiguration; it is not registered anywhere
    fun scanWifi(context: Context, ssid: String?, password: String?) {
        val conf = WifiConfiguration()
        conf.SSID = "\"SAMPLE_MOBILE\""
        conf.hiddenSSID = false
        conf.networkId = -1
    }

    fun showWifiSettingDialog(context: Context, apName: String?) {
        // On Q and later it opens the system internet connectivity panel and does not use apName.
        // Older versions show a dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
            context.startActivity(panelIntent)
        } else {
            val btnCenter = context.getString(R.string.common_dialog_btn_msg05)
            val btnLeft = context.getString(R.string.common_dialog_btn_msg01)
            val btnRight = context.getString(R.string.team_shp_dialog_wifi_message)
            // The team_shp_dialog_wifi_message string is a format template filled in with apName.
            val msg = String.format(btnRight, apName)

            val dialogListener: IDialogButtonListener = object : IDialogButtonListener() {
                // Only the right button is overridden, and it opens the full Wi-Fi settings
                // screen.
                override fun onRightClick() {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    context.startActivity(intent)
                }
            }
            val dialog: CommonDialog = CommonDialog(
                context,
                btnCenter,
                btnLeft,
                msg,
                dialogListener
            )
            dialog.setTitle(context.getString(R.string.team_shp_dialog_title))
            dialog.show()
        }
    }
}
