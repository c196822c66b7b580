/*
 * Keeps one shared TCP connection for live exercise data. createSocket opens the socket on a
 * background thread, reports the connection state on the UI thread, sends a "connect" message with
 * the profile's nickname and age, and then starts a reader thread. Each outgoing message is turned
 * into JSON with Gson and written with writeUTF on its own short-lived thread. Each incoming
 * string is parsed into GXSocketData and handed to the callback on the UI thread until a "finish"
 * command arrives. setServerIP has to run before createSocket, and sendData and sendSummary do
 * nothing unless isRun is set.
 */
package care.shp.services.dashboard.activity.teamshp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import care.shp.common.utils.CommonUtil
import care.shp.model.data.ExerciseSummaryModel
import care.shp.model.server.ProfileModel
import com.google.gson.Gson
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket

class SocketManager(private var activity: Activity?) {

    companion object {
        private var socketManager: SocketManager? = null
        fun getSocketManager(activity: Activity?): SocketManager {
            // Later calls return the same instance and, when given an activity, make it the one
            // the instance uses.
            return socketManager?.also { if (activity != null) it.activity = activity }
                ?: SocketManager(activity).apply { socketManager = this }
        }

        /**
         * Returns null until the overload that takes an activity has been called once.
         */
        fun getSocketManager(): SocketManager? {
            return socketManager
        }

        /**
         * Read timeout in milliseconds. A readUTF that waits longer throws an IOException, which
         * ends the reader loop.
         */
        private const val SocketTimeOut = 20 * 1000 // 20sec


    }

    /**
     * Host and port are set by setServerIP; until then the port stays 0.
     */
    private var ServerIP: String? = null
    private var ServerPort: Int = 0


    /**
     * Set by createSocket and cleared by close, and it gates both send paths.
     */
    var isRun = false
    private var state = 0
    private var age = 0
    private var nickName: String? = null
    private var callback: SocketDataCallback? = null

    private var socketThread: Thread? = null
    private var sendThread: Thread? = null
    private var receiveThread: Thread? = null

    private var socket: Socket? = null
    private var dataInputStream: DataInputStream? = null
    private var dataOutputStream: DataOutputStream? = null

    /**
     * Bound to the looper of the thread that builds the manager, so that thread must have one.
     * send posts 2 after every write to drop its thread reference.
     */
    private val handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> interruptSocketThread()
                2 -> interruptSendThread()
                3 -> {
                    interruptReceiveThread()
                }
            }
        }
    }

    private fun receive() {
        receiveThread = Thread {
            try {
                var data: GXSocketData
                do {
                    // Blocks until a length-prefixed UTF string arrives or the read timeout
                    // passes.
                    val jsonObject = dataInputStream!!.readUTF()
                    data = Gson().fromJson(jsonObject, GXSocketData::class.java)
                    receive(data)
                } while ("finish" != data.command)
                dataInputStream!!.close()
            } catch (e: IOException) {
                // Any read failure ends the loop, including the timeout or a socket closed by
                // close.
                interruptReceiveThread()
            }
        }.apply { start() }
    }

    private fun receive(data: GXSocketData) {

        // Both activity and callback must be non-null when a message is delivered.
        activity!!.runOnUiThread { callback!!.onResponse(data) }

    }

    private fun interruptReceiveThread() {
        if (receiveThread != null) {
            receiveThread!!.interrupt()
            receiveThread = null
        }
    }

    private fun interruptSendThread() {
        if (sendThread != null) {
            sendThread!!.interrupt()
            sendThread = null
        }
    }

    private fun interruptSocketThread() {
        if (socketThread != null) {
            socketThread!!.interrupt()
            socketThread = null
        }
    }

    private fun send(data: GXSocketData) {
        sendThread = Thread(object : Runnable {
            override fun run() {
                var jsonObject = ""

                try {
                    jsonObject = Gson().toJson(data, GXSocketData::class.java)
                    // A new stream wrapper is made on every send over the same socket output
                    // stream.
                    dataOutputStream = DataOutputStream(socket!!.getOutputStream())
                    dataOutputStream!!.writeUTF(jsonObject)
                    dataOutputStream!!.flush()
                } catch (e: Exception) {
                    // reconnect when live data could not be sent
                    if ("data" == data.command) {
                        createSocket(callback)
                    }
                } finally {
                    // Runs whether or not the write worked, so sendThread is cleared on the
                    // handler's thread.
                    handler.sendEmptyMessage(2)
                }

                // Logs an empty string when the JSON could not be built.
                Log.d(javaClass.simpleName, "sendMessage ==> $jsonObject")
            }
        }).apply { start() }
    }

    private fun sendUserInfo() {
        // With no profile, no "connect" message is sent, and nickName and age keep their earlier
        // values, which go into every later data message.
        val profile: ProfileModel.RS? = CommonUtil.getProfile(activity)
        profile?.profile?.let {
            nickName = it.nickName
            age = it.age

            // Heart rate and calories are 0 for the handshake.
            sendData("connect", 0, 0)
        }
    }

    /**
     * Interrupting the threads does not free a blocked socket read. Closing the socket is what
     * makes the reader's readUTF throw.
     */
    fun close() {
        try {
            interruptSocketThread()
            interruptSendThread()
            interruptReceiveThread()

            if (socket != null && socket!!.isConnected) {
                socket!!.close()
                socket = null
            }

        } catch (ignored: Exception) {
        } finally {
            isRun = false
        }
    }

    fun createSocket(callback: SocketDataCallback?) {
        isRun = true
        this.callback = callback
        socketThread = Thread {

            val updateState = Runnable {
                // 11 when no socket could be opened, 2 when connected
                state = if (socket == null) 11 else 2
                // Reports to the callback passed to this call, not the stored field.
                callback?.onConnectionStateChange(state)
            }

            // This attempt's socket only: an earlier one (the last exercise's) read as connected when this one failed.
            try {
                socket?.close()
            } catch (ignored: IOException) {
            }
            socket = null
            try {
                // The connect itself is not bounded by SocketTimeOut; soTimeout only limits later
                // reads.
                socket = Socket(ServerIP, ServerPort)
                socket?.soTimeout = SocketTimeOut
                dataInputStream = DataInputStream(socket!!.getInputStream())
            } catch (ignored: IOException) {
            } finally {
                activity?.runOnUiThread(updateState)
            }

            // Runs even when connecting failed. Then send fails on the null socket, and because
            // the command is "connect", no reconnect is tried.
            sendUserInfo()

            if (socket != null) {
                receive()
            }
        }.apply { start() }
    }

    fun sendData(command: String?, hr: Int, calories: Int) {
        if (isRun) {
            // command must be non-null.
            send(GXSocketData(command!!, nickName, age, hr, calories))
        }
    }

    fun sendSummary(exerciseSummaryModel: ExerciseSummaryModel?) {
        if (isRun) {
            send(GXSocketData(exerciseSummaryModel))
        }
    }

    fun setServerIP(ip: String) {
        try {
            // For instance "server:5000" sets host server and port 5000. Without a colon, or with
            // a port that is not a number, the port keeps its old value even though the host may
            // already have changed.
            val ip_port = ip.split(":".toRegex()).toTypedArray()
            this.ServerIP = ip_port[0]
            this.ServerPort = ip_port[1].toInt()
        } catch (ignored: Exception) {

        }
    }
}
