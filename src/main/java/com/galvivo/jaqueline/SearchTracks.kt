/*
 * Runs a search for the current query into results and shows loading while it runs.
 */
package com.galvivo.jaqueline

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun searchTracks(context: Context, isLoading: MutableState<Boolean>, searchQuery: MutableState<String>, results: MutableState<List<Track>>) {
    setSearchIsLoading(isLoading, true)

    try {
        // The query is saved before the search, so it is kept even when the search fails.
        SessionManager.saveLastSearch(context, getSearchQuery(searchQuery))
        results.value = MusicRepository.searchYoutubeTracks(getSearchQuery(searchQuery))
    }
    catch (_: Exception) {
        // A failed search leaves the previous results in place
    }
    finally {
        setSearchIsLoading(isLoading, false)
    }
}
