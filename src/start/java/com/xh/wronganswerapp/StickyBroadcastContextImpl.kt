/*
 * Replaces removeStickyBroadcast on Robolectric's ContextImpl shadow by deleting the entry from
 * ShadowInstrumentation's private stickyIntents map, where the sticky broadcasts are kept by
 * action.
 */
package com.xh.wronganswerapp

import android.content.Intent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowInstrumentation

/**
 * The device's own removeStickyBroadcast, which Robolectric leaves undone: a sticky broadcast
 * then stays until the end of the run and reaches every later receiver of its action. Named in
 * robolectric.properties; the rest of the context is Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class StickyBroadcastContextImpl : ShadowContextImpl() {

    @Implementation
    protected fun removeStickyBroadcast(intent: Intent) {
        // The map is read by reflection from the running instrumentation's shadow; removal goes by
        // action alone, so any sticky intent of that action is dropped, whatever its extras.
        val instrumentation = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        @Suppress("UNCHECKED_CAST")
        val sticky = ShadowInstrumentation::class.java.getDeclaredField("stickyIntents")
            .apply { isAccessible = true }.get(instrumentation) as MutableMap<String, Intent>
        sticky.remove(intent.action)
    }
}
