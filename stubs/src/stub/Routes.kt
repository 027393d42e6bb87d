// The app's backend replacement (stubs/), for running and testing here: the routing table and the
// handlers of every call the app makes (network/ApiService.kt, data/api/*Service.kt, WatchHistoryApi,
// the speed-test probe) and of the media it fetches. Field names follow the app's data classes.
package stub

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

typealias H = (Req) -> Resp

object Routes {
    private val table = mutableListOf<Triple<String, Regex, H>>()
    private fun r(method: String, pattern: String, h: H) {
        table += Triple(method, Regex("^" + pattern.replace(Regex("\\{\\w+}"), "([^/]+)") + "$"), h)
    }

    fun find(method: String, path: String): Pair<H, List<String>>? = table.firstNotNullOfOrNull { (m, re, h) ->
        if (m != method) null else re.matchEntire(path)?.let { h to it.groupValues.drop(1) }
    }

    init {
        // accounts
        r("POST", "/api/auth/login", ::login)
        r("POST", "/api/auth/register", ::register)
        r("GET", "/api/auth/profile") { q -> Resp.ok("token" to null, "user" to userJson(q.user()), "code" to null) }
        r("GET", "/api/auth/captcha") { q -> Resp(200, "image/png", Media.captcha(st.captchas.getOrPut(q.str("session") ?: throw HttpError(404, "no session")) { "%04d".format((0..9999).random()) })) }
        r("GET", "/api/auth/captcha-settings") { _ -> Resp.ok("enabled" to st.settings.captchaEnabled, "session" to st.settings.captchaSession) }
        r("POST", "/api/auth/change-password", ::changePassword)
        r("GET", "/api/auth/member-groups") { _ -> Resp.ok("data" to st.memberGroups.map { mapOf("id" to it.id, "name" to it.name, "member_type" to it.memberType, "max_concurrent_downloads" to it.maxConcurrentDownloads) }) }
        r("POST", "/api/email/send-code", ::emailSendCode)
        r("POST", "/api/email/bind") { q -> emailConfirm(q, "bind") }
        r("POST", "/api/email/unbind") { q -> emailConfirm(q, "unbind") }
        // site
        r("GET", "/api/site-settings") { q -> Resp.ok("data" to st.settings.site.mapValues { (_, v) -> if (v is String) q.url(v) else if (v is Double && v % 1 == 0.0) v.toInt() else v }) }
        r("GET", "/api/site-settings/app-announcement") { _ -> Resp.ok("hasAnnouncement" to st.settings.announcement.isNotBlank(), "announcement" to st.settings.announcement) }
        r("GET", "/api/basic-items", ::basicItems)
        r("GET", "/api/recommend-apps") { q -> Resp.ok("data" to st.recommendApps.sortedBy { it.sortOrder }.map { mapOf("id" to it.id, "title" to it.title, "cover_url" to q.url("/media/cover/app/${it.id}.png"), "link_url" to it.linkUrl, "sort_order" to it.sortOrder) }) }
        r("GET", "/api/help") { q -> Resp.ok("items" to st.help.filter { it.published || q.int("published", 1) == 0 }.sortedBy { it.sortOrder }.drop(q.int("offset")).take(q.int("limit", 200)).map(::helpJson)) }
        r("GET", "/api/help/{id}") { q -> Resp.ok("item" to helpJson(st.help.firstOrNull { it.id == q.params[0].toIntOrNull() && it.published } ?: fail("文章不存在", "item" to null))) }
        r("GET", "/api/app-version/check", ::appVersion)
        // browsing
        r("GET", "/api/categories") { q -> Resp.ok("categories" to st.categories.filter { it.area == area(q.str("area")) }.map { mapOf("id" to it.id, "title" to it.title, "slug" to it.slug) }) }
        r("GET", "/api/videos/vip/hot") { q -> hot(q, "low_member") }
        r("GET", "/api/videos/svip/hot") { q -> hot(q, "high_member") }
        r("GET", "/api/videos/free", ::free)
        r("GET", "/api/videos/vip/latest") { q -> latest(q, "low_member") }
        r("GET", "/api/videos/svip/latest") { q -> latest(q, "high_member") }
        r("GET", "/api/videos/play", ::play)
        r("POST", "/api/videos/unlock", ::unlockVideo)
        // favourites and records
        r("GET", "/api/video-favorites", ::videoFavorites)
        r("GET", "/api/video-favorites/check") { q -> Resp.ok("favorited" to st.videoFavs.any { it.userId == q.user().id && it.itemId == q.int("videoId") }) }
        r("POST", "/api/video-favorites/toggle") { q -> toggle(q, st.videoFavs, q.int("videoId").also { video(it) }) }
        r("GET", "/api/download-favorites", ::downloadFavorites)
        r("POST", "/api/download-favorites/toggle") { q -> toggle(q, st.downloadFavs, q.int("downloadId").also { download(it) }) }
        r("GET", "/api/community-favorites", ::communityFavorites)
        r("POST", "/api/community-favorites/toggle") { q -> toggle(q, st.postFavs, q.int("postId").also { post(it) }) }
        r("GET", "/api/play-records", ::playRecords)
        r("POST", "/api/watch-history", ::watchHistory)
        r("GET", "/api/video-unlock-records", ::videoUnlockRecords)
        r("GET", "/api/coin-records", ::coinRecords)
        r("GET", "/api/recharge-history", ::rechargeHistory)
        // download area
        r("GET", "/api/downloads", ::downloads)
        r("GET", "/api/download-detail/{id}") { q -> Resp.ok("download" to downloadDetail(q, download(q.params[0].toInt()), q.userOrNull())) }
        r("POST", "/api/download-unlock", ::downloadUnlock)
        r("GET", "/api/download-records", ::downloadRecords)
        // offline video download
        r("GET", "/api/video-download/{id}/download-info", ::downloadInfo)
        r("POST", "/api/video-download/{id}/unlock-download", ::unlockDownload)
        r("GET", "/api/video-download/{id}/download-url", ::downloadUrl)
        r("GET", "/api/video-download/unlock-records", ::offlineRecords)
        r("POST", "/api/video-download/unlock-records/{id}/mark-downloaded") { q -> offlineRecord(q).isDownloaded = true; Resp.ok() }
        r("DELETE", "/api/video-download/unlock-records/{id}") { q -> st.offlineUnlocks.remove(offlineRecord(q)); Resp.ok() }
        // check-in
        r("GET", "/api/checkin/status") { q -> Resp.json(checkinStatus(q.user())) }
        r("POST", "/api/checkin/sign", ::checkinSign)
        r("POST", "/api/checkin/makeup", ::checkinMakeup)
        // membership, coins, payment, coupons
        r("GET", "/api/recharge/vip-packages") { _ -> Resp.ok("packages" to st.vipPackages.sortedBy { it.sortOrder }.map(::packageJson)) }
        r("GET", "/api/recharge/coin-plans") { _ -> Resp.ok("plans" to st.coinPlans.map { mapOf("amount" to it.amount, "bonus" to it.bonus) }) }
        r("GET", "/api/recharge/payment-methods") { _ -> Resp.ok("methods" to channels().map { mapOf("id" to it.id, "name" to it.name, "code" to it.channelCode) }) }
        r("GET", "/api/payment/channels") { _ -> Resp.ok("methods" to channels().map { mapOf("id" to it.id, "name" to it.name, "channelName" to it.channelName, "type" to it.type, "channelCode" to it.channelCode, "sortOrder" to it.sortOrder) }) }
        r("POST", "/api/recharge/coin/create-order") { q -> gatewayAnswer(q, createOrder(q, "coin", q.str("payType"))) }
        r("POST", "/api/recharge/vip/create-order") { q -> gatewayAnswer(q, createOrder(q, "vip", q.str("payType"))) }
        r("POST", "/api/payment/create-order") { q ->
            val o = createOrder(q, q.str("orderType") ?: "vip", q.str("channelCode"))
            Resp.ok("orderNo" to o.orderNo, "payUrl" to q.url("/pay/${o.orderNo}"), "amount" to "%.2f".format(o.amount))
        }
        r("GET", "/pay/gateway") { q -> payPage(q.str("orderNo")) }
        r("GET", "/pay/{orderNo}") { q -> payPage(q.params[0]) }
        r("GET", "/api/user-coupons", ::userCoupons)
        r("POST", "/api/coupon-popup/check", ::popupCheck)
        r("POST", "/api/coupon-popup/claim", ::popupClaim)
        r("POST", "/api/coupon-popup/disable-today") { q -> st.popupDisabled += q.user().id to st.today(); Resp.ok("day" to st.today().toString()) }
        // wallets, withdrawals, promotion
        r("GET", "/api/wallets") { q -> Resp.ok("wallets" to wallets(q.user())) }
        r("POST", "/api/wallets", ::saveWallet)
        r("GET", "/api/withdrawals", ::withdrawals)
        r("POST", "/api/withdrawals", ::withdraw)
        r("GET", "/api/promote/share-info", ::shareInfo)
        r("GET", "/api/promote/records", ::promoteRecords)
        // tickets, upload
        r("GET", "/api/tickets/my") { q -> val u = q.user(); Resp.ok("tickets" to st.tickets.filter { it.userId == u.id }.sortedByDescending { it.id }.paged(q.int("page", 1), 20).first.map(::ticketJson)) }
        r("GET", "/api/tickets/detail", ::ticketDetail)
        r("POST", "/api/tickets/submit", ::ticketSubmit)
        r("POST", "/api/tickets/reply", ::ticketReply)
        r("POST", "/api/upload", ::upload)
        // community
        r("GET", "/api/community/posts", ::posts)
        r("GET", "/api/community/posts/{id}", ::postDetail)
        r("POST", "/api/community/view") { q -> val p = post(q.int("post_id")); p.views++; Resp.ok("views" to p.views) }
        r("POST", "/api/community/like", ::postLike)
        r("POST", "/api/community/buy", ::postBuy)
        r("GET", "/api/community/my-posts", ::myPosts)
        r("GET", "/api/community/post/detail", ::myPostDetail)
        r("POST", "/api/community/post", ::publish)
        r("GET", "/api/comments/list", ::comments)
        r("POST", "/api/comments/add", ::addComment)
        r("POST", "/api/comments/like", ::likeComment)
        // media
        r("GET", "/media/cover/{kind}/{name}") { q -> Resp(200, "image/png", Media.png(q.params[0].hashCode() * 31 + (q.params[1].substringBefore('.').toIntOrNull() ?: 0))) }
        r("GET", "/media/hls/{grant}/index.m3u8") { q -> grant(q); Resp(200, "application/vnd.apple.mpegurl", Media.playlist().toByteArray()) }
        r("GET", "/media/hls/{grant}/key.bin") { q -> grant(q); Resp(200, "application/octet-stream", Media.hlsKey) }
        r("GET", "/media/hls/{grant}/seg{n}.ts") { q ->
            val (v, e) = grant(q); val n = q.params[1].toIntOrNull()?.takeIf { it in 0 until Media.SEGMENTS } ?: throw HttpError(404, "no segment")
            Resp(200, "video/mp2t", Media.segment(v, e, n))
        }
        r("GET", "/media/upload/{id}/{name}") { q -> st.uploads[q.params[0].toIntOrNull()]?.let { Resp(200, it.contentType, it.bytes) } ?: throw HttpError(404, "no file") }
        r("GET", "/media/app/{name}") { q -> Resp(200, "application/vnd.android.package-archive", Media.updatePackage(st.appVersion)) }
    }
}

private val st get() = StubServer.state

// ---------------------------------------------------------------- common helpers

/** The signed-in user from the bearer token: none or an unknown token is 401, a disabled account success false with forceLogout (the app logs out and shows the message). */
fun Req.user(): User = userOrNull() ?: throw HttpError(401, "请先登录")
fun Req.userOrNull(): User? {
    val token = bearer ?: return null
    val u = st.tokens[token]?.let { st.user(it) } ?: throw HttpError(401, "登录已失效，请重新登录")
    if (u.disabled) fail("账号已被禁用", "forceLogout" to true)
    return u
}

fun <T> List<T>.paged(page: Int, size: Int): Pair<List<T>, Boolean> {
    val from = (maxOf(page, 1) - 1) * size
    return drop(from).take(size) to (this.size > from + size)
}

fun money(d: Double) = Math.round(d * 100) / 100.0
fun video(id: Int) = st.videos.firstOrNull { it.id == id } ?: fail("视频不存在")
fun download(id: Int) = st.downloads.firstOrNull { it.id == id } ?: fail("资源不存在")
fun post(id: Int) = st.posts.firstOrNull { it.id == id } ?: fail("帖子不存在")
fun category(id: Int) = st.categories.firstOrNull { it.id == id }
fun channels() = st.paymentChannels.sortedBy { it.sortOrder }
fun area(a: String?) = when (a) { "vip", "low_member" -> "low_member"; "svip", "high_member" -> "high_member"; else -> a.orEmpty() }

fun userJson(u: User): Map<String, Any?> {
    val level = st.level(u)
    return linkedMapOf("id" to u.id, "username" to u.username, "email" to u.email, "isEmailVerified" to (u.email != null), "balance" to u.balance, "coins" to u.balance.toInt(),
        "memberLevel" to level, "memberGroupName" to st.group(level)?.name, "memberExpiresAt" to u.memberExpiresAt,
        "avatar" to null, "createdAt" to u.createdAt, "maxConcurrentDownloads" to (st.group(level)?.maxConcurrentDownloads ?: 2))
}

fun Req.videoJson(v: Video) = linkedMapOf("id" to v.id, "title" to v.title, "cover" to url("/media/cover/video/${v.id}.png"),
    "publishDate" to v.createdAt, "createdAt" to v.createdAt, "publish_date" to v.createdAt, "views" to v.views,
    "isFree" to v.isFree, "coinPrice" to v.coinPrice, "area" to v.area, "categoryId" to v.categoryId)

fun helpJson(h: Help) = linkedMapOf("id" to h.id, "title" to h.title, "content" to h.content, "sortOrder" to h.sortOrder,
    "isPublished" to h.published, "createdAt" to h.createdAt, "updatedAt" to h.createdAt)

fun packageJson(p: VipPackage): Map<String, Any?> {
    val g = st.memberGroups.first { it.id == p.groupId }
    return linkedMapOf("id" to p.id, "groupId" to p.groupId, "days" to p.days, "price" to p.price, "bonusAmount" to p.bonusAmount,
        "sortOrder" to p.sortOrder, "groupName" to g.name, "memberType" to g.memberType)
}

// ---------------------------------------------------------------- accounts

private fun session(u: User): Resp {
    val token = UUID.randomUUID().toString().replace("-", "")
    st.tokens[token] = u.id
    return Resp.ok("token" to token, "user" to userJson(u), "code" to null)
}

/** With the captcha on, the answer must be the code drawn for the request's captchaSession. */
private fun captchaOk(q: Req) = !st.settings.captchaEnabled || st.captchas[q.str("captchaSession").orEmpty()]?.equals(q.str("captcha")?.trim()) == true

private fun login(q: Req): Resp {
    val name = q.str("username")?.trim().orEmpty()
    if (!captchaOk(q)) fail("验证码错误", "user" to null)
    val u = st.users.firstOrNull { it.username == name && it.password == q.str("password") } ?: fail("用户名或密码错误", "user" to null)
    if (u.disabled) fail("账号已被禁用，请联系客服", "user" to null)
    return session(u)
}

private fun register(q: Req): Resp {
    val name = q.str("username")?.trim().orEmpty()
    val pwd = q.str("password").orEmpty()
    if (!captchaOk(q)) fail("验证码错误", "user" to null)
    if (name.length !in 3..20) fail("用户名需为3-20个字符", "user" to null)
    if (pwd.length < 6) fail("密码至少6位", "user" to null)
    if (st.users.any { it.username.equals(name, ignoreCase = true) }) fail("用户名已存在", "user" to null)
    val id = (st.users.maxOfOrNull { it.id } ?: 0) + 1
    val u = User(id = id, username = name, password = pwd, promotionCode = "U%05d".format(id), createdAt = st.now())
    st.users += u
    return session(u)
}

private fun changePassword(q: Req): Resp {
    val u = q.user()
    if (q.str("currentPassword") != u.password) fail("当前密码错误")
    val new = q.str("newPassword").orEmpty()
    if (new.length < 6) fail("新密码至少6位")
    u.password = new
    return Resp.ok("message" to "密码修改成功")
}

private fun emailSendCode(q: Req): Resp {
    val u = q.user()
    val email = q.str("email")?.trim()?.lowercase().orEmpty()
    val type = q.str("type") ?: q.str("scene") ?: "bind"
    if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) fail("邮箱格式不正确")
    when (type) {
        "bind" -> {
            if (u.email != null) fail("已绑定邮箱，请先解绑")
            if (st.users.any { it.email?.lowercase() == email }) fail("该邮箱已被使用")
        }
        "unbind" -> if (u.email?.lowercase() != email) fail("邮箱与当前绑定不一致")
        else -> fail("不支持的类型")
    }
    st.emailCodes[email]?.let { prev ->
        val left = 60 - Duration.between(prev.sentAt, st.nowInstant()).seconds
        if (left > 0) fail("发送过于频繁，请${left}秒后再试", "cooldownLeft" to left.toInt())
    }
    val code = "%06d".format(java.security.SecureRandom().nextInt(1_000_000))
    st.emailCodes[email] = EmailCode(u.id, type, code, st.nowInstant())
    return Resp.ok("message" to "验证码已发送", "cooldownLeft" to 60, "ttl" to 600)
}

private fun emailConfirm(q: Req, type: String): Resp {
    val u = q.user()
    val email = q.str("email")?.trim()?.lowercase().orEmpty()
    val c = st.emailCodes[email]
    if (c == null || c.userId != u.id || c.type != type || c.code != q.str("code")?.trim()) fail("验证码错误")
    if (Duration.between(c.sentAt, st.nowInstant()).seconds > 600) fail("验证码已过期")
    st.emailCodes.remove(email)
    u.email = if (type == "bind") email else null
    return Resp.ok("message" to if (type == "bind") "绑定成功" else "解绑成功")
}

// ---------------------------------------------------------------- site

private fun basicItems(q: Req): Resp {
    val types = q.str("types")?.split(',')?.map { it.trim() } ?: listOf("slider", "icon")
    fun items(t: String, limit: Int) = if (t !in types) emptyList() else st.basicItems.filter { it.type == t }.sortedBy { it.sortOrder }.take(limit)
        .map { mapOf("id" to it.id, "title" to it.title, "coverUrl" to q.url("/media/cover/item/${it.id}.png"), "linkUrl" to it.linkUrl, "sortOrder" to it.sortOrder) }
    val sliders = items("slider", q.int("limitSlider", 5)); val icons = items("icon", q.int("limitIcons", 10))
    return Resp.ok("meta" to mapOf("version" to "1", "pid" to ProcessHandle.current().pid().toInt(), "dbName" to "stub",
        "counts" to mapOf("slider" to sliders.size, "icon" to icons.size), "error" to null),
        "data" to mapOf("sliders" to sliders, "icons" to icons))
}

private fun appVersion(q: Req): Resp {
    val v = st.appVersion
    val has = q.str("versionCode")?.toIntOrNull()?.let { v.versionCode > it } ?: false
    return Resp.ok("hasUpdate" to has, "versionCode" to v.versionCode, "versionName" to v.versionName,
        "downloadUrl" to q.url("/media/app/solleren-${v.versionName}.apk"), "updateContent" to v.updateContent, "forceUpdate" to (has && v.forceUpdate))
}

// ---------------------------------------------------------------- browsing and play

private fun hot(q: Req, area: String): Resp {
    val list = st.videos.filter { it.area == area }.let { if (q.str("random") != null) it.shuffled() else it.sortedByDescending { v -> v.views } }
    return Resp.ok("videos" to list.take(q.int("limit", 4)).map { q.videoJson(it) })
}

private fun free(q: Req): Resp {
    val list = st.videos.filter { it.area == area(q.str("area")) && it.isFree }.let { if (q.str("random") != null) it.shuffled() else it.sortedByDescending { v -> v.createdAt } }
    return Resp.ok("videos" to list.take(q.int("limit", 4)).map { q.videoJson(it) })
}

private fun latest(q: Req, area: String): Resp {
    val kw = q.str("keyword")?.trim().orEmpty()
    val cat = q.int("categoryId")
    val all = st.videos.filter { it.area == area && (cat == 0 || it.categoryId == cat) && (kw.isEmpty() || it.title.contains(kw, ignoreCase = true)) }
        .sortedByDescending { it.createdAt }
    val page = maxOf(q.int("page", 1), 1)
    val (items, more) = all.paged(page, q.int("pageSize", 10))
    return Resp.ok("page" to page, "hasMore" to more, "total" to all.size, "videos" to items.map { q.videoJson(it) })
}

/** The lock rules of a video for a user: free, login, coin price, then the area's member level (VIP 1, SVIP 2). */
fun access(u: User?, v: Video): Map<String, Any?> {
    val needLevel = if (v.area == "high_member") 2 else 1
    val unlocked = u != null && st.videoUnlocks.any { it.userId == u.id && it.videoId == v.id }
    val balance = u?.balance ?: 0.0
    val coin = !v.isFree && v.coinPrice > 0
    val requireLogin = !v.isFree && u == null
    val requireUpgrade = !v.isFree && u != null && !coin && st.level(u) < needLevel
    val canPlay = v.isFree || (u != null && if (coin) unlocked else !requireUpgrade)
    return linkedMapOf("canPlay" to canPlay, "requireLogin" to requireLogin, "requireUpgrade" to requireUpgrade,
        "upgradeLevel" to if (requireUpgrade) st.group(needLevel)?.memberType else null,
        "upgradeMemberName" to if (requireUpgrade) st.group(needLevel)?.name else null,
        "isPreview" to false, "previewEnabled" to false, "previewTimesPerDay" to 0, "previewDurationSeconds" to 0, "previewQuotaExhausted" to false,
        "coinPrice" to v.coinPrice, "hasCoinUnlocked" to unlocked, "canCoinUnlock" to (coin && u != null && !unlocked && balance >= v.coinPrice),
        "insufficientBalance" to (coin && u != null && !unlocked && balance < v.coinPrice), "needCoinPayment" to (coin && !unlocked), "userBalance" to balance)
}

fun Req.playUrl(v: Video, episode: Int): String {
    val grant = UUID.randomUUID().toString().replace("-", "")
    st.mediaGrants[grant] = v.id to episode
    return url("/media/hls/$grant/index.m3u8")
}

private fun grant(q: Req) = st.mediaGrants[q.params[0]] ?: throw HttpError(404, "no media")

private fun play(q: Req): Resp {
    val u = q.userOrNull()
    val v = video(q.int("id"))
    val episode = q.int("episode", 1)
    if (episode !in 1..v.episodes) fail("剧集不存在", "video" to null)
    val rules = access(u, v)
    val canPlay = rules["canPlay"] == true
    v.views++
    if (canPlay && u != null) {
        val rec = st.playRecords.firstOrNull { it.userId == u.id && it.videoId == v.id }
        if (rec == null) st.playRecords += PlayRec(st.newId(), u.id, v.id, 0, st.now(), st.now()) else rec.playTime = st.now()
    }
    val detail = linkedMapOf<String, Any?>("id" to v.id, "title" to v.title, "cover" to q.url("/media/cover/video/${v.id}.png"), "area" to v.area,
        "categoryId" to v.categoryId, "views" to v.views, "createdAt" to v.createdAt, "totalEpisodes" to v.episodes, "currentEpisode" to episode,
        "playUrl" to if (canPlay) q.playUrl(v, episode) else "")
    return Resp.ok("video" to detail + rules)
}

private fun unlockVideo(q: Req): Resp {
    val u = q.user()
    val v = video(q.int("videoId"))
    if (v.isFree || v.coinPrice <= 0) fail("该视频无需金币解锁")
    if (st.videoUnlocks.any { it.userId == u.id && it.videoId == v.id }) return Resp.ok("message" to "已解锁", "isFavorited" to false)
    if (u.balance < v.coinPrice) fail("金币余额不足，请先充值", "isFavorited" to false)
    st.addCoins(u, v.coinPrice.toDouble(), "consume", "解锁视频：${v.title}")
    st.videoUnlocks += VideoUnlock(st.newId(), u.id, v.id, v.coinPrice, st.now())
    return Resp.ok("message" to "解锁成功", "isFavorited" to false)
}

// ---------------------------------------------------------------- favourites and records

private fun toggle(q: Req, list: MutableList<Fav>, itemId: Int): Resp {
    val u = q.user()
    val existing = list.firstOrNull { it.userId == u.id && it.itemId == itemId }
    if (existing != null) list.remove(existing) else list += Fav(u.id, itemId, st.now())
    val on = existing == null
    return Resp.ok("message" to if (on) "收藏成功" else "已取消收藏", "isFavorited" to on, "favorited" to on)
}

private fun <T> pageOf(q: Req, all: List<T>, size: Int = 20, map: (T) -> Any?): Resp {
    val page = maxOf(q.int("page", 1), 1)
    val (items, more) = all.paged(page, size)
    return Resp.ok("page" to page, "perPage" to size, "pageSize" to size, "hasMore" to more, "items" to items.map(map))
}

private fun videoFavorites(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.videoFavs.filter { it.userId == u.id }.reversed()) { f ->
        val v = video(f.itemId)
        linkedMapOf("id" to v.id, "videoId" to v.id, "title" to v.title, "cover" to q.url("/media/cover/video/${v.id}.png"),
            "favoriteAt" to f.at, "createdAt" to v.createdAt, "area" to v.area, "coinPrice" to v.coinPrice, "isFree" to v.isFree)
    }
}

private fun downloadFavorites(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.downloadFavs.filter { it.userId == u.id }.reversed()) { f ->
        val d = download(f.itemId)
        linkedMapOf("id" to d.id, "title" to d.title, "cover" to q.url("/media/cover/download/${d.id}.png"),
            "categoryTitle" to category(d.categoryId)?.title.orEmpty(), "favoriteAt" to f.at, "createdAt" to d.createdAt)
    }
}

private fun communityFavorites(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.postFavs.filter { it.userId == u.id }.reversed()) { f ->
        val p = post(f.itemId)
        linkedMapOf("id" to p.id, "title" to p.title, "categoryTitle" to category(p.categoryId)?.title.orEmpty(), "favoriteAt" to f.at, "createdAt" to p.createdAt)
    }
}

private fun playRecords(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.playRecords.filter { it.userId == u.id }.sortedByDescending { it.playTime }) { r ->
        val v = video(r.videoId)
        linkedMapOf("id" to r.id, "videoId" to v.id, "title" to v.title, "cover" to q.url("/media/cover/video/${v.id}.png"), "playTime" to r.playTime,
            "progress" to r.progress, "createdAt" to r.createdAt, "area" to v.area, "coinPrice" to v.coinPrice, "isFree" to v.isFree)
    }
}

private fun watchHistory(q: Req): Resp {
    val u = q.user()
    val v = video(q.int("videoId"))
    val rec = st.playRecords.firstOrNull { it.userId == u.id && it.videoId == v.id }
    if (rec == null) st.playRecords += PlayRec(st.newId(), u.id, v.id, q.int("progress"), st.now(), st.now())
    else { rec.progress = q.int("progress"); rec.playTime = st.now() }
    return Resp.ok("message" to "已记录")
}

private fun videoUnlockRecords(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.videoUnlocks.filter { it.userId == u.id }.reversed()) { r ->
        val v = video(r.videoId)
        linkedMapOf("id" to r.id, "videoId" to v.id, "title" to v.title, "cover" to q.url("/media/cover/video/${v.id}.png"), "coinAmount" to r.coinAmount, "unlockTime" to r.at)
    }
}

private fun coinRecords(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.coinRecords.filter { it.userId == u.id }.reversed()) { r ->
        linkedMapOf("type" to r.type, "time" to r.time, "amount" to r.amount, "title" to r.title, "postId" to r.postId)
    }
}

private fun rechargeHistory(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.orders.filter { it.userId == u.id }.reversed()) { o ->
        linkedMapOf("id" to o.id, "orderNo" to o.orderNo, "orderType" to o.orderType, "orderTypeText" to if (o.orderType == "coin") "金币充值" else "会员开通",
            "amount" to o.amount, "payType" to o.payType, "payTypeText" to (st.paymentChannels.firstOrNull { it.channelCode == o.payType || it.type == o.payType }?.name ?: o.payType),
            "payChannel" to o.payChannel, "status" to o.status, "statusText" to if (o.status == 1) "已完成" else "待支付", "createdAt" to o.createdAt, "paidAt" to o.paidAt)
    }
}

// ---------------------------------------------------------------- download area

private fun validBuy(u: User?, d: DownloadRes) = u?.let { st.downloadBuys.lastOrNull { b -> b.userId == it.id && b.downloadId == d.id } }
    ?.takeIf { it.expiresAt == null || !st.expired(it.expiresAt) }

private fun downloads(q: Req): Resp {
    val kw = q.str("keyword")?.trim().orEmpty()
    val cat = q.int("categoryId")
    var all = st.downloads.filter { (cat == 0 || it.categoryId == cat) && it.id != q.int("excludeId") && (kw.isEmpty() || it.title.contains(kw, true)) }
        .sortedByDescending { it.createdAt }
    if (q.str("random") != null) all = all.shuffled()
    val page = maxOf(q.int("page", 1), 1)
    val (items, more) = all.paged(page, q.int("limit", 20))
    return Resp.ok("page" to page, "hasMore" to more, "downloads" to items.map {
        linkedMapOf("id" to it.id, "title" to it.title, "cover" to q.url("/media/cover/download/${it.id}.png"), "categoryId" to it.categoryId,
            "categoryTitle" to category(it.categoryId)?.title.orEmpty(), "price" to it.price, "createdAt" to it.createdAt)
    })
}

private fun downloadDetail(q: Req, d: DownloadRes, u: User?): Map<String, Any?> {
    val bought = u != null && st.downloadBuys.any { it.userId == u.id && it.downloadId == d.id }
    val valid = validBuy(u, d)
    val canView = d.price == 0 || valid != null
    return linkedMapOf("id" to d.id, "categoryId" to d.categoryId, "title" to d.title, "cover" to q.url("/media/cover/download/${d.id}.png"),
        "downloadType" to d.downloadType, "downloadTypeLabel" to d.downloadTypeLabel, "downloadContent" to if (canView) d.downloadContent else "",
        "password" to if (canView) d.password else "", "fileSizeText" to d.fileSizeText, "videoCount" to d.videoCount, "imageCount" to d.imageCount,
        "downloadCount" to d.downloadCount, "price" to d.price, "createdAt" to d.createdAt, "updatedAt" to d.createdAt, "hasBought" to bought,
        "hasValid" to (valid != null), "validityText" to when { valid == null -> if (d.validDays == 0) "永久有效" else "购买后${d.validDays}天有效"; valid.expiresAt == null -> "永久有效"; else -> "有效期至 ${valid.expiresAt}" },
        "isFavorited" to (u != null && st.downloadFavs.any { it.userId == u.id && it.itemId == d.id }), "canView" to canView)
}

private fun downloadUnlock(q: Req): Resp {
    val u = q.user()
    val d = download(q.int("downloadId"))
    if (d.price > 0 && validBuy(u, d) == null) {
        if (u.balance < d.price) fail("金币余额不足", "error" to "insufficient_balance", "currentCoins" to u.balance.toInt(), "requiredCoins" to d.price)
        st.addCoins(u, d.price.toDouble(), "consume", "解锁资源：${d.title}")
        val expires = if (d.validDays > 0) LocalDateTime.now(st.clock).plusDays(d.validDays.toLong()).format(StubState.FMT) else null
        st.downloadBuys += DownloadBuy(st.newId(), u.id, d.id, d.price, st.now(), expires)
        d.downloadCount++
    }
    return Resp.ok("message" to "解锁成功", "error" to null, "download_content" to d.downloadContent, "password" to d.password,
        "remainingCoins" to u.balance.toInt(), "currentCoins" to u.balance.toInt(), "requiredCoins" to d.price)
}

private fun downloadRecords(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.downloadBuys.filter { it.userId == u.id }.reversed()) { b ->
        val d = download(b.downloadId)
        linkedMapOf("id" to b.id, "downloadId" to d.id, "title" to d.title, "cover" to q.url("/media/cover/download/${d.id}.png"),
            "categoryTitle" to category(d.categoryId)?.title.orEmpty(), "price" to b.price, "createdAt" to b.at, "expiresAt" to b.expiresAt)
    }
}

// ---------------------------------------------------------------- offline video download

private fun validOffline(u: User, videoId: Int) = st.offlineUnlocks.lastOrNull { it.userId == u.id && it.videoId == videoId && it.expireAt.isAfter(st.nowInstant()) }

private fun Req.offlineJson(r: OfflineUnlock): Map<String, Any?> {
    val v = video(r.videoId)
    return linkedMapOf("id" to r.id, "videoId" to v.id, "videoTitle" to v.title, "coverUrl" to url("/media/cover/video/${v.id}.png"),
        "coinAmount" to r.coinAmount, "episode" to 1, "unlockedAt" to r.unlockedAt, "expireAt" to r.expireAt.toString(), "isDownloaded" to r.isDownloaded)
}

private fun downloadInfo(q: Req): Resp {
    val u = q.user()
    val v = video(q.params[0].toInt())
    val rec = validOffline(u, v.id)
    return Resp.ok("data" to linkedMapOf("downloadCoinPrice" to v.downloadCoinPrice, "hasUnlockedDownload" to (rec != null), "title" to v.title,
        "playUrl" to if (rec != null) q.playUrl(v, 1) else "", "totalEpisodes" to v.episodes, "userBalance" to u.balance,
        "unlockRecord" to (st.offlineUnlocks.lastOrNull { it.userId == u.id && it.videoId == v.id }?.let { q.offlineJson(it) })))
}

private fun unlockDownload(q: Req): Resp {
    val u = q.user()
    val v = st.videos.firstOrNull { it.id == q.params[0].toIntOrNull() } ?: return Resp.json(mapOf("success" to false, "message" to "视频不存在"), 404)
    if (validOffline(u, v.id) != null) return Resp.json(mapOf("success" to false, "message" to "已解锁且未过期"), 400)
    if (access(u, v)["canPlay"] != true) fail("无权下载该视频，请先开通会员或解锁")
    if (u.balance < v.downloadCoinPrice) return Resp.json(mapOf("success" to false, "message" to "金币不足"), 402)
    if (v.downloadCoinPrice > 0) st.addCoins(u, v.downloadCoinPrice.toDouble(), "consume", "下载解锁：${v.title}")
    val rec = OfflineUnlock(st.newId(), u.id, v.id, v.downloadCoinPrice, st.now(), st.nowInstant().plus(Duration.ofDays(st.settings.downloadValidDays.toLong())))
    st.offlineUnlocks += rec
    return Resp.ok("message" to "解锁成功", "data" to q.offlineJson(rec))
}

private fun downloadUrl(q: Req): Resp {
    val u = q.user()
    val v = video(q.params[0].toInt())
    validOffline(u, v.id) ?: fail("请先解锁下载")
    val ep = q.int("episode", 1).takeIf { it in 1..v.episodes } ?: fail("剧集不存在")
    return Resp.ok("data" to mapOf("downloadUrl" to q.playUrl(v, ep)))
}

private fun offlineRecords(q: Req): Resp {
    val u = q.user()
    val page = maxOf(q.int("page", 1), 1); val size = q.int("pageSize", 20)
    val (items, more) = st.offlineUnlocks.filter { it.userId == u.id }.reversed().paged(page, size)
    return Resp.ok("data" to linkedMapOf("items" to items.map { q.offlineJson(it) }, "hasMore" to more, "page" to page, "pageSize" to size))
}

private fun offlineRecord(q: Req): OfflineUnlock {
    val u = q.user()
    return st.offlineUnlocks.firstOrNull { it.id == q.params[0].toIntOrNull() && it.userId == u.id } ?: fail("记录不存在")
}

// ---------------------------------------------------------------- check-in

private fun streak(days: Set<LocalDate>, today: LocalDate): Int {
    var d = if (today in days) today else today.minusDays(1)
    var n = 0
    while (d in days) { n++; d = d.minusDays(1) }
    return n
}

/** The latest day of this month before today that was not signed, if any. */
private fun makeupDate(days: Set<LocalDate>, today: LocalDate) =
    generateSequence(today.minusDays(1)) { it.minusDays(1) }.takeWhile { it.month == today.month }.firstOrNull { it !in days }

private fun checkinStatus(u: User): LinkedHashMap<String, Any?> {
    val days = st.checkins.getOrPut(u.id) { java.util.TreeSet() }
    val today = st.today()
    val makeup = makeupDate(days, today)
    val s = st.settings
    return linkedMapOf("success" to true, "message" to null, "total_days" to days.size, "today_signed" to (today in days), "today" to today.toString(),
        "streak_days" to streak(days, today), "month_signed_days" to days.filter { it.year == today.year && it.month == today.month }.map { it.dayOfMonth },
        "rewards" to s.checkinRewards.map { mapOf("day_number" to it.day, "reward_type" to "coins", "reward_value" to it.coins.toString(), "reward_name" to "${it.coins}金币", "reward_days" to 0) },
        "makeup_enabled" to s.makeupEnabled, "makeup_cost" to s.makeupCost,
        "can_makeup" to (s.makeupEnabled && makeup != null && u.balance >= s.makeupCost), "makeup_date" to makeup?.toString())
}

private fun checkinSign(q: Req): Resp {
    val u = q.user()
    val days = st.checkins.getOrPut(u.id) { java.util.TreeSet() }
    if (st.today() in days) fail("今日已签到", "already_signed" to true)
    days += st.today()
    val rewards = st.settings.checkinRewards
    val coins = if (rewards.isEmpty()) 0 else rewards[(streak(days, st.today()) - 1) % rewards.size].coins
    if (coins > 0) st.addCoins(u, coins.toDouble(), "recharge", "签到奖励")
    return Resp.json(checkinStatus(u) + mapOf("message" to "签到成功，获得${coins}金币", "already_signed" to false, "awarded_coins" to coins, "user_balance" to u.balance))
}

private fun checkinMakeup(q: Req): Resp {
    val u = q.user()
    val s = st.settings
    if (!s.makeupEnabled) fail("补签未开启")
    val days = st.checkins.getOrPut(u.id) { java.util.TreeSet() }
    val date = q.str("date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: fail("日期格式不正确") } ?: makeupDate(days, st.today()) ?: fail("本月没有可补签的日期")
    if (date in days) fail("该日已签到", "already_signed" to true)
    if (!date.isBefore(st.today()) || date.month != st.today().month) fail("只能补签本月之前的日期")
    if (u.balance < s.makeupCost) fail("金币余额不足，补签需要${s.makeupCost}金币")
    st.addCoins(u, s.makeupCost.toDouble(), "consume", "补签 $date")
    days += date
    return Resp.json(checkinStatus(u) + mapOf("message" to "补签成功", "already_signed" to false, "date" to date.toString(), "cost" to s.makeupCost, "user_balance" to u.balance))
}

// ---------------------------------------------------------------- orders and coupons

fun couponStatus(uc: UserCoupon) = when { uc.usedAt.isNotEmpty() -> "used"; st.expired(uc.expiresAt) -> "expired"; else -> "active" }

/** Creates an unpaid order with its amount after the coupon; payment is a billing stand-in that never pays it. */
private fun createOrder(q: Req, type: String, payType: String?): Order {
    val u = q.user()
    val channel = channels().firstOrNull { it.channelCode == payType || it.type == payType || it.id == q.int("channelId", -1) } ?: fail("支付方式不可用")
    var amount: Double; var coins = 0.0; var pkgId = 0
    when (type) {
        "coin" -> {
            amount = q.dbl("amount") ?: fail("请选择充值金额")
            val plan = st.coinPlans.firstOrNull { it.amount == amount } ?: fail("无效的充值金额")
            coins = plan.amount + plan.bonus
        }
        "vip" -> {
            pkgId = q.int("pkgId", q.int("packageId"))
            amount = (st.vipPackages.firstOrNull { it.id == pkgId } ?: fail("套餐不存在")).price
        }
        else -> fail("不支持的订单类型")
    }
    val ucId = q.int("userCouponId")
    if (ucId > 0) {
        val uc = st.userCoupons.firstOrNull { it.id == ucId && it.userId == u.id } ?: fail("优惠券不存在")
        if (couponStatus(uc) != "active") fail("优惠券不可用")
        val c = st.coupons.first { it.id == uc.couponId }
        if (c.packageId != 0 && c.packageId != pkgId) fail("该优惠券不适用于此套餐")
        val value = c.discountValue.toDoubleOrNull() ?: 0.0
        amount = if (c.couponType == "percent") amount * (100 - value) / 100 else amount - value
        amount = money(maxOf(amount, 0.01))
    }
    val id = st.newId()
    val o = Order(id, "SO" + st.today().toString().replace("-", "") + id, u.id, type, amount, channel.channelCode, channel.channelName, pkgId, coins, ucId, st.now())
    st.orders += o
    return o
}

private fun gatewayAnswer(q: Req, o: Order) = Resp.ok("gateway" to q.url("/pay/gateway"),
    "params" to linkedMapOf("orderNo" to o.orderNo, "amount" to "%.2f".format(o.amount), "payType" to o.payType))

/** The billing stand-in's page: it shows the order and answers unpaid; nothing here pays it. */
private fun payPage(orderNo: String?): Resp {
    val o = st.orders.firstOrNull { it.orderNo == orderNo } ?: throw HttpError(404, "订单不存在")
    return Resp.html("<h3>订单 ${o.orderNo}</h3><p>金额 ¥%.2f</p><p>状态：%s</p><p>支付通道暂不可用，订单未支付。</p>".format(o.amount, if (o.status == 1) "已支付" else "未支付"))
}

private fun userCoupons(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.userCoupons.filter { it.userId == u.id }.reversed()) { uc ->
        val c = st.coupons.first { it.id == uc.couponId }
        linkedMapOf("id" to uc.id, "couponId" to c.id, "name" to c.name, "code" to c.code, "description" to c.description, "usageRule" to linkedMapOf("canUse" to (couponStatus(uc) == "active"), "reason" to c.usageRule,
                "reachedLimit" to false, "reachedLimitReason" to null, "suitablePackageIds" to listOf(c.packageId).filter { it > 0 }),
            "couponType" to c.couponType, "discountValue" to c.discountValue, "expiresAt" to uc.expiresAt, "usedAt" to uc.usedAt,
            "createdAt" to uc.createdAt, "status" to couponStatus(uc), "packageId" to c.packageId)
    }
}

private fun popupCoupon(u: User, event: String?) = st.coupons.firstOrNull { c ->
    c.popupEvent != null && c.popupEvent == event && st.userCoupons.none { it.userId == u.id && it.couponId == c.id }
}

private fun popupCheck(q: Req): Resp {
    val u = q.userOrNull()
    val event = q.str("event")
    val c = u?.takeIf { (it.id to st.today()) !in st.popupDisabled }?.let { popupCoupon(it, event) }
        ?: return Resp.ok("show" to false, "event" to event, "coupon" to null, "ttlSeconds" to 600)
    val pkg = st.vipPackages.firstOrNull { it.id == c.packageId }
    val g = pkg?.let { p -> st.memberGroups.firstOrNull { it.id == p.groupId } }
    return Resp.ok("show" to true, "event" to event, "ttlSeconds" to 600, "coupon" to linkedMapOf("id" to c.id, "name" to c.name,
        "packageId" to c.packageId, "packageGroupName" to g?.name, "packageMemberType" to g?.memberType, "packageDays" to pkg?.days,
        "couponType" to c.couponType, "discountValue" to c.discountValue, "validUnit" to "day", "validValue" to c.validDays, "displayText" to c.description))
}

private fun popupClaim(q: Req): Resp {
    val u = q.user()
    val c = st.coupons.firstOrNull { it.id == q.int("couponId") && it.popupEvent != null } ?: fail("优惠券不存在")
    if (st.userCoupons.any { it.userId == u.id && it.couponId == c.id }) fail("已领取过该优惠券")
    val uc = UserCoupon(st.newId(), u.id, c.id, st.now(), LocalDateTime.now(st.clock).plusDays(c.validDays.toLong()).format(StubState.FMT))
    st.userCoupons += uc
    return Resp.ok("message" to "领取成功", "userCouponId" to uc.id, "couponId" to c.id, "focusId" to uc.id)
}

// ---------------------------------------------------------------- wallets, withdrawals, promotion

private val walletChannels = listOf("alipay", "wechat", "usdt")
private fun wallets(u: User) = st.wallets.getOrPut(u.id) { linkedMapOf() }.let { w -> walletChannels.associateWith { w[it] ?: Wallet() } }

private fun saveWallet(q: Req): Resp {
    val u = q.user()
    val channel = q.str("channel") ?: q.str("walletType")
    if (channel !in walletChannels) fail("不支持的钱包类型")
    val account = q.str("account")?.trim().orEmpty()
    val realName = q.str("realName")?.trim().orEmpty()
    if (account.isEmpty()) fail("请填写账号")
    if (channel != "usdt" && realName.isEmpty()) fail("请填写真实姓名")
    st.wallets.getOrPut(u.id) { linkedMapOf() }[channel!!] = Wallet(realName, account, q.str("qrcodeUrl").orEmpty())
    return Resp.ok("message" to "保存成功")
}

private val methodText = mapOf("alipay" to "支付宝", "wechat" to "微信", "usdt" to "USDT")
private val withdrawStatus = mapOf("pending" to "待审核", "approved" to "已通过", "rejected" to "已拒绝", "paid" to "已打款")

private fun withdrawals(q: Req): Resp {
    val u = q.user()
    val page = maxOf(q.int("page", 1), 1)
    val (items, more) = st.withdrawals.filter { it.userId == u.id }.reversed().paged(page, 20)
    return Resp.ok("balance" to "%.2f".format(u.balance), "minWithdrawAmount" to st.settings.minWithdrawAmount, "availableMethods" to st.settings.withdrawMethods,
        "records" to items.map { linkedMapOf("id" to it.id, "method" to it.method, "methodText" to (methodText[it.method] ?: it.method), "amount" to it.amount,
            "status" to it.status, "statusText" to (withdrawStatus[it.status] ?: it.status), "remark" to it.remark, "createdAt" to it.createdAt) },
        "hasMore" to more, "page" to page, "perPage" to 20)
}

private fun withdraw(q: Req): Resp {
    val u = q.user()
    val method = q.str("method").orEmpty()
    val amount = q.dbl("amount") ?: fail("请输入提现金额")
    if (method !in st.settings.withdrawMethods) fail("不支持的提现方式")
    if (wallets(u)[method]?.account.isNullOrEmpty()) fail("请先绑定${methodText[method] ?: method}收款账户")
    if (amount < st.settings.minWithdrawAmount) fail("最低提现金额为${st.settings.minWithdrawAmount}")
    if (amount > u.balance) fail("余额不足")
    st.addCoins(u, amount, "consume", "提现申请")
    st.withdrawals += Withdrawal(st.newId(), u.id, method, amount, st.now())
    return Resp.ok("message" to "提现申请已提交")
}

private fun shareInfo(q: Req): Resp {
    val u = q.user()
    val children = st.users.filter { it.referrerId == u.id }
    val front = st.settings.site["frontend_base_url"]?.toString()?.trimEnd('/') ?: q.base.trimEnd('/')
    return Resp.ok("promotionCode" to u.promotionCode, "shareLink" to "$front/?code=${u.promotionCode}", "referralRate" to st.settings.referralRate,
        "totalReferredCount" to children.size, "totalCommission" to money(st.promoteRecords.filter { it.userId == u.id }.sumOf { it.amount }),
        "referredUsers" to children.map { c -> linkedMapOf("id" to c.id, "username" to c.username, "createdAt" to c.createdAt,
            "totalRecharge" to money(st.orders.filter { it.userId == c.id && it.status == 1 }.sumOf { it.amount })) })
}

private fun promoteRecords(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.promoteRecords.filter { it.userId == u.id }.reversed()) { r ->
        linkedMapOf("id" to r.id, "childUserName" to (st.user(r.childUserId)?.username ?: ""), "orderType" to r.orderType,
            "orderTypeText" to if (r.orderType == "coin") "金币充值" else "会员开通", "orderAmount" to r.orderAmount, "amount" to r.amount, "createdAt" to r.createdAt)
    }
}

// ---------------------------------------------------------------- tickets and upload

private val ticketTypes = setOf("account", "play", "download", "recharge", "promote", "other")
private fun imgJson(i: TicketImg) = linkedMapOf("id" to i.id, "url" to i.url, "fileName" to i.fileName, "fileSize" to i.fileSize)

fun ticketJson(t: Ticket) = linkedMapOf("id" to t.id, "ticketNo" to t.ticketNo, "type" to t.type, "title" to t.title, "description" to t.description,
    "status" to t.status, "createdAt" to t.createdAt, "lastRepliedAt" to t.lastRepliedAt,
    "images" to st.ticketReplies.filter { it.ticketId == t.id && it.role == "user" }.flatMap { it.images }.map(::imgJson))

private fun ticket(q: Req, u: User) = st.tickets.firstOrNull { it.ticketNo == q.str("ticketNo") && it.userId == u.id } ?: fail("工单不存在", "ticket" to null)

private fun ticketDetail(q: Req): Resp {
    val t = ticket(q, q.user())
    return Resp.ok("ticket" to ticketJson(t), "replies" to st.ticketReplies.filter { it.ticketId == t.id }.map {
        linkedMapOf("id" to it.id, "ticketId" to it.ticketId, "userId" to it.userId, "role" to it.role, "content" to it.content,
            "images" to it.images.map(::imgJson), "createdAt" to it.createdAt)
    })
}

private fun ticketSubmit(q: Req): Resp {
    val u = q.user()
    val type = q.str("type").orEmpty()
    val title = q.str("title")?.trim().orEmpty()
    if (type !in ticketTypes) fail("请选择问题类型", "ticket" to null)
    if (title.isEmpty()) fail("请填写标题", "ticket" to null)
    val id = st.newId()
    val t = Ticket(id, "T" + st.today().toString().replace("-", "") + id, u.id, type, title, q.str("description")?.trim().orEmpty(), st.now())
    st.tickets += t
    return Resp.ok("message" to "提交成功", "ticket" to ticketJson(t))
}

private fun ticketReply(q: Req): Resp {
    val u = q.user()
    val t = ticket(q, u)
    if (t.status == 3) fail("工单已关闭", "ticket" to null)
    val images = q.arr("imageUrls").mapNotNull { e ->
        val o = e.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
        val url = o.get("url")?.takeUnless { it.isJsonNull }?.asString ?: return@mapNotNull null
        TicketImg(st.newId(), url, o.get("fileName")?.takeUnless { it.isJsonNull }?.asString, o.get("fileSize")?.takeUnless { it.isJsonNull }?.asInt)
    }
    val content = q.str("content")?.trim().orEmpty()
    if (content.isEmpty() && images.isEmpty()) fail("请输入回复内容", "ticket" to null)
    st.ticketReplies += TicketReply(st.newId(), t.id, u.id, "user", content, images, st.now())
    t.status = 1
    return Resp.ok("message" to "回复成功", "ticket" to ticketJson(t))
}

private fun upload(q: Req): Resp {
    val u = q.user()
    val m = Multipart(q)
    val bytes = m.file ?: fail("请选择文件", "url" to null)
    val type = m.fileType ?: "application/octet-stream"
    if (!type.startsWith("image/")) fail("只能上传图片", "url" to null)
    if (bytes.isEmpty() || bytes.size > 10 shl 20) fail("文件大小不合法", "url" to null)
    val scene = m.fields["scene"] ?: "tickets"
    if (scene !in setOf("tickets", "wallets", "community_inline", "community_cover")) fail("不支持的上传场景", "url" to null)
    val id = st.newId()
    val ext = m.fileName?.substringAfterLast('.', "")?.takeIf { it.matches(Regex("[A-Za-z0-9]{1,5}")) } ?: type.substringAfter('/').substringBefore(';').takeIf { it != "*" } ?: "img"
    st.uploads[id] = Upload(id, u.id, scene, "$id.$ext", type, bytes)
    return Resp.ok("url" to q.url("/media/upload/$id/$id.$ext"))
}

// ---------------------------------------------------------------- community

private fun Req.html(s: String) = s.replace("src=\"/media/", "src=\"${base}media/")
private fun images(q: Req, p: Post) = (listOf(p.cover) + Regex("<img[^>]+src=\"([^\"]+)\"").findAll(p.content).map { it.groupValues[1] })
    .filter { it.isNotBlank() }.distinct().map { q.url(it) }
private fun commentCount(p: Post) = st.comments.count { it.postId == p.id }
private fun canSee(u: User?, p: Post) = when (p.permission) {
    "coin" -> u != null && (u.id == p.userId || (u.id to p.id) in st.postBuys)
    "vip", "svip" -> u != null && (u.id == p.userId || st.level(u) >= if (p.permission == "svip") 2 else 1)
    else -> true
}

private fun posts(q: Req): Resp {
    val cat = q.int("categoryId")
    val kw = q.str("keyword")?.trim().orEmpty()
    val all = st.posts.filter { (cat == 0 || it.categoryId == cat) && (kw.isEmpty() || it.title.contains(kw, true)) }
        .let { if (q.str("type") == "hot") it.sortedByDescending { p -> p.views + p.likes * 10 } else it.sortedByDescending { p -> p.createdAt } }
    val page = maxOf(q.int("page", 1), 1); val size = q.int("pageSize", 10)
    val (items, more) = all.paged(page, size)
    return Resp.ok("page" to page, "pageSize" to size, "hasMore" to more, "totalCount" to all.size, "categoryTitle" to (category(cat)?.title ?: "全部"),
        "items" to items.map { p ->
            val a = st.user(p.userId)?.username ?: "用户"
            linkedMapOf("id" to p.id, "title" to p.title, "permission" to p.permission, "coinAmount" to p.coinAmount, "categoryId" to p.categoryId,
                "categoryTitle" to category(p.categoryId)?.title.orEmpty(), "views" to p.views, "likes" to p.likes, "commentCount" to commentCount(p),
                "createdAt" to p.createdAt, "timeLabel" to p.createdAt.take(10), "authorName" to a, "authorAvatar" to null, "authorDisplay" to a, "images" to images(q, p))
        })
}

private fun postDetail(q: Req): Resp {
    val u = q.userOrNull()
    val p = post(q.params[0].toIntOrNull() ?: 0)
    val a = st.user(p.userId)?.username ?: "用户"
    val see = canSee(u, p)
    return Resp.ok("post" to linkedMapOf("id" to p.id, "title" to p.title, "content" to q.html(p.content), "cover" to p.cover.takeIf { it.isNotBlank() }?.let { q.url(it) },
        "permission" to p.permission, "coinAmount" to p.coinAmount, "categoryId" to p.categoryId, "categoryTitle" to category(p.categoryId)?.title.orEmpty(),
        "views" to p.views, "likes" to p.likes, "commentCount" to commentCount(p), "createdAt" to p.createdAt, "timeText" to p.createdAt,
        "authorName" to a, "authorAvatar" to null, "authorDisplay" to a, "hasPermission" to see,
        "isFavorited" to (u != null && st.postFavs.any { it.userId == u.id && it.itemId == p.id }),
        "permissionResources" to if (see && p.permUrl.isNotBlank()) listOf(mapOf("type" to "link", "url" to p.permUrl)) else emptyList()))
}

private fun postLike(q: Req): Resp {
    val u = q.user()
    val p = post(q.int("post_id"))
    if (st.postLikes.add(u.id to p.id)) p.likes++
    return Resp.ok("likes" to p.likes)
}

private fun postBuy(q: Req): Resp {
    val u = q.user()
    val p = post(q.int("post_id"))
    if (canSee(u, p)) return Resp.ok("message" to "已拥有查看权限", "isFavorited" to false)
    if (u.balance < p.coinAmount) fail("金币余额不足", "isFavorited" to false)
    st.addCoins(u, p.coinAmount.toDouble(), "consume", "购买帖子：${p.title}", p.id)
    st.postBuys += u.id to p.id
    return Resp.ok("message" to "购买成功", "isFavorited" to false)
}

private fun myPosts(q: Req): Resp {
    val u = q.user()
    return pageOf(q, st.posts.filter { it.userId == u.id }.sortedByDescending { it.createdAt }) { p ->
        linkedMapOf("id" to p.id, "title" to p.title, "categoryId" to p.categoryId, "categoryTitle" to category(p.categoryId)?.title.orEmpty(),
            "views" to p.views, "likes" to p.likes, "createdAt" to p.createdAt, "status" to "published", "statusLabel" to "已发布")
    }
}

private fun myPost(q: Req, u: User, id: Int) = st.posts.firstOrNull { it.id == id && it.userId == u.id } ?: fail("帖子不存在", "post" to null)

private fun myPostDetail(q: Req): Resp {
    val p = myPost(q, q.user(), q.int("postId"))
    return Resp.ok("post" to linkedMapOf("id" to p.id, "categoryId" to p.categoryId, "title" to p.title, "content" to q.html(p.content),
        "cover" to p.cover.takeIf { it.isNotBlank() }?.let { q.url(it) }.orEmpty(), "permission" to p.permission, "coinAmount" to p.coinAmount, "permUrl" to p.permUrl))
}

private fun publish(q: Req): Resp {
    val u = q.user()
    val title = q.str("title")?.trim().orEmpty()
    val content = q.str("content")?.trim().orEmpty()
    val cat = category(q.int("categoryId"))?.takeIf { it.area == "community" } ?: fail("请选择分类", "postId" to null)
    val permission = q.str("permission") ?: "none"
    val coins = q.int("coinAmount")
    if (title.isEmpty() || content.isEmpty()) fail("标题和内容不能为空", "postId" to null)
    if (permission !in setOf("none", "vip", "svip", "coin")) fail("不支持的权限类型", "postId" to null)
    if (permission == "coin" && (coins <= 0 || q.str("permUrl").isNullOrBlank())) fail("付费帖子需填写金币数和资源链接", "postId" to null)
    val id = q.int("postId")
    val p = if (id > 0) myPost(q, u, id) else Post(id = st.newId(), userId = u.id, createdAt = st.now()).also { st.posts += it }
    p.categoryId = cat.id; p.title = title; p.content = content; p.cover = q.str("cover").orEmpty()
    p.permission = permission; p.coinAmount = if (permission == "coin") coins else 0; p.permUrl = q.str("permUrl").orEmpty()
    return Resp.ok("message" to if (id > 0) "修改成功" else "发布成功", "postId" to p.id)
}

private fun commentJson(c: Comment, all: List<Comment>): Map<String, Any?> {
    val parent = all.firstOrNull { it.id == c.parentId }
    return linkedMapOf("id" to c.id, "post_id" to c.postId, "user_id" to c.userId, "content" to c.content, "parent_id" to c.parentId,
        "root_id" to if (c.parentId == 0) 0 else rootOf(c, all), "reply_to_user_id" to (parent?.userId ?: 0), "like_count" to st.commentLikes.count { it.second == c.id },
        "status" to 1, "created_at" to c.createdAt, "username" to st.user(c.userId)?.username, "avatar" to null,
        "children" to if (c.parentId != 0) emptyList() else all.filter { it.parentId != 0 && rootOf(it, all) == c.id }.map { commentJson(it, all) })
}

private fun rootOf(c: Comment, all: List<Comment>): Int {
    var r = c; while (r.parentId != 0) r = all.firstOrNull { it.id == r.parentId } ?: break
    return r.id
}

private fun comments(q: Req): Resp {
    val all = st.comments.filter { it.postId == q.int("postId") }
    return Resp.ok("total" to all.size, "comments" to all.filter { it.parentId == 0 }.map { commentJson(it, all) })
}

private fun addComment(q: Req): Resp {
    val u = q.user()
    val p = post(q.int("postId"))
    val content = q.str("content")?.trim().orEmpty()
    if (content.isEmpty()) fail("评论内容不能为空")
    val parentId = q.int("parentId")
    if (parentId != 0 && st.comments.none { it.id == parentId && it.postId == p.id }) fail("回复的评论不存在")
    val c = Comment(st.newId(), p.id, u.id, content, parentId, st.now())
    st.comments += c
    return Resp.ok("message" to "评论成功", "commentId" to c.id)
}

private fun likeComment(q: Req): Resp {
    val u = q.user()
    val c = st.comments.firstOrNull { it.id == q.int("commentId") } ?: fail("评论不存在")
    if (!st.commentLikes.remove(u.id to c.id)) st.commentLikes += u.id to c.id
    return Resp.ok("likeCount" to st.commentLikes.count { it.second == c.id })
}
