/*
 * Declares the backend's REST endpoints as Retrofit suspend functions, with paths relative to
 * ApiConfig.BASE_URL and bodies converted by Gson. Callers get it through ApiClient.service, which
 * adds the bearer token.
 */
package com.evrezo.ai.api

import com.evrezo.ai.data.AuthRequest
import com.evrezo.ai.data.DiagnoseRequest
import com.evrezo.ai.data.DiagnoseResponse
import com.evrezo.ai.data.EventOut
import com.evrezo.ai.data.SyncEventsRequest
import com.evrezo.ai.data.TokenResponse
import com.evrezo.ai.data.UserResponse
import com.evrezo.ai.data.VehicleInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    @POST("api/v1/auth/register")
    suspend fun register(@Body request: AuthRequest): UserResponse

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: AuthRequest): TokenResponse

    @POST("api/v1/diagnose")
    suspend fun diagnose(@Body request: DiagnoseRequest): DiagnoseResponse

    /**
     * The reply is decoded as string keys mapped to string lists, and this interface does not fix
     * which keys come back.
     */
    @POST("api/v1/sync/events")
    suspend fun syncEvents(@Body request: SyncEventsRequest): Map<String, List<String>>

    @GET("api/v1/vehicles")
    suspend fun listVehicles(): List<VehicleInfo>

    /**
     * vin is placed into the URL as one path segment, and Retrofit encodes it.
     */
    @GET("api/v1/vehicles/{vin}/events")
    suspend fun getEvents(@Path("vin") vin: String): List<EventOut>
}
