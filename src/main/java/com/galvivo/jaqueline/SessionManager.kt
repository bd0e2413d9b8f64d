/*
 * Keeps app session state in one private SharedPreferences store: the signed-in user, simple
 * settings, search history, and JSON-encoded maps of custom playlists, liked tracks and offline
 * tracks. Every method opens the same store by name, so all calls share one state. Writes use
 * apply(), so later reads in the same process see the new values at once. Collections go through
 * Gson as JSON strings and come back through a TypeToken. A missing or unparsable string yields an
 * empty collection instead of an error.
 */
package com.galvivo.jaqueline

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

object SessionManager {
    private const val PREF_NAME = "GalvivoSession"

    /**
     * Defaults to true, so a fresh store reports a first launch until setFirstLaunchDone writes
     * false.
     */
    fun isFirstLaunch(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("is_first_launch", true)
    }

    fun setFirstLaunchDone(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", false).apply()
    }

    /**
     * All four fields go in one edit, so they are applied together; getUser treats the presence of
     * id as the sign-in marker.
     */
    fun saveUser(context: Context, user: User) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString("id", user.id)
            putString("name", user.name)
            putString("email", user.email)
            putString("avatar", user.avatar)
            apply()
        }
    }

    fun getUser(context: Context): User? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Without an id, null is returned whatever other keys exist; a missing name, email or
        // avatar becomes an empty string.
        val id = prefs.getString("id", null) ?: return null
        return User(id, prefs.getString("name", "") ?: "", prefs.getString("email", "") ?: "", prefs.getString("avatar", "") ?: "")
    }

    fun clearUser(context: Context) {
        // clear() empties the whole store, not only the user keys, so settings, history,
        // playlists, liked and offline track entries are reset too.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun saveLastSearch(context: Context, query: String) {
        // Queries of one or two characters are ignored entirely and are neither stored as the last
        // search nor added to history.
        if (query.length > 2) {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.edit().putString("last_search", query).apply()
            
            // Salva também no histórico
            val list = getSearchHistory(context).toMutableList()
            // Duplicate checks use lowercase, so with history ["hino"], "Hino" still becomes the
            // last search but history is unchanged and the existing entry is not moved to the
            // front.
            if (!list.contains(query.lowercase())) {
                list.add(0, query.lowercase())
                // Newest entry first, capped at five: adding a sixth drops the oldest from the
                // tail.
                if (list.size > 5) list.removeLast()
                prefs.edit().putString("search_history", Gson().toJson(list)).apply()
            }
        }
    }

    fun getSearchHistory(context: Context): List<String> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString("search_history", "[]")
        val type = object : TypeToken<List<String>>() {}.type
        // Malformed JSON returns an empty list rather than throwing.
        return try {
            Gson().fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun getLastSearch(context: Context): String {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("last_search", "Louvores") ?: "Louvores"
    }

    fun getPlayerStyle(context: Context): String {
        // Any string is accepted by setPlayerStyle, so callers must handle values other than
        // "vinil".
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("player_style", "vinil") ?: "vinil"
    }

    fun setPlayerStyle(context: Context, style: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("player_style", style).apply()
    }

    fun getPushEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("push_enabled", true)
    }

    fun setPushEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("push_enabled", enabled).apply()
    }

    fun getCustomPlaylists(context: Context): Map<String, CustomPlaylist> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The key must match the one written by saveCustomPlaylists, or reads always come back
        // empty.
        val json = prefs.getString("custom_playlists_v2", null) ?: return emptyMap()
        val type = object : TypeToken<Map<String, CustomPlaylist>>() {}.type
        return try {
            Gson().fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Replaces the whole stored map, so callers must pass the full set, e.g. the result of
     * getCustomPlaylists after changing it.
     */
    fun saveCustomPlaylists(context: Context, playlists: Map<String, CustomPlaylist>) {
        val json = Gson().toJson(playlists)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("custom_playlists_v2", json).apply()
    }

    fun getLikedTracks(context: Context): Map<String, Track> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString("liked_tracks", null) ?: return emptyMap()
        val type = object : TypeToken<Map<String, Track>>() {}.type
        return try {
            Gson().fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Overwrites every liked track at once; there is no per-track merge here.
     */
    fun saveLikedTracks(context: Context, tracks: Map<String, Track>) {
        val json = Gson().toJson(tracks)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("liked_tracks", json).apply()
    }

    fun getOfflineTracks(context: Context): Map<String, Track> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString("offline_tracks", null) ?: return emptyMap()
        val type = object : TypeToken<Map<String, Track>>() {}.type
        return try {
            Gson().fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    fun saveOfflineTrack(context: Context, track: Track) {
        // Read-modify-write keyed by track.id, so saving the same id again replaces the earlier
        // entry.
        val list = getOfflineTracks(context).toMutableMap()
        list[track.id] = track
        val json = Gson().toJson(list)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("offline_tracks", json).apply()
    }

    fun removeOfflineTrack(context: Context, trackId: String) {
        val list = getOfflineTracks(context).toMutableMap()
        list.remove(trackId)
        val json = Gson().toJson(list)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("offline_tracks", json).apply()
        // Apaga o arquivo físico
        val file = File(context.filesDir, "offline_music/$trackId.m4a")
        if (file.exists()) file.delete()
    }
}
