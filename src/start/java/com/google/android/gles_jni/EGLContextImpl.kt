/*
 * Gives Android's EGL context a form the host JVM can load: it keeps the handle in mEGLContext and
 * never supplies a GL.
 */
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL

/**
 * The device's GPU for the JVM host (see javax.microedition.khronos.egl.EGLContext here): EGL10's
 * EGL_NO_CONTEXT, without the native GL that Android's class makes and that cannot load here.
 */
class EGLContextImpl(@JvmField var mEGLContext: Long) : EGLContext() {
    override fun getGL(): GL? = null
}
