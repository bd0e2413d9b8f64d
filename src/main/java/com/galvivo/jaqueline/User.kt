/*
 * Signed-in user, kept by SessionManager as four separate preference keys.
 */
package com.galvivo.jaqueline

data class User(val id: String, val name: String, val email: String, val avatar: String)
