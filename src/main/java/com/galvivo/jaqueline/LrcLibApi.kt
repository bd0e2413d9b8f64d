/*
 * Retrofit passes the query as the q parameter of a GET to api/search and converts the reply into
 * a list of LrcLibLyrics.
 */
package com.galvivo.jaqueline

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * lrclib's public search: every match, each with synced (LRC) or plain lyrics, either of which may
 * be missing.
 */
interface LrcLibApi {
    @GET("api/search")
    suspend fun search(@Query("q") query: String): List<LrcLibLyrics>
}

data class LrcLibLyrics(val syncedLyrics: String?, val plainLyrics: String?)
