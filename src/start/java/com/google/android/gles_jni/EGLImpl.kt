// Stands in for the device's EGL driver, which the platform's EGLContext.getEGL() hands out, and
// for its context (which brings GL with it): the real ones are native code the JVM lacks (their
// classes cannot even load), and the platform's javax classes are not Robolectric's to shadow, so
// these come first on the class path of the start command and the tests. The driver answers as a
// display with no configurations: nothing is initialised or chosen, so the app falls back to its
// default GL limits.
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL

/** A context of the driver: it has no GL. */
class EGLContextImpl(@JvmField internal val mEGLContext: Long) : EGLContext() {
    override fun getGL(): GL? = null
}

class EGLImpl : EGL10 {
    override fun eglChooseConfig(display: EGLDisplay?, attribs: IntArray?, configs: Array<EGLConfig?>?, size: Int, num: IntArray?): Boolean {
        num?.set(0, 0)
        return false
    }

    override fun eglCopyBuffers(display: EGLDisplay?, surface: EGLSurface?, pixmap: Any?) = false
    override fun eglCreateContext(display: EGLDisplay?, config: EGLConfig?, share: EGLContext?, attribs: IntArray?): EGLContext? = null
    override fun eglCreatePbufferSurface(display: EGLDisplay?, config: EGLConfig?, attribs: IntArray?): EGLSurface? = null
    override fun eglCreatePixmapSurface(display: EGLDisplay?, config: EGLConfig?, pixmap: Any?, attribs: IntArray?): EGLSurface? = null
    override fun eglCreateWindowSurface(display: EGLDisplay?, config: EGLConfig?, window: Any?, attribs: IntArray?): EGLSurface? = null
    override fun eglDestroyContext(display: EGLDisplay?, context: EGLContext?) = false
    override fun eglDestroySurface(display: EGLDisplay?, surface: EGLSurface?) = false
    override fun eglGetConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int, value: IntArray?) = false
    override fun eglGetConfigs(display: EGLDisplay?, configs: Array<EGLConfig?>?, size: Int, num: IntArray?) = eglChooseConfig(display, null, configs, size, num)
    override fun eglGetCurrentContext(): EGLContext? = null
    override fun eglGetCurrentDisplay(): EGLDisplay? = null
    override fun eglGetCurrentSurface(readdraw: Int): EGLSurface? = null
    override fun eglGetDisplay(nativeDisplay: Any?): EGLDisplay? = null
    override fun eglGetError() = EGL10.EGL_NOT_INITIALIZED
    override fun eglInitialize(display: EGLDisplay?, version: IntArray?) = false
    override fun eglMakeCurrent(display: EGLDisplay?, draw: EGLSurface?, read: EGLSurface?, context: EGLContext?) = false
    override fun eglQueryContext(display: EGLDisplay?, context: EGLContext?, attribute: Int, value: IntArray?) = false
    override fun eglQueryString(display: EGLDisplay?, name: Int): String? = null
    override fun eglQuerySurface(display: EGLDisplay?, surface: EGLSurface?, attribute: Int, value: IntArray?) = false
    override fun eglReleaseThread() = true
    override fun eglSwapBuffers(display: EGLDisplay?, surface: EGLSurface?) = false
    override fun eglTerminate(display: EGLDisplay?) = true
    override fun eglWaitGL() = true
    override fun eglWaitNative(engine: Int, bindTarget: Any?) = true
}
