/*
 * Declares the app's HTTP API as a Retrofit interface. Retrofit builds the implementation at
 * runtime and turns each annotated suspend method into one request, taking its path, query, form
 * fields, multipart parts or body from the parameters and converting the response body into the
 * declared return type. Methods share no state and impose no call order on each other; ids such as
 * userId or postId are supplied by callers. Every path starts with a slash, so it resolves against
 * the host root of the configured base URL rather than being appended to any path the base URL
 * carries.
 */
package com.solleren.app.network

import com.solleren.app.data.AddCommentRequest
import com.solleren.app.data.AddCommentResponse
import com.solleren.app.data.AppAnnouncementResponse
import com.solleren.app.data.AppVersionResponse
import com.solleren.app.data.AuthResponse
import com.solleren.app.data.BasicItemsResponse
import com.solleren.app.data.BasicResponse
import com.solleren.app.data.CaptchaSettings
import com.solleren.app.data.CategoriesResponse
import com.solleren.app.data.ChangePasswordRequest
import com.solleren.app.data.ChangePasswordResponse
import com.solleren.app.data.CheckinMakeupRequest
import com.solleren.app.data.CheckinMakeupResponse
import com.solleren.app.data.CheckinSignResponse
import com.solleren.app.data.CheckinStatusResponse
import com.solleren.app.data.CoinCreateOrderRequest
import com.solleren.app.data.CoinPlansResponse
import com.solleren.app.data.CoinRecordsResponse
import com.solleren.app.data.CommentsResponse
import com.solleren.app.data.CommunityFavoritesResponse
import com.solleren.app.data.CommunityPostDetailResponse
import com.solleren.app.data.CommunityPostRequest
import com.solleren.app.data.CommunityPostResponse
import com.solleren.app.data.CommunityPostsResponse
import com.solleren.app.data.CouponPopupCheckRequest
import com.solleren.app.data.CouponPopupCheckResponse
import com.solleren.app.data.CouponPopupClaimRequest
import com.solleren.app.data.CouponPopupClaimResponse
import com.solleren.app.data.CouponPopupDisableTodayResponse
import com.solleren.app.data.CreateOrderResponse
import com.solleren.app.data.DownloadDetailResponse
import com.solleren.app.data.DownloadFavoritesResponse
import com.solleren.app.data.DownloadRecordsResponse
import com.solleren.app.data.DownloadSearchResponse
import com.solleren.app.data.EmailBindRequest
import com.solleren.app.data.EmailBindResponse
import com.solleren.app.data.EmailSendCodeRequest
import com.solleren.app.data.EmailSendCodeResponse
import com.solleren.app.data.EmailUnbindRequest
import com.solleren.app.data.EmailUnbindResponse
import com.solleren.app.data.FavoriteCheckResponse
import com.solleren.app.data.HelpDetailResponse
import com.solleren.app.data.HelpListResponse
import com.solleren.app.data.HotVideosResponse
import com.solleren.app.data.LatestVideosResponse
import com.solleren.app.data.LikeCommentRequest
import com.solleren.app.data.LikeCommentResponse
import com.solleren.app.data.LikeCountResponse
import com.solleren.app.data.LoginRequest
import com.solleren.app.data.MyCommunityPostEditResponse
import com.solleren.app.data.MyCommunityPostsResponse
import com.solleren.app.data.PaymentMethodsResponse
import com.solleren.app.data.PlayRecordsResponse
import com.solleren.app.data.PromoteRecordsResponse
import com.solleren.app.data.PromoteShareInfoResponse
import com.solleren.app.data.RechargeHistoryResponse
import com.solleren.app.data.RecommendAppsResponse
import com.solleren.app.data.RegisterRequest
import com.solleren.app.data.SaveWalletRequest
import com.solleren.app.data.SaveWalletResponse
import com.solleren.app.data.SiteSettingsResponse
import com.solleren.app.data.TicketDetailResponse
import com.solleren.app.data.TicketListResponse
import com.solleren.app.data.TicketReplyRequest
import com.solleren.app.data.TicketResponse
import com.solleren.app.data.TicketSubmitRequest
import com.solleren.app.data.UnlockDownloadResponse
import com.solleren.app.data.UploadResponse
import com.solleren.app.data.UserCouponsResponse
import com.solleren.app.data.VideoFavoritesResponse
import com.solleren.app.data.VideoPlayResponse
import com.solleren.app.data.VideoUnlockRecordsResponse
import com.solleren.app.data.ViewCountResponse
import com.solleren.app.data.VipCreateOrderRequest
import com.solleren.app.data.VipPackagesResponse
import com.solleren.app.data.WalletsResponse
import com.solleren.app.data.WithdrawRequest
import com.solleren.app.data.WithdrawResponse
import com.solleren.app.data.WithdrawalsInfoResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API service interface (Retrofit)
 */
interface ApiService {

    // ==================== Auth ====================
    @POST("/api/auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    /**
     * Like every suspend method here, a non-2xx status makes the call throw Retrofit's
     * HttpException instead of returning a body, so callers must catch it. Login and register
     * share AuthResponse.
     */
    @POST("/api/auth/register")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    /**
     * Kotlin fills the defaults before Retrofit sees the call, so platform=APK is always sent.
     * Null parameters are dropped from the URL, so userId=5 alone requests
     * /api/auth/profile?userId=5&platform=APK. A changing t gives each request a distinct URL.
     */
    @GET("/api/auth/profile")
    suspend fun getProfile(
        @Query("userId") userId: Int,
        @Query("platform") platform: String = "APK",
        @Query("platformVersion") platformVersion: String? = null,
        @Query("appVersion") appVersion: String? = null,
        @Query("deviceType") deviceType: String? = null,
        @Query("t") timestamp: Long? = null
    ): AuthResponse

    /**
     * Takes no parameters, and the response type is CaptchaSettings itself rather than a wrapper.
     */
    @GET("/api/auth/captcha-settings")
    suspend fun getCaptchaSettings(): CaptchaSettings

    /**
     * Send-code, bind and unbind are three independent requests with their own request and
     * response types; nothing in this interface ties a bind to an earlier send-code.
     */
    @POST("/api/email/send-code")
    suspend fun emailSendCode(@Body request: EmailSendCodeRequest): EmailSendCodeResponse

    @POST("/api/email/bind")
    suspend fun emailBind(@Body request: EmailBindRequest): EmailBindResponse

    @POST("/api/email/unbind")
    suspend fun emailUnbind(@Body request: EmailUnbindRequest): EmailUnbindResponse

    /**
     * Password change lives under /api/auth, while email binding lives under /api/email.
     */
    @POST("/api/auth/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): ChangePasswordResponse

    // ==================== Videos ====================
    @GET("/api/videos/free")
    suspend fun getFreeVideos(
        @Query("area") area: String,
        @Query("limit") limit: Int = 4,
        @Query("userId") userId: Int = 0,
        @Query("random") random: String? = null,
        @Query("_t") timestamp: Long? = null
    ): HotVideosResponse

    /**
     * Unlike getFreeVideos above, which always sends area, limit=4 and userId=0 unless overridden,
     * the VIP and SVIP hot lists take no area or userId. The random and _t values are sent only
     * when non-null.
     */
    @GET("/api/videos/vip/hot")
    suspend fun getVipHotVideos(
        @Query("limit") limit: Int = 4,
        @Query("random") random: String? = null,
        @Query("_t") timestamp: Long? = null
    ): HotVideosResponse

    /**
     * Latest lists are paged from page 1 and always send categoryId, so 0 goes out when the caller
     * gives none. The keyword is omitted when null.
     */
    @GET("/api/videos/vip/latest")
    suspend fun getVipLatestVideos(
        @Query("page") page: Int = 1,
        @Query("categoryId") categoryId: Int = 0,
        @Query("keyword") keyword: String? = null
    ): LatestVideosResponse

    /**
     * Same parameters and defaults as getVipHotVideos, on the svip path.
     */
    @GET("/api/videos/svip/hot")
    suspend fun getSvipHotVideos(
        @Query("limit") limit: Int = 4,
        @Query("random") random: String? = null,
        @Query("_t") timestamp: Long? = null
    ): HotVideosResponse

    /**
     * Same as getVipLatestVideos on the svip path. Both latest calls return LatestVideosResponse,
     * while the hot calls return HotVideosResponse.
     */
    @GET("/api/videos/svip/latest")
    suspend fun getSvipLatestVideos(
        @Query("page") page: Int = 1,
        @Query("categoryId") categoryId: Int = 0,
        @Query("keyword") keyword: String? = null
    ): LatestVideosResponse

    /**
     * The Kotlin name videoId is sent as the query key id. Episode defaults to 1 and userId to 0
     * when the caller supplies none.
     */
    @GET("/api/videos/play")
    suspend fun getVideoPlayDetail(
        @Query("id") videoId: Int,
        @Query("episode") episode: Int = 1,
        @Query("userId") userId: Int = 0
    ): VideoPlayResponse

    /**
     * The configured converter serializes the map as the request body, so its keys become field
     * names exactly as the caller writes them. This interface fixes no key set.
     */
    @POST("/api/videos/unlock")
    suspend fun unlockVideo(@Body request: Map<String, Int>): BasicResponse

    // ==================== Categories ====================
    @GET("/api/categories")
    suspend fun getCategories(@Query("area") area: String): CategoriesResponse

    // ==================== Downloads ====================
    @GET("/api/downloads")
    suspend fun searchDownloads(
        @Query("keyword") keyword: String,
        @Query("page") page: Int = 1,
        @Query("categoryId") categoryId: Int = 0
    ): DownloadSearchResponse

    /**
     * Shares the /api/downloads path with searchDownloads; only the query keys differ. excludeId
     * names one download to leave out, and random is sent as the integer 1 by default.
     */
    @GET("/api/downloads")
    suspend fun getRelatedDownloads(
        @Query("categoryId") categoryId: Int,
        @Query("excludeId") excludeId: Int,
        @Query("limit") limit: Int = 12,
        @Query("random") random: Int = 1
    ): DownloadSearchResponse

    @FormUrlEncoded
    @POST("/api/download-unlock")
    suspend fun unlockDownload(
        @Field("userId") userId: Int,
        @Field("downloadId") downloadId: Int
    ): UnlockDownloadResponse

    /**
     * The id fills the {id} segment, URL-encoded by Retrofit, so downloadId 42 with defaults
     * requests /api/download-detail/42?userId=0.
     */
    @GET("/api/download-detail/{id}")
    suspend fun getDownloadDetail(
        @Path("id") downloadId: Int,
        @Query("userId") userId: Int = 0
    ): DownloadDetailResponse

    // ==================== Recharge ====================
    @GET("/api/recharge/coin-plans")
    suspend fun getCoinPlans(): CoinPlansResponse

    /**
     * The recharge catalog calls take no parameters.
     */
    @GET("/api/recharge/vip-packages")
    suspend fun getVipPackages(): VipPackagesResponse

    @GET("/api/recharge/payment-methods")
    suspend fun getPaymentMethods(): PaymentMethodsResponse

    /**
     * Coin and VIP orders use separate request types but share CreateOrderResponse, so handling of
     * the created order can be common to both.
     */
    @POST("/api/recharge/coin/create-order")
    suspend fun createCoinRechargeOrder(@Body request: CoinCreateOrderRequest): CreateOrderResponse

    @POST("/api/recharge/vip/create-order")
    suspend fun createVipRechargeOrder(@Body request: VipCreateOrderRequest): CreateOrderResponse

    // ==================== Video Favorites ====================
    @GET("/api/video-favorites/check")
    suspend fun checkVideoFavorite(
        @Query("userId") userId: Int,
        @Query("videoId") videoId: Int
    ): FavoriteCheckResponse

    /**
     * Takes a loose map body like unlockVideo, while checkVideoFavorite above reads the same state
     * through query parameters.
     */
    @POST("/api/video-favorites/toggle")
    suspend fun toggleVideoFavorite(@Body request: Map<String, Int>): BasicResponse

    /**
     * The favorites and history lists below all take userId plus a 1-based page that defaults to
     * 1.
     */
    @GET("/api/video-favorites")
    suspend fun getVideoFavorites(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): VideoFavoritesResponse

    // ==================== Download Favorites ====================
    @POST("/api/download-favorites/toggle")
    suspend fun toggleDownloadFavorite(
        @Query("userId") userId: Int,
        @Query("downloadId") downloadId: Int
    ): BasicResponse

    @GET("/api/download-favorites")
    suspend fun getDownloadFavorites(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): DownloadFavoritesResponse

    // ==================== User Data ====================
    @GET("/api/play-records")
    suspend fun getPlayRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): PlayRecordsResponse

    @GET("/api/download-records")
    suspend fun getDownloadRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): DownloadRecordsResponse

    @GET("/api/video-unlock-records")
    suspend fun getVideoUnlockRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): VideoUnlockRecordsResponse

    @GET("/api/coin-records")
    suspend fun getCoinRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): CoinRecordsResponse

    /**
     * Recharge history is its own endpoint and response type, separate from coin records.
     */
    @GET("/api/recharge-history")
    suspend fun getRechargeHistory(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): RechargeHistoryResponse

    // ==================== Community ====================
    @GET("/api/community/posts")
    suspend fun getCommunityPosts(
        @Query("categoryId") categoryId: Int = 0,
        @Query("type") type: String = "latest",
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("keyword") keyword: String? = null
    ): CommunityPostsResponse

    /**
     * getCommunityPosts above always sends categoryId=0, type=latest, page=1 and pageSize=10
     * unless overridden. Here postId fills the {id} segment and userId defaults to 0.
     */
    @GET("/api/community/posts/{id}")
    suspend fun getCommunityPostDetail(
        @Path("id") postId: Int,
        @Query("userId") userId: Int = 0
    ): CommunityPostDetailResponse

    /**
     * The view, like and buy forms use the snake_case field post_id, while other community and
     * comment calls use postId in the query, so each key must stay as written.
     */
    @FormUrlEncoded
    @POST("/api/community/view")
    suspend fun increaseCommunityViewCount(
        @Field("post_id") postId: Int
    ): ViewCountResponse

    /**
     * Only the post id is sent; no user id accompanies a like.
     */
    @FormUrlEncoded
    @POST("/api/community/like")
    suspend fun likeCommunityPost(
        @Field("post_id") postId: Int
    ): LikeCountResponse

    /**
     * userId has a default but post_id has none, so callers must either name postId or pass both
     * arguments in order.
     */
    @FormUrlEncoded
    @POST("/api/community/buy")
    suspend fun buyCommunityPost(
        @Field("userId") userId: Int = 0,
        @Field("post_id") postId: Int
    ): BasicResponse

    @GET("/api/community/my-posts")
    suspend fun getMyCommunityPosts(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): MyCommunityPostsResponse

    /**
     * This path, /api/community/post/detail, is distinct from /api/community/posts/{id} and takes
     * both ids as query parameters.
     */
    @GET("/api/community/post/detail")
    suspend fun getMyCommunityPostEditDetail(
        @Query("userId") userId: Int,
        @Query("postId") postId: Int
    ): MyCommunityPostEditResponse

    @POST("/api/community/post")
    suspend fun postCommunity(@Body request: CommunityPostRequest): CommunityPostResponse

    @GET("/api/community-favorites")
    suspend fun getCommunityFavorites(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): CommunityFavoritesResponse

    /**
     * Uses a map body like the video favorite toggle, with keys chosen by the caller.
     */
    @POST("/api/community-favorites/toggle")
    suspend fun toggleCommunityFavorite(@Body request: Map<String, Int>): BasicResponse

    @POST("/api/upload")
    @Multipart
    suspend fun uploadImage(
        @Part("userId") userId: RequestBody,
        @Part("scene") scene: RequestBody,
        @Part file: MultipartBody.Part
    ): UploadResponse

    // ==================== Promote ====================
    @GET("/api/promote/share-info")
    suspend fun getPromoteShareInfo(
        @Query("userId") userId: Int
    ): PromoteShareInfoResponse

    @GET("/api/promote/records")
    suspend fun getPromoteRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): PromoteRecordsResponse

    /**
     * GET and POST share /api/withdrawals. The GET returns paged info for a user, and the POST
     * below submits a WithdrawRequest.
     */
    @GET("/api/withdrawals")
    suspend fun getWithdrawalsInfo(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): WithdrawalsInfoResponse

    @POST("/api/withdrawals")
    suspend fun submitWithdraw(@Body request: WithdrawRequest): WithdrawResponse

    // ==================== Help ====================
    @GET("/api/help")
    suspend fun getHelpList(
        @Query("published") published: Int = 1,
        @Query("limit") limit: Int = 200,
        @Query("offset") offset: Int = 0
    ): HelpListResponse

    /**
     * Both help calls default published to 1. getHelpList above fetches up to 200 entries starting
     * at offset 0, and offset 200 would request the next block.
     */
    @GET("/api/help/{id}")
    suspend fun getHelpDetail(
        @Path("id") id: Int,
        @Query("published") published: Int = 1
    ): HelpDetailResponse

    // ==================== Wallets ====================
    @GET("/api/wallets")
    suspend fun getWallets(
        @Query("userId") userId: Int
    ): WalletsResponse

    /**
     * Same path as getWallets; the HTTP method alone decides between reading and saving.
     */
    @POST("/api/wallets")
    suspend fun saveWallet(@Body request: SaveWalletRequest): SaveWalletResponse

    // ==================== Comments ====================
    @GET("/api/comments/list")
    suspend fun getComments(@Query("postId") postId: Int): CommentsResponse

    /**
     * Adding and liking post typed request objects, while getComments above sends only postId in
     * the query.
     */
    @POST("/api/comments/add")
    suspend fun addComment(@Body request: AddCommentRequest): AddCommentResponse

    @POST("/api/comments/like")
    suspend fun likeComment(@Body request: LikeCommentRequest): LikeCommentResponse

    // ==================== Coupons ====================
    @GET("/api/user-coupons")
    suspend fun getUserCoupons(@Query("page") page: Int = 1): UserCouponsResponse

    /**
     * Check and claim post typed request objects. getUserCoupons above takes only a page, with no
     * userId parameter.
     */
    @POST("/api/coupon-popup/check")
    suspend fun couponPopupCheck(@Body request: CouponPopupCheckRequest): CouponPopupCheckResponse

    @POST("/api/coupon-popup/claim")
    suspend fun couponPopupClaim(@Body request: CouponPopupClaimRequest): CouponPopupClaimResponse

    @POST("/api/coupon-popup/disable-today")
    suspend fun couponPopupDisableToday(@Body request: Map<String, @JvmSuppressWildcards Any> = emptyMap()): CouponPopupDisableTodayResponse

    // ==================== Recommend Apps ====================
    @GET("/api/recommend-apps")
    suspend fun getRecommendApps(): RecommendAppsResponse

    // ==================== Basic Items ====================
    @GET("/api/basic-items")
    suspend fun getBasicItems(
        @Query("types") types: String = "slider,icon",
        @Query("limitSlider") limitSlider: Int = 5,
        @Query("limitIcons") limitIcons: Int = 10
    ): BasicItemsResponse

    // ==================== App Version ====================
    @GET("/api/app-version/check")
    suspend fun checkAppVersion(
        @Query("versionCode") versionCode: Int,
        @Query("platform") platform: String = "android"
    ): AppVersionResponse

    // ==================== Site Settings ====================
    @GET("/api/site-settings")
    suspend fun getSiteSettings(): SiteSettingsResponse

    /**
     * Both site-settings calls take no parameters. getBasicItems above sends types as one
     * comma-joined value, and checkAppVersion sends platform=android rather than the APK value
     * used by getProfile.
     */
    @GET("/api/site-settings/app-announcement")
    suspend fun getAppAnnouncement(): AppAnnouncementResponse

    // ==================== Tickets ====================
    @GET("/api/tickets/my")
    suspend fun getMyTickets(
        @Query("userId") userId: Int,
        @Query("page") page: Int = 1
    ): TicketListResponse

    /**
     * Tickets are looked up by the string ticketNo together with userId, not by a numeric id.
     */
    @GET("/api/tickets/detail")
    suspend fun getTicketDetail(
        @Query("ticketNo") ticketNo: String,
        @Query("userId") userId: Int
    ): TicketDetailResponse

    /**
     * Submit and reply share TicketResponse as their result type.
     */
    @POST("/api/tickets/submit")
    suspend fun submitTicket(@Body request: TicketSubmitRequest): TicketResponse

    @POST("/api/tickets/reply")
    suspend fun replyTicket(@Body request: TicketReplyRequest): TicketResponse

    // ==================== Checkin ====================
    @GET("/api/checkin/status")
    suspend fun getCheckinStatus(): CheckinStatusResponse

    @POST("/api/checkin/sign")
    suspend fun checkinSign(): CheckinSignResponse

    /**
     * The default builds CheckinMakeupRequest with its own defaults, so a bare checkinMakeup()
     * still sends a body.
     */
    @POST("/api/checkin/makeup")
    suspend fun checkinMakeup(@Body request: CheckinMakeupRequest = CheckinMakeupRequest()): CheckinMakeupResponse
}
