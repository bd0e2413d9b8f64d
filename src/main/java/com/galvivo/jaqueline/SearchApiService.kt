/*
 * Declares a search GET that sends the query as q and returns untyped JSON for callers to parse.
 */
package com.galvivo.jaqueline

import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchApiService {
    @GET("api/v1/search")
    suspend fun searchYoutube(
        @Query("q") query: String
    ): JsonElement
}
