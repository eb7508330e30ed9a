/*
 * Immutable holder of the api_id, message and phlo_id strings of a reply.
 */
package com.prilavia.myschoolrteacher.pojo

data class PlivoResponce(
  val api_id:String,
  val message:String,
  val phlo_id:String
)
