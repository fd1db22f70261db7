package fr.evrenex.cansso.sdkandroid.util;

import android.content.Context;
import android.content.res.AssetManager;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Classe utilitaire à la gestion des {@link HttpURLConnection}
 * 
 */
public class ConnectionUtils {

    private static final String TAG = "PassConnection";

    private static volatile SSLContext sSslContext = null;

    private static PassSdkConfig sSdkConfigOfLastInit = null;

    /**
     * Initialise le contexte SSL.
     * 
     * @param pContext
     *            le contexte dans lequel la méthode est exécutée
     */
    public static void initializeSslContext(Context pContext) throws NoSuchAlgorithmException,
            KeyManagementException, UnrecoverableKeyException, KeyStoreException, CertificateException, IOException {
        // The SSL context is rebuilt only when the SDK config differs by equals() from the one
        // used at the last successful init; calling again with the same config does nothing.
        PassSdkConfig currentConfig = PassManager.getPassSdkConfig();
        if (!currentConfig.equals(sSdkConfigOfLastInit)) {

            // Si l'environnement de travail est ILEX, on n'utilise pas de contexte SSL.
            if (!PassSdkConfig.Platform.ILEX.equals(currentConfig.getConfigPlatform())) {

                SdkLogging.info(TAG, "Initializing ssl context...");

                // The lock covers only the rebuild of sSslContext; the config check above and the
                // update of sSdkConfigOfLastInit below sit outside it.
                synchronized (ConnectionUtils.class) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");

                    String certificatePath = currentConfig.getCertificateName();
                    char[] certificatePasswd = currentConfig.getCertificatePassword();

                    // Key managers come from a PKCS12 file in the assets named by the config; a
                    // missing file or a wrong password throws out of this method before the
                    // context is initialised.
                    KeyManager[] keyManagerArray = getKeyManagers(pContext, certificatePath, certificatePasswd);
                    // May return null when reading the assets fails, in which case init falls back
                    // to the platform's default trust managers.
                    TrustManager[] trustManagerArray = getTrustManagers(pContext);

                    sslContext.init(keyManagerArray, trustManagerArray, null);
                    sSslContext = sslContext;
                }
                SdkLogging.info(TAG, "SSL context is initialized");
            }
            else {
                SdkLogging.info(TAG, "Env ILEX: No SSL...");
            }

            // Recorded only after init returns, so a failed init is retried on the next call.
            sSdkConfigOfLastInit = currentConfig;
        }

    }

    /**
     * Fournit une connexion SSL en conformité avec la dernière configuration d'environnement
     * enregistrée dans le SDK.
     * 
     * @param pContext
     *            le contexte dans lequel la méthode est exécutée
     * @param pUrl
     *            l'URL vers laquelle va s'effectuer la connexion
     * @return une connexion conforme à la configuration
     * @throws IOException
     */
    public static HttpURLConnection getConnection(Context pContext, String pUrl) throws IOException {
        URL url = new URL(pUrl);

        // On instancie un proxy depuis les variables systèmes, s'il n'y en a pas on instancie un proxy sans proxying.
        Proxy systemProxy = Proxy.NO_PROXY;
        // The proxy is used only when both host and port system properties are set; a port that is
        // not a number throws NumberFormatException here.
        String proxyIp = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyIp != null && proxyPort != null) {
            SdkLogging.debug(TAG, "Using HTTP Proxy=[" + proxyIp + ":" + proxyPort + "]");
            systemProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIp, Integer.parseInt(proxyPort)));
        }

        // The cast below assumes an https URL whenever the platform is not ILEX; an http URL there
        // fails with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(systemProxy);

        // Si l'environnement de travail est ILEX, on n'utilise pas de contexte SSL.
        if (!PassSdkConfig.Platform.ILEX.equals(PassManager.getPassSdkConfig().getConfigPlatform())) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sSslContext.getSocketFactory());
        }

        // On définit les timeouts nécessaires
        int timeout = SdkUtils.getResInt(pContext, "passSdk.connectTimeout", 20) * 1000;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // Redirects are not followed so that callers see 3xx responses themselves.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * Créer le manager pour la gestion des certificats
     * 
     * @param pContext
     *            le contexte dans lequel la méthode est exécutée
     * @return
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    private static TrustManager[] getTrustManagers(Context pContext) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        TrustManager[] trustManagers;
        try {

            // An empty in-memory keystore: only the .crt files found at the root of the assets are
            // trusted by the resulting managers.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Chargement des données de la Keystore CurrentStore
            keyStore.load(null, null);

            AssetManager am = pContext.getAssets();

            // Each certificate is stored under its asset file name, so two files never collide;
            // files without the .crt suffix are ignored.
            for (String certificatePath : am.list("")) {
                if (!certificatePath.endsWith(".crt")) {
                    continue;
                }

                Certificate cert = null;
                CertificateFactory cf = CertificateFactory.getInstance("X509");

                InputStream certStream = new BufferedInputStream(am.open(certificatePath));
                try {
                    cert = cf.generateCertificate(certStream);
                    SdkLogging.info(TAG,
                            "CA certificate [" + ((X509Certificate) cert).getSubjectDN() + "] added to truststore.");
                }
                finally {
                    certStream.close();
                }

                // On ajoute le certificat dans la keystore.
                keyStore.setCertificateEntry(certificatePath, cert);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        }
        catch (IOException e) {
            // An asset read error yields null rather than an exception; the caller passes this
            // null on to SSLContext.init.
            trustManagers = null;
            SdkLogging.error(TAG, "Exception initializing TrustManagers: ", e);
        }
        return trustManagers;
    }

    /**
     * Créer le manager pour la gestion des clefs
     * 
     * @param pContext
     *            le contexte dans lequel la méthode est exécutée
     * @param pCertificateName
     *            le nom du certificat
     * @param pCertificatePassword
     *            le mot de passe du certificat
     * 
     * @return
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableKeyException
     */
    private static KeyManager[] getKeyManagers(Context pContext, String pCertificateName, char[] pCertificatePassword)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableKeyException {
        // The password opens both the keystore and its private key, so both must share it.
        InputStream keyIS = pContext.getAssets().open(pCertificateName);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(keyIS, pCertificatePassword);
        keyIS.close();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
        kmf.init(keyStore, pCertificatePassword);
        return kmf.getKeyManagers();
    }

}
