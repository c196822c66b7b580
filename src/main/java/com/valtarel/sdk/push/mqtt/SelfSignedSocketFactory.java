/*
 * Builds TLS socket factories. getSSLSocketFactory trusts exactly one CA certificate read from a
 * stream. ApiSSLSocketFactory uses the platform's default key and trust managers for a named
 * protocol.
 */
package com.valtarel.sdk.push.mqtt;

import com.valtarel.sdk.common.util.CLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 사설SSL MQTT 연결을 위한 SSLSocketFactory 생성
 *
 */
public class SelfSignedSocketFactory {

    public static SSLSocketFactory getSSLSocketFactory(ByteArrayInputStream caInputStream, String password)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Only the first certificate in the stream is read.
        X509Certificate caCert = (X509Certificate) cf.generateCertificate(caInputStream);

        // The subject name serves only as the entry alias in the trust store.
        String alias = caCert.getSubjectX500Principal().getName();
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input creates an empty store, so the CA below is the only trusted
        // entry.
        trustStore.load(null, null);
        trustStore.setCertificateEntry(alias, caCert);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        // Server chains are accepted only if they lead to this CA; system CAs are not consulted.
        tmf.init(trustStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null randomness means the
        // default source is used.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();

    }

    public static SSLSocketFactory ApiSSLSocketFactory(String protocol) {

        SSLContext context = null;
        try {
            context = SSLContext.getInstance(protocol);
            // All-null init picks the platform's default key managers, trust managers and random
            // source.
            context.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            CLog.e(e.getMessage());
        } catch (KeyManagementException e) {
            CLog.e(e.getMessage());
        }
        return context.getSocketFactory();
    }

}
