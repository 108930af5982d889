/*
 * Logs app usage events to Firebase Analytics through static methods that each build a fresh
 * Bundle and send one event. In every method the event name matches the ITEM_ID parameter. Methods
 * that share an event name tell their actions apart by the VALUE parameter. Issue-related events
 * carry the same NEWSPAPER, EDITION and ISSUE keys, so they can be grouped by issue. No state is
 * kept between calls, so the methods can be called in any order.
 */
package it.taldalor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DSAnalytics {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Sends only the fixed ITEM_ID and VALUE pair; the context is used just to get the
     * FirebaseAnalytics instance, which is fetched again on every call here and in the other
     * methods.
     */
    public static void aperturaAPP(Context context) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APPLICAZIONE");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "APERTURA");

        FirebaseAnalytics.getInstance(context).logEvent("APPLICAZIONE", bundle);

    }

    //SFOGLIO
    public static void openFlipper(Context context, String NEWSPAPER, String EDITION, String ISSUE) {

        // Shares the SFOGLIO event name and ITEM_ID with downloadCompletato, so the VALUE
        // APERTURA, as opposed to DOWNLOAD_COMPLETATO, is what separates an open from a finished
        // download.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SFOGLIO");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "APERTURA");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);

        FirebaseAnalytics.getInstance(context).logEvent("SFOGLIO", bundle);

    }

    public static void aperturaSezione(Context context, String SEZIONE) {

        // Unlike the other methods, no VALUE is set here, so the SEZIONE parameter is the only
        // field that differs between APPVIEW events.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APPVIEW");
        bundle.putString("SEZIONE", SEZIONE);

        FirebaseAnalytics.getInstance(context).logEvent("APPVIEW", bundle);

    }

    //SFOGLIO
    public static void downloadCompletato(Context context, String NEWSPAPER, String EDITION, String ISSUE) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SFOGLIO");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "DOWNLOAD_COMPLETATO");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);

        FirebaseAnalytics.getInstance(context).logEvent("SFOGLIO", bundle);

    }

    public static void aperturaRicerca(Context context, String NEWSPAPER, String EDITION, String ISSUE) {

        // This method, aperturaArticolo and cambioPagina all log PAGE_TURNER; the VALUE
        // (SEARCH_OPEN, ARTICLE_OPEN or PAGE_READ) identifies the action.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PAGE_TURNER");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "SEARCH_OPEN");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);

        FirebaseAnalytics.getInstance(context).logEvent("PAGE_TURNER", bundle);

    }

    //EDICOLA
    public static void aperturaPaywall(Context context, String NEWSPAPER, String EDITION, String ISSUE) {

        // Logs under EDICOLA, while paywall logs under NEWSSTAND, so the two paywall events are
        // reported as separate event names.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "EDICOLA");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "APERTURA_PAYWALL");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);

        FirebaseAnalytics.getInstance(context).logEvent("EDICOLA", bundle);

    }

    public static void aperturaArticolo(Context context, String NEWSPAPER, String EDITION, String ISSUE, String ARTID) {

        // Same payload as aperturaRicerca plus ARTID, which identifies the opened article.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PAGE_TURNER");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "ARTICLE_OPEN");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);
        bundle.putString("ARTID", ARTID);

        FirebaseAnalytics.getInstance(context).logEvent("PAGE_TURNER", bundle);

    }

    public static void login(Context context, String USERNAME) {

        // Sends the USERNAME argument as an event parameter, so the username itself is included in
        // the analytics data.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "NEWSSTAND");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "LOGIN");
        bundle.putString("USERNAME", USERNAME);

        FirebaseAnalytics.getInstance(context).logEvent("NEWSSTAND", bundle);

    }

    public static void paywall(Context context, String SUBSCRIPTION_DESCRIPTION) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "NEWSSTAND");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "PAYWALL");
        bundle.putString("SUBSCRIPTION_DESCRIPTION", SUBSCRIPTION_DESCRIPTION);

        FirebaseAnalytics.getInstance(context).logEvent("NEWSSTAND", bundle);

    }


    public static void cambioPagina(Context context, String NEWSPAPER, String EDITION, String ISSUE, Integer PAGE) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PAGE_TURNER");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "PAGE_READ");
        bundle.putString("NEWSPAPER", NEWSPAPER);
        bundle.putString("EDITION", EDITION);
        bundle.putString("ISSUE", ISSUE);
        // PAGE is boxed, so String.valueOf(Object) is used: page 5 is sent as "5", and a null PAGE
        // is sent as the text "null" rather than throwing.
        bundle.putString("PAGINA", String.valueOf(PAGE));

        FirebaseAnalytics.getInstance(context).logEvent("PAGE_TURNER", bundle);

    }

    //EDICOLA
    public static void menuAction(Context context, String ACTION) {

        // Shares the EDICOLA event with aperturaPaywall; the VALUE MENU_CLICK separates menu
        // actions, and ACTION says which menu item was chosen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "EDICOLA");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "MENU_CLICK");
        bundle.putString("ACTION", ACTION);

        FirebaseAnalytics.getInstance(context).logEvent("EDICOLA", bundle);

    }
}
