/*
 * User record whose field names are used unchanged as serialized keys.
 */
package com.evrezo.ai.data

data class UserResponse(
    val id: Int,
    val email: String,
    val tier: String,
)
