/*
 * Holds three mutable strings, orgId, schoolId and date, all set at construction.
 */
package com.prilavia.myschoolrteacher.pojo

class QrHelper(var orgId:String, var schoolId:String, var date:String)
