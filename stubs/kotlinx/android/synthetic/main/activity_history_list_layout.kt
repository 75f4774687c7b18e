// Stands in for the retired Kotlin Android Extensions compiler plugin: the view accessors it made
// for layout activity_history_list_layout, one findViewById property per name the app uses.
package kotlinx.android.synthetic.main.activity_history_list_layout

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswermodule.R

val Activity.backIv: ImageView get() = findViewById(R.id.backIv)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.etStuName: EditText get() = findViewById(R.id.etStuName)
val Activity.swipeRl: SwipeRefreshLayout get() = findViewById(R.id.swipeRl)
val Activity.llEmpty: LinearLayout get() = findViewById(R.id.llEmpty)
val Activity.msgRecycleView: RecyclerView get() = findViewById(R.id.msgRecycleView)
