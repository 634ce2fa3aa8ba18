/*
 * Builds Retrofit proxies for API interfaces and caches one Retrofit per server base, so every
 * proxy on a server shares the same OkHttp client and converters. createApi is synchronized
 * because the cache is a plain HashMap. create and createRxApi only delegate to it.
 */
package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.internal.entity.provider.ProviderTypeImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>Makes the Retrofit proxies of the API interfaces: one Retrofit per server (scheme, host and port),
 * with Gson bodies and RxJava 2 Observables.</p>
 */
public class ApiFactory {

    /**
     * A provider type goes into a query as its code.
     */
    private static final Converter.Factory CODES = new Converter.Factory() {
        @Override
        public Converter<?, String> stringConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
            // Returns null for any other type so Retrofit falls back to its default conversion. A
            // ProviderType that is not a ProviderTypeImpl throws ClassCastException here.
            return type == ProviderType.class ? value -> ((ProviderTypeImpl) value).getCode() : null;
        }
    };

    /**
     * A single client serves every server, so all proxies share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * The proxy of the API for the server of the url.
     */
    public synchronized <T> T createApi(final String url, final Class<T> api) {
        final HttpUrl httpUrl = HttpUrl.get(url);
        final String base = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + "/";
        Retrofit retrofit = retrofits.get(base);
        if (retrofit == null) {
            // CODES only supplies string converters, so request and response bodies still go
            // through Gson. The RxJava 2 adapter serves Observable methods, while Call methods use
            // Retrofit's built-in support.
            retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .addConverterFactory(CODES)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(base, retrofit);
        }
        return retrofit.create(api);
    }

    public <T> T create(final String url, final Class<T> api) {
        return createApi(url, api);
    }

    public <T> T createRxApi(final String url, final Class<T> api) {
        return createApi(url, api);
    }
}
