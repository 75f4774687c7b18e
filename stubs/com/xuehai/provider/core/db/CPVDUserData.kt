// Stand-in for the platform's sign-in service (content provider client): the signed-in user is
// read from the Java system property "xh.user", a JSON object such as
// {"userId":"1001","schoolId":1,"username":"…","accessToken":"…","environment":1,
//  "schoolName":"…","roles":"teacher"}. Unset or blank means nobody is signed in.
package com.xuehai.provider.core.db

import android.content.Context
import com.google.gson.Gson

object CPVDUserData {

    const val PROPERTY_USER = "xh.user"

    private var cachedUser: User? = null

    @JvmStatic
    fun clearCache(key: String) {
        cachedUser = null
    }

    @JvmStatic
    fun getUser(context: Context): User? {
        cachedUser?.let { return it }
        val json = System.getProperty(PROPERTY_USER)
        if (json.isNullOrBlank()) return null
        return Gson().fromJson(json, User::class.java)
    }

    @JvmStatic
    fun saveUser(context: Context, user: User) {
        cachedUser = user
    }

    data class User(
        var userId: String = "0",
        var schoolId: Int = 0,
        var username: String? = null,
        var accessToken: String? = null,
        var environment: Int = 0,
        var schoolName: String? = null,
        var roles: String? = null
    )
}
