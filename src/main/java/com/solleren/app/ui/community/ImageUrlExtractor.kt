/*
 * Maps a regex match to the text of its first capture group.
 */
package com.solleren.app.ui.community

internal object ImageUrlExtractor : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String = match.groupValues[1]
}
