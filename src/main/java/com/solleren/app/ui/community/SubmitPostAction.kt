/*
 * Validates the post form held in shared Compose states and, if every check passes, sends it to
 * the community API on the given coroutine scope. Each failed check shows a short toast and
 * returns before any network work starts. The submitting flag is set true before the launch and
 * cleared in finally, so it drops back to false whether the request succeeds, is rejected or
 * throws. Attached image URLs are appended to the content as HTML img tags, and onSuccess runs
 * only when the server reports success.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.CommunityPostRequest
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitPostAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val selectedCategoryIdState: MutableState<Int>,
    private val titleState: MutableState<String>,
    private val permissionState: MutableState<String>,
    private val coinAmountState: MutableState<String>,
    private val permUrlState: MutableState<String>,
    private val coverState: MutableState<String>,
    private val isSubmittingState: MutableState<Boolean>,
    private val postId: Int,
    private val onSuccess: () -> Unit,
    private val contentState: MutableState<String>,
    private val imagesState: MutableState<List<String>>,
    private val userState: State<User?>,
) : () -> Unit {
    override fun invoke() {
        // A category id of zero or less counts as no selection.
        if (selectedCategoryIdValue(selectedCategoryIdState) <= 0) {
            Toast.makeText(context, "请选择分类", Toast.LENGTH_SHORT).show()
            return
        }
        if (titleValue(titleState).isBlank()) {
            Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the coin permission needs an amount: "0" or "abc" is rejected with the same toast,
        // while "5" passes.
        if (permissionValue(permissionState) == "coin") {
            if (coinAmountValue(coinAmountState).isBlank()) {
                Toast.makeText(context, "收费模式下必须填写大于0的金额", Toast.LENGTH_SHORT).show()
                return
            }
            val coinVal = coinAmountValue(coinAmountState).toIntOrNull()
            if (coinVal == null || coinVal <= 0) {
                Toast.makeText(context, "收费模式下必须填写大于0的金额", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // When permUrl is filled in, a cover image is required as well.
        if (permUrlValue(permUrlState).isNotBlank() && coverValue(coverState).isBlank()) {
            Toast.makeText(context, "视频帖子必须提供封面图", Toast.LENGTH_SHORT).show()
            return
        }

        setSubmitting(isSubmittingState, true)
        scope.launch {
            try {
                // Two image URLs turn content "Hi" into "Hi<br><img ...><br><img ...>", each image
                // stretched to full width with a vertical margin.
                var html = contentValue(contentState)
                imagesValue(imagesState).forEach { url ->
                    html += "<br><img src=\"$url\" style=\"width:100%;height:auto;margin:8px 0;\">"
                }
                // With no user in userState the request carries userId 0; coinAmount is parsed
                // again and forced to 0 for any permission other than coin.
                val req = CommunityPostRequest(
                    userId = userValue(userState)?.id ?: 0,
                    categoryId = selectedCategoryIdValue(selectedCategoryIdState),
                    title = titleValue(titleState),
                    content = html,
                    cover = coverValue(coverState),
                    permission = permissionValue(permissionState),
                    coinAmount = if (permissionValue(permissionState) == "coin") (coinAmountValue(coinAmountState).toIntOrNull() ?: 0) else 0,
                    permUrl = permUrlValue(permUrlState),
                    postId = postId,
                )
                // Any exception thrown while building or sending the request lands in the generic
                // network-error toast below.
                val resp = RetrofitClient.apiService.postCommunity(req)
                if (resp.success) {
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show()
                    onSuccess()
                } else {
                    Toast.makeText(context, resp.message ?: "发布失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show()
            } finally {
                setSubmitting(isSubmittingState, false)
            }
        }
    }
}
