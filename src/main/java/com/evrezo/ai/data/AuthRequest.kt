package com.evrezo.ai.data

/**
 * Body of both register and login.
 */
data class AuthRequest(
    val email: String,
    val password: String,
)
