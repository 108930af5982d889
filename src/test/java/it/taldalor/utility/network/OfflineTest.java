package it.taldalor.utility.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.taldalor.edicola.main.EdicolaContainer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import javax.net.ssl.*;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void offlineThenOnlineReloads() throws Exception {
        var controller = Robolectric.buildActivity(EdicolaContainer.class).setup();
        var activity = controller.get();
        var cm = activity.getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be put back later.
        var network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BackendRule.waitFor(activity.applicationDS::isApplicationOffline);
        // Advances 350 ms of looper time so that the delayed offline toast and fragment change
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals("Sei in Modalità Offline", ShadowToast.getTextOfLatestToast());
        assertEquals(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment).getArguments().getSerializable("TYPE"));

        // The probe must be in place before the network returns, as reconnecting starts the check;
        // try-with-resources tears it down even when the wait fails, and finally always destroys
        // the activity.
        try (AutoCloseable probe = answerProbe()) {
            shadowOf(cm).setActiveNetworkInfo(network);
            // Success shows as the activity finishing itself, to be replaced by a relaunch checked
            // below.
            BackendRule.waitFor(activity::isFinishing);
        } finally {
            controller.pause().stop().destroy();
        }
        assertFalse(activity.applicationDS.isApplicationOffline());
        assertEquals(EdicolaContainer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends https for www.google.com through a loopback proxy into a TLS server of its own that
     * answers 204, with a certificate for that name made trusted; closing undoes it all.
     */
    private static AutoCloseable answerProbe() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        var cert = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=www.google.com");
        cert.setIssuerDN(name);
        cert.setSubjectDN(name);
        cert.setSerialNumber(BigInteger.ONE);
        cert.setNotBefore(new Date(0));
        // 2^42 ms is about 139 years after the epoch, so the certificate stays valid for any run.
        cert.setNotAfter(new Date(1L << 42));
        cert.setPublicKey(key.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null) initialises an empty keystore; entries cannot be set before it.
        store.load(null);
        char[] pw = {};
        store.setKeyEntry("k", key.getPrivate(), pw, new Certificate[] {cert.generate(key.getPrivate())});
        var keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, pw);
        var trust = TrustManagerFactory.getInstance("PKIX");
        // Trust comes from the same store, so clients of this context accept the self-signed
        // certificate.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 picks a free port; binding to loopback keeps the server off other interfaces.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                // The client first sends the proxy a CONNECT head and gets 200 OK; the same socket
                // is then wrapped in server-mode TLS and the tunnelled request gets 204. autoClose
                // false leaves closing to this try block.
                try (Socket plain = server.accept()) {
                    answer(plain, "200 OK");
                    var secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, 0, false);
                    secure.setUseClientMode(false);
                    answer(secure, "204 No Content");
                } catch (Exception ignored) {
                }
            }
        }).start();
        var proxy = List.of(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()));
        ProxySelector others = ProxySelector.getDefault();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Only the probe host goes through the local proxy; every other URI uses the
                // previous selector.
                return "www.google.com".equals(uri.getHost()) ? proxy : others.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Applies to every HttpsURLConnection made after this line, until the returned closer
        // restores the saved factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return () -> {
            server.close();
            ProxySelector.setDefault(others);
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        };
    }

    /** Reads a request's head and answers it with the status. */
    private static void answer(Socket socket, String status) throws IOException {
        // A new reader per phase is enough because the client sends nothing after a head until it
        // is answered, so no bytes meant for the TLS step get buffered here.
        var in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // A request head ends at the first empty line; no body is read.
        while (!in.readLine().isEmpty()) {
        }
        // Only a status line and the empty line that ends the head; no headers are sent.
        socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\n\r\n").getBytes());
    }
}
