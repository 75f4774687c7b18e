/*
 * Declares two callbacks: clear-all confirmed, and whether the popup is showing.
 */
package com.xh.handwritingtool.listener

/**
 * Choices made in the rubber's clear-all popup.
 */
interface IRubberStateListener {
    fun onClearAll()
    fun onRubberPopupWindowShowStateChange(isShow: Boolean)
}
