package com.prilavia.myschoolrteacher.api

import com.prilavia.myschoolrteacher.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SMS and voice-call OTP service (sendSMSOtp -> POST sms, sendCallOtp -> POST call), at
 * BuildConfig.SERVICES_URL.
 */
object PlivoApi {
    val retrofit: ApiInterface = Retrofit.Builder()
        .baseUrl(BuildConfig.SERVICES_URL)
        .client(Api.CLIENT)
        .callbackExecutor(Api.MAIN)
        .addConverterFactory(GsonConverterFactory.create(Api.GSON))
        .build()
        .create(ApiInterface::class.java)
}
