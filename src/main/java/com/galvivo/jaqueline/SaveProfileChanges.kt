/*
 * Saves the edited profile. It sets the saving flag, turns a newly picked image into Base64 and
 * sends the name, email, optional password and avatar to the remote API. The returned user goes to
 * onUserUpdate. If any step throws, it builds a user from the local edits instead. Either way edit
 * mode ends, and the saving flag is cleared in finally.
 */
package com.galvivo.jaqueline

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.widget.Toast

import androidx.compose.runtime.MutableState

suspend fun saveProfileChanges(
    context: Context, user: User, onUserUpdate: (User) -> Unit, isSaving: MutableState<Boolean>, editImageUri: MutableState<Uri?>,
    editName: MutableState<String>, editEmail: MutableState<String>, editPass: MutableState<String>, editMode: MutableState<Boolean>)
{
    setSettingsIsSaving(isSaving, true)

    try {
        var base64Img: String? = null

        if (getSettingsEditImageUri(editImageUri) != null) {
            // The URI is read again for the open call, and a null stream from the resolver leaves
            // base64Img null.
            val inputStream = context.contentResolver.openInputStream(getSettingsEditImageUri(editImageUri)!!)
            val bytes = inputStream?.use { it.readBytes() }
            if (bytes != null) {
                base64Img = Base64.encodeToString(bytes, Base64.DEFAULT)
            }
        }

        val updatedUser = GalvivoApi.updateProfile(
            userId = user.id,
            name = getSettingsEditName(editName),
            email = getSettingsEditEmail(editEmail),
            password = getSettingsEditPass(editPass).ifEmpty { null },
            newAvatarBase64 = base64Img
        )

        onUserUpdate(updatedUser)
        Toast.makeText(context, "Perfil atualizado!", Toast.LENGTH_SHORT).show()
        setSettingsEditMode(editMode, false)
    }
    catch (_: Exception) {
        // Keep the edits locally when the remote update fails
        val fallbackUser = User(user.id, getSettingsEditName(editName), getSettingsEditEmail(editEmail), getSettingsEditImageUri(editImageUri)?.toString() ?: user.avatar)
        // The fallback uses the picked URI as text for the avatar, or the old avatar if no image
        // was picked, and it drops the password edit.
        onUserUpdate(fallbackUser)
        Toast.makeText(context, "Atualizado localmente (Sem conexão à Nuvem).", Toast.LENGTH_LONG).show()
        setSettingsEditMode(editMode, false)
    }
    finally {
        // This runs after both success and failure, so the spinner always stops.
        setSettingsIsSaving(isSaving, false)
    }
}
