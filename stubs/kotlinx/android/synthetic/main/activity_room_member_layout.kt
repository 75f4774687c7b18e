// Stands in for the retired Kotlin Android Extensions compiler plugin: the view accessors it made
// for layout activity_room_member_layout, one findViewById property per name the app uses.
package kotlinx.android.synthetic.main.activity_room_member_layout

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswermodule.R

val Activity.swipeMemberRl: SwipeRefreshLayout get() = findViewById(R.id.swipeMemberRl)
val Activity.memberBackIv: ImageView get() = findViewById(R.id.memberBackIv)
val Activity.invitationStuTv: TextView get() = findViewById(R.id.invitationStuTv)
val Activity.memberRecycleView: RecyclerView get() = findViewById(R.id.memberRecycleView)
