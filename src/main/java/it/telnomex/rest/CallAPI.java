/*
 * Wraps each REST endpoint in a blocking static method that builds a fresh service through
 * ApiEndPointHandler, attaches a parameter map and runs the request through the shared call
 * helper. The helper returns the parsed body, the error body text, or null. Most typed wrappers
 * turn that error text into null by catching ClassCastException, so their callers get either a
 * model or null. Each method does network I/O on the calling thread.
 */
package it.telnomex.rest;

import android.content.Context;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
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
import it.telnomex.rest.response.KabotoResponse;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CallAPI {

    private static final String TAG = "CallAPI";

    /**
     * Runs the request synchronously, so it must be called off the main thread. It returns the
     * parsed body on success and the raw error body text on an HTTP error, which a typed caller
     * turns into null. On any exception it returns null.
     */
    private static <T> T call(Call<T> query) {
        // request() gives the request without running it, so the url can be logged first.
        DSLog.d(TAG, "URL: " + query.request().url());
        T data = null;
        try {
            Response<T> response = query.execute();
            // isSuccessful is true for 2xx status codes.
            if (response.isSuccessful()) {
                data = response.body();
            } else {
                // The cast is unchecked because of type erasure, so the ResponseBody is stored in
                // T with no check; a null errorBody leaves data null.
                data = (T) response.errorBody();
            }

            // Error bodies are returned as their raw string
            if (data instanceof ResponseBody) {
                // string() reads the whole body and closes it; if reading fails, the IOException
                // handler below leaves data holding the ResponseBody itself.
                data = (T) ((ResponseBody) data).string();
            }

        } catch (IOException e) {
            // Failures are logged and swallowed; data keeps whatever was assigned before the
            // exception, which is null when execute itself failed.
            e.printStackTrace();
            DSLog.e(TAG, "URL: " + query.request().url());
        } catch (Exception e) {
            e.printStackTrace();
            DSLog.e(TAG, "URL: " + query.request().url());
        }

        return data;
    }

    /**
     * Sends the default params; the result is null on an HTTP error or an I/O failure, and also
     * when the successful response has no body.
     */
    public static DeviceStatus getDeviceStatus(Context context) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);

        Call<DeviceStatus> query = anInterface.getDeviceStatus(ApiEndPointHandler.getDefaultParams(context));

        DeviceStatus data = null;
        try {
            // Assigning the result to a typed variable casts it, so an error body String here
            // raises ClassCastException, and the call gives null.
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static KabotoResponse getConfServiceDevice(Context context) {

        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);

        // The same MOBILE or TABLET value is passed as an argument and also sent as devicetype
        // inside the default params.
        String device_type = Utility.isNormalScreen(context) ? ApiEndPointHandler.DEVICE_TYPE_PHONE : ApiEndPointHandler.DEVICE_TYPE_TABLET;
        Call<KabotoResponse> query = anInterface.getConfServiceDevice(device_type, ApiEndPointHandler.getDefaultParams(context));

        KabotoResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * __service is forwarded to getServiceUrl as given; results are handled as in getDeviceStatus.
     */
    public static KabotoResponse getServiceUrl(Context context, String __service) {

        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<KabotoResponse> query = anInterface.getServiceUrl(__service, ApiEndPointHandler.getDefaultParams(context));

        KabotoResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static MenuResponse getMenu(Context context) {

        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<MenuResponse> query = anInterface.getMenu(ApiEndPointHandler.getDefaultParams(context));

        MenuResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * includeScalare is forwarded to getNewsstand as given, next to the default params.
     */
    public static EdicolaResponse getNewsstand(Context context, boolean includeScalare) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<EdicolaResponse> query = anInterface.getNewsstand(includeScalare, ApiEndPointHandler.getDefaultParams(context));

        EdicolaResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static ArretratiResponse getArretrati(Context context) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<ArretratiResponse> query = anInterface.getArretrati(ApiEndPointHandler.getDefaultParams(context));

        ArretratiResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * password goes to bindDevice next to the default params.
     */
    public static DeviceBindResponse getBindDevice(Context context, String password) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<DeviceBindResponse> query = anInterface.bindDevice(password, ApiEndPointHandler.getDefaultParams(context));

        DeviceBindResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static KabotoResponse getUnbindDevice(Context context) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<KabotoResponse> query = anInterface.unbindDevice(ApiEndPointHandler.getDefaultParams(context));

        KabotoResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * token_bearer is passed to userLogin separately from the stored token that the interceptor
     * adds as a header.
     */
    public static LoginResponse getLogin(Context context, String token_bearer) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<LoginResponse> query = anInterface.userLogin(token_bearer, ApiEndPointHandler.getDefaultParams(context));

        LoginResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Starts from getParamsBuy, whose marketplace is "Google", and adds cntrlcd; appid travels
     * both as its own argument and inside the map.
     */
    public static PaywallResponse getDeviceBuy(Context context, String appid,
                                               String bearer,
                                               String content_type,
                                               String destination,
                                               String cntrlcd) {

        final HashMap<String, String> paywall = ApiEndPointHandler.getParamsBuy(context);

        paywall.put("cntrlcd", cntrlcd);

        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<PaywallResponse> query = anInterface.deviceBuy(appid, bearer, content_type, destination, paywall);

        PaywallResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses getParamsAuth rather than getDefaultParams.
     */
    public static ScalareResponse getScalare(Context context, String __scala, String doc_id) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<ScalareResponse> query = anInterface.scalare(__scala, doc_id, ApiEndPointHandler.getParamsAuth(context));

        ScalareResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The error body text is a String too, so this method returns it just like a successful body
     * and callers cannot tell them apart by type; null means an exception occurred.
     */
    public static String getLoyalty(Context context) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<String> query = anInterface.getLoyalty(ApiEndPointHandler.getDefaultParams(context));

        String data = null;
        try {
            data = call(query);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static AuthIssueResponse getAuthIssue(Context context, String id, String type, String content_type) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<AuthIssueResponse> query = anInterface.authIssue(id, type, content_type, ApiEndPointHandler.getParamsAuth(context));

        AuthIssueResponse data = null;
        try {
            // An error body comes back as a String, so check the actual type
            final Object call = call(query);
            // Because of the instanceof test no cast can fail, so only NullPointerException is
            // caught; any other result leaves data null.
            if (call instanceof AuthIssueResponse)
                data = (AuthIssueResponse) call;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Returns the helper's result untyped: the parsed body, the error body text, or null, with no
     * catch here.
     */
    public static Object getTimone(Context context, String __service, String newsstand, String environment) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);

        return call(anInterface.getTimone(__service, newsstand, environment, ApiEndPointHandler.getDefaultParams(context)));
    }

    /**
     * All four strings are forwarded as given, with the default params.
     */
    public static EnrichmentsResponse getEnrichments(Context context, String newsstand, String articleId, String environment, String __force_user) {

        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<EnrichmentsResponse> query = anInterface.getEnrichments(newsstand, articleId, environment, __force_user, ApiEndPointHandler.getDefaultParams(context));

        EnrichmentsResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * articleUrls is sent as one string, with getParamsAuth.
     */
    public static ArticlesResponse getArticles(Context context, String articleUrls) {
        ApiEndpointInterfaces anInterface = ApiEndPointHandler.getApiService(context);
        Call<ArticlesResponse> query = anInterface.getArticles(articleUrls, ApiEndPointHandler.getParamsAuth(context));

        ArticlesResponse data = null;
        try {
            data = call(query);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        return data;
    }
}
