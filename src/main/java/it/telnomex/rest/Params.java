/*
 * Chooses the API base url and the deploy url from the environment constant, with a system
 * property overriding both. It also maps the environment to the numeric code sent as the
 * environment parameter.
 */
package it.telnomex.rest;

public class Params {

    private static final String URL_DEPLOY_PROD = "https://cdn.newsapp.example/_deploy/newsapp/";
    //cambiare endpoint per version stage/pre-prod
    private static final String URL_DEPLOY_STAGE = "http://deploy.stage.newsapp.example/";

    private static final String ENDPOINT_PROD = "https://api.newsapp.example/api/v1/";
    private static final String ENDPOINT_STAGE = "http://api.stage.newsapp.example/api/v1/";

    /**
     * With PROD here, both urls resolve to the production values unless the property is set.
     */
    public static final Environment environment = Environment.PROD;

    /** System property with a base url ("http://127.0.0.1:8080/") that, when set, holds both urls. */
    public static final String BACKEND_PROPERTY = "edicola.backend";

    public static String getEndpoint() {
        if (System.getProperty(BACKEND_PROPERTY) != null)
            return System.getProperty(BACKEND_PROPERTY) + "api/v1/";
        // Only TEST selects the stage urls; PREPROD uses the production urls.
        if (environment == Environment.TEST)
            return ENDPOINT_STAGE;
        else
            return ENDPOINT_PROD;
    }

    public static String getDeployUrl() {
        if (System.getProperty(BACKEND_PROPERTY) != null)
            return System.getProperty(BACKEND_PROPERTY) + "deploy/";
        if (environment == Environment.TEST)
            return URL_DEPLOY_STAGE;
        else
            return URL_DEPLOY_PROD;
    }

    public static String getEnvironment() {
        // PREPROD gives "2" and every other environment gives "1".
        if (environment == Environment.PREPROD)
            return "2";
        else
            return "1";
    }
}
