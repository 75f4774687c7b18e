// Stand-in for the platform's avatar provider: the platform keeps no local avatar here.
package com.xuehai.provider.utils

import android.content.Context

object CPVDAvatar {

    @JvmStatic
    fun getAvatarPath(context: Context?): String? = null
}
