/*
 * Declares the HTTP calls the app makes to the store's server as a Retrofit interface, whose
 * suspend methods must be called from a coroutine. Most methods return Response<T>, so callers
 * check the status code and read the parsed body themselves. socialLogin and claimFreeVIP return
 * the body directly, so a non-2xx status surfaces as a thrown HttpException instead. Several
 * methods share one script path and differ only in HTTP verb, query parameter or request body,
 * leaving the server to pick the action. Paths are relative and resolve against the base URL given
 * to the Retrofit builder.
 */
package com.brasavio.store.data.api

import com.brasavio.store.data.models.ChatMessagesResponse
import com.brasavio.store.data.models.ClaimFreeVIPRequest
import com.brasavio.store.data.models.ClaimFreeVIPResponse
import com.brasavio.store.data.models.CreateGameRequestRequest
import com.brasavio.store.data.models.CreateGameRequestResponse
import com.brasavio.store.data.models.GameRequestsResponse
import com.brasavio.store.data.models.SendMessageRequest
import com.brasavio.store.data.models.SendMessageResponse
import com.brasavio.store.data.models.SocialLoginRequest
import com.brasavio.store.data.models.SocialLoginResponse
import com.brasavio.store.data.models.UpdatePresenceRequest
import com.brasavio.store.data.models.UserConfig
import com.brasavio.store.data.models.UserConfigResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @POST("PANEL_ADMIN/api_register_app.php")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse>
    
    @POST("PANEL_ADMIN/api_login_app.php")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>
    
    @POST("PANEL_ADMIN/verify_key_store.php")
    suspend fun verifyKey(@Body request: KeyVerifyRequest): Response<KeyVerifyResponse>
    
    @POST("PANEL_ADMIN/api_social_login.php")
    suspend fun socialLogin(@Body request: SocialLoginRequest): SocialLoginResponse
    
    @POST("PANEL_ADMIN/reset_hwid.php")
    suspend fun resetHWID(@Body request: ResetHWIDRequest): Response<ResetHWIDResponse>
    
    /**
     * The token goes into the Authorization header exactly as passed, so any scheme prefix must
     * already be part of the string.
     */
    @GET("PANEL_ADMIN/api_user_profile.php")
    suspend fun getUserProfile(
        @Header("Authorization") authorization: String,
        @Query("user_id") userId: Int
    ): Response<UserProfileResponse>
    
    @GET("PANEL_ADMIN/api_download_license.php")
    suspend fun downloadLicense(@Query("user_id") userId: Int): Response<ResponseBody>
    
    @GET
    @Streaming
    suspend fun downloadApk(@Url url: String): Response<ResponseBody>
    
    /**
     * A HEAD request returns only headers, such as content length, with an empty body, and Void
     * means nothing is parsed.
     */
    @HEAD
    suspend fun getApkInfo(@Url url: String): Response<Void>
    
    /**
     * Four methods call this script: this one with no parameter, and getGameById,
     * getGamesByCategory and searchGames, which each add one query parameter. All four parse the
     * reply as GamesResponse.
     */
    @GET("PANEL_ADMIN/api_games.php")
    suspend fun getGames(): Response<GamesResponse>
    
    @GET("PANEL_ADMIN/api_games.php")
    suspend fun getGameById(@Query("id") id: Int): Response<GamesResponse>
    
    @GET("PANEL_ADMIN/api_games.php")
    suspend fun getGamesByCategory(@Query("category") category: String): Response<GamesResponse>
    
    @GET("PANEL_ADMIN/api_games.php")
    suspend fun searchGames(@Query("search") search: String): Response<GamesResponse>
    
    @POST("PANEL_ADMIN/api_download.php")
    suspend fun registerDownload(@Body request: DownloadRequest): Response<DownloadResponse>
    
    @POST("PANEL_ADMIN/api_report_update.php")
    suspend fun reportUpdate(@Body request: ReportUpdateRequest): Response<ReportUpdateResponse>
    
    @GET("PANEL_ADMIN/api_app_config.php")
    suspend fun getAppConfig(): Response<AppConfigResponse>
    
    // 🔥 User Config endpoints
    @GET("PANEL_ADMIN/api_chat.php")
    suspend fun getUserConfig(@Query("hwid") hwid: String): Response<UserConfigResponse>
    
    /**
     * sendMessage and updatePresence also POST to this path, so the server tells these calls apart
     * by the fields in the JSON body.
     */
    @POST("PANEL_ADMIN/api_chat.php")
    suspend fun saveUserConfig(@Body config: UserConfig): Response<UserConfigResponse>
    
    // 🔥 Tutorials endpoint - uses API response wrapper
    @GET("PANEL_ADMIN/api_tutorials.php")
    suspend fun getTutorials(): Response<TutorialsResponse>
    
    // 🔥 Register a tutorial view
    @POST("PANEL_ADMIN/api_tutorials.php")
    suspend fun incrementTutorialView(@Body request: IncrementViewRequest): Response<IncrementViewResponse>
    
    // 🔥 Chat API endpoints
    @GET("PANEL_ADMIN/api_chat.php")
    suspend fun getChatMessages(): Response<ChatMessagesResponse>
    
    @POST("PANEL_ADMIN/api_chat.php")
    suspend fun sendMessage(@Body request: SendMessageRequest): Response<SendMessageResponse>
    
    @POST("PANEL_ADMIN/api_chat.php")
    suspend fun updatePresence(@Body request: UpdatePresenceRequest): Response<SendMessageResponse>
    
    // 🔥 Game Requests API endpoints
    @POST("PANEL_ADMIN/api_game_requests.php")
    suspend fun createGameRequest(@Body request: CreateGameRequestRequest): Response<CreateGameRequestResponse>
    
    @GET("PANEL_ADMIN/api_game_requests.php")
    suspend fun getMyGameRequests(@Query("hwid") hwid: String): Response<GameRequestsResponse>
    
    // 🔥 Free VIP API endpoint
    @POST("PANEL_ADMIN/api_claim_free_vip.php")
    suspend fun claimFreeVIP(@Body request: ClaimFreeVIPRequest): ClaimFreeVIPResponse
    
    // 🔥 Key recovery
    @POST("PANEL_ADMIN/recover_key.php")
    suspend fun recoverKey(@Body request: RecoverKeyRequest): Response<RecoverKeyResponse>
}
