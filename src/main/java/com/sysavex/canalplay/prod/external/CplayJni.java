package com.sysavex.canalplay.prod.external;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CplayJni {

    static {
        // The native library must be loaded before either native getter below is called; a load
        // failure is caught here: the getters then throw, and createTlsSocketFactory returns null.
        try {
            System.loadLibrary("cplaynative");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static native byte[] getCplusPKCS12Cert();
    public static native byte[] getCplusPKCS12Pass();

    /**
     * Also installs the new factory as the process-wide default for HttpsURLConnection. Returns
     * null if any step fails, leaving the previous default in place.
     */
    public static SSLSocketFactory createTlsSocketFactory() {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");

            final byte[] cert = CplayJni.getCplusPKCS12Cert();
            // Strip non-printable characters from the password returned by the native side
            final String pass = (new String(CplayJni.getCplusPKCS12Pass())).replaceAll("[^\\p{Print}]", "");

            final InputStream inputStream =  new ByteArrayInputStream(cert);
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(inputStream, pass.toCharArray());
            inputStream.close();

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            // The same password unlocks both the PKCS12 store and its private key.
            kmf.init(keyStore, pass.toCharArray());

            // Client certificate for mutual TLS; server certificates are checked by the default trust managers
            sslContext.init(kmf.getKeyManagers(), null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return sslContext.getSocketFactory();

        } catch (final Exception | UnsatisfiedLinkError e) {}

        return null;
    }
}
