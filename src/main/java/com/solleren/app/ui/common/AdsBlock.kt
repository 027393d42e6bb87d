/*
 * Fetches slider and icon items from the network and shows them as a swipeable banner pager above
 * a five-column icon grid. The fetch runs each time the block enters composition or either limit
 * changes. The loading flag and the two item lists are remembered state values. The LaunchedEffect
 * writes them and the layout reads them, so each write recomposes the block. Tapping a banner or
 * an icon passes that item's link to the local openLink helper. While a load is running and both
 * lists are empty, a small spinner is shown.
 */
package com.solleren.app.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.BasicItem
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive

/**
 * AdsBlock (Android/Compose).
 *
 * - top: slider banner carousel
 * - below: icon grid
 */
@Composable
fun AdsBlock(
    modifier: Modifier = Modifier,
    limitSlider: Int = 5,
    limitIcons: Int = 8
) {
    // Starts as true so the first frame shows the spinner instead of hitting the early return that
    // hides an empty block.
    var isLoading by remember { mutableStateOf(true) }
    var sliders by remember { mutableStateOf(listOf<BasicItem>()) }
    var icons by remember { mutableStateOf(listOf<BasicItem>()) }

    // Read once during composition, then captured by the click lambdas below, which cannot read
    // composition locals themselves.
    val context = LocalContext.current

    // Opens the given link in an external viewer; blank links are ignored
    fun openLink(context: Context, raw: String?) {
        // A null link becomes an empty string, and a link of only spaces trims to empty, so both
        // return before any intent is built.
        val url = raw?.trim().orEmpty()
        if (url.isEmpty()) return
        try {
            // Any exception here is dropped, for example when no installed app can handle the URI,
            // so a tap does nothing instead of crashing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
        }
    }

    // Keyed on both limits, so changing either one cancels the running request and starts a new
    // one. The remembered lists keep their old values until the new request writes them.
    LaunchedEffect(limitSlider, limitIcons) {
        isLoading = true
        try {
            // The type list and the two limits are passed through unchanged, and the response is
            // read through its success flag and its nullable data.
            val resp = RetrofitClient.apiService.getBasicItems(
                "slider,icon",
                limitSlider,
                limitIcons
            )
            val data = resp.data
            // Both the success flag and non-null data are required. Otherwise the lists are
            // cleared, so content from an earlier load does not stay on screen.
            if (resp.success && data != null) {
                sliders = data.sliders
                icons = data.icons
            } else {
                sliders = emptyList()
                icons = emptyList()
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation from a relaunch or from leaving composition reaches
            // the coroutine machinery instead of being caught by the generic handler below.
            throw e
        } catch (_: Exception) {
            // A network or parsing failure is handled the same way as an unsuccessful response.
            // Once loading ends with both lists empty, the block hides itself.
            sliders = emptyList()
            icons = emptyList()
        } finally {
            // Runs on success, failure and exception alike, so the loader never stays up after the
            // request ends. A cancelled load leaves the flag to the load that replaced it.
            if (isActive) isLoading = false
        }
    }

    // Hide completely if no content
    if (!isLoading && sliders.isEmpty() && icons.isEmpty()) return

    // The caller's modifier applies only to this outer column. The pager and the grid build their
    // own modifiers.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {

        // The spinner appears only when nothing is shown yet. During a reload that still has
        // items, the old pager and grid stay visible instead of being replaced.
        if (isLoading && sliders.isEmpty() && icons.isEmpty()) {
            // minimal loader
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = androidx.compose.ui.graphics.Color(0xFFF163AC)
                )
            }
        } else {

            // Slider (simple swipe UX)
            if (sliders.isNotEmpty()) {
                // The page count is a lambda that reads the current list size, so the pager
                // follows a new sliders list without building a new state.
                val pagerState = rememberPagerState(initialPage = 0, pageCount = { sliders.size })

                // The clip comes before the background and the pager, so both the dark fill and
                // the cropped images follow the rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(androidx.compose.ui.graphics.Color(0xFF0B1220)),
                    contentAlignment = Alignment.TopStart
                ) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxWidth()
                    ) { page ->
                        val it = sliders[page]
                        // The whole 120dp page is the click target, so a tap anywhere on the
                        // banner opens that item's link.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .clickable { openLink(context, it.linkUrl) },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Crop fills the full 120dp width and height and may cut off edges of
                            // images whose aspect ratio differs.
                            AsyncImage(
                                model = it.coverUrl,
                                contentDescription = it.title,
                                modifier = Modifier.fillMaxWidth().height(120.dp),
                                contentScale = ContentScale.Crop
                            )
                            // overlay gradient
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(56.dp)
                                    .align(Alignment.BottomCenter)
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(
                                                androidx.compose.ui.graphics.Color.Transparent,
                                                androidx.compose.ui.graphics.Color(0xB0000000.toInt())
                                            )
                                        )
                                    )
                            )
                            // The gradient box above is drawn even when there is no title. Only
                            // the text is skipped for an empty title.
                            if (it.title.isNotEmpty()) {
                                // Limited to one line with no wrapping, so a long title ends in an
                                // ellipsis instead of growing past the gradient strip.
                                Text(
                                    text = it.title,
                                    color = androidx.compose.ui.graphics.Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    softWrap = false,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(10.dp)
                                )
                            }
                        }
                    }
                }
            }

            // Icons grid
            if (icons.isNotEmpty()) {
                // With the default limit of 8 icons and 5 fixed columns, the grid has a row of 5
                // and a row of 3. User scrolling is off and the height is capped at 260dp, so the
                // grid sits in place inside the column.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 260.dp),
                    contentPadding = PaddingValues(0.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    userScrollEnabled = false
                ) {
                    // Each item becomes one clickable cell that spans its column's width, so the
                    // tap area is wider than the 48dp icon.
                    items(icons) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { openLink(context, it.linkUrl) },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Each icon is shown in a fixed 48dp rounded tile with a dark fill,
                            // which stays visible until the image loads or if it fails.
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(androidx.compose.ui.graphics.Color(0xFF101010)),
                                contentAlignment = Alignment.Center
                            ) {
                                AsyncImage(
                                    model = it.coverUrl,
                                    contentDescription = it.title,
                                    modifier = Modifier.fillMaxWidth().fillMaxWidth().height(48.dp),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            // This gap is added even when the title below is empty, so cells with
                            // and without titles start their icons at the same height.
                            Spacer(Modifier.height(6.dp))
                            // Titles are shown in a single line and cut with an ellipsis, so a
                            // long title does not change the cell's height.
                            if (it.title.isNotEmpty()) {
                                Text(
                                    text = it.title,
                                    color = androidx.compose.ui.graphics.Color(0xFF9A9AA0),
                                    fontSize = 10.sp,
                                    maxLines = 1,
                                    softWrap = false,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
