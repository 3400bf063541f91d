package com.brasavio.store.data.api

import android.content.Context
import android.util.Base64
import com.brasavio.store.security.ServerConfig
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit Client para la API
 *
 * ─── BASE64 en URL base ───────────────────────────────────────────
 * La URL del servidor se almacena en Base64 y se decodifica en memoria
 * cada vez que se necesita.
 *
 * ─── Certificados TLS ────────────────────────────────────────────
 * No se implementa Certificate Pinning. La app usa el CA store del sistema
 * para validar el certificado TLS del servidor.
 *
 * ─── Headers dinámicos via ServerConfig ───────────────────────────
 * Un Interceptor inyecta X-Store-Auth y Authorization en TODAS las
 * peticiones Retrofit.
 */
object RetrofitClient {

    // ─── URL oculta en Base64 ───────────────────────────────────
    private const val BASE_URL_ENCODED = "aHR0cHM6Ly9jdWJhbm1vZHMuY29tLw=="
    /**
     * Decoded on every read. Only the lazy retrofit property reads it, so decoding happens once
     * per process.
     */
    private val BASE_URL: String
        get() = String(Base64.decode(BASE_URL_ENCODED, Base64.DEFAULT), Charsets.UTF_8)

    // Contexto de la aplicación
    private var appContext: Context? = null

    fun init(context: Context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained.
        appContext = context.applicationContext
    }

    // ─── Logging deshabilitado ──────────────────────────────────
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    // ─── Interceptor dinámico de auth headers ───────────────────
    // Agrega User-Agent, X-Store-Auth y Authorization en cada request
    @JvmStatic
    fun interceptHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read on every request, so a changed auth value takes effect without rebuilding the
        // client.
        val authHeader = ServerConfig.getAuthHeader()
        val builder = request.newBuilder()
        builder.header("User-Agent", "ExampleStore/3.2 (Android)")
        builder.header("Accept", "*/*")
        // Because this header is set by hand, OkHttp does not add its own gzip handling, and
        // responses arrive uncompressed.
        builder.header("Accept-Encoding", "identity")
        builder.header("X-Store-Auth", authHeader)
        // The same value goes in X-Store-Auth and, with a Bearer prefix, in Authorization.
        builder.header("Authorization", "Bearer $authHeader")
        builder.method(request.method, request.body)
        return chain.proceed(builder.build())
    }

    // ─── Cliente OkHttp ──────────────────────────────────────────────────
    private val okHttpClient: OkHttpClient by lazy {
        // Redirects are followed, including between HTTP and HTTPS. Only ApiInterceptor, which hands
        // on to interceptHeaders, is attached.
        OkHttpClient.Builder()
            .addInterceptor(ApiInterceptor())
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .pingInterval(120, TimeUnit.SECONDS)
            .followSslRedirects(true)
            .followRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }

    // ─── Instancia de Retrofit ───────────────────────────────────────────
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("brasavio.server") ?: BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // ─── Servicio API ────────────────────────────────────────────────────
    val apiService: ApiService by lazy {
        // The first access builds Retrofit and OkHttp through their lazy properties.
        retrofit.create(ApiService::class.java)
    }
}
