/*
 * Token reply; Gson reads access_token and token_type into camelCase fields.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
)
