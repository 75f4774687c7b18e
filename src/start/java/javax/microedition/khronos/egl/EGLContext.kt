/*
 * Supplies the one EGL this run ever hands out: NO_GPU, a dynamic proxy built once with the
 * companion, answers each EGL10 call from the method's return type alone, so no native code is
 * touched and every caller gets the same empty answers.
 */
package javax.microedition.khronos.egl

import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL

/**
 * The device's GPU for the JVM host, which has none. Android's EGLContext hands out an EGL made of
 * native code that cannot load here, and Robolectric loads javax classes unchanged from the class
 * path (no shadow reaches them); this class and gles_jni.EGLContextImpl, first on the test class
 * path, take the places of android-all's: getEGL() answers an EGL10 that finds no display and no
 * config (false, 0 or null to every call), so code asking for GL limits takes its defaults.
 */
abstract class EGLContext {
    abstract fun getGL(): GL?

    companion object {
        // For example, eglInitialize gets false, eglGetError gets 0, and eglGetDisplay or any
        // array or object return gets null.
        private val NO_GPU = Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java)) { _, method, _ ->
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        } as EGL

        @JvmStatic
        fun getEGL(): EGL = NO_GPU
    }
}
