/*
 * Builds Retrofit services for the REST API and the common parameter maps sent with each call.
 * getApiService reads the stored token and wraps it in an OkHttp interceptor that adds a bearer
 * Authorization header. It then binds the ApiEndpointInterfaces proxy to a base url, adding
 * scalar, Gson and RxJava2 support unless told not to. The get...Params methods each return a
 * fresh map of app, device and environment values that callers may extend before passing it to an
 * endpoint.
 */
package it.telnomex.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.telnomex.cache.AppSettings;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiEndPointHandler {

    private static final String TAG = "ApiEndPointHandler";
    /**
     * Sent as devicetype: MOBILE when Utility.isNormalScreen is true, TABLET otherwise.
     */
    public static final String DEVICE_TYPE_PHONE = "MOBILE";
    public static final String DEVICE_TYPE_TABLET = "TABLET";

    /**
     * Uses the base url from Params.getEndpoint, with converters enabled.
     */
    public static ApiEndpointInterfaces getApiService(final Context context) {
        return getApiService(context, true, Params.getEndpoint());
    }

    /**
     * Every call builds a new OkHttp client and Retrofit instance, so nothing is shared between
     * services.
     */
    public static ApiEndpointInterfaces getApiService(final Context context, boolean withConverters, String endpoint) {

        // The token is read once here and captured by the interceptor, so a service built before
        // the token changes keeps sending the old one; build a new service after it changes. A
        // null token sends no Authorization header.
        final String token = AppSettings.getToken(context);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder();

                        if (token != null) {
                            DSLog.v(TAG, "TOKEN USED LOGIN");
                            requestBuilder.header("Authorization", "Bearer " + token);
                        }

                        Request request = requestBuilder.build();
                        Log.d(TAG, request.toString());
                        return chain.proceed(request);
                    }
                })
                .build();


        // endpoint must end with "/" for Retrofit to accept it as a base url.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(endpoint)
                // Callbacks run on the main thread, as Retrofit does by default on Android only.
                .callbackExecutor(AppExecutors.getInstance().mainThread())
                .client(httpClient);
        // Without converters, only body types Retrofit handles by itself, such as ResponseBody,
        // can be returned, and no Rx call types are available.
        if (withConverters) {

            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new WorkaroundGson())
                    .create();

            // Retrofit tries converters in the order added, so the scalars converter takes String
            // and primitive bodies as plain text and Gson handles the rest.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }

        return builder.build().create(ApiEndpointInterfaces.class);
    }

    /**
     * Returns a new map on each call, so callers can add entries without affecting other requests.
     */
    public static HashMap<String, String> getDefaultParams(final Context context) {

        HashMap<String, String> defaultParams = new HashMap<>();

        defaultParams.put("appid", context.getPackageName());
        defaultParams.put("appversion", Utility.getAppVersion(context));
        defaultParams.put("devicetype", Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        defaultParams.put("environment", Params.getEnvironment());
        defaultParams.put("device_id", UUIDHandler.getDeviceId(context));
        defaultParams.put("marketplace", "google");
        defaultParams.put("device_platform", "android");
        defaultParams.put("devicemodel", Utility.getDeviceName());
        return defaultParams;
    }

    /**
     * Holds the same keys and values as getDefaultParams.
     */
    public static HashMap<String, String> getParamsAuth(final Context context) {

        HashMap<String, String> defaultParams = new HashMap<>();

        defaultParams.put("appid", context.getPackageName());
        defaultParams.put("appversion", Utility.getAppVersion(context));
        defaultParams.put("environment", Params.getEnvironment());
        defaultParams.put("device_id", UUIDHandler.getDeviceId(context));
        defaultParams.put("devicetype", Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        defaultParams.put("marketplace", "google");
        defaultParams.put("device_platform", "android");
        defaultParams.put("devicemodel", Utility.getDeviceName());
        return defaultParams;
    }

    /**
     * Adds appname, set to the package name like appid.
     */
    public static HashMap<String, String> getParamsPush(final Context context, String __force_action) {

        HashMap<String, String> defaultParams = new HashMap<>();

        defaultParams.put("appid", context.getPackageName());
        defaultParams.put("appname", context.getPackageName());
        defaultParams.put("appversion", Utility.getAppVersion(context));
        defaultParams.put("device_id", UUIDHandler.getDeviceId(context));
        defaultParams.put("device_platform", "android");
        defaultParams.put("devicemodel", Utility.getDeviceName());
        defaultParams.put("devicetype", Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        defaultParams.put("environment", Params.getEnvironment());
        defaultParams.put("marketplace", "google");
        return defaultParams;
    }

    public static HashMap<String, String> getParamsBuy(final Context context) {

        HashMap<String, String> defaultParams = new HashMap<>();

        defaultParams.put("appid", context.getPackageName());
        defaultParams.put("appname", context.getPackageName());
        defaultParams.put("appversion", Utility.getAppVersion(context));
        defaultParams.put("device_id", UUIDHandler.getDeviceId(context));
        defaultParams.put("device_platform", "android");
        defaultParams.put("devicemodel", Utility.getDeviceName());
        defaultParams.put("devicetype", Utility.isNormalScreen(context) ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
        defaultParams.put("environment", Params.getEnvironment());
        // marketplace is capitalized as "Google" here, while the other maps send "google".
        defaultParams.put("marketplace", "Google");
        return defaultParams;
    }

}
