/*
 * Wraps a TLS SSLContext as an SSLSocketFactory and, on each socket it creates, enables a fixed
 * set of protocols and cipher suites worked out when the context is set up. initContext builds and
 * initialises the context, then fills mProtocols and mCiphers, and the constructor runs it once
 * with nulls. Calling it again replaces the context and recomputes both arrays. The protocols are
 * the subset of TLSv1 to TLSv1.3 that a probe socket reports as supported, and the cipher suites
 * are the context's defaults.
 */
package care.shp.library.network

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

class SSLSocketFactoryExtended @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
internal constructor() : SSLSocketFactory() {

    private lateinit var mProtocols: Array<String>
    private lateinit var mCiphers: Array<String>

    private val availableCipherSuites: Array<String>
        get() {
            // Takes the context's default suites rather than its full supported list, and
            // toList().toTypedArray() gives a fresh array.
            val supportedCipherSuites = sslContext!!.socketFactory.defaultCipherSuites
            return supportedCipherSuites.toList().toTypedArray()
        }

    private var sslContext: SSLContext? = null

    init {
        // With null arguments, SSLContext.init falls back to the installed key managers, trust
        // managers and random source.
        initContext(null, null, null)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    internal fun initContext(km: Array<KeyManager>?, tm: Array<TrustManager>?, random: SecureRandom?) {
        sslContext = SSLContext.getInstance("TLS")
        sslContext!!.init(km, tm, random)
        // This must come after init, because both getters ask sslContext for its socket factory,
        // which an uninitialised context refuses.
        mProtocols = supportedTlsProtocols
        mCiphers = availableCipherSuites
    }

    override fun getDefaultCipherSuites(): Array<String> {
        // Hands out a copy so a caller cannot change the array that is later set on sockets.
        return mCiphers.clone()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return mCiphers.clone()
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Each overload delegates to the context's own factory, then narrows the socket to
        // mProtocols and mCiphers; the cast holds because that factory produces SSLSocket
        // instances.
        val result = sslContext!!.socketFactory.createSocket(s, host, port, autoClose) as SSLSocket
        result.enabledProtocols = mProtocols
        result.enabledCipherSuites = mCiphers
        return result
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        val result = sslContext!!.socketFactory.createSocket(address, port, localAddress, localPort) as SSLSocket
        result.enabledProtocols = mProtocols
        result.enabledCipherSuites = mCiphers
        return result
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        val result = sslContext!!.socketFactory.createSocket(host, port, localHost, localPort) as SSLSocket
        result.enabledProtocols = mProtocols
        result.enabledCipherSuites = mCiphers
        return result
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        val result = sslContext!!.socketFactory.createSocket(host, port) as SSLSocket
        result.enabledProtocols = mProtocols
        result.enabledCipherSuites = mCiphers
        return result
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        val result = sslContext!!.socketFactory.createSocket(host, port) as SSLSocket
        result.enabledProtocols = mProtocols
        result.enabledCipherSuites = mCiphers
        return result
    }

    private val supportedTlsProtocols: Array<String>
        get() {
            val availableProtocols = arrayOf("TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3")
            var result: Array<String>
            var socket: SSLSocket? = null
            try {
                // An unconnected socket is created only to read its supported protocols and is
                // closed in finally.
                socket = sslContext!!.socketFactory.createSocket() as SSLSocket
                val enabledProtocols = socket.supportedProtocols
                // Keeps the order of availableProtocols, so supported [SSLv3, TLSv1.2, TLSv1]
                // gives [TLSv1, TLSv1.2].
                result = availableProtocols.filter { i -> enabledProtocols.contains(i) }.toTypedArray()
            } catch (e: Exception) {
                // If probing fails for any reason, only TLSv1 is kept.
                result = arrayOf("TLSv1")
            } finally {
                if (null != socket) {
                    try {
                        socket.close()
                    } catch (e: IOException) {
                    }

                }
            }

            return result
        }

}
