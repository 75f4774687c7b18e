/*
 * Rebuilds this layout's children from a member list, one inflated item per member in list order,
 * showing avatar and name until the count or the width runs out, then ending with one marker item.
 * Each call first removes every child. The width check reads measuredWidth, so members are shown
 * only once the view has been measured.
 */
package com.xh.wronganswer.setting.weiget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.xh.common.util.Utils
import com.xh.wronganswer.setting.bean.RoomMemberInfo
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswer.view.alpha.AlphaSelfLinearLayout
import com.xh.wronganswermodule.R
import com.xuehai.provider.utils.TextAvatarDrawable

class RoomMemberGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AlphaSelfLinearLayout(context, attrs, defStyleAttr){

    init {
        orientation = orientation
        gravity = Gravity.START
    }

    fun initMemberInfo(data: List<RoomMemberInfo>){
        this.removeAllViews()
        //容器高度 宽度 60dp
        val containerHeight = Utils.getDimension(R.dimen.dp_60)
        val containerWidth = containerHeight
        var totalWidth = 0

        Log.d("RoomMemberGroup","容器宽度measuredWidth："+measuredWidth+"  数量："+data.size)
        data.forEachIndexed { index, memberInfo ->
            val itemLayout = LayoutInflater.from(context).inflate(R.layout.room_member_item_info_layout,null)
            val userImageIv = itemLayout.findViewById<ImageView>(R.id.userImageIv)
            val userNameTv = itemLayout.findViewById<TextView>(R.id.userNameTv)
            this.addView(itemLayout)
            totalWidth += containerHeight
            Log.d("RoomMemberGroup","item宽度--- ："+containerWidth+" index: "+index)

            // Each item, including the one that becomes the marker, is added before this check.
            // The loop returns at the first failing index, so later members get no view. Example
            // with measuredWidth 400 and 60-pixel items: indexes 0 to 3 leave 340, 280, 220 and
            // 160, all at least 120, so they show members. Index 4 leaves 100 and becomes the
            // marker. With width 0 the first item is the marker.
            if (0 <= index && index < 6 && (measuredWidth - totalWidth) >= containerWidth *2) {

                // TextUtils.isEmpty treats null and "" alike, so either one gets a text avatar
                // built from the name and id.
                if (TextUtils.isEmpty(memberInfo.avatar)) {
                    val textAvatarDrawable = TextAvatarDrawable(memberInfo.userName, memberInfo.userId)
                    userImageIv.setImageDrawable(textAvatarDrawable)
                } else {
                    SmartGlideUtil.loadImageCircle(memberInfo.avatar, userImageIv, R.drawable.morentouxiang)
                }
                userNameTv.text = memberInfo.userName
            } else {
                userImageIv.setImageResource(R.drawable.deng)
                userNameTv.text = "等"
                return
            }
        }


    }
}
