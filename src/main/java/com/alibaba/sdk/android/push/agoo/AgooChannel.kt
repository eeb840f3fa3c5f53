/*
 * Keeps one shared push channel on top of the ELS connection manager, routing inbound biz messages
 * to the push dispatcher and outbound token, status and switch requests to the business services.
 * initChannel moves state from UNINITIALIZED to INITIALIZING and starts connect, passing this
 * object as both the connection listener and the handler for biz id 1. onConnected then registers
 * the device on a worker thread; on success it sets available, fires the saved init callback once,
 * sends queued token requests and triggers the cached-message report. The available flag decides
 * whether requests run now, are queued (tokens) or are refused. Close, disconnect and failure
 * paths clear it; state goes back to UNINITIALIZED so initChannel can run again.
 */
package com.alibaba.sdk.android.push.agoo

import els.ElsCloseReason
import els.ElsConnectionConfig
import els.ElsConnectionListener
import els.ElsException
import els.ElsLogConfig
import els.ElsLogLevel
import els.ElsMessage
import els.ElsMessageHandler
import els.ElsSdk

import service.AckService
import service.PushSwitchService
import service.RegisterService
import service.TokenReportService

import util.PackageInfoProvider
import util.ServiceNameProvider

import config.AgooConfig
import errorcode.AgooErrorCodes

import android.content.Context
import android.content.Intent

import com.alibaba.sdk.android.ams.common.logger.AmsLogger
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory
import com.alibaba.sdk.android.error.ErrorCode
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.oldagoo.control.AgooFactory
import com.alibaba.sdk.android.push.oldagoo.dispatch.IntentDispatch
import com.alibaba.sdk.android.push.oldagoo.utl.AdapterUtilityImpl
import com.ut.device.UTDevice

import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Agoo 通道管理器 (单例)
 * 负责：
 * 1. 管理统一的 ELS 长连接
 * 2. 协调 AGOO 设备注册和消息上报
 * 3. 处理通道生命周期 (初始化、关闭)
 */
class AgooChannel private constructor() : ElsConnectionListener, ElsMessageHandler {
    // ========== 单例 ==========
    companion object {
        /**
         * One logger shared by every instance method, including those running on the worker
         * threads started below.
         */
        private val LOGGER = AmsLogger.getLogger(AgooChannel::class.java.simpleName)

        /**
         * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
         * published instance.
         */
        @Volatile
        private var INSTANCE: AgooChannel? = null

        /**
         * 获取单例实例（线程安全）
         */
        @JvmStatic
        fun getInstance(): AgooChannel {
            // Fast path: once the instance exists it is returned without taking the lock.
            INSTANCE?.let { return it }
            // Re-check under the companion lock, so two threads racing on the first call still
            // create only one instance.
            return synchronized(this) {
                INSTANCE ?: AgooChannel().also { INSTANCE = it }
            }
        }
    }

    // ========== 状态管理 ==========
    @Volatile
    private var state = ChannelState.UNINITIALIZED

    /**
     * Readiness flag behind isChannelOpened. It is set true only in onConnectedTask after
     * registration succeeds. It is cleared by closeChannel, onClosed, onDisconnected and every
     * failure path.
     */
    @Volatile
    private var available = AtomicBoolean(false)

    // 初始化回调（保存以便在连接建立后调用）
    private var initCallback: CommonCallback? = null

    // ========== 业务服务 ==========

    /**
     * 设备注册服务
     *
     * 设备注册在 ELS 连接建立后执行
     */
    private val registerService = RegisterService()

    /**
     * Token 上报服务
     *
     * 第三方 Token 上报
     */
    private val tokenReportService = TokenReportService()

    /**
     * 推送开关服务
     *
     * 推送开关控制
     */
    private val pushSwitchService = PushSwitchService()

    /**
     * 消息 ACK 服务
     */
    private val ackService = AckService()

    // Token 请求队列（等待通道就绪后发送）
    private val pendingTokenRequests = ConcurrentHashMap<String, TokenRequest>()

    /**
     * Channel 状态
     */
    enum class ChannelState {
        // initChannel proceeds only from UNINITIALIZED. Every failure and close path writes
        // UNINITIALIZED back, while onDisconnected leaves the state unchanged.
        UNINITIALIZED,  // 未初始化
        INITIALIZING,   // 初始化中
        INITIALIZED     // 已初始化
    }

    /**
     * Token 上报请求数据类
     */
    data class TokenRequest(
        val tokenType: String,
        val token: String,
        val sdkVersion: String?,
        val vendorSdkVersion: String?
    )

    // ========== 初始化 ==========

    /**
     *
     * 包含:
     * 1. 构建 ElsConnectionConfig (配置信息)
     * 2. 构建 ElsLogConfig (日志配置)
     * 3. 注册消息监听器
     * 4. 调用 connect() 建立连接
     * 5. 连接成功后自动执行 AGOO 注册（在 ElsConnectionListener.onConnected() 中）
     * 6. 注册成功后执行待处理任务
     *
     * @param context App 上下文
     */
    @Synchronized
    fun initChannel(context: Context, initCallback: CommonCallback?) {
        // 1. 检查初始化状态
        if (this.state != ChannelState.UNINITIALIZED) {
            // Both INITIALIZING and INITIALIZED are rejected with INIT_IN_PROGRESS to the new
            // callback; the callback saved by the earlier call is kept.
            LOGGER.w("AgooChannel initialization completed or in progress.")
            initCallback?.let { it.onFailed(AgooErrorCodes.INIT_IN_PROGRESS.code, AgooErrorCodes.INIT_IN_PROGRESS.msg) }
            return
        }
        /**
         * Set inside the synchronized method before connect, so a concurrent second call already
         * sees INITIALIZING and is rejected.
         */
        state = ChannelState.INITIALIZING

        // 2. 保存回调
        this.initCallback = initCallback

        /**
         * A successful connect only starts the connection; the saved callback is answered later
         * from onConnected, onConnectedTask or onClosed, not here.
         */
        try {
            // 3. 构建 ELS 配置
            val config = buildConnectionConfig(context)
            // The ELS level comes from the AmsLogger level read once at init; later logger level
            // changes are not passed to ELS.
            val logConfig = ElsLogConfig(
                convertToElsLogLevel(),  // 使用实际的日志级别
                2
            )

            // 4. 尝试建立连接
            val messageHandlers = mapOf(
                1 to this  // 注册 biz=1 的消息处理器
            )
            
            LOGGER.i("Building ELS connection...")
            // Messages for biz id 1 arrive in onBizMessageReceived, and lifecycle events arrive in
            // the listener overrides below.
            ElsSdk.getInstance().connectionManager().connect(
                context,
                config,
                logConfig,
                this,  // 传递 connectionListener
                messageHandlers
            )
            
            LOGGER.i("ELS connection built successfully, waiting for onConnected callback...")
        } catch (e: ElsException) {
            // SDK failures report the ElsException code name as the error code and fall back to a
            // fixed text when the message is null.
            LOGGER.e("Failed to build ELS connection: ${e.message}")
            state = ChannelState.UNINITIALIZED
            initCallback?.onFailed(e.code.name, e.message ?: "Unknown error")
        } catch (e: Exception) {
            // This branch also catches the IllegalArgumentException from require in
            // buildConnectionConfig, so a missing appKey or deviceId reaches the caller as
            // ELS_CONNECTION_ERROR.
            LOGGER.e("Failed to build ELS connection: ${e.message}")
            state = ChannelState.UNINITIALIZED
            initCallback?.onFailed(AgooErrorCodes.ELS_CONNECTION_ERROR.code, AgooErrorCodes.ELS_CONNECTION_ERROR.msg)
        }
    }

    // ========== 连接配置 ==========

    /**
     * 构建 ELS 连接配置
     */
    private fun buildConnectionConfig(context: Context): ElsConnectionConfig {
        // Reads credentials from the security box service each time a config is built, so values
        // updated before a re-init are picked up.
        val securityBoxService = SecurityBoxServiceFactory.getSecurityBoxService()

        // A null host falls back to the built-in default; an explicitly set empty host is kept and
        // then fails the require below.
        val host = AgooConfig.host ?: "emas-link-service.aliyuncs.com:9001"
        // The app key must parse as a Long. For example, a null or non-numeric value such as "abc"
        // becomes 0L, which fails the require check.
        val appKey = securityBoxService.appKey?.toLongOrNull() ?: 0L
        // A missing package info or versionName becomes an empty string, which is not validated.
        val appVersion =
            PackageInfoProvider.forContext(context).packageInfo()?.versionName ?: ""
        // An absent secret also becomes empty and is passed on without a check.
        val appSecret = securityBoxService.appSecret ?: ""
        val bundleId = context.packageName
        val deviceId = AdapterUtilityImpl.getDeviceId(context) ?: ""

        LOGGER.i("Building ELS config: host=$host, appKey=$appKey, bundleId=$bundleId")

        // 校验必填参数后创建配置
        require(host.isNotEmpty()) { "host is required" }
        // Zero is the sentinel produced by the parse fallback above, so this rejects both missing
        // and unparsable keys.
        require(appKey != 0L) { "appKey is required" }
        require(deviceId.isNotEmpty()) { "deviceId is required" }
        // Argument order is host, deviceId, appVersion, appSecret, bundleId, appKey.
        return ElsConnectionConfig(host, deviceId, appVersion, appSecret, bundleId, appKey)
    }

    /**
     * 将 AMS Logger 的日志级别转换为 ELS 日志级别
     */
    private fun convertToElsLogLevel(): ElsLogLevel {
        // Mapping: -1 to NONE, 0 to WARN, 1 to INFO, 2 to DEBUG; any other value, e.g. 5, falls
        // back to INFO.
        return when (AmsLogger.getLogLevel()) {
            -1 -> ElsLogLevel.NONE
            0 -> ElsLogLevel.WARN
            1 -> ElsLogLevel.INFO
            2 -> ElsLogLevel.DEBUG
            else -> ElsLogLevel.INFO  // 默认 INFO 级别
        }
    }

    // ========== 消息处理 ==========

    /**
     * 处理业务消息 (实现 ElsMessageHandler)
     *
     * @param message ELS biz 消息
     * @return 响应 byte[] (BIZ 响应)
     */
    override fun onBizMessageReceived(message: ElsMessage): ByteArray {
        // A null payload is logged with length 0.
        LOGGER.i("Received biz message: bizId=${message.bizId}, dataLength=${message.data?.size ?: 0}")
        // Every path returns a byte array and nothing is thrown back to the ELS SDK; failures
        // answer with "{}".
        return try {
            // 直接使用 byte[] 数据，不进行 Base64 解码
            val bizData = message.data
            // Null or empty payloads are not dispatched and are answered with "{}".
            if (bizData == null || bizData.isEmpty()) {
                LOGGER.w("Received empty message")
                return buildEmptyResponse()
            }
            
            // 记录消息内容（用于调试）
            LOGGER.i("Message content: ${String(bizData, StandardCharsets.UTF_8)}")
            
            // 分发到推送服务
            handlePushMessage(bizData)

            // 构建响应
            buildResponse(bizData)

        } catch (e: Exception) {
            LOGGER.e("Failed to process biz message: ${e.message}")
            buildEmptyResponse()
        }
    }

    /**
     * 处理推送消息（原始格式）
     * 复用旧架构的处理逻辑（AgooFactory.msgReceive）
     */
    private fun handlePushMessage(bizData: ByteArray) {
        // Uses the globally stored app context, since the ELS callback carries none. If it is null
        // the message is dropped, but the caller still builds a response from the payload.
        val context = AgooConfig.appContext
        if (context == null) {
            LOGGER.e("Context is null, cannot handle push message")
            return
        }
        
        // Dispatch errors are only logged, so the response to the server is built whether or not
        // the push was handled.
        try {
            // 复用旧架构：获取 AgooFactory 实例并调用 msgReceive
            val factory = AgooFactory.getInstance(context)
            
            // 以 "accs" 作为消息来源标识
            factory.msgReceive(bizData, "accs")
            
            LOGGER.i("Push message handled successfully")
        } catch (e: Exception) {
            LOGGER.e("handlePushMessage error: ${e.message}")
        }
    }

    /**
     * 构建空响应
     */
    private fun buildEmptyResponse(): ByteArray {
        // The fallback reply, a two-byte UTF-8 "{}", used for empty input, missing ids and any
        // parse error.
        val emptyResponse = "{}"
        return emptyResponse.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * 构建消息响应
     */
    private fun buildResponse(originalMessage: ByteArray): ByteArray {
        // Expects the payload to be a JSON array whose first element carries the message id under
        // "i".
        return try {
            val jsonStr = String(originalMessage, StandardCharsets.UTF_8)
            // A payload that is a JSON object rather than an array, e.g. {"i":"m1"}, throws here
            // and yields "{}".
            val jsonArray = org.json.JSONArray(jsonStr)
            if (jsonArray.length() > 0) {
                // Only the first element is acknowledged. For example, [{"i":"m1"},{"i":"m2"}]
                // answers {"i":"m1"}; a non-object first element throws and yields "{}".
                val jsonObject = jsonArray.getJSONObject(0)
                val messageId = jsonObject.optString("i", "")
                // An element without "i", or with an empty value, gets the empty reply.
                if (messageId.isNotEmpty()) {
                    // 构建 JSONObject 响应: {"i":"msgId"}
                    val responseObj = org.json.JSONObject()
                    responseObj.put("i", messageId)
                    responseObj.toString().toByteArray(StandardCharsets.UTF_8)
                } else {
                    buildEmptyResponse()
                }
            } else {
                buildEmptyResponse()
            }
        } catch (e: Exception) {
            LOGGER.e("Failed to build response: ${e.message}")
            buildEmptyResponse()
        }
    }

    // ========== 消息发送 ==========

    /**
     * 上报 Token（第三方 Token）
     *
     * @param context App 上下文
     * @param tokenType Token 类型
     * @param token Token 字符串
     * @param sdkVersion SDK 版本
     * @param vendorSdkVersion 厂商 SDK 版本
     */
    @JvmOverloads
    fun reportThirdToken(
        context: Context,
        tokenType: String,
        token: String,
        sdkVersion: String? = null,
        vendorSdkVersion: String? = null
    ) {
        LOGGER.i("reportThirdToken: type=$tokenType, token=$token, sdkVer=$sdkVersion, vendorVer=$vendorSdkVersion")

        val request = TokenRequest(tokenType, token, sdkVersion, vendorSdkVersion)

        // Not-ready requests are queued whatever the init state. The queue is sent only after the
        // next successful registration in onConnectedTask.
        if (!isChannelOpened()) {
            // 通道未就绪，入队等待
            // 注意：使用 put 而不是 putIfAbsent，允许相同 tokenType 覆盖旧值（每个只保存最新一份）
            LOGGER.i("Channel not ready, enqueuing token request: $tokenType")
            // The queue is keyed by tokenType. For example, two calls of type "A" with t1 then t2
            // leave only t2 to be sent.
            enqueueTokenRequest(request)
            return
        }

        // 立即上报（在新线程中异步执行，避免阻塞）
        performTokenReport(context, request)
    }

    /**
     * 入队 Token 请求
     */
    private fun enqueueTokenRequest(request: TokenRequest) {
        // 使用 put 而非 putIfAbsent，实现相同 tokenType 的覆盖（每个只保存一份）
        val oldRequest = pendingTokenRequests.put(request.tokenType, request)
        // put returns the replaced request, so a non-null value means an earlier pending token of
        // the same type was dropped.
        if (oldRequest != null) {
            LOGGER.i("Token request with type '${request.tokenType}' already exists, replacing with new request")
        }
        LOGGER.i("Enqueued token request: ${request.tokenType}, total pending: ${pendingTokenRequests.size}")
    }

    /**
     * 上报推送消息状态
     *
     * @param context Context
     * @param messageId 消息ID
     * @param source 消息来源
     * @param status 任务状态
     * @param ext 扩展信息（可选）
     * @param errorCode 错误码（可选）
     * @param type 消息类型（可选）
     * @param fromPackage 来源包名（可选）
     * @param fromAppKey 来源AppKey（可选）
     * @param notificationEnable 通知是否开启（可选）
     * @param isStartProc 是否启动进程（可选）
     * @param isPerformedFromCacheMsg 是否是缓存消息（可选）
     */
    @JvmOverloads
    @Throws(org.json.JSONException::class)
    fun reportPushStatus(
        context: Context,
        messageId: String,
        source: String,
        status: String,
        ext: String? = null,
        errorCode: String? = null,
        type: String? = null,
        fromPackage: String? = null,
        fromAppKey: String? = null,
        notificationEnable: String? = null,
        isStartProc: Boolean = false,
        isPerformedFromCacheMsg: Boolean = false
    ): ByteArray? {

        // Status reports are not queued: when the channel is not ready the caller gets null and
        // the report is lost.
        if (!isChannelOpened()) {
            LOGGER.e("Channel not ready, cannot report push status")
            return null
        }

        // Runs on the calling thread and returns the service's result directly, unlike token
        // reports, which run on their own thread.
        return ackService.reportPushStatus(
            context, messageId, source, status,
            ext, errorCode, type, fromPackage, fromAppKey,
            notificationEnable, isStartProc, isPerformedFromCacheMsg
        )
    }

    /**
     * 执行 Token 上报（异步）
     */
    private fun performTokenReport(context: Context, request: TokenRequest) {
        // Each report gets its own new thread; the outcome is only logged, and a failed request is
        // neither retried nor re-queued.
        Thread { performTokenReportTask(context, request) }.start()
    }

    private fun performTokenReportTask(context: Context, request: TokenRequest) {
        try {
            val success = tokenReportService.reportToken(
                context,
                request.tokenType,
                request.token,
                request.sdkVersion,
                request.vendorSdkVersion
            )
            if (success) {
                LOGGER.i("Token report success: ${request.tokenType}")
            } else {
                LOGGER.e("Token report failed: ${request.tokenType}")
            }
        } catch (e: Exception) {
            LOGGER.e("Token report error: ${e.message}")
        }
    }

    /**
     * 处理所有待发送的 Token 请求
     * 在通道初始化完成后被调用
     *
     * @param context App 上下文
     */
    private fun processAllPendingTokenRequests(context: Context) {
        // Called right after the channel becomes available, so later reportThirdToken calls bypass
        // the queue and are sent at once.
        if (pendingTokenRequests.isEmpty()) {
            LOGGER.i("No pending token requests to process")
            return
        }

        LOGGER.i("Processing ${pendingTokenRequests.size} pending token requests")
        // Copies the values before clearing, so each queued request is handed to
        // performTokenReport once.
        val requests = pendingTokenRequests.values.toList()
        pendingTokenRequests.clear()

        // 逐个异步上报
        for (request in requests) {
            // Each request gets its own thread, so queued reports run in parallel with no
            // guaranteed order.
            performTokenReport(context, request)
        }
    }

    /**
     * 触发缓存消息上报
     * 用于 ELS 通道初始化成功后自动上报缓存的推送消息，通过 Intent 分发来上报。
     */
    private fun triggerCacheMessageReport(context: Context) {
        // Failures here are only logged and never affect the already successful initialization.
        try {
            LOGGER.i("Triggering cache message report...")
            val serviceName = ServiceNameProvider.getCustomServiceName(context)
            // Without a configured custom service name, no cached-message report is triggered.
            if (serviceName.isNullOrEmpty()) {
                LOGGER.w("agooCustomServiceName is empty, skip cache message report")
                return
            }
            // The action, package and class name together address the app's own configured service
            // explicitly.
            val intent = Intent().apply {
                action = "org.agoo.android.intent.action.REPORT"
                `package` = context.packageName
                setClassName(context.packageName, serviceName)
            }
            // The service name is passed along so the dispatcher knows the target component.
            IntentDispatch.dispatchIntent(context, intent, serviceName)
        } catch (e: Exception) {
            LOGGER.e("triggerCacheMessageReport error: ${e.message}")
        }
    }

    // ========== 通道管理 ==========

    /**
     * 关闭通道并断开 ELS 连接
     */
    @Synchronized
    fun closeChannel() {
        LOGGER.i("Closing AgooChannel...")

        // 断开 ELS 连接
        try {
            // Disconnect errors are logged but do not stop the state reset below.
            ElsSdk.getInstance().connectionManager().disconnect()
        } catch (e: Exception) {
            LOGGER.w("Error closing ELS connection: ${e.message}")
        }

        // Allows initChannel to run again; pending token requests and any saved init callback are
        // left untouched.
        state = ChannelState.UNINITIALIZED
        available.set(false)
    }

    /**
     * 检查通道是否可用
     */
    fun isChannelOpened(): Boolean {
        // Reflects only the readiness flag, not ChannelState, so it is false while INITIALIZING
        // and after a disconnect.
        return available.get()
    }

    /**
     * 重置通道（清空缓存和连接）
     */
    @Synchronized
    fun reset() {
        // Runs under the same instance lock as closeChannel, which is reentrant, then clears the
        // security box's register cache.
        closeChannel()
        SecurityBoxServiceFactory.getSecurityBoxService().resetRegisterCache()
    }

    @JvmOverloads
    fun disablePush(context: Context, callback: CommonCallback? = null) {
        LOGGER.i("disablePush: disabling push")
        // The readiness check runs on the caller's thread; a not-ready channel fails at once with
        // CHANNEL_NOT_READY.
        if (!isChannelOpened()) {
            LOGGER.e("Channel not ready, cannot disable push")
            callback?.onFailed(AgooErrorCodes.CHANNEL_NOT_READY.code, AgooErrorCodes.CHANNEL_NOT_READY.msg)
            return
        }
        // The callback is invoked later from the worker thread, not the caller's thread.
        Thread { disablePushTask(context, callback) }.start()
    }

    private fun disablePushTask(context: Context, callback: CommonCallback?) {
        val errorCode = pushSwitchService.setPushEnabled(context, false)
        // Any code other than SUCCESS is passed to onFailed with its own code and message.
        if (AgooErrorCodes.SUCCESS == errorCode) {
            LOGGER.i("Disable push success")
            callback?.onSuccess("success")
        } else {
            LOGGER.e("Disable push failed")
            callback?.onFailed(errorCode.code, errorCode.msg)
        }
    }

    @JvmOverloads
    fun enablePush(context: Context, callback: CommonCallback? = null) {
        LOGGER.i("enablePush: enabling push")
        if (!isChannelOpened()) {
            LOGGER.e("Channel not ready, cannot enable push")
            callback?.onFailed(AgooErrorCodes.CHANNEL_NOT_READY.code, AgooErrorCodes.CHANNEL_NOT_READY.msg)
            return
        }
        // Mirrors disablePush: checked on the caller's thread, switched on a new thread.
        Thread { enablePushTask(context, callback) }.start()
    }

    private fun enablePushTask(context: Context, callback: CommonCallback?) {
        val errorCode = pushSwitchService.setPushEnabled(context, true)
        // Same contract as the disable path: onSuccess gets "success", and any other code reaches
        // onFailed.
        if (AgooErrorCodes.SUCCESS == errorCode) {
            LOGGER.i("Enable push success")
            callback?.onSuccess("success")
        } else {
            LOGGER.e("Enable push failed")
            callback?.onFailed(errorCode.code, errorCode.msg)
        }
    }

    // ========== ElsConnectionListener 实现 ==========
    override fun onConnecting() {
        LOGGER.i("ELS connection connecting...")
    }

    /**
     * ELS 连接建立成功
     * 
     * 连接建立后立即执行 AGOO 设备注册操作
     * 
     * 流程：
     *   1. 检查注册缓存
     *   2. 如果缓存有效，直接使用缓存值
     *   3. 否则调用 AGOO 注册接口
     *   4. 标记通道就绪
     *   5. 上报待处理的 Token
     *   6. 上报缓存消息
     */
    override fun onConnected() {
        // Called by the ELS SDK; registration is moved to a separate thread so this callback
        // returns quickly.
        LOGGER.i("ELS connection established, starting AGOO device registration...")
        
        // 执行 AGOO 注册
        val context = AgooConfig.appContext
        // Without an app context, registration cannot run: init fails with CONTEXT_NULL and the
        // callback is cleared so it fires only once.
        if (context == null) {
            LOGGER.e("Context is null, cannot register AGOO device")
            state = ChannelState.UNINITIALIZED
            available.set(false)
            initCallback?.let { it.onFailed(AgooErrorCodes.CONTEXT_NULL.code, AgooErrorCodes.CONTEXT_NULL.msg) }
            initCallback = null
            return
        }
        
        // 在新线程中执行注册（避免阻塞回调）
        Thread { onConnectedTask(context) }.start()
    }

    /**
     * Order matters: state and available are set before the callback fires, so code in onSuccess
     * can already send reports, and queued tokens go out after that.
     */
    private fun onConnectedTask(context: Context) {
        val result = registerService.registerDevice(context)
        if (AgooErrorCodes.SUCCESS == result) {
            state = ChannelState.INITIALIZED
            available.set(true)
            // Read after registration has stored it; a null id is passed to onSuccess as an empty
            // string.
            val agooDeviceId = SecurityBoxServiceFactory.getSecurityBoxService().agooDeviceId
            LOGGER.i("AgooChannel initialized successfully, agooDeviceId=$agooDeviceId")
            initCallback?.onSuccess(agooDeviceId ?: "")
            processAllPendingTokenRequests(context)
            triggerCacheMessageReport(context)
        } else {
            // A failed registration tears down the connection, so a later initChannel starts from
            // scratch.
            ElsSdk.getInstance().connectionManager().disconnect()
            state = ChannelState.UNINITIALIZED
            available.set(false)
            LOGGER.e("AgooChannel initialization failed")
            initCallback?.onFailed(result.code, result.msg)
        }
        // Cleared on both paths, so each init callback fires at most once and later reconnects
        // notify nobody.
        initCallback = null
    }

    /**
     * ELS 连接关闭
     */
    override fun onClosed(reason: ElsCloseReason) {
        // Unlike onDisconnected, a close also resets state, so initChannel is accepted again
        // afterwards.
        LOGGER.i("ELS connection closed: $reason")
        available.set(false)
        // reset state
        state = ChannelState.UNINITIALIZED

        // error code to notify init callback; null means "do not notify"
        var callbackError: ErrorCode? = null

        // CLOSED_BY_USER and any unlisted reason reset silently; only the three device-id cases
        // report an error.
        when (reason) {
            ElsCloseReason.CLOSED_BY_USER -> LOGGER.i("Connection closed by user")
            ElsCloseReason.KICKED_OUT -> {
                LOGGER.w("Duplicated device ID, kicked out")
                callbackError = AgooErrorCodes.KICKED_OUT
            }
            ElsCloseReason.BLACK_DEVICE_ID -> {
                LOGGER.w("Device ID is blacklisted")
                callbackError = AgooErrorCodes.BLACK_DEVICE_ID
            }
            ElsCloseReason.INVALID_DEVICE_ID -> {
                // The utdid is regenerated locally when a context exists; the init still fails
                // with INVALID_DEVICE_ID either way.
                LOGGER.w("InvalidDeviceId received, regenerating utdid locally...")
                val context = AgooConfig.appContext
                if (context != null) {
                    val ok = UTDevice.regenerateUtdid(context)
                    if (ok) {
                        LOGGER.i("Utdid regenerated, will take effect on next cold start")
                    } else {
                        LOGGER.e("Failed to regenerate utdid")
                    }
                }
                callbackError = AgooErrorCodes.INVALID_DEVICE_ID
            }
            else -> {}
        }

        // The callback is only reported while still pending, i.e. during init; after a successful
        // init it is already null, so nothing is sent.
        if (callbackError != null) {
            initCallback?.let { it.onFailed(callbackError.code, callbackError.msg) }
            initCallback = null
        }
    }

    /**
     * ELS 连接断开
     */
    override fun onDisconnected(reason: String) {
        // Only clears readiness: state stays INITIALIZED, so initChannel keeps rejecting, new
        // tokens are queued, and status and switch calls are refused until a later registration
        // succeeds.
        LOGGER.w("ELS connection disconnected: $reason")
        available.set(false)
    }
}
