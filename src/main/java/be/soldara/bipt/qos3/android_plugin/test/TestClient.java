/*
 * HTTP client for the measurement controller: it obtains and caches an auth token, derives the
 * client id from it and looks up a measurement server. Every call goes through rawRequest, which
 * wraps an asynchronous OkHttp call in an Observable. request turns the response into its body
 * text, and authenticatedRequest first obtains the token and adds it as the Authorization header.
 * After the first registration the token is stored in a private SharedPreferences file and reused.
 * Controller and collector addresses come from PreferencesStorage when set, otherwise from the
 * built-in lists.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.Token;
import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class TestClient {
    /**
     * Built-in fallback; only the first entry of each list is ever used.
     */
    private String[] controllers = new String[] {
            "https://www.measure-host.example/controller"
    };
    private String[] collectors = new String[] {
            "https://www.measure-host.example/collector"
    };

    private OkHttpClient httpClient;
    private Context context;
    private static final String PREFERENCES_FILE = "TestClient";
    private SharedPreferences sharedPreferences;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public TestClient(Context context) {
        this.context = context;
        this.httpClient = new OkHttpClient();
        // Private preferences file that holds the cached token under the key token.
        this.sharedPreferences = this.context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A new PreferencesStorage is read on each call, so a changed controller setting applies to
     * the next request.
     */
    private String getController() {
        String controller = new PreferencesStorage(context).get(PreferencesStorage.KEY_CONTROLLER);
        return controller != null ? controller : controllers[0];
    }

    public String getCollector() {
        String collector = new PreferencesStorage(context).get(PreferencesStorage.KEY_COLLECTOR);
        return collector != null ? collector : collectors[0];
    }

    /**
     * Once a token is cached it is returned without contacting the server; nothing here checks for
     * expiry.
     */
    public Observable<String> getStringToken() {
        String token = sharedPreferences.getString("token", null);
        return token != null ? Observable.just(token) : obtainStringToken();
    }

    private Observable<String> obtainStringToken() {
        String controller = getController();

        // The body is an empty string rather than null, so rawRequest sends a POST with an empty
        // JSON body. The token comes back in the Authorization response header; if that header is
        // missing, map returns null, which RxJava turns into an error.
        return rawRequest(controller + "/auth/register", "", new HashMap<>())
            .map(response -> {
                response.close();
                return response.header("Authorization");
            })
            .doAfterNext(s -> {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("token", s);
                editor.commit();
            });
    }

    public Observable<UUID> getId() {
        return getStringToken().map(stringToken -> {
            ObjectMapper objectMapper = new ObjectMapper();
            // The token is split on dots, and the second part is base64url-decoded into the JSON
            // read as Token; for a.b.c that is b. A token without a dot throws, and the error
            // reaches subscribers.
            String tokenData = stringToken.split("\\.")[1];
            String jsonTokenState = new String(Base64.decode(tokenData, Base64.URL_SAFE));
            Token token = objectMapper.readValue(jsonTokenState, Token.class);

            return token.getTokenState().getId();
        });
    }

    public Observable<Remote> getRemote() {
        String controller = getController();

        // The current time in milliseconds is appended so that each request URL differs and no
        // cached list is served.
        return authenticatedRequest(controller + "/ms/list?nocache=" + (new Date()).getTime())
            .timeout(2000, TimeUnit.MILLISECONDS)
            .onErrorResumeNext(throwable -> {
                return Observable.error(new AbortedException("errors.client.nomeasurementserver", Aborted.ReasonEnum.NETWORK_ERROR));
            })
            .flatMap(rawJson -> {
                JSONArray rawJsonArray = new JSONArray(rawJson);
                Observable<Remote> remote;
                if (rawJsonArray.length() > 0) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Only the first server is used. An entry starting with '{' is parsed as a
                    // Remote object; otherwise the whole string is taken as the address.
                    String rawRemote = rawJsonArray.getString(0);
                    Remote tmpRemote;
                    if ((rawRemote.charAt(0) == '{')) {
                        tmpRemote = objectMapper.readValue(rawRemote, Remote.class);
                        tmpRemote.setAddress(tmpRemote.getAddress().replace("https", "http").replaceFirst(":443(?=/|$)", ""));
                    } else {
                        tmpRemote = new Remote();
                        tmpRemote.setAddress(rawRemote.replace("https", "http").replaceFirst(":443(?=/|$)", ""));
                    }
                    remote = Observable.just(tmpRemote);
                } else {
                    // An empty list is reported as TECHNICAL_ERROR rather than NETWORK_ERROR.
                    remote = Observable.error(new AbortedException("errors.client.nomeasurementserver", Aborted.ReasonEnum.TECHNICAL_ERROR));
                }
                return remote;
            });
    }

    /**
     * A null json means GET, and any non-null json, even an empty one, makes it a POST. headers
     * may be null. The call starts only on subscription, and once for each subscriber.
     */
    private Observable<Response> rawRequest(String url, String json, Map<String, String> headers) {
        return Observable.create(emitter -> {
            Request.Builder requestBuilder = new Request.Builder();
            if (headers != null)
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            requestBuilder.url(url);

            if (json != null) {
                RequestBody body = RequestBody.create(JSON, json);
                requestBuilder.post(body);
            }

            Request request = requestBuilder.build();

            // Only header names are logged so that the authorization token stays out of the log
            Log.d("TestClient", (json != null ? "POST" : "GET") + " \"" + url + "\" (" + (headers != null ? headers.keySet().toString() : "null") + ")");
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // If the subscriber is already gone, the response is closed here because
                    // nothing else will read it.
                    if (!emitter.isDisposed()) {
                        if (!response.isSuccessful()) {
                            Log.e("TestClient", "Unsuccessful: " + response);
                            try {
                                Log.e("TestClient", response.body().string());
                            } catch (IOException e) {
                                Log.e("TestClient", "(cannot print body)");
                            }
                            emitter.onError(new IOException("Unexpected code " + response));
                        }
                        emitter.onNext(response);
                        emitter.onComplete();
                    } else {
                        response.close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TestClient", "Failure: " + e.getMessage());
                    if (!emitter.isDisposed()) {
                        // An UndeliverableException is caught and logged so that it does not
                        // escape the OkHttp callback thread.
                        try {
                            emitter.onError(new AbortedException(e.getMessage(), Aborted.ReasonEnum.NETWORK_ERROR));
                        } catch (UndeliverableException ex) {
                            Log.e("TestClient", ex.getLocalizedMessage());
                        }
                    }
                }
            });
        });
    }

    public Observable<String> request(String url, String json, Map<String, String> headers) {
        // string() reads the whole body and closes the response, on the thread that delivers it.
        return rawRequest(url, json, headers).map(response -> response.body().string());
    }

    public Observable<String> request(String url, String json) {
        return request(url, json, null);
    }

    public Observable<String> request(String url) {
        return request(url, null, null);
    }

    public Observable<String> authenticatedRequest(String url, String json, Map<String, String> headers) {
        return getStringToken().flatMap(token -> {
            // A map passed by the caller gets Authorization added in place, so it must be mutable.
            Map<String, String> requestHeaders = headers;
            if (headers == null) requestHeaders = new HashMap<>();
            requestHeaders.put("Authorization", token);
            return request(url, json, requestHeaders);
        });
    }

    public Observable<String> authenticatedRequest(String url, String json) {
        return authenticatedRequest(url, json, null);
    }

    public Observable<String> authenticatedRequest(String url) {
        return authenticatedRequest(url, null, null);
    }
}
