package com.prilavia.myschoolrteacher.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.prilavia.myschoolrteacher.BuildConfig;
import com.prilavia.myschoolrteacher.pojo.PinCodeResponse;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit instances of the school API (base BuildConfig.SERVER_URL). Calls with a full URL
 * for another host (FCM send, pin code, IFSC, uploads, blog list) are sent by the client to
 * BuildConfig.SERVICES_URL's scheme, host and port, with their path and query kept.
 */
public class Api {

    private static final HttpUrl SERVER = HttpUrl.get(BuildConfig.SERVER_URL);
    private static final HttpUrl SERVICES = HttpUrl.get(BuildConfig.SERVICES_URL);

    /** The one client all calls go through (PlivoApi uses it too). */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                if (!url.host().equals(SERVER.host()) || url.port() != SERVER.port()) {
                    HttpUrl moved = url.newBuilder()
                            .scheme(SERVICES.scheme())
                            .host(SERVICES.host())
                            .port(SERVICES.port())
                            .build();
                    request = request.newBuilder().url(moved).build();
                }
                return chain.proceed(request);
            })
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * The pin-code service answers a one-element JSON array ([{"Status":..,"PostOffice":[..]}])
     * where the callers expect one PinCodeResponse: its first element is taken.
     */
    private static final TypeAdapterFactory FIRST_OF_ARRAY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != PinCodeResponse.class) return null;
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() != JsonToken.BEGIN_ARRAY) return delegate.read(in);
                    T first = null;
                    in.beginArray();
                    if (in.hasNext()) first = delegate.read(in);
                    while (in.hasNext()) in.skipValue();
                    in.endArray();
                    return first;
                }
            };
        }
    };

    static final Gson GSON = new GsonBuilder()
            .setLenient()
            .registerTypeAdapterFactory(FIRST_OF_ARRAY)
            .create();

    /**
     * Callbacks run on the main thread, as on a device. Set here because Retrofit only finds the
     * Android platform on Dalvik, not on the JVM that Robolectric runs in.
     */
    static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    /** JSON answers. */
    public static final ApiInterface retrofit = new Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .client(CLIENT)
            .callbackExecutor(MAIN)
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .build()
            .create(ApiInterface.class);

    /** Uploads: longer timeouts, plain-text answers (the uploaded file's URL). */
    public static final ApiInterface retrofitUpload = new Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .client(CLIENT.newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build())
            .callbackExecutor(MAIN)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .build()
            .create(ApiInterface.class);

    /** Plain-text answers as String (IFSC lookup). */
    private static final ApiInterface retrofitString = new Retrofit.Builder()
            .baseUrl(BuildConfig.SERVER_URL)
            .client(CLIENT)
            .callbackExecutor(MAIN)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .build()
            .create(ApiInterface.class);

    public static ApiInterface getRetrofit() {
        return retrofit;
    }

    public static ApiInterface getRetrofitUpload() {
        return retrofitUpload;
    }

    public static ApiInterface getRetrofitString() {
        return retrofitString;
    }
}
