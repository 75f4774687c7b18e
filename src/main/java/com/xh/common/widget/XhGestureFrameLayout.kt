/*
 * Swaps the gesture-views frame's built-in controller for a subclass that can lock a ViewPager2,
 * writing it into the parent's private field by reflection. The new controller's state changes are
 * applied to the frame just as the built-in controller's were, and the same controller also
 * toggles the pager's user input.
 */
package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.GestureControllerForPager
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureFrameLayout

/**
 * A frame whose child can be zoomed and panned (gesture-views), e.g. a question picture in a pager.
 * Its controller also works inside a ViewPager2 (XhGestureController.enableScrollInViewPager2).
 */
open class XhGestureFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GestureFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Built during property initialisation, before the init block, so the init block can configure
     * it.
     */
    private val xhController = XhGestureController(this)

    init {
        // The frame drives its private controller; ours takes its place, set up as the frame sets up its own.
        xhController.settings.initFromAttributes(context, attrs)
        xhController.addOnStateChangeListener(object : GestureController.OnStateChangeListener {
            override fun onStateChanged(state: State) = applyState(state)

            override fun onStateReset(oldState: State, newState: State) = applyState(newState)
        })
        // This depends on GestureFrameLayout having a private field named controller; without one,
        // construction throws NoSuchFieldException.
        GestureFrameLayout::class.java.getDeclaredField("controller").apply { isAccessible = true }.set(this, xhController)
    }

    /**
     * The override narrows the return type, so callers get XhGestureController without a cast.
     */
    override fun getController(): XhGestureController = xhController
}

/** A gesture controller that, given a ViewPager2, lets the pager page only while the picture is not zoomed in. */
class XhGestureController(view: View) : GestureControllerForPager(view) {

    private var pager: ViewPager2? = null

    init {
        addOnStateChangeListener(object : OnStateChangeListener {
            override fun onStateChanged(state: State) = lockPager(state)

            override fun onStateReset(oldState: State, newState: State) = lockPager(newState)
        })
    }

    /**
     * Pass null to detach. The pager's input flag changes only on the next state change, not at
     * once.
     */
    fun enableScrollInViewPager2(pager: ViewPager2?) {
        this.pager = pager
    }

    private fun lockPager(state: State) {
        // Paging is allowed only while zoom is not above the minimum for the state, so a zoomed-in
        // picture keeps horizontal drags for panning instead of paging.
        pager?.isUserInputEnabled = State.compare(state.zoom, stateController.getMinZoom(state)) <= 0
    }
}
