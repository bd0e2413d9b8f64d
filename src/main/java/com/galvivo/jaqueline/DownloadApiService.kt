/*
 * Retrofit sends the request object as the body of a POST to the relative path download and
 * suspends until the reply is converted.
 */
package com.galvivo.jaqueline

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Asks the download server for a stream link to the given watch URL.
 */
interface DownloadApiService {
    @POST("download")
    suspend fun getStreamLink(@Body request: NodeDownloadRequest): NodeDownloadResponse
}

data class NodeDownloadRequest(val url: String)
