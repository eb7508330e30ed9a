/*
 * Immutable holder of a request_id string and a type string.
 */
package com.prilavia.myschoolrteacher.pojo

data class OtpResponce(
  val request_id:String,
  val type:String
)
