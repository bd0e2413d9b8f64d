/*
 * Single shared Retrofit client for the account and playlist endpoints. Each suspend function
 * passes its arguments unchanged to GalvivoApiService, and Gson turns the response body into a
 * User or a PlaylistResponse. Network failures and non-success HTTP replies are thrown to the
 * caller as exceptions.
 */
package com.galvivo.jaqueline

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GalvivoApi {

    /**
     * Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The base address comes from a JVM system property when one is set, otherwise from the
     * default. Retrofit requires it to end with a slash so that relative paths such as login
     * resolve beneath it.
     */
    private val apiService: GalvivoApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("galvivo.api.url", "https://api.player.example/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(GalvivoApiService::class.java)

        suspend fun login(email: String, pass: String): User {
        return apiService.login(email, pass)
    }

    suspend fun register(name: String, email: String, pass: String, avatarBase64: String): User {
        return apiService.register(name, email, pass, avatarBase64)
    }

    /**
     * A null password or avatar is passed through, and Retrofit then leaves that form field out of
     * the request.
     */
    suspend fun updateProfile(userId: String, name: String, email: String, password: String?, newAvatarBase64: String?): User {
        return apiService.updateProfile(userId, name, email, password, newAvatarBase64)
    }

    suspend fun savePlaylist(id: String, userId: String, title: String, cover: String, tracksJson: String): PlaylistResponse {
        return apiService.savePlaylist(id, userId, title, cover, tracksJson)
    }

    suspend fun getPlaylist(id: String): PlaylistResponse {
        return apiService.getPlaylist(id)
    }
}
