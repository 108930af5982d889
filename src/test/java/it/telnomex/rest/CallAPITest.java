/*
 * Tests each CallAPI request against a BackendServer started fresh for every test on a free port;
 * the backend system property points the client at that server, and each test starts logged out.
 * Login goes through BackendRule.login, and auth joins the status and result code of an issue
 * check into one string such as "OK DEVICE_AUTH_ISSUE_OK". Codes with the DEVICE_ prefix come
 * while logged out and USER_ ones after login, so the tests show which token a request carried.
 * The last tests point the property at a closed port and at an unknown path to check that failures
 * give null.
 */
package it.telnomex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.taldalor.edicola.BackendRule;
import it.taldalor.utility.UUIDHandler;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.auth.PaywallObject;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.login.LoginResponse;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.model.timone.TimoneResponse;
import it.telnomex.rest.response.KabotoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CallAPITest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port; baseUrl then reports where it listens.
        server = BackendServer.start(0);
        System.setProperty(Params.BACKEND_PROPERTY, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // Clears any stored login, so each test starts as a device without a user.
        AppSettings.logout(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that later tests do not reach this stopped server.
        System.clearProperty(Params.BACKEND_PROPERTY);
    }

    private void login(String email) {
        BackendRule.login(context, email);
    }

    private String auth(String newspaper, String edition, String issue) {
        AuthIssueResponse response = CallAPI.getAuthIssue(context, newspaper, edition, issue);
        // Joins status and code, e.g. "KO DEVICE_AUTH_ISSUE_KO_NO_ACCESS".
        return response.getStatus() + " " + response.getResult().getCode();
    }

    private static Map<String, String> services(KabotoResponse response) {
        Map<String, String> map = new HashMap<>();
        for (KabotoResponse.Data data : response.getResult().getData()) {
            // Name to URL; a repeated name keeps its last URL.
            map.put(data.getName(), data.getUrl());
        }
        return map;
    }

    @Test
    public void getConfServiceDevice_phone() {
        Map<String, String> map = services(CallAPI.getConfServiceDevice(context));
        assertEquals("ROMA", map.get("HIGHLIGHTED_EDITION"));
        // The paywall buttons value is a JSON text held in the url field.
        assertTrue(map.get("PAYWALL_BUTTONS").contains("\"parameters\""));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void getConfServiceDevice_tablet() {
        // Phone and tablet receive different highlighted editions from the same server.
        assertEquals("MILANO", services(CallAPI.getConfServiceDevice(context)).get("HIGHLIGHTED_EDITION"));
    }

    @Test
    public void getServiceUrl() {
        assertEquals("https://www.newsapp.example/privacy.html",
                CallAPI.getServiceUrl(context, "privacy").getResult().getData().get(0).getUrl());
        // A known service may still come back with no URL.
        assertNull(CallAPI.getServiceUrl(context, "contatti").getResult().getData().get(0).getUrl());
        KabotoResponse unknown = CallAPI.getServiceUrl(context, "nope");
        // An unknown service gives a KO status with SERVICE_KO_NOT_FOUND rather than null.
        assertEquals("KO SERVICE_KO_NOT_FOUND", unknown.getStatus() + " " + unknown.getResult().getCode());
    }

    @Test
    public void getMenu() {
        assertEquals("open.newspaper.gdv", CallAPI.getMenu(context).getResult().getData().get(1).getAction());
        assertEquals(1, CallAPI.getMenu(context).getResult().getData().get(1).getOrder());
        // Entry 6 is the login entry: "Accedi" while logged out, and the user's name after login.
        assertEquals("Accedi", CallAPI.getMenu(context).getResult().getData().get(6).getTitle());
        login("mario.rossi@example.com");
        assertEquals("Mario Rossi", CallAPI.getMenu(context).getResult().getData().get(6).getTitle());
    }

    @Test
    public void getNewsstand() {
        login("giulia.bianchi@example.com");
        EdicolaResponse plain = CallAPI.getNewsstand(context, false);
        Edition milano = plain.getResult().getData().get(0).getEditions().get(1);
        assertEquals("MILANO 20250303 1", milano.getEdition() + " " + milano.getIssues().get(0).getIssue() + " " + milano.getIssues().size());
        assertEquals("covers/CSP/MILANO/20250303/high.png", milano.getIssues().get(0).getCoverHigh());
        // The scalare block comes only when requested with true, and then only for the first
        // newspaper.
        assertNull(plain.getResult().getData().get(0).getScalare());
        EdicolaResponse withScalare = CallAPI.getNewsstand(context, true);
        assertEquals(1, withScalare.getResult().getData().get(0).getScalare().getAvailable());
        assertNull(withScalare.getResult().getData().get(1).getScalare());
    }

    @Test
    public void getArretrati() {
        List<Edition> editions = CallAPI.getArretrati(context).getResult().getData().get(1).getEditions();
        // Back issues are listed newest first.
        assertEquals("20250302 20250228", editions.get(0).getIssues().get(0).getIssue() + " " + editions.get(0).getIssues().get(1).getIssue());
        assertEquals(1, editions.get(1).getIssues().size());
    }

    @Test
    public void getBindDevice_getDeviceStatus() {
        // A new device is unbound; binding with the user's password attaches it, and a wrong
        // password gives KO.
        assertFalse(CallAPI.getDeviceStatus(context).getResult().getData().isBound());
        assertEquals("KO", CallAPI.getBindDevice(context, "wrong").getStatus());
        assertEquals("Giulia Bianchi", CallAPI.getBindDevice(context, "giulia2025").getResult().getData().getName());
        assertEquals("Giulia Bianchi", CallAPI.getDeviceStatus(context).getResult().getData().getName());
        // The bound user's subscription (GDV) now covers the device.
        assertEquals("OK DEVICE_AUTH_ISSUE_OK", auth("GDV", "NORD", "20250302"));
    }

    @Test
    public void getUnbindDevice() {
        // Unbinding a device that is not bound gives KO.
        assertEquals("KO", CallAPI.getUnbindDevice(context).getStatus());
        CallAPI.getBindDevice(context, "mario2025");
        assertEquals("OK", CallAPI.getUnbindDevice(context).getStatus());
        assertFalse(CallAPI.getDeviceStatus(context).getResult().getData().isBound());
    }

    @Test
    public void getLogin() {
        LoginResponse login = CallAPI.getLogin(context, BackendServer.signInToken("giulia.bianchi@example.com"));
        assertEquals("Giulia Bianchi", login.getResult().getData().getName());
        // An unknown sign-in token fails with USER_LOGIN_KO instead of throwing.
        assertEquals("USER_LOGIN_KO", CallAPI.getLogin(context, "signin-unknown").getResult().getCode());
    }

    @Test
    public void getAuthIssue() {
        // An issue date the backend does not know gives NO_EDITION.
        assertEquals("KO DEVICE_AUTH_ISSUE_KO_NO_EDITION", auth("CSP", "ROMA", "20240101"));
        AuthIssueResponse noAccess = CallAPI.getAuthIssue(context, "GDV", "NAZ", "20250302");
        assertEquals("DEVICE_AUTH_ISSUE_KO_NO_ACCESS", noAccess.getResult().getCode());
        List<PaywallObject> objects = noAccess.getResult().getData().getPaywallObject();
        assertEquals("Il Giorno di Valle Nord", objects.get(1).getLocalEdition().getLocalEditionName());
        assertEquals("copia_weekend", objects.get(0).getPaywall().get(1).getMarketplaceCode());
        // "paywall": false for an edition with no offers is read as null
        assertNull(objects.get(1).getPaywall());
        // With no login, paywall objects carry no credit (scalare) data.
        assertNull(objects.get(0).getScalare());
        login("mario.rossi@example.com");
        // After login the same failure comes with the USER_ prefix.
        assertEquals("KO USER_AUTH_ISSUE_KO_NO_EDITION", auth("XXX", "ROMA", "20250302"));
    }

    @Test
    public void getDeviceBuy() {
        assertEquals("KO DEVICE_AUTH_ISSUE_KO_NO_ACCESS", auth("CSP", "MILANO", "20250302"));
        String cntrlcd = UUIDHandler.generateCntrlCd();
        // The hash ties the SKU to this device and the control code; prefixing "0" below breaks
        // it, so the server answers GOOGLE_PAYMENT_KO_HASH.
        String hash = UUIDHandler.getHashSku("copia_singola", context, cntrlcd);
        assertEquals("GOOGLE_PAYMENT_KO_HASH",
                CallAPI.getDeviceBuy(context, "copia_singola", "0" + hash, "{}", "sig", cntrlcd).getResult().getCode());
        assertEquals("GOOGLE_PAYMENT_OK_GENERIC",
                CallAPI.getDeviceBuy(context, "copia_singola", hash, "{}", "sig", cntrlcd).getResult().getCode());
        assertEquals("OK DEVICE_AUTH_ISSUE_OK", auth("CSP", "MILANO", "20250302"));
        // The single-copy purchase opens only the issue that was checked before it, not the next
        // one of the same edition.
        assertEquals("KO DEVICE_AUTH_ISSUE_KO_NO_ACCESS", auth("CSP", "MILANO", "20250303"));
    }

    @Test
    public void getScalare() {
        login("mario.rossi@example.com");
        // Checking the issue first selects the issue that the credit spend below applies to.
        auth("GDV", "NAZ", "20250302");
        ScalareResponse first = CallAPI.getScalare(context, "CREDITI_GDV", "72");
        assertEquals(1, first.getResult().getData().getScalare().getAvailable());
        assertEquals("OK USER_AUTH_ISSUE_OK", auth("GDV", "NAZ", "20250302"));
        auth("GDV", "NAZ", "20250228");
        // Available credits go 1 after the first spend, then 0 after the second, and the third
        // spend fails, so the user starts with two.
        assertEquals(0, CallAPI.getScalare(context, "CREDITI_GDV", "72").getResult().getData().getScalare().getAvailable());
        auth("GDV", "NORD", "20250303");
        assertEquals("SCALARE_KO_NO_CREDITS", CallAPI.getScalare(context, "CREDITI_GDV", "72").getResult().getCode());
    }

    @Test
    public void getLoyalty() {
        // The loyalty value comes back as text: "0" without a login.
        assertEquals("0", CallAPI.getLoyalty(context));
        login("mario.rossi@example.com");
        assertEquals("120", CallAPI.getLoyalty(context));
    }

    @Test
    public void getTimone() {
        // getTimone returns Object: the typed response on success, hence the cast.
        TimoneResponse plan = (TimoneResponse) CallAPI.getTimone(context, "timone", "CSP/ROMA/20250303", Params.getEnvironment());
        assertEquals(4, plan.getResult().getData().getPages().size());
        assertEquals("pages/CSP/ROMA/20250303/2.png", plan.getResult().getData().getPages().get(1).getImage());
        TimoneResponse other = (TimoneResponse) CallAPI.getTimone(context, "timone", "GDV/NORD/20250302", Params.getEnvironment());
        assertEquals(3, other.getResult().getData().getPages().size());
    }

    @Test
    public void getTimone_errorBodyAsText() {
        // For an issue with no page plan the error body is returned as a String instead.
        Object error = CallAPI.getTimone(context, "timone", "CSP/ROMA/20990101", Params.getEnvironment());
        assertTrue(error instanceof String && ((String) error).contains("TIMONE_KO_NO_ISSUE"));
    }

    @Test
    public void noServer_givesNull() {
        // Nothing listens on port 1, so the connection fails and both calls give null.
        System.setProperty(Params.BACKEND_PROPERTY, "http://127.0.0.1:1/");
        assertNull(CallAPI.getTimone(context, "timone", "CSP/ROMA/20250303", Params.getEnvironment()));
        assertNull(CallAPI.getMenu(context));
    }

    @Test
    public void httpError_givesNullToTypedCalls() {
        // The extra path makes the server answer with an HTTP error, which typed calls turn into
        // null.
        System.setProperty(Params.BACKEND_PROPERTY, server.baseUrl() + "old/");
        assertNull(CallAPI.getMenu(context));
        assertNull(CallAPI.getScalare(context, "CREDITI_GDV", "72"));
    }

    @Test
    public void getEnrichments() {
        assertEquals("video", CallAPI.getEnrichments(context, "CSP/ROMA/20250303", "101", "1", null).getResult().getData().get(0).getType());
        // A page with no enrichments gives an empty list rather than KO.
        assertEquals(0, CallAPI.getEnrichments(context, "CSP/ROMA/20250303", "102", "1", null).getResult().getData().size());
        assertEquals("KO", CallAPI.getEnrichments(context, "GDV/NAZ/20250303", "101", "1", null).getStatus());
    }

    @Test
    public void getArticles() {
        String meteo = "https://www.newsapp.example/gdv/20250303/meteo";
        assertEquals("ARTICLES_KO_NO_ACCESS", CallAPI.getArticles(context, meteo).getResult().getCode());
        login("giulia.bianchi@example.com");
        assertEquals("Neve in arrivo", CallAPI.getArticles(context, meteo).getResult().getData().get(0).getTitle());
        // Asking for two articles where one is not covered fails the whole request.
        assertEquals("ARTICLES_KO_NO_ACCESS", CallAPI.getArticles(context, meteo + ",https://www.newsapp.example/csp/20250303/derby").getResult().getCode());
    }

    @Test
    public void authorizationHeader_onlyWithStoredToken() {
        // The same issue changes from DEVICE_ to USER_ and back as the stored token appears and is
        // cleared.
        assertEquals("KO DEVICE_AUTH_ISSUE_KO_NO_ACCESS", auth("CSP", "ROMA", "20250303"));
        login("mario.rossi@example.com");
        assertEquals("OK USER_AUTH_ISSUE_OK", auth("CSP", "ROMA", "20250303"));
        AppSettings.logout(context);
        assertEquals("KO DEVICE_AUTH_ISSUE_KO_NO_ACCESS", auth("CSP", "ROMA", "20250303"));
    }
}
