// Stand-in for the app's backend: the data model of backend-data.json, read by BackendServer.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents of backend-data.json as read by Gson. The lists and maps of the owners are changed
 * by the server as purchases, credits and bindings happen.
 */
class BackendData {

    List<Newspaper> newspapers = new ArrayList<>();
    Map<String, Offer> offers = new HashMap<>();
    String noOffersText;
    List<Pack> scalare = new ArrayList<>();
    List<MenuEntry> menu = new ArrayList<>();
    /** Service map entries: "ALL" for every device, plus one map per device type. */
    Map<String, Map<String, String>> serviceMap = new HashMap<>();
    Map<String, String> services = new HashMap<>();
    List<BackendServer.Account> users = new ArrayList<>();
    List<Owner> devices = new ArrayList<>();
    List<Article> articles = new ArrayList<>();

    static class Newspaper {
        String code;
        String description;
        int coverWidth;
        int coverHeight;
        List<Edition> editions = new ArrayList<>();
    }

    static class Edition {
        String code;
        String description;
        /** Marketplace codes of the offers, keys of BackendData.offers. */
        List<String> offers = new ArrayList<>();
        List<Issue> issues = new ArrayList<>();
    }

    static class Issue {
        /** The date, yyyyMMdd. */
        String issue;
        String description;
        /** Image names under /server/deploy/, without ".png". */
        String cover;
        List<String> pages = new ArrayList<>();
    }

    static class Offer {
        String title;
        String packageid;
        String time_interval;
        int buytype_id;
    }

    /** A package of prepaid credits ("scalare"); id is its coupon id. */
    static class Pack {
        int id;
        String packageid;
        String titolo;
        List<String> newspapers = new ArrayList<>();
    }

    static class MenuEntry {
        Integer id;
        String title;
        String action;
        /** "MOBILE" or "TABLET" for an entry of one device type only; null for both. */
        String devicetype;
    }

    static class Article {
        int id;
        /** The issue as "NEWSPAPER/EDITION/YYYYMMDD". */
        String issue;
        int page;
        String url;
        String title;
        String text;
        List<Map<String, String>> enrichments = new ArrayList<>();
    }

    /**
     * What a device or a user owns. subscriptions hold "NEWSPAPER" or "NEWSPAPER/EDITION",
     * purchases hold issues as "NEWSPAPER/EDITION/YYYYMMDD", credits count per package id.
     */
    static class Owner {
        /** The device id; devices only. */
        String id;
        /** The e-mail of the user a device is bound to; devices only, set by bindDevice. */
        transient String boundUser;
        List<String> subscriptions = new ArrayList<>();
        List<String> purchases = new ArrayList<>();
        Map<String, Integer> credits = new HashMap<>();
        int loyalty;

        int credit(String packageid) {
            Integer left = credits.get(packageid);
            return left == null ? 0 : left;
        }

        boolean owns(String newspaper, String edition, String date) {
            return subscriptions.contains(newspaper) || subscriptions.contains(newspaper + "/" + edition)
                    || purchases.contains(newspaper + "/" + edition + "/" + date);
        }
    }
}
