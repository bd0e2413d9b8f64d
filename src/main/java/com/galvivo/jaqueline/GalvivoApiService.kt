/*
 * Declares the HTTP endpoints that GalvivoApi calls, as paths relative to the Retrofit base
 * address. Four are form-encoded POSTs whose parameters become named form fields. get_playlist is
 * a GET that carries the id as a query parameter. Each one suspends until the response body is
 * decoded.
 */
package com.galvivo.jaqueline

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GalvivoApiService {
    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("email") email: String,
        @Field("pass") pass: String
    ): User

    @FormUrlEncoded
    @POST("register")
    suspend fun register(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("pass") pass: String,
        @Field("avatarBase64") avatarBase64: String
    ): User

    /**
     * The profile name is sent under full_name, while register sends it under name.
     */
    @FormUrlEncoded
    @POST("update_profile")
    suspend fun updateProfile(
        @Field("id") id: String,
        @Field("full_name") fullName: String,
        @Field("email") email: String,
        @Field("pass") pass: String?,
        @Field("avatarBase64") avatarBase64: String?
    ): User
    
    /**
     * tracks carries the track list already serialized to a JSON string.
     */
    @FormUrlEncoded
    @POST("save_playlist")
    suspend fun savePlaylist(
        @Field("id") id: String,
        @Field("user_id") userId: String,
        @Field("title") title: String,
        @Field("cover") cover: String,
        @Field("tracks") tracksJson: String
    ): PlaylistResponse

    @GET("get_playlist")
    suspend fun getPlaylist(
        @Query("id") id: String
    ): PlaylistResponse
}
