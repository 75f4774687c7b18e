/*
 * Groups one single-method interface per tool-bar event, so a host implements only the events it
 * cares about. The Boolean parameters carry a button's new selected state, and isNext picks the
 * page direction.
 */
package com.xh.handwritingtool.listener

import android.view.View
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig

/**
 * What the tool bar tells its host.
 */
interface HandToolObserver {

    interface ICloseActivityObserver {
        fun onCloseActivity(view: View)
    }

    interface ITogglePageObserver {
        fun onTogglePage(isNext: Boolean)
    }

    interface IAddScratchPaperObserver {
        fun onScratchClicked(isSelect: Boolean)
    }

    interface IScreenshotObserver {
        fun onScreenshotClicked()
    }

    interface ITakePhotoObserver {
        fun onTakePhotoClicked()
    }

    interface IMicroRecordObserver {
        fun onMicroRecordClicked(isSelect: Boolean)
    }

    interface ICoverObserver {
        fun onCoverClicked(isSelect: Boolean)
    }

    interface IClearStrokesObserver {
        fun onClearAll()
    }

    /**
     * Receives a whole snapshot of the tool-bar state at once rather than the single field that
     * changed.
     */
    interface IToolConfigChangeObserver {
        fun onConfigChange(config: HandWritingToolMoreConfig)
    }
}
