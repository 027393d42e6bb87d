/*
 * Holds the screen state for support tickets and makes the network calls that list, open, create
 * and answer them. Each public action launches a coroutine in viewModelScope and calls
 * RetrofitClient.apiService. Results are published through read-only StateFlow views of private
 * MutableStateFlow fields, so the UI observes state rather than receiving return values. A reply
 * with an image first runs a multipart upload, and that upload must yield a URL before the reply
 * request is built. Failures land in errorMessage, which stays set until submitTicket, replyTicket
 * or clearError resets it.
 */
package com.solleren.app.ui.ticket

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solleren.app.QiantaiApplication
import com.solleren.app.data.ImageUploadInfo
import com.solleren.app.data.Ticket
import com.solleren.app.data.TicketReply
import com.solleren.app.data.TicketReplyRequest
import com.solleren.app.data.TicketSubmitRequest
import com.solleren.app.network.RetrofitClient
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class TicketViewModel : ViewModel() {
    
    /**
     * Replaced as a whole on each successful loadTickets; after a failure the previous list stays
     * visible.
     */
    private val _tickets = MutableStateFlow<List<Ticket>>(emptyList())
    val tickets: StateFlow<List<Ticket>> = _tickets
    
    /**
     * Written only by loadTicketDetail, together with _replies, so after a success both describe
     * the same ticket.
     */
    private val _currentTicket = MutableStateFlow<Ticket?>(null)
    val currentTicket: StateFlow<Ticket?> = _currentTicket
    
    private val _replies = MutableStateFlow<List<TicketReply>>(emptyList())
    val replies: StateFlow<List<TicketReply>> = _replies
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    
    /**
     * Kept apart from _isLoading so the UI can show upload progress separately; only replyTicket
     * touches it.
     */
    private val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading
    
    /**
     * The finally block clears isLoading even when the call throws. An unsuccessful response keeps
     * the old list and sets a fixed message instead of the server's text.
     */
    fun loadTickets(userId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            
            try {
                val response = RetrofitClient.apiService.getMyTickets(userId)
                if (response.success) {
                    _tickets.value = response.tickets
                } else {
                    _errorMessage.value = "加载工单列表失败"
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun loadTicketDetail(ticketNo: String, userId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            
            try {
                val response = RetrofitClient.apiService.getTicketDetail(ticketNo, userId)
                if (response.success) {
                    _currentTicket.value = response.ticket
                    // A missing replies field becomes an empty list, so observers never receive
                    // null here.
                    _replies.value = response.replies ?: emptyList()
                } else {
                    _errorMessage.value = "加载工单详情失败"
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun submitTicket(
        userId: Int,
        type: String,
        title: String,
        description: String,
        onSuccess: (String) -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears any earlier message first, so an error shown after this call belongs to this
            // submission.
            _errorMessage.value = null
            
            try {
                val request = TicketSubmitRequest(userId, type, title, description)
                val response = RetrofitClient.apiService.submitTicket(request)
                // Both checks are needed because the callback needs the new ticket number. A
                // success flag without a ticket falls into the error branch.
                if (response.success && response.ticket != null) {
                    // The callback runs inside this coroutine, before the finally clears
                    // isLoading. A callback that starts another action therefore begins while
                    // isLoading is still true.
                    onSuccess(response.ticket.ticketNo)
                } else {
                    _errorMessage.value = response.message ?: "提交工单失败"
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Does not set isLoading; only an image upload is signalled, through isUploading.
     */
    fun replyTicket(
        userId: Int,
        ticketNo: String,
        content: String,
        imageUri: Uri? = null,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _errorMessage.value = null
            
            try {
                var uploadedImageUrl: String? = null
                
                // 如果有图片，先上传图片
                if (imageUri != null) {
                    _isUploading.value = true
                    // uploadImage catches its own exceptions and returns null, so a failed upload
                    // ends at the check below rather than in this method's catch.
                    uploadedImageUrl = uploadImage(userId, imageUri)
                    _isUploading.value = false
                    
                    if (uploadedImageUrl == null) {
                        _errorMessage.value = "图片上传失败"
                        // Leaves only this coroutine. The finally below still resets isUploading,
                        // and onSuccess is not called.
                        return@launch
                    }
                }
                
                // 构建回复请求
                val images = uploadedImageUrl?.let {
                    // Only the uploaded URL is filled in, and the other two fields stay null.
                    // Without an image, images is null rather than an empty list.
                    listOf(ImageUploadInfo(it, null, null))
                }
                
                val request = TicketReplyRequest(userId, ticketNo, content, images)
                val response = RetrofitClient.apiService.replyTicket(request)
                if (response.success) {
                    onSuccess()
                } else {
                    _errorMessage.value = response.message ?: "回复失败"
                }
            } catch (e: Exception) {
                _errorMessage.value = "网络请求失败，请检查网络连接"
            } finally {
                _isUploading.value = false
            }
        }
    }
    
    /**
     * Reads the display name, picks a MIME type and copies the content into a temporary cache
     * file. It then posts that file as multipart with userId and the fixed type "tickets", and
     * deletes the file. Returns the response URL on success; otherwise, or on any exception, it
     * returns null.
     */
    private suspend fun uploadImage(userId: Int, imageUri: Uri): String? {
        return try {
            val context = QiantaiApplication.appContext
            val contentResolver = context.contentResolver
            
            // 获取文件名和MIME类型
            var fileName = "image.jpg"
            // A null cursor, an empty cursor or a missing name column leaves the default name; use
            // closes the cursor in every case.
            contentResolver.query(imageUri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex) ?: "image.jpg"
                    }
                }
            }
            
            // "Photo.PNG" gives "PNG", which lowercases to "png" and maps to image/png. A name
            // with no dot, such as "scan", yields "jpg". "a.tar.gz" yields "gz" and falls through
            // to the resolver's type.
            val extension = fileName.substringAfterLast('.', "jpg")
            val mimeType = when (extension.lowercase()) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> contentResolver.getType(imageUri) ?: "image/jpeg"
            }
            
            android.util.Log.d("TicketViewModel", "Upload image - fileName: $fileName, mimeType: $mimeType, extension: $extension")
            
            // A null stream returns null before any temp file is created.
            val inputStream: InputStream = contentResolver.openInputStream(imageUri) ?: return null
            // 使用正确的扩展名
            val tempFile = try {
                // A real file is needed because asRequestBody reads from a File. The suffix reuses
                // the derived extension.
                File.createTempFile("upload_", ".$extension", context.cacheDir).also { file ->
                    file.outputStream().use { output ->
                        inputStream.copyTo(output)
                    }
                }
            } finally {
                inputStream.close()
            }
            
            val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)
            
            val userIdBody = userId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val typeBody = "tickets".toRequestBody("text/plain".toMediaTypeOrNull())
            
            // The temp file is deleted in finally, both after the call returns and when it throws,
            // so failed uploads leave no copy in the cache.
            val response = try {
                RetrofitClient.apiService.uploadImage(userIdBody, typeBody, filePart)
            } finally {
                tempFile.delete()
            }
            
            if (response.success) {
                response.url
            } else {
                android.util.Log.e("TicketViewModel", "Upload failed: ${response.message}")
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("TicketViewModel", "Upload error", e)
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Submits the ticket, then sends the image as a reply with empty text to the new ticket;
     * onSuccess gets the ticket number once the image reply went through.
     */
    fun createTicketWithImage(
        @Suppress("UNUSED_PARAMETER") context: android.content.Context?,
        userId: Int,
        type: String,
        title: String,
        description: String,
        imageUris: List<Uri>,
        onSuccess: (String) -> Unit
    ) = submitTicket(userId, type, title, description) { ticketNo ->
        replyTicket(userId, ticketNo, "", imageUris.firstOrNull()) { onSuccess(ticketNo) }
    }

    /**
     * Lets the UI dismiss a shown message. Apart from this, only the start of submitTicket and
     * replyTicket clears it.
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
