/*
 * Retrofit callback that ignores both the response and any failure; the click listeners subclass
 * it anonymously when they queue a token notification and need no result.
 */
package com.prilavia.myschoolrteacher.activity

import com.prilavia.myschoolrteacher.pojo.NotificationTokenResponce
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal open class TokenNotificationCallback : Callback<NotificationTokenResponce> {
    override fun onResponse(
        call: Call<NotificationTokenResponce?>,
        response: Response<NotificationTokenResponce?>
    ) {
    }

    override fun onFailure(
        call: Call<NotificationTokenResponce?>,
        t: Throwable
    ) {
    }

}
