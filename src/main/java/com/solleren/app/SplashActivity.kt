/*
 * Shows a full-screen launch screen whose views are built in code, animates the logo in, then
 * picks an API node, checks for an app update and either downloads it with live progress or moves
 * on to MainActivity. The steps are chained by animation end actions and coroutines on uiScope:
 * startAnimation ends in showProgressAndCheck, which sets animationFinished and calls
 * checkForUpdates, which leads to preloadResources or, after a short pause, tryProceed. tryProceed
 * reads the shared flags animationFinished, updateCheckFinished and preloadFinished, plus
 * updateInfo, to choose between the download and navigation. Side requests such as the reopen
 * record and the category and site-setting preload run in their own IO scopes and do not hold up
 * this flow.
 */
package com.solleren.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.solleren.app.data.AppVersionResponse
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.update.UpdateManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * All views are created in onCreate, and only the three that change later are kept in fields.
 */
class SplashActivity : Activity() {
    
    private lateinit var progressBar: ProgressBar
    private lateinit var statusText: TextView
    private lateinit var speedText: TextView
    /**
     * Set only at the end of the progress-bar fade in showProgressAndCheck; both branches of
     * tryProceed require it.
     */
    private var animationFinished = false
    /**
     * Set once checkUpdate returns or the check throws; both branches of tryProceed require it.
     */
    private var updateCheckFinished = false
    /**
     * Only the no-update branch of tryProceed waits for this, and it is set before any preload
     * request is made.
     */
    private var preloadFinished = false  // 资源预加载完成标志
    /**
     * Result of the last update check; it stays null if the check throws before returning, which
     * tryProceed treats as no update.
     */
    private var updateInfo: AppVersionResponse? = null
    /**
     * Main-thread scope for the UI-driven steps; it is cancelled in onDestroy, which also stops
     * its pending delays.
     */
    private val uiScope = MainScope()
    
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 全屏设置
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Content draws behind the system bars, so the black background covers the whole screen.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // The status bar is hidden, and with the swipe behaviour below it only reappears briefly
        // when the user swipes from the edge.
        controller.hide(WindowInsetsCompat.Type.statusBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        
        // 创建布局
        val rootLayout = FrameLayout(this).apply {
            setBackgroundColor(0xFF000000.toInt())
        }
        
        // Logo容器
        val logoLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        
        // Starts transparent and at 80% size; startAnimation brings it to full opacity and scale.
        val appIcon = ImageView(this).apply {
            setImageResource(R.mipmap.ic_launcher)
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
        }
        
        val appName = TextView(this).apply {
            text = "AIXV"
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 52f
            alpha = 0f
            gravity = Gravity.CENTER
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        
        logoLayout.addView(appIcon, LinearLayout.LayoutParams(
            getDp(200),
            getDp(200)
        ))
        logoLayout.addView(appName, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        
        // 进度条和文本容器
        val progressLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        
        // 文本行：左边状态文本，右边速度
        val textLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            // Left and right padding go through getDp, while top 48 and bottom 8 are raw pixel
            // values.
            setPadding(getDp(48), 48, getDp(48), 8)
        }
        
        // 没有更新时居中显示的文本
        statusText = TextView(this).apply {
            text = "正在检测更新..."
            setTextColor(android.graphics.Color.parseColor("#AAAAAA"))
            textSize = 13f
            alpha = 0f
            gravity = Gravity.CENTER
            // Zero width with weight 1 gives the status text all the width that speedText, which
            // wraps its content, leaves over.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f  // 占满剩余空间
            )
        }
        
        // 速度文本（右侧）
        speedText = TextView(this).apply {
            text = ""
            setTextColor(android.graphics.Color.parseColor("#888888"))
            textSize = 13f
            alpha = 0f
            gravity = Gravity.END
        }
        
        textLayout.addView(statusText)
        textLayout.addView(speedText)
        
        // Kept as a field because startDownloadWithProgress later switches it to determinate mode;
        // scaleY 1.5 draws the bar thicker without changing its 12dp layout height.
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
            isIndeterminate = true  // 初始为不确定状态（跑马灯）
            alpha = 0f
            scaleY = 1.5f
        }
        
        progressLayout.addView(textLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        progressLayout.addView(progressBar, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getDp(12)
        ).apply {
            setMargins(getDp(32), 0, getDp(32), 0)  // 左右边距32dp
        })
        
        // 容器布局
        val logoParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.CENTER_HORIZONTAL
        ).apply {
            topMargin = getDp(80)  // 下移80dp
        }
        
        val progressParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        ).apply {
            topMargin = getDp(80)  // 下移80dp
        }
        
        rootLayout.addView(logoLayout, logoParams)
        rootLayout.addView(progressLayout, progressParams)
        
        setContentView(rootLayout)
        
        // 开始动画
        startAnimation(appIcon, appName)
    }
    
    /**
     * Timing example: the icon animates over 0–800 ms, and the name waits 400 ms then fades for
     * 600 ms. Its end action therefore fires at about 1000 ms, and the update check starts after a
     * further 300 ms fade, roughly 1.3 s after onCreate.
     */
    private fun startAnimation(icon: View, text: View) {
        // 图标淡入放大
        icon.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(800)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        
        // 文字延迟淡入
        text.animate()
            .alpha(1f)
            .setStartDelay(400)
            .setDuration(600)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                // 显示进度条和状态文本
                showProgressAndCheck()
            }
            .start()
    }
    
    /**
     * Reached only from the name's end action, so animationFinished is always true before
     * checkForUpdates runs.
     */
    private fun showProgressAndCheck() {
        // 渐显状态文本和进度条
        statusText.animate().alpha(1f).setDuration(300).start()
        speedText.animate().alpha(1f).setDuration(300).start()
        progressBar.animate().alpha(1f).setDuration(300).withEndAction {
            animationFinished = true
            checkForUpdates()
        }.start()
    }
    
    /**
     * 仅在首次启动时记录 reopen（用户已登录的情况）
     */
    private fun recordReopenIfNeeded() {
        // Uses its own IO scope, not uiScope, so the reopen request is neither tied to this
        // activity's lifetime nor awaited by the update flow.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Does nothing if the Application is not a QiantaiApplication.
                val app = application as? QiantaiApplication ?: return@launch
                
                // 检查是否首次启动
                if (!app.isFirstLaunch) {
                    return@launch
                }
                
                val userRepository = UserRepository(application)
                // Takes only the first value each flow emits; an empty isLoggedIn flow counts as
                // not logged in.
                val isLoggedIn = userRepository.isLoggedIn().firstOrNull() ?: false
                val currentUser = userRepository.getCurrentUser().firstOrNull()
                
                // 仅用户已登录时调用 reopen
                if (isLoggedIn && currentUser != null) {
                    Log.d("SplashActivity", "用户已登录，记录 reopen")
                    // The response is not used; only the request itself, carrying the user id,
                    // platform, OS version, app version and device type, matters here.
                    RetrofitClient.apiService.getProfile(
                        userId = currentUser.id,
                        platform = "APK",
                        platformVersion = Build.VERSION.RELEASE,
                        appVersion = getAppVersion(),
                        deviceType = getDeviceType()
                    )
                } else {
                    Log.d("SplashActivity", "用户未登录，不记录 reopen")
                }
                
                // 标记首次启动完成
                app.markFirstLaunchComplete()
            } catch (e: Exception) {
                Log.e("SplashActivity", "记录 reopen 失败: ${e.message}", e)
            }
        }
    }
    
    private fun getAppVersion(): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // A null versionName or any lookup failure gives "unknown".
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
    
    private fun getDeviceType(): String {
        // Elvis defaults turn any null Build field into an empty string, so the string checks
        // below never run on null.
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val product = Build.PRODUCT ?: ""
        val brand = Build.BRAND ?: ""
        val device = Build.DEVICE ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        
        // Any single match marks the device as an emulator; for example, a PRODUCT of "sdk_x86"
        // alone returns "模拟器".
        val isEmulator = fingerprint.startsWith("generic") ||
                fingerprint.lowercase().contains("vbox") ||
                model.contains("Emulator", ignoreCase = true) ||
                model.contains("Android SDK built for x86", ignoreCase = true) ||
                manufacturer.contains("Genymotion", ignoreCase = true) ||
                (brand.startsWith("generic") && device.startsWith("generic")) ||
                product == "google_sdk" ||
                product == "sdk" ||
                product == "sdk_x86" ||
                product == "vbox86p"
        
        return if (isEmulator) "模拟器" else "Android"
    }
    
    private fun checkForUpdates() {
        // 使用主线程协程以支持UI更新
        uiScope.launch {
            try {
                // 清空速度文本
                speedText.text = ""
                
                // 选择最快的API节点
                val fastestApi = withContext(Dispatchers.IO) {
                    com.solleren.app.network.ApiSpeedTester.getFastestApi()
                }
                com.solleren.app.config.AppConfig.updateApiBaseUrl(fastestApi)
                
                // 使用新的UpdateManager检查更新
                statusText.text = "正在检测更新..."
                statusText.gravity = Gravity.CENTER
                // Runs inside this main-thread coroutine; any exception here or in the speed test
                // jumps to the catch block and leaves updateInfo unchanged.
                updateInfo = com.solleren.app.update.UpdateManager.checkUpdate(this@SplashActivity)
                updateCheckFinished = true

                // 仅首次启动且用户已登录时记录 reopen
                recordReopenIfNeeded()

                // A null updateInfo compares unequal to true and follows the no-update branch.
                if (updateInfo?.hasUpdate == true) {
                    // 有更新，显示"发现新版本"（居中）
                    statusText.text = "发现新版本"
                    statusText.gravity = Gravity.CENTER
                    speedText.text = ""
                    // The bar is hidden for the 300 ms pause; startDownloadWithProgress makes it
                    // visible again in determinate mode.
                    progressBar.alpha = 0f
                    delay(300) // 显示一瞬间
                    // Both flags tryProceed needs for the update branch are already true here, so
                    // this starts the download.
                    tryProceed()
                    } else {
                    // 没有更新，显示"正在加载资源..."
                    statusText.text = "正在加载资源..."
                    statusText.gravity = Gravity.CENTER
                    speedText.text = ""
                    
                    // 预加载资源
                    preloadResources()
                }
            } catch (e: Exception) {
                // A failed speed test, base URL update or update check still lets the app start,
                // taking the same path as no update.
                e.printStackTrace()
                updateCheckFinished = true
                statusText.text = "正在加载资源..."
                statusText.gravity = Gravity.CENTER
                speedText.text = ""
                
                // 检查失败也加载资源
                preloadResources()
            }
        }
    }
    
    /**
     * 预加载资源：分类、站点配置
     */
    private fun preloadResources() {
        uiScope.launch {
            try {
                // Set before any request so that tryProceed below can navigate at once; the actual
                // loading happens afterwards in the background.
                preloadFinished = true
                
                // 更新状态文本
                statusText.text = "加载完成"
                statusText.gravity = Gravity.CENTER
                speedText.text = ""
                progressBar.alpha = 0f
                
                // 延迟一下，让用户看到"加载完成"
                delay(200)
                
                // 资源预加载完成，可以进入主页面
                tryProceed()
                
                // 在后台异步预加载资源（不阻塞启动）
                CoroutineScope(Dispatchers.IO).launch {
                    // This runs in a separate CoroutineScope, not a child of uiScope, so it keeps
                    // going after tryProceed has finished the activity and onDestroy has cancelled
                    // uiScope; its results are only logged.
                    try {
                        android.util.Log.d("SplashActivity", "开始后台预加载资源...")
                        
                        // 预加载分类（VIP、SVIP、下载分类）
                        try {
                            // A failure in any of the three category calls skips the remaining
                            // ones, but not the site-settings request below.
                            val vipResponse = RetrofitClient.apiService.getCategories("vip")
                            android.util.Log.d("SplashActivity", "预加载VIP分类: ${vipResponse.categories.size}个")
                            
                            val svipResponse = RetrofitClient.apiService.getCategories("svip")
                            android.util.Log.d("SplashActivity", "预加载SVIP分类: ${svipResponse.categories.size}个")
                            
                            val downloadResponse = RetrofitClient.apiService.getCategories("download")
                            android.util.Log.d("SplashActivity", "预加载下载分类: ${downloadResponse.categories.size}个")
                        } catch (e: Exception) {
                            android.util.Log.e("SplashActivity", "预加载分类失败: ${e.message}")
                        }
                        
                        // 预加载站点配置
                        try {
                            // Has its own try, so it runs even when the category requests fail.
                            val siteSettings = RetrofitClient.apiService.getSiteSettings()
                            android.util.Log.d("SplashActivity", "预加载站点配置: success=${siteSettings.success}")
                        } catch (e: Exception) {
                            android.util.Log.e("SplashActivity", "预加载站点配置失败: ${e.message}")
                        }
                        
                        android.util.Log.d("SplashActivity", "后台预加载完成（不影响启动）")
                    } catch (e: Exception) {
                        android.util.Log.e("SplashActivity", "后台预加载异常: ${e.message}", e)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Still marks preload as done and proceeds, so a failure here cannot leave the
                // splash waiting.
                preloadFinished = true
                tryProceed()
            }
        }
    }
    
    /**
     * Gate reached from both branches of checkForUpdates; it acts only once the flags for the
     * current case are all set, and otherwise returns. On the update branch preloadFinished is not
     * needed, since preloadResources does not run there.
     */
    private fun tryProceed() {
        // Copied to a local val so that the null check on it also lets it be passed on as
        // non-null.
        val info = updateInfo
        if (info?.hasUpdate == true) {
            // 有更新版本，需要检查更新检测和动画是否完成
            if (animationFinished && updateCheckFinished) {
                // 对于强制更新和普通更新，都显示进度条和下载进度
                startDownloadWithProgress(info)
            }
        } else {
            // 无更新版本，只需要检查更新检测和资源预加载是否完成
            if (!animationFinished || !updateCheckFinished || !preloadFinished) {
                return
            }
            
            // 无更新，直接进入主页
            navigateToMain()
        }
    }
    
    /**
     * The dialog can be cancelled, and offers the "later" button that opens MainActivity, only
     * when forceUpdate is false; "update now" starts the same download as tryProceed.
     */
    private fun showUpdateDialog(info: AppVersionResponse) {
        android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("发现新版本 ${info.versionName}")
            .setMessage(info.updateContent ?: "修复已知问题，优化用户体验")
            .setCancelable(!info.forceUpdate) // 强制更新不可取消
            .setPositiveButton("立即更新") { dialog, _ ->
                dialog.dismiss()
                startDownloadWithProgress(info)
            }
            .apply {
                if (!info.forceUpdate) {
                    setNegativeButton("稍后再说") { dialog, _ ->
                        dialog.dismiss()
                        navigateToMain()
                    }
                }
            }
            .show()
    }
    
    @android.annotation.SuppressLint("SetTextI18n")
    private fun startDownloadWithProgress(info: AppVersionResponse) {
        // 显示进度条和速度文本，进度信息显示在文本中
        statusText.text = "正在下载更新 0%"
        // Left-aligned while downloading so the percentage sits opposite the speed text on the
        // right.
        statusText.gravity = Gravity.START
        speedText.text = ""
        speedText.alpha = 1f
        progressBar.isIndeterminate = false  // 切换到确定模式，显示实际进度（0%）
        progressBar.progress = 0
        // With max 100, the reported progress value reads directly as a percent in both the bar
        // and the text.
        progressBar.max = 100
        progressBar.alpha = 1f
        
        // 开始下载（从0开始）
        val url = info.downloadUrl
        val version = info.versionName
        // A blank URL or version name skips the download entirely. A forced update then keeps
        // showing "0%"; any other update goes on to the main screen.
        if (!url.isNullOrBlank() && !version.isNullOrBlank()) {
            // Each callback posts its view changes with runOnUiThread, so views are touched on the
            // main thread whatever thread UpdateManager calls back on.
            UpdateManager.downloadWithProgress(
                context = this,
                downloadUrl = url,
                versionName = version,
                onProgress = { progress, speed ->
                    runOnUiThread {
                        progressBar.progress = progress  // 更新确定模式进度
                        statusText.text = "正在下载更新 $progress%"
                        speedText.text = speed
                    }
                },
                onComplete = {
                    // 下载完成
                    runOnUiThread {
                        // Completion only updates the text; this class does not navigate away
                        // after a successful download.
                        statusText.text = "下载完成，准备安装..."
                        statusText.gravity = Gravity.CENTER
                        speedText.text = ""
                        progressBar.alpha = 0f
                    }
                },
                onError = { error ->
                    runOnUiThread {
                        statusText.text = "下载失败: $error"
                        statusText.gravity = Gravity.CENTER
                        speedText.text = ""
                        progressBar.alpha = 0f
                        // A forced update stays on the error message; otherwise MainActivity opens
                        // after 3 s.
                        if (!info.forceUpdate) {
                            // 非强制更新，延迟后进入主页
                            statusText.postDelayed({
                                navigateToMain()
                            }, 3000)
                        }
                    }
                }
            )
        } else if (!info.forceUpdate) {
            navigateToMain()
        }
    }
    
    private fun navigateToMain() {
        // A delayed call can come after the user has left the splash.
        if (isFinishing || isDestroyed) return
        // The splash is finished right after starting MainActivity, so it does not stay in the
        // back stack.
        startActivity(Intent(this, MainActivity::class.java))
        // Called right after startActivity so that this launch uses a cross-fade instead of the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
    
    override fun onDestroy() {
        // Cancels the pending delays and steps in checkForUpdates and preloadResources; the
        // separate IO scopes created in this class are not affected.
        uiScope.cancel()
        super.onDestroy()
    }
    
    private fun getDp(dp: Int): Int {
        // Truncates rather than rounds: at density 2.75, getDp(200) is 550 px and getDp(12) is 33
        // px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
