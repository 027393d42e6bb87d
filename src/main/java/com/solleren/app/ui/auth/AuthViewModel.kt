/*
 * Backs the login, registration, password-change and profile-refresh screens. Each public action
 * launches a coroutine in viewModelScope, builds a request tagged with platform "APK" plus OS
 * version, app version and device type, and calls RetrofitClient.apiService. The outcome goes
 * either into StateFlows the UI collects or into UserRepository. A successful login or
 * registration saves the user and token and resets the force-logout flags, and logout resets them
 * and clears the stored user. The captcha session string comes only from the UI through
 * updateCaptchaSession and is forwarded on the next login or register, while profile refreshes
 * pass through an expiry check before saving.
 */
package com.solleren.app.ui.auth

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solleren.app.data.CaptchaSettings
import com.solleren.app.data.ChangePasswordRequest
import com.solleren.app.data.LoginRequest
import com.solleren.app.data.RegisterRequest
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One repository instance serves every action: it is the source of the current user and the
     * place where the user and token are saved or cleared.
     */
    private val userRepository = UserRepository(application)
    
    /**
     * Starts as null until loadCaptchaSettings finishes, so the UI can tell "not loaded yet" apart
     * from a loaded or fallback value.
     */
    private val _captchaSettings = MutableStateFlow<CaptchaSettings?>(null)
    val captchaSettings: StateFlow<CaptchaSettings?> = _captchaSettings
    
    /**
     * Holds whatever session the UI last passed to updateCaptchaSession. Login and register read
     * it when they build their request, so it must be set before they are called, or null is sent.
     */
    private val _captchaSession = MutableStateFlow<String?>(null)
    val captchaSession: StateFlow<String?> = _captchaSession
    
    /**
     * Set only by refreshUser on a forceLogout reply, and it stays set until
     * clearAccountDisabledMessage is called.
     */
    private val _accountDisabledMessage = MutableStateFlow<String?>(null)
    val accountDisabledMessage: StateFlow<String?> = _accountDisabledMessage
    
    /**
     * Keeps the disabled-account message from repeating. After the first forceLogout reply it
     * stays true, so later refreshes still clear the user but leave accountDisabledMessage alone
     * until login, register or logout sets it back to false.
     */
    private var forceLogoutMessageShown = false
    
    // 内部错误消息，供 UI 层使用
    private val _errorMessage = MutableStateFlow<String?>(null)
    
    /**
     * Written by login, register and the exception branch of changePassword. Login and register
     * reset it to null at the start of each attempt, so an error from an earlier attempt does not
     * linger.
     */
    val errorMessage: StateFlow<String?> = _errorMessage

    
    /**
     * Both values are taken from the repository once, when the view model is built. refreshUser
     * reads currentUser with firstOrNull, so it gets the user stored at that moment.
     */
    val isLoggedIn = userRepository.isLoggedIn()
    val currentUser = userRepository.getCurrentUser()
    
    /**
     * 获取平台版本（APK为系统版本号）
     */
    private fun getPlatformVersion(): String {
        // Reports the Android release string, not the numeric API level.
        return Build.VERSION.RELEASE
    }
    
    /**
     * 获取设备类型（APK为Android，模拟器为"模拟器"）
     */
    private fun getDeviceType(): String {
        // Each Build field defaults to an empty string, so none of the checks below runs on null.
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val product = Build.PRODUCT ?: ""
        val brand = Build.BRAND ?: ""
        val device = Build.DEVICE ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        
        // 检测模拟器特征
        val isEmulator = fingerprint.startsWith("generic") ||
                fingerprint.lowercase().contains("vbox") ||
                model.contains("Emulator", ignoreCase = true) ||
                model.contains("Android SDK built for x86", ignoreCase = true) ||
                manufacturer.contains("Genymotion", ignoreCase = true) ||
                brand.startsWith("generic") && device.startsWith("generic") ||
                product == "google_sdk" ||
                product == "sdk" ||
                product == "sdk_x86" ||
                product == "vbox86p"
        
        // Any one matching heuristic marks the device as an emulator. A fingerprint starting with
        // "generic" is enough on its own, but the brand check needs both brand and device to start
        // with "generic", because && binds tighter than ||.
        return if (isEmulator) "模拟器" else "Android"
    }
    
    /**
     * 获取APP版本号
     */
    private fun getAppVersion(): String {
        // A failed package lookup and a null versionName both become "unknown", so the request
        // field is never null.
        return try {
            val packageInfo = getApplication<Application>().packageManager
                .getPackageInfo(getApplication<Application>().packageName, 0)
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
    
    // 刷新用户信息
    fun refreshUser() {
        viewModelScope.launch {
            try {
                // Uses the user stored right now. With no stored user or a null id, the refresh
                // stops without calling the server.
                val user = currentUser.firstOrNull()
                val userId = user?.id
                if (userId == null) {
                    android.util.Log.w("AuthViewModel", "刷新用户信息失败: 当前用户ID为空")
                    return@launch
                }
                
                // Sends the same platform fields as login, plus the current time in milliseconds.
                val response = RetrofitClient.apiService.getProfile(
                    userId,
                    "APK",
                    getPlatformVersion(),
                    getAppVersion(),
                    getDeviceType(),
                    System.currentTimeMillis()
                )
                // There are three outcomes. A successful reply with a user is saved after the
                // expiry check, a forceLogout reply removes the local user, and anything else is
                // only logged. Exceptions are also only logged, so the stored user stays as it
                // was.
                if (response.success && response.user != null) {
                    android.util.Log.d("AuthViewModel", "刷新用户信息成功 - 完整数据: ${response.user}")
                    // 检查会员过期状态，如果已过期则将 member_level 设为 0
                    val processedUser = checkAndProcessExpiredMembership(response.user)
                    // The processed copy is what gets saved, so a lapsed membership is stored with
                    // level 0 instead of the level the server sent.
                    userRepository.saveUser(processedUser)
                    android.util.Log.d("AuthViewModel", "刷新用户信息成功: balance=${processedUser.balance}, coins=${processedUser.coins}, level=${processedUser.memberLevel}, memberGroupName=${processedUser.memberGroupName}, memberExpiresAt=${processedUser.memberExpiresAt}")
                } else if (response.forceLogout == true) {
                    // 接口返回 forceLogout，说明账号异常
                    android.util.Log.w("AuthViewModel", "账号异常，强制退出登录: ${response.message}")
                    // The local user is cleared on every forceLogout reply, even when the message
                    // was already shown.
                    userRepository.clearUser()
                    if (!forceLogoutMessageShown) {
                        forceLogoutMessageShown = true
                        _accountDisabledMessage.value = response.message ?: "账号异常，请联系客服"
                    }
                } else {
                    android.util.Log.w("AuthViewModel", "刷新用户信息失败: ${response.message}")
                }
            } catch (e: Exception) {
                android.util.Log.e("AuthViewModel", "刷新用户信息异常: ${e.message}")
            }
        }
    }
    
    // 清除账号禁用提示消息
    fun clearAccountDisabledMessage() {
        _accountDisabledMessage.value = null
    }
    
    fun loadCaptchaSettings() {
        viewModelScope.launch {
            try {
                // On success the server's settings are published as they are. On any exception, a
                // fallback with captcha and session both disabled is published instead, so
                // captchaSettings is never null once this finishes.
                val settings = RetrofitClient.apiService.getCaptchaSettings()
                _captchaSettings.value = settings
            } catch (e: Exception) {
                // 加载失败时使用默认设置（不启用验证码）
                _captchaSettings.value = CaptchaSettings(enabled = false, session = false)
            }
        }
    }
    
    // 预热验证码设置，结果不保存
    fun warmUpCaptchaSettings() {
        viewModelScope.launch {
            try {
                // Makes the same request as loadCaptchaSettings but drops the result and any
                // error, so captchaSettings does not change.
                RetrofitClient.apiService.getCaptchaSettings()
            } catch (e: Exception) {
                // 忽略预热失败
            }
        }
    }
    
    fun login(username: String, password: String, captcha: String?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                _errorMessage.value = null
                
                android.util.Log.d("AuthViewModel", "开始登录，用户名: $username")
                
                val request = LoginRequest(
                    username = username,
                    password = password,
                    captcha = captcha,
                    captchaSession = _captchaSession.value,
                    platform = "APK",
                    platformVersion = getPlatformVersion(),
                    appVersion = getAppVersion(),
                    deviceType = getDeviceType()
                )
                val response = RetrofitClient.apiService.login(request)
                
                android.util.Log.d("AuthViewModel", "登录响应: success=${response.success}, user=${response.user}")
                
                // Success needs both the flag and a user. A success flag with a null user falls
                // into the error branch, which shows the server message or a default.
                if (response.success && response.user != null) {
                    // 登录成功，重置强制退出标志
                    forceLogoutMessageShown = false
                    // Resetting both force-logout flags lets a later forceLogout reply show its
                    // message again during the new session.
                    RetrofitClient.resetForceLogoutHandled()
                    
                    val user = response.user
                    android.util.Log.d("AuthViewModel", "用户数据详情:")
                    android.util.Log.d("AuthViewModel", "  - id: ${user.id}")
                    android.util.Log.d("AuthViewModel", "  - username: ${user.username}")
                    android.util.Log.d("AuthViewModel", "  - balance: ${user.balance}")
                    android.util.Log.d("AuthViewModel", "  - coins: ${user.coins}")
                    android.util.Log.d("AuthViewModel", "  - memberLevel: ${user.memberLevel}")
                    android.util.Log.d("AuthViewModel", "  - memberGroupName: ${user.memberGroupName}")
                    android.util.Log.d("AuthViewModel", "  - memberExpiresAt: ${user.memberExpiresAt}")
                    
                    // The user and token are both saved before onSuccess is invoked.
                    userRepository.saveUser(user)
                    userRepository.saveToken(response.token)
                    android.util.Log.d("AuthViewModel", "用户数据已保存")
                    onSuccess()
                } else {
                    _errorMessage.value = response.message ?: "登录失败"
                    android.util.Log.e("AuthViewModel", "登录失败: ${response.message}")
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
                android.util.Log.e("AuthViewModel", "登录异常", e)
            }
        }
    }
    
    fun register(username: String, password: String, captcha: String?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                _errorMessage.value = null
                val request = RegisterRequest(
                    username = username,
                    password = password,
                    captcha = captcha,
                    captchaSession = _captchaSession.value,
                    platform = "APK",
                    platformVersion = getPlatformVersion(),
                    appVersion = getAppVersion(),
                    deviceType = getDeviceType()
                )
                val response = RetrofitClient.apiService.register(request)
                
                // Uses the same success rule and save order as login, but without the detailed
                // logging.
                if (response.success && response.user != null) {
                    // 注册成功，重置强制退出标志
                    forceLogoutMessageShown = false
                    RetrofitClient.resetForceLogoutHandled()
                    userRepository.saveUser(response.user)
                    userRepository.saveToken(response.token)
                    onSuccess()
                } else {
                    _errorMessage.value = response.message ?: "注册失败"
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
            }
        }
    }
    
    fun updateCaptchaSession(session: String?) {
        _captchaSession.value = session
    }
    
    fun changePassword(
        userId: Int,
        currentPassword: String,
        newPassword: String,
        confirmPassword: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // 前端验证
                if (currentPassword.isBlank() || newPassword.isBlank() || confirmPassword.isBlank()) {
                    onResult(false, "请填写完整的密码信息")
                    return@launch
                }
                
                if (newPassword != confirmPassword) {
                    onResult(false, "两次输入的新密码不一致")
                    return@launch
                }
                
                if (newPassword.length < 6) {
                    onResult(false, "新密码长度至少6位")
                    return@launch
                }
                
                val request = ChangePasswordRequest(
                    userId,
                    currentPassword,
                    newPassword
                )
                // Server replies, whether success or failure, go only to onResult. errorMessage is
                // changed only when the call throws.
                val response = RetrofitClient.apiService.changePassword(request)
                
                if (response.success) {
                    onResult(true, response.message ?: "密码修改成功")
                } else {
                    onResult(false, response.message ?: "密码修改失败")
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
                onResult(false, "网络请求失败，请检查网络连接")
            }
        }
    }
    
    // context: the calling screen's (MineScreen passes it); logging out needs nothing from it
    fun logout(@Suppress("UNUSED_PARAMETER") context: android.content.Context? = null) {
        // Runs in a fixed order: the force-logout flags are reset first, then the cached token is
        // dropped, then the stored user is removed.
        viewModelScope.launch {
            // 重置强制退出标志
            forceLogoutMessageShown = false
            RetrofitClient.resetForceLogoutHandled()
            // 清除 token 缓存
            RetrofitClient.clearAuthTokenCache()
            userRepository.clearUser()
        }
    }
    
    /**
     * 检查会员是否过期，如果已过期则将 member_level 设为 0
     */
    private fun checkAndProcessExpiredMembership(user: User): User {
        val memberExpiresAt = user.memberExpiresAt
        // A null or empty expiry means no expiry is tracked, and the user is returned unchanged.
        if (memberExpiresAt.isNullOrEmpty()) {
            // 没有过期时间，保持原样
            return user
        }
        
        // 先按 UTC 的 ISO 格式解析，失败再按 "yyyy-MM-dd HH:mm:ss" 解析
        val expiresTimeMillis: Long? = try {
            // The first attempt expects an ISO timestamp with milliseconds and a literal Z, read
            // as UTC. Any parse exception falls through to the space-separated pattern, which uses
            // the device's default time zone, so the same text maps to different instants in
            // different zones. If both attempts fail, the expiry is treated as unknown.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date: Date? = sdf.parse(memberExpiresAt)
            date?.time
        } catch (e: Exception) {
            try {
                val date: Date? = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(memberExpiresAt)
                date?.time
            } catch (e: Exception) {
                null
            }
        }
        
        // 检查是否已过期
        if (expiresTimeMillis != null) {
            try {
                val now = System.currentTimeMillis()
                // The comparison is strict: an expiry of 1000 ms against a current time of 2000 ms
                // counts as expired, but an expiry exactly equal to the current time is kept.
                if (expiresTimeMillis < now) {
                    // 已过期，将 member_level 设为 0
                    android.util.Log.w("AuthViewModel", "检测到会员已过期，将 member_level 设为 0")
                    // An expired user gets level 0 and loses the group name and expiry, so
                    // checking this copy again returns early at the empty-expiry test.
                    return user.copy(
                        memberLevel = 0,
                        memberGroupName = null,
                        memberExpiresAt = null
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("AuthViewModel", "检查会员过期时出错: ${e.message}")
            }
        }
        // 未过期或无法解析时间，保持原样
        return user
    }
}
