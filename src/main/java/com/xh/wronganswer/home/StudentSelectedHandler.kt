/*
 * Reacts to a choice in the student picker. It stores the index, shows the first word of the name,
 * starts the refresh spinner, sets the student filter and reloads the topic list.
 */
package com.xh.wronganswer.home

import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswer.home.model.SelectItem

/**
 * @param activity 外部类引用
 */
internal class StudentSelectedHandler(private val activity: RoomActivity) : (SelectItem, Int) -> Unit {
    override fun invoke(item: SelectItem, index: Int) {
        activity.setStuSelectedIndex(index)
        // Only the text before the first space is shown; "A B" becomes "A".
        activity.findViewById<TextView>(com.xh.wronganswermodule.R.id.tvStudent).text = item.name.split(" ")[0]
        activity.findViewById<SwipeRefreshLayout>(com.xh.wronganswermodule.R.id.refreshView).isRefreshing = true
        // An empty id clears the filter and loads topics for all students. Any other id must be
        // numeric text, or toInt throws NumberFormatException.
        if (item.id.isEmpty()) {
            activity.stuId = null
            activity.getTopicList()
        } else {
            activity.stuId = item.id.toInt()
            activity.getTopicList()
        }
    }
}
