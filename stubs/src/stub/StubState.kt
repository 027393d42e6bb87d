// The app's backend replacement (stubs/), for running and testing here: the server's in-memory state,
// seeded from stubs/data.json at start. Tests read and change it through StubServer.state
// (emailCode, captchas, appVersion.versionCode, ...); the server never marks an order paid (only test code can:
// markPaid in src/test/java/com/solleren/app/AppTestSupport.kt).
package stub

import com.google.gson.Gson
import java.io.File
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Holds the stub server's whole state in memory: load reads the JSON file named by the
 * solleren.stub.data system property, or stubs/data.json when it is unset, into Seed with Gson,
 * and the constructor copies each seeded list into a mutable list, while the records made during a
 * run go into collections that start empty. New records take ids from one counter that starts at
 * 10,000. Every time comes from the replaceable clock in the Asia/Shanghai zone and is kept as
 * yyyy-MM-dd HH:mm:ss text, and expired counts a blank or unparseable time as not expired. Nothing
 * here writes the state back to the file.
 */
class User(
    var id: Int = 0, var username: String = "", var password: String = "", var email: String? = null,
    var balance: Double = 0.0, var memberLevel: Int = 0, var memberExpiresAt: String? = null,
    var disabled: Boolean = false, var referrerId: Int = 0, var promotionCode: String = "", var createdAt: String = ""
)
class MemberGroup(var id: Int = 0, var name: String = "", var memberType: String = "low", var level: Int = 1, var maxConcurrentDownloads: Int = 2)
class Category(var id: Int = 0, var area: String = "", var title: String = "", var slug: String = "")
class Video(
    var id: Int = 0, var area: String = "", var categoryId: Int = 0, var title: String = "", var views: Int = 0,
    var createdAt: String = "", var isFree: Boolean = false, var coinPrice: Int = 0, var episodes: Int = 1, var downloadCoinPrice: Int = 0
)
class DownloadRes(
    var id: Int = 0, var categoryId: Int = 0, var title: String = "", var downloadType: String = "", var downloadTypeLabel: String = "",
    var downloadContent: String = "", var password: String = "", var fileSizeText: String = "", var videoCount: Int = 0,
    var imageCount: Int = 0, var downloadCount: Int = 0, var price: Int = 0, var validDays: Int = 0, var createdAt: String = ""
)
class Help(var id: Int = 0, var title: String = "", var content: String = "", var sortOrder: Int = 0, var published: Boolean = true, var createdAt: String = "")
class RecApp(var id: Int = 0, var title: String = "", var linkUrl: String = "", var sortOrder: Int = 0)
class BasicItem(var id: Int = 0, var type: String = "", var title: String = "", var linkUrl: String = "", var sortOrder: Int = 0)
class CoinPlan(var amount: Double = 0.0, var bonus: Double = 0.0)
class VipPackage(var id: Int = 0, var groupId: Int = 0, var days: Int = 0, var price: Double = 0.0, var bonusAmount: Double = 0.0, var sortOrder: Int = 0)
class PayChannel(var id: Int = 0, var name: String = "", var channelName: String = "", var type: String = "", var channelCode: String = "", var sortOrder: Int = 0)
class Coupon(
    var id: Int = 0, var name: String = "", var code: String = "", var description: String = "", var usageRule: String = "",
    var couponType: String = "fixed", var discountValue: String = "0", var packageId: Int = 0, var validDays: Int = 7, var popupEvent: String? = null
)
class UserCoupon(var id: Int = 0, var userId: Int = 0, var couponId: Int = 0, var createdAt: String = "", var expiresAt: String = "", var usedAt: String = "")
class Post(
    var id: Int = 0, var userId: Int = 0, var categoryId: Int = 0, var title: String = "", var content: String = "", var cover: String = "",
    var permission: String = "none", var coinAmount: Int = 0, var permUrl: String = "", var views: Int = 0, var likes: Int = 0, var createdAt: String = ""
)
class Comment(var id: Int = 0, var postId: Int = 0, var userId: Int = 0, var content: String = "", var parentId: Int = 0, var createdAt: String = "")
class AppVersion(var versionCode: Int = 0, var versionName: String = "", var updateContent: String = "", var forceUpdate: Boolean = false)
class CheckinRewardDef(var day: Int = 0, var coins: Int = 0)
class Settings(
    var site: LinkedHashMap<String, Any?> = LinkedHashMap(), var captchaEnabled: Boolean = false, var captchaSession: Boolean = false,
    var announcement: String = "", var minWithdrawAmount: Double = 0.0,
    var withdrawMethods: List<String> = emptyList(), var referralRate: Int = 0, var makeupEnabled: Boolean = false, var makeupCost: Int = 0,
    var downloadValidDays: Int = 7, var checkinRewards: List<CheckinRewardDef> = emptyList()
)

// Records the users create while the server runs.
class Fav(val userId: Int, val itemId: Int, val at: String)
class VideoUnlock(val id: Int, val userId: Int, val videoId: Int, val coinAmount: Int, val at: String)
class DownloadBuy(val id: Int, val userId: Int, val downloadId: Int, val price: Int, val at: String, val expiresAt: String?)
class OfflineUnlock(val id: Int, val userId: Int, val videoId: Int, val coinAmount: Int, val unlockedAt: String, val expireAt: Instant, var isDownloaded: Boolean = false)
class PlayRec(val id: Int, val userId: Int, val videoId: Int, var progress: Int, var playTime: String, val createdAt: String)
class CoinRec(val userId: Int, val type: String, val amount: Double, val title: String, val postId: Int, val time: String)
class Order(
    val id: Int, val orderNo: String, val userId: Int, val orderType: String, val amount: Double, val payType: String, val payChannel: String,
    val pkgId: Int, val coinAmount: Double, val userCouponId: Int, val createdAt: String, var status: Int = 0, var paidAt: String? = null
)
class Wallet(var realName: String = "", var account: String = "", var qrcodeUrl: String = "")
class Withdrawal(val id: Int, val userId: Int, val method: String, val amount: Double, val createdAt: String, var status: String = "pending", var remark: String = "")
class PromoteRec(val id: Int, val userId: Int, val childUserId: Int, val orderType: String, val orderAmount: Double, val amount: Double, val createdAt: String)
class TicketImg(val id: Int, val url: String, val fileName: String?, val fileSize: Int?)
class Ticket(val id: Int, val ticketNo: String, val userId: Int, val type: String, val title: String, val description: String, val createdAt: String,
             var status: Int = 1, var lastRepliedAt: String? = null)
class TicketReply(val id: Int, val ticketId: Int, val userId: Int, val role: String, val content: String, val images: List<TicketImg>, val createdAt: String)
class Upload(val id: Int, val userId: Int, val scene: String, val fileName: String, val contentType: String, val bytes: ByteArray)
class EmailCode(val userId: Int, val type: String, val code: String, val sentAt: Instant)

class StubState(seed: Seed) {
    class Seed(
        var settings: Settings = Settings(), var appVersion: AppVersion = AppVersion(), var memberGroups: List<MemberGroup> = emptyList(),
        var users: List<User> = emptyList(), var categories: List<Category> = emptyList(), var videos: List<Video> = emptyList(),
        var downloads: List<DownloadRes> = emptyList(), var help: List<Help> = emptyList(), var recommendApps: List<RecApp> = emptyList(),
        var basicItems: List<BasicItem> = emptyList(), var coinPlans: List<CoinPlan> = emptyList(), var vipPackages: List<VipPackage> = emptyList(),
        var paymentChannels: List<PayChannel> = emptyList(), var coupons: List<Coupon> = emptyList(), var userCoupons: List<UserCoupon> = emptyList(),
        var posts: List<Post> = emptyList(), var comments: List<Comment> = emptyList()
    )

    /** Server time; a test may replace it (e.g. Clock.fixed) to move "today". */
    var clock: Clock = Clock.system(ZONE)
    val settings = seed.settings
    /** The current app version; a test raises `appVersion.versionCode` to offer an update. */
    val appVersion = seed.appVersion
    val memberGroups = seed.memberGroups.toMutableList()
    val users = seed.users.toMutableList()
    val categories = seed.categories.toMutableList()
    val videos = seed.videos.toMutableList()
    val downloads = seed.downloads.toMutableList()
    val help = seed.help.toMutableList()
    val recommendApps = seed.recommendApps.toMutableList()
    val basicItems = seed.basicItems.toMutableList()
    val coinPlans = seed.coinPlans.toMutableList()
    val vipPackages = seed.vipPackages.toMutableList()
    val paymentChannels = seed.paymentChannels.toMutableList()
    val coupons = seed.coupons.toMutableList()
    val userCoupons = seed.userCoupons.toMutableList()
    val posts = seed.posts.toMutableList()
    val comments = seed.comments.toMutableList()

    val tokens = HashMap<String, Int>()
    val videoFavs = mutableListOf<Fav>()
    val downloadFavs = mutableListOf<Fav>()
    val postFavs = mutableListOf<Fav>()
    val videoUnlocks = mutableListOf<VideoUnlock>()
    val downloadBuys = mutableListOf<DownloadBuy>()
    val offlineUnlocks = mutableListOf<OfflineUnlock>()
    val playRecords = mutableListOf<PlayRec>()
    val coinRecords = mutableListOf<CoinRec>()
    val orders = mutableListOf<Order>()
    val wallets = HashMap<Int, LinkedHashMap<String, Wallet>>()
    val withdrawals = mutableListOf<Withdrawal>()
    val promoteRecords = mutableListOf<PromoteRec>()
    val tickets = mutableListOf<Ticket>()
    val ticketReplies = mutableListOf<TicketReply>()
    val uploads = HashMap<Int, Upload>()
    val checkins = HashMap<Int, java.util.TreeSet<LocalDate>>()
    val postBuys = HashSet<Pair<Int, Int>>()
    val postLikes = HashSet<Pair<Int, Int>>()
    val commentLikes = HashSet<Pair<Int, Int>>()
    val popupDisabled = HashSet<Pair<Int, LocalDate>>()
    /** E-mail codes by address: the server keeps them, no mail is sent. */
    val emailCodes = HashMap<String, EmailCode>()
    /** Captcha codes by the session id the app sends: drawn at random when its image is first fetched. */
    val captchas = LinkedHashMap<String, String>()
    /** Media grants handed out with play URLs: grant -> (videoId, episode). */
    val mediaGrants = HashMap<String, Pair<Int, Int>>()
    private var nextId = 10_000

    fun newId() = nextId++
    fun now(): String = LocalDateTime.now(clock).format(FMT)
    fun today(): LocalDate = LocalDate.now(clock)
    fun nowInstant(): Instant = clock.instant().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
    fun parseTime(s: String?): LocalDateTime? = s?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDateTime.parse(it, FMT) }.getOrNull() }
    fun expired(s: String?) = parseTime(s)?.let { it.isBefore(LocalDateTime.now(clock)) } ?: false

    fun user(id: Int) = users.firstOrNull { it.id == id }
    fun group(level: Int) = memberGroups.firstOrNull { it.level == level }
    /** Member level in force: 0 once memberExpiresAt has passed. */
    fun level(u: User?) = if (u == null || u.memberLevel == 0 || u.memberExpiresAt == null || expired(u.memberExpiresAt)) 0 else u.memberLevel

    /** The code last sent to this address (bind or unbind), or null. */
    fun emailCode(email: String): String? = emailCodes[email.trim().lowercase()]?.code

    /** Moves the balance by a record: "consume" takes `amount` off, "recharge"/"refund" add it. */
    fun addCoins(u: User, amount: Double, type: String, title: String, postId: Int = 0) {
        val signed = if (type == "consume") -amount else amount
        u.balance = Math.round((u.balance + signed) * 100) / 100.0
        coinRecords += CoinRec(u.id, type, signed, title, postId, now())
    }

    companion object {
        val ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
        val FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun load(): StubState {
            val path = System.getProperty("solleren.stub.data") ?: "stubs/data.json"
            val file = File(path).takeIf { it.isFile } ?: error("stub data not found: ${File(path).absolutePath}")
            return StubState(Gson().fromJson(file.readText(), Seed::class.java))
        }
    }
}
