/*
 * Builds the Retrofit client for the module distribution server. Two suspending GET calls fetch an
 * app manifest and a module manifest, each decoded by Gson into an ApiResponse, and a streaming
 * GET fetches any URL with headers the caller supplies. The base URL is read once, on first use,
 * from the stored qt_server_url setting, or falls back to the production URL, so later changes to
 * that setting are not seen for the life of the process. apiService and httpClient are lazy
 * singletons, and every Retrofit instance that create() builds shares the one OkHttp client.
 */
package com.ixmeto.offlinemodule.internal.api

import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.SpUtil
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal interface ApiService {

    companion object {

        const val PROD_URL = "https://module-distribution.example/"

        // A server URL stored in the settings overrides the production URL
        private val BASE_URL by lazy {
            SpUtil.getGrapeStringSetting("qt_server_url") ?: PROD_URL
        }

        fun create(): ApiService {
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService::class.java)
        }
    }

    @GET("module/getAppManifest")
    suspend fun getAppManifest(
        @Query("platform") platform: String,
        @Query("appId") appId: String,
        @Query("appVersion") appVersion: String
    ): ApiResponse<AppManifest>

    /**
     * A null moduleVersion or grayPayload leaves that query parameter out of the request.
     */
    @GET("module/getModuleInfo")
    suspend fun getModuleInfo(
        @Query("platform") platform: String,
        @Query("appId") appId: String,
        @Query("appVersion") appVersion: String,
        @Query("env") env: String,
        @Query("moduleId") moduleId: String,
        @Query("moduleVersion") moduleVersion: String?,
        @Query("grayPayload") grayPayload: String?
    ): ApiResponse<MppManifest>

    @Streaming
    @GET
    suspend fun download(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Response<ResponseBody>

}

internal val httpClient by lazy {
    // Headers only: BODY logging would buffer whole bodies, streamed package downloads too. The 30
    // seconds cap connecting; a download goes on as long as each read and write keeps within 60.
    OkHttpClient.Builder()
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)
        )
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
}

internal val apiService by lazy {
    ApiService.create()
}
