/*
 * Serves membership tier names, VIP package lists, coin plans and payment channels, fetching each
 * from its remote service and reusing the result for one hour. Package tier names are also written
 * to a Preferences DataStore with a timestamp, so a fresh process can read them before any network
 * call. Suspend methods check and fill the caches while holding one mutex. The Sync variants read
 * and write the same fields without that mutex and block their calling thread with runBlocking for
 * network and DataStore work. Instances come only from getInstance, which keeps the application
 * context.
 */
package com.solleren.app.data.manager

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.solleren.app.data.api.MembershipService
import com.solleren.app.data.api.PaymentChannel
import com.solleren.app.data.api.PaymentService
import com.solleren.app.data.api.TransactionService
import com.solleren.app.data.model.CoinPlanItem
import com.solleren.app.data.model.CoinPlansResponse
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 会员套餐管理器
 * 负责缓存和管理VIP会员套餐、金币套餐和支付方式信息
 */
class MembershipManager private constructor(private val context: Context) {
    
    companion object {
        /**
         * Declared once at companion level so every use of context.dataStore reaches the same
         * store, because the delegate expects a single DataStore per file name.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "membership_cache")
        
        internal val VIP_NAME_KEY = stringPreferencesKey("vip_name")
        internal val SVIP_NAME_KEY = stringPreferencesKey("svip_name")
        /**
         * The timestamp is stored as epoch milliseconds in string form. Readers parse it with
         * toLongOrNull, so a missing or malformed value becomes 0 and the entry counts as expired.
         */
        internal val CACHE_TIMESTAMP_KEY = stringPreferencesKey("cache_timestamp")
        
        /**
         * One hour, which is 3,600,000 ms. The in-memory checks use a strict less-than. The
         * DataStore checks still accept an age exactly equal to this value.
         */
        private const val CACHE_DURATION = 60 * 60 * 1000L // 1小时缓存
        
        @Volatile
        private var instance: MembershipManager? = null
        
        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists.
         * Storing applicationContext keeps the singleton from holding on to the caller's Activity.
         */
        fun getInstance(context: Context): MembershipManager {
            return instance ?: synchronized(this) {
                instance ?: MembershipManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
    
    /**
     * One lock covers every suspend cache method and clearCache. Mutex is not reentrant, so a
     * method that already holds it must never call another locked method of this class.
     */
    private val mutex = Mutex()
    /**
     * Volatile so that the Sync methods running on other threads see the list and time published
     * by the locked methods.
     */
    @Volatile
    private var cachedPackages: List<VipPackageItem>? = null
    @Volatile
    private var lastFetchTime = 0L
    
    // 金币套餐缓存
    private var cachedCoinPlans: List<CoinPlanItem>? = null
    /**
     * Epoch milliseconds of the last stored coin plan list. A value of 0 means nothing has been
     * stored yet or the cache was reset.
     */
    private var lastCoinPlansFetchTime = 0L
    
    // 支付方式缓存
    private var cachedPaymentChannels: List<PaymentChannel>? = null
    /**
     * Epoch milliseconds of the last stored payment channel list, in the same form as the coin
     * plan time.
     */
    private var lastPaymentChannelsFetchTime = 0L

    /**
     * 同步获取VIP名称
     * @return VIP名称，如果都获取失败，返回默认值"VIP"
     */
    fun getVipNameSync(): String {
        // 先从内存缓存获取
        cachedPackages?.let { packages ->
            packages.find { it.memberType == "low" }?.groupName?.let {
                // Returns from getVipNameSync itself out of the inline let. This memory check
                // ignores lastFetchTime, so any list already loaded supplies the name whatever its
                // age.
                return it
            }
        }
        
        // 从本地缓存获取
        try {
            // Blocks the calling thread until DataStore emits its current snapshot.
            val cachedData = runBlocking {
                context.dataStore.data.first()
            }
            
            val cacheTime = (cachedData[CACHE_TIMESTAMP_KEY]?.toLongOrNull() ?: 0L)
            val currentTime = System.currentTimeMillis()
            
            // Example: a name saved at 10:00 and read at 10:59 gives an age of 3,540,000, which is
            // within the limit, so the stored name is used. With no timestamp the age equals the
            // whole current time, so the check fails.
            if (currentTime - cacheTime <= CACHE_DURATION) {
                cachedData[VIP_NAME_KEY]?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "读取本地VIP名称失败", e)
        }
        
        // 如果都没有，从网络同步获取
        try {
            android.util.Log.d("MembershipManager", "同步加载VIP名称...")
            // getVipPackagesSync returns an empty list on any failure. find then yields null and
            // control falls through to the "VIP" default.
            val packages = getVipPackagesSync()
            val vipName = packages.find { it.memberType == "low" }?.groupName
            if (vipName != null) {
                android.util.Log.d("MembershipManager", "同步获取VIP名称成功: $vipName")
                return vipName
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "同步加载VIP名称失败", e)
        }
        
        // 最终返回默认值
        return "VIP"
    }

    /**
     * 同步获取SVIP名称
     * @return SVIP名称，如果都获取失败，返回默认值"SVIP"
     */
    fun getSvipNameSync(): String {
        // 先从内存缓存获取
        cachedPackages?.let { packages ->
            packages.find { it.memberType == "high" }?.groupName?.let {
                return it
            }
        }
        
        // 从本地缓存获取
        try {
            // Same blocking DataStore read as in getVipNameSync, but here it looks up the "high"
            // tier name.
            val cachedData = runBlocking {
                context.dataStore.data.first()
            }
            
            val cacheTime = (cachedData[CACHE_TIMESTAMP_KEY]?.toLongOrNull() ?: 0L)
            val currentTime = System.currentTimeMillis()
            
            if (currentTime - cacheTime <= CACHE_DURATION) {
                cachedData[SVIP_NAME_KEY]?.let {
                    return it
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "读取本地SVIP名称失败", e)
        }
        
        // 如果都没有，从网络同步获取
        try {
            android.util.Log.d("MembershipManager", "同步加载SVIP名称...")
            val packages = getVipPackagesSync()
            val svipName = packages.find { it.memberType == "high" }?.groupName
            if (svipName != null) {
                android.util.Log.d("MembershipManager", "同步获取SVIP名称成功: $svipName")
                return svipName
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "同步加载SVIP名称失败", e)
        }
        
        // 最终返回默认值
        return "SVIP"
    }

    /**
     * 获取VIP名称（优先从缓存获取）
     */
    suspend fun getVipName(): String {
        // Both names come from one getCachedNames call, so a cache miss costs one request for the
        // pair.
        return getCachedNames().first
    }

    /**
     * 获取SVIP名称（优先从缓存获取）
     */
    suspend fun getSvipName(): String {
        return getCachedNames().second
    }

    /**
     * 获取缓存的套餐名称（优先从缓存获取，过期后重新获取）
     */
    internal suspend fun getCachedNames(): Pair<String, String> {
        // The whole lookup, including the network call and the DataStore write, runs under the
        // lock. Concurrent callers therefore wait and then find the cache already filled.
        mutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            // 优先从内存缓存中获取
            cachedPackages?.let { packages ->
                if (currentTime - lastFetchTime < CACHE_DURATION) {
                    // Non-local return from inside withLock; the inline lock still releases the
                    // mutex.
                    return extractNames(packages)
                }
            }
            
            // 从本地持久化缓存获取
            getLocalCachedNames()?.let { names ->
                return names
            }
            
            // 如果缓存都过期或不存在，重新获取
            return try {
                // The order of checks is fresh memory list, then unexpired DataStore names, then
                // the network.
                val result = MembershipService.getVipPackages()
                if (result.isSuccess) {
                    val response = result.getOrNull()
                    if (response?.success == true) {
                        val packages = response.packages
                        // Fills the same list that getVipPackages and the Sync methods read, so
                        // one fetch serves all of them.
                        cachedPackages = packages
                        lastFetchTime = System.currentTimeMillis()
                        
                        // 保存到本地持久化缓存
                        val names = extractNames(packages)
                        // The DataStore entry is written only after a successful response, and its
                        // timestamp restarts the one-hour window.
                        saveToLocalCache(names.first, names.second)
                        
                        names
                    } else {
                        // 获取失败，返回默认值
                        Pair("VIP", "SVIP")
                    }
                } else {
                    // 获取失败，返回默认值
                    Pair("VIP", "SVIP")
                }
            } catch (e: Exception) {
                android.util.Log.e("MembershipManager", "获取会员套餐失败", e)
                // Defaults are returned but not stored, so the next call tries the network again.
                Pair("VIP", "SVIP")
            }
        }
    }

    /**
     * 从套餐列表中提取VIP和SVIP名称
     */
    private fun extractNames(packages: List<VipPackageItem>): Pair<String, String> {
        // If several packages share a tier, the first in list order wins. A missing tier or a null
        // groupName falls back to the plain label.
        val vipName = packages.find { it.memberType == "low" }?.groupName ?: "VIP"
        val svipName = packages.find { it.memberType == "high" }?.groupName ?: "SVIP"
        return Pair(vipName, svipName)
    }

    /**
     * 从本地缓存获取名称
     */
    private suspend fun getLocalCachedNames(): Pair<String, String>? {
        return try {
            val cachedData = context.dataStore.data.first()
            val cacheTime = cachedData[CACHE_TIMESTAMP_KEY]?.toLongOrNull() ?: 0L
            val currentTime = System.currentTimeMillis()
            
            // An expired or absent timestamp returns null, which sends getCachedNames on to the
            // network.
            if (currentTime - cacheTime > CACHE_DURATION) {
                return null // 缓存过期
            }
            
            val vipName = cachedData[VIP_NAME_KEY]
            val svipName = cachedData[SVIP_NAME_KEY]
            
            // Both names are required. An entry missing either name is treated like a miss rather
            // than mixed with defaults.
            if (vipName != null && svipName != null) {
                Pair(vipName, svipName)
            } else {
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "读取本地缓存失败", e)
            null
        }
    }

    /**
     * 保存到本地缓存
     */
    private suspend fun saveToLocalCache(vipName: String, svipName: String) {
        try {
            // edit applies all three keys as one transaction, so readers never see new names with
            // an old timestamp.
            context.dataStore.edit { preferences ->
                preferences[VIP_NAME_KEY] = vipName
                preferences[SVIP_NAME_KEY] = svipName
                // The time is taken when the write happens, not when the response arrived. The gap
                // is only the time the edit takes.
                preferences[CACHE_TIMESTAMP_KEY] = System.currentTimeMillis().toString()
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "保存本地缓存失败", e)
        }
    }

    /**
     * 获取完整的套餐列表（带缓存）
     */
    suspend fun getVipPackages(): List<VipPackageItem> {
        mutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            // 检查内存缓存
            cachedPackages?.let { packages ->
                if (currentTime - lastFetchTime < CACHE_DURATION) {
                    // A fresh memory list is returned without touching DataStore. This method
                    // never falls back to the persisted names.
                    return packages
                }
            }
            
            // 获取新数据
            return try {
                val result = MembershipService.getVipPackages()
                if (result.isSuccess) {
                    val response = result.getOrNull()
                    if (response?.success == true) {
                        val packages = response.packages
                        // A successful but empty package list is still cached here for the full
                        // hour.
                        cachedPackages = packages
                        lastFetchTime = System.currentTimeMillis()
                        
                        // 同时更新本地缓存
                        val names = extractNames(packages)
                        saveToLocalCache(names.first, names.second)
                        
                        packages
                    } else {
                        // Failed responses leave the old cache as it is, so an expired list stays
                        // stored but is not returned.
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("MembershipManager", "获取会员套餐失败", e)
                emptyList()
            }
        }
    }

    /**
     * 同步获取套餐列表（用于非协程环境）
     * @return 套餐列表，如果失败则返回空列表
     */
    fun getVipPackagesSync(): List<VipPackageItem> {
        // 先检查内存缓存
        val currentTime = System.currentTimeMillis()
        // Unlike getVipPackages, this check does not take the mutex, so it can overlap a locked
        // fetch and start a second request.
        cachedPackages?.let { packages ->
            if (currentTime - lastFetchTime < CACHE_DURATION) {
                return packages
            }
        }
        
        // 如果缓存过期或为空，同步加载
        return try {
            android.util.Log.d("MembershipManager", "缓存为空，同步加载VIP套餐...")
            // Blocks the caller for the whole network round trip.
            val result = kotlinx.coroutines.runBlocking {
                MembershipService.getVipPackages()
            }
            if (result.isSuccess) {
                val response = result.getOrNull()
                // Here an empty list counts as a failure and is not cached, so the next call
                // fetches again.
                if (response?.success == true && response.packages.isNotEmpty()) {
                    val packages = response.packages
                    cachedPackages = packages
                    lastFetchTime = System.currentTimeMillis()
                    
                    // 同时更新本地缓存
                    kotlinx.coroutines.runBlocking {
                        // A second blocking call so the DataStore names stay in step with the new
                        // memory list.
                        val names = extractNames(packages)
                        saveToLocalCache(names.first, names.second)
                    }
                    
                    android.util.Log.d("MembershipManager", "同步加载VIP套餐成功: ${packages.size}个")
                    packages
                } else {
                    android.util.Log.w("MembershipManager", "同步加载VIP套餐失败")
                    emptyList()
                }
            } else {
                android.util.Log.w("MembershipManager", "同步加载VIP套餐失败")
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "同步加载VIP套餐异常", e)
            emptyList()
        }
    }

    /**
     * 获取金币套餐列表（带缓存）
     */
    suspend fun getCoinPlans(): List<CoinPlanItem> {
        mutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            // 检查缓存
            cachedCoinPlans?.let { plans ->
                if (currentTime - lastCoinPlansFetchTime < CACHE_DURATION) {
                    return plans
                }
            }
            
            // 获取新数据
            return try {
                // Coin plans are kept only in memory. Nothing about them is persisted, so every
                // new process fetches them again.
                val result = TransactionService.getCoinPlans()
                if (result.isSuccess) {
                    val response: CoinPlansResponse? = result.getOrNull()
                    if (response?.success == true) {
                        val plans = response.plans
                        // As with packages, a successful empty plan list is cached in the suspend
                        // path.
                        cachedCoinPlans = plans
                        lastCoinPlansFetchTime = System.currentTimeMillis()
                        plans
                    } else {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("MembershipManager", "获取金币套餐失败", e)
                emptyList()
            }
        }
    }

    /**
     * 同步获取金币套餐列表（用于非协程环境）
     * @return 套餐列表，如果失败则返回空列表
     */
    fun getCoinPlansSync(): List<CoinPlanItem> {
        // 先检查内存缓存
        val currentTime = System.currentTimeMillis()
        // Reads the coin plan fields without the mutex, then fetches and stores without it.
        cachedCoinPlans?.let { plans ->
            if (currentTime - lastCoinPlansFetchTime < CACHE_DURATION) {
                return plans
            }
        }
        
        // 如果缓存过期或为空，同步加载
        return try {
            android.util.Log.d("MembershipManager", "缓存为空，同步加载金币套餐...")
            val result = kotlinx.coroutines.runBlocking {
                TransactionService.getCoinPlans()
            }
            if (result.isSuccess) {
                val response: CoinPlansResponse? = result.getOrNull()
                // An empty plan list is rejected, so it is never cached through this path.
                if (response?.success == true && response.plans.isNotEmpty()) {
                    val plans = response.plans
                    cachedCoinPlans = plans
                    lastCoinPlansFetchTime = System.currentTimeMillis()
                    
                    android.util.Log.d("MembershipManager", "同步加载金币套餐成功: ${plans.size}个")
                    plans
                } else {
                    android.util.Log.w("MembershipManager", "同步加载金币套餐失败")
                    emptyList()
                }
            } else {
                android.util.Log.w("MembershipManager", "同步加载金币套餐失败")
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "同步加载金币套餐异常", e)
            emptyList()
        }
    }

    /**
     * 获取支付方式列表（带缓存）
     */
    suspend fun getPaymentChannels(): List<PaymentChannel> {
        mutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            // 检查缓存
            cachedPaymentChannels?.let { channels ->
                if (currentTime - lastPaymentChannelsFetchTime < CACHE_DURATION) {
                    return channels
                }
            }
            
            // 获取新数据
            return try {
                val result = PaymentService.getPaymentChannels()
                if (result.isSuccess) {
                    // A success that carries null becomes an empty list, which is cached and
                    // returned for an hour.
                    val channels = result.getOrNull() ?: emptyList()
                    cachedPaymentChannels = channels
                    lastPaymentChannelsFetchTime = System.currentTimeMillis()
                    channels
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("MembershipManager", "获取支付方式失败", e)
                emptyList()
            }
        }
    }

    /**
     * 同步获取支付方式列表（用于非协程环境）
     * @return 支付方式列表，如果失败则返回空列表
     */
    fun getPaymentChannelsSync(): List<PaymentChannel> {
        // 先检查内存缓存
        val currentTime = System.currentTimeMillis()
        // Same unlocked read-then-fetch pattern as the other Sync loaders.
        cachedPaymentChannels?.let { channels ->
            if (currentTime - lastPaymentChannelsFetchTime < CACHE_DURATION) {
                return channels
            }
        }
        
        // 如果缓存过期或为空，同步加载
        return try {
            android.util.Log.d("MembershipManager", "缓存为空，同步加载支付方式...")
            val result = kotlinx.coroutines.runBlocking {
                PaymentService.getPaymentChannels()
            }
            if (result.isSuccess) {
                val channels = result.getOrNull() ?: emptyList()
                // Empty channel lists are not cached here, unlike the suspend variant.
                if (channels.isNotEmpty()) {
                    cachedPaymentChannels = channels
                    lastPaymentChannelsFetchTime = System.currentTimeMillis()
                    
                    android.util.Log.d("MembershipManager", "同步加载支付方式成功: ${channels.size}个")
                    channels
                } else {
                    android.util.Log.w("MembershipManager", "同步加载支付方式失败")
                    emptyList()
                }
            } else {
                android.util.Log.w("MembershipManager", "同步加载支付方式失败")
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("MembershipManager", "同步加载支付方式异常", e)
            emptyList()
        }
    }

    /**
     * 根据memberType获取对应的套餐名称（同步方法）
     */
    fun getMemberTypeName(memberType: String): String {
        // Accepts both the server tier codes and the "vip"/"svip" aliases. Any other code is
        // returned uppercased, for example "gold" becomes "GOLD". The two tier branches may block
        // on DataStore or the network.
        return when (memberType) {
            "low", "vip" -> getVipNameSync()
            "high", "svip" -> getSvipNameSync()
            else -> memberType.uppercase()
        }
    }

    /**
     * 预加载所有缓存信息
     */
    suspend fun preloadMembershipInfo() {
        try {
            android.util.Log.d("MembershipManager", "开始预加载所有缓存信息...")
            
            // 并发加载所有数据
            coroutineScope {
                // The four loads are launched together but share the one mutex, so they run one
                // after another. Whichever of getCachedNames or getVipPackages gets the lock
                // second can reuse the package list the first one stored.
                val vipPackagesJob = launch {
                    getVipPackages()
                }
                val coinPlansJob = launch {
                    getCoinPlans()
                }
                val paymentChannelsJob = launch {
                    getPaymentChannels()
                }
                val namesJob = launch {
                    getCachedNames()
                }
                
                // 等待所有任务完成
                vipPackagesJob.join()
                coinPlansJob.join()
                paymentChannelsJob.join()
                namesJob.join()
            }
            
            android.util.Log.d("MembershipManager", "预加载所有缓存信息完成")
        } catch (e: Exception) {
            // Each loader already catches its own errors, so this mainly catches failures from the
            // scope itself.
            android.util.Log.e("MembershipManager", "预加载缓存信息失败", e)
        }
    }

    /**
     * 清除缓存
     */
    suspend fun clearCache() {
        mutex.withLock {
            // Only the package cache is reset. Coin plans and payment channels keep their lists
            // until they expire.
            cachedPackages = null
            lastFetchTime = 0L
            
            try {
                // Clearing removes both names and the timestamp, so later reads treat the
                // persisted entry as absent until the next successful fetch.
                context.dataStore.edit { preferences ->
                    preferences.clear()
                }
            } catch (e: Exception) {
                android.util.Log.e("MembershipManager", "清除缓存失败", e)
            }
        }
    }
}
