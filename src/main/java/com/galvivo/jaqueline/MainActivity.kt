package com.galvivo.jaqueline

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is handled before setContent, so its signals are already set when the UI is
        // first composed.
        handleIntent(intent)
        enableEdgeToEdge()
        setContent {
            LayoutMusicianApp()
        }
    }

    /**
     * Intents delivered to an already running instance arrive here instead of onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // This flag only ever sets the signal to true and never resets it.
        if (intent?.getBooleanExtra("expand_player", false) == true) {
            AudioPlayer.expandPlayerSignal.value = true
        }

        val data: Uri? = intent?.data
        if (data != null && (data.host == "player.example" || data.host == "www.player.example")) {
            if (data.pathSegments.firstOrNull() == "playlist") {
                val playlistId = data.pathSegments.getOrNull(1)
                if (playlistId != null) {
                    AppState.deepLinkPlaylist.value = playlistId
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nettoyage ultime au cas où Android décide de fermer l'activité
        AudioPlayer.mediaPlayer?.release() 
        stopService(Intent(this, AudioService::class.java))
    }
}
