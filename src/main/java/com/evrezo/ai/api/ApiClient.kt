/*
 * Builds one shared OkHttp client and a lazily created Retrofit ApiService, and adds a bearer
 * token from SessionStore to each request. init must run before requests are made; until then
 * sessionStore stays null and requests go out without an Authorization header.
 */
package com.evrezo.ai.api

import android.content.Context
import com.evrezo.ai.data.SessionStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private var sessionStore: SessionStore? = null

    fun init(context: Context) {
        sessionStore = SessionStore(context)
    }

    /**
     * The token is read on every request rather than captured once, so the header follows whatever
     * sessionStore.token returns at that moment.
     */
    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        val token = sessionStore?.token
        val request: Request = original.newBuilder().apply {
            if (token != null) {
                addHeader("Authorization", "Bearer $token")
            }
        }.build()
        chain.proceed(request)
    }

    private val logging = HttpLoggingInterceptor().apply {
        // Bodies are not logged: login sends the password and gets the access token in them.
        level = HttpLoggingInterceptor.Level.HEADERS
        // Keep the bearer token out of the logs
        redactHeader("Authorization")
    }

    /**
     * Auth runs before logging, so the logged headers include Authorization, which redactHeader
     * masks.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(logging)
        .build()

    /**
     * Built on first access, and from then on bound to the base URL and client it was given.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
