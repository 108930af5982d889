package it.telnomex.rest;

import it.telnomex.rest.model.arretrati.ArretratiResponse;
import it.telnomex.rest.model.arricchimenti.EnrichmentsResponse;
import it.telnomex.rest.model.articles.ArticlesResponse;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.device_bind.DeviceBindResponse;
import it.telnomex.rest.model.device_status.DeviceStatus;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.login.LoginResponse;
import it.telnomex.rest.model.menu.MenuResponse;
import it.telnomex.rest.model.paywall.PaywallResponse;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.model.timone.TimoneResponse;
import it.telnomex.rest.response.KabotoResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The backend calls, relative to Params.getEndpoint(). The last argument is always one of the
 * param sets of ApiEndPointHandler. Reads are GET with query params; calls that change something
 * on the backend are form POSTs.
 */
public interface ApiEndpointInterfaces {

    @GET("device/status")
    Call<DeviceStatus> getDeviceStatus(@QueryMap HashMap<String, String> params);

    @GET("service/conf/{device_type}")
    Call<KabotoResponse> getConfServiceDevice(@Path("device_type") String deviceType, @QueryMap HashMap<String, String> params);

    @GET("service/url")
    Call<KabotoResponse> getServiceUrl(@Query("__service") String service, @QueryMap HashMap<String, String> params);

    @GET("menu")
    Call<MenuResponse> getMenu(@QueryMap HashMap<String, String> params);

    @GET("newsstand")
    Call<EdicolaResponse> getNewsstand(@Query("includeScalare") boolean includeScalare, @QueryMap HashMap<String, String> params);

    @GET("arretrati")
    Call<ArretratiResponse> getArretrati(@QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("device/bind")
    Call<DeviceBindResponse> bindDevice(@Field("password") String password, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("device/unbind")
    Call<KabotoResponse> unbindDevice(@FieldMap HashMap<String, String> params);

    /**
     * token_bearer is the token of the sign-in service; the answer holds the app's own token.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<LoginResponse> userLogin(@Field("token_bearer") String tokenBearer, @FieldMap HashMap<String, String> params);

    /**
     * hash is UUIDHandler.getHashSku of the product id, made with the "cntrlcd" in params.
     */
    @FormUrlEncoded
    @POST("device/buy")
    Call<PaywallResponse> deviceBuy(@Field("productid") String productId,
                                    @Field("hash") String hash,
                                    @Field("signed_data") String signedData,
                                    @Field("signature") String signature,
                                    @FieldMap HashMap<String, String> params);

    /**
     * Spends one credit of the package __scala (doc_id is the package's coupon id) on the issue
     * last asked through authIssue.
     */
    @FormUrlEncoded
    @POST("scalare")
    Call<ScalareResponse> scalare(@Field("__scala") String scala, @Field("doc_id") String docId, @FieldMap HashMap<String, String> params);

    /**
     * Plain text: the loyalty points of the user, or of the device with no user.
     */
    @GET("loyalty")
    Call<String> getLoyalty(@QueryMap HashMap<String, String> params);

    /**
     * newspaper and edition codes, and issue date as yyyyMMdd.
     */
    @GET("auth/issue")
    Call<AuthIssueResponse> authIssue(@Query("newspaper") String newspaper,
                                      @Query("edition") String edition,
                                      @Query("issue") String issue,
                                      @QueryMap HashMap<String, String> params);

    /**
     * The page plan of an issue.
     *
     * @param service     CallAPI's __service: the content service, "timone" for the page plan
     * @param newsstand   the issue as "NEWSPAPER/EDITION/YYYYMMDD": newspaper code, edition code
     *                    and issue date joined by '/', e.g. "CSP/ROMA/20250303"
     * @param environment Params.getEnvironment()
     * @return the page plan; an unknown service or issue is an HTTP 404 whose JSON error body
     * CallAPI.getTimone returns as text
     */
    @GET("content/{service}/{newsstand}")
    Call<TimoneResponse> getTimone(@Path("service") String service,
                                   @Path(value = "newsstand", encoded = true) String newsstand,
                                   @Query("__environment") String environment,
                                   @QueryMap HashMap<String, String> params);

    /**
     * newsstand as for getTimone; articleId is the article's id in that issue.
     */
    @GET("enrichments/{newsstand}/{article_id}")
    Call<EnrichmentsResponse> getEnrichments(@Path(value = "newsstand", encoded = true) String newsstand,
                                             @Path("article_id") String articleId,
                                             @Query("__environment") String environment,
                                             @Query("__force_user") String forceUser,
                                             @QueryMap HashMap<String, String> params);

    /**
     * articleUrls: the article urls separated by ','.
     */
    @GET("articles")
    Call<ArticlesResponse> getArticles(@Query("urls") String articleUrls, @QueryMap HashMap<String, String> params);
}
