// Stand-in for the maker's handwriting library (com.zhitongyunle.xh_handwriting): a tall drawing board
// (HandWritingView) in a vertical scroll view. It draws while it may draw and scrolls otherwise.
package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollHandWritingView extends ScrollView {

    public interface IGeometryViewListener {
        void onCancelGeometry(ScrollHandWritingView scrollHandWritingView);

        void onSaveGeometry(ScrollHandWritingView scrollHandWritingView);
    }

    private final HandWritingView board;

    public ScrollHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        board = new HandWritingView(context, null);
        board.setMinimumHeight(context.getResources().getDisplayMetrics().heightPixels * 3);
        addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !board.getCanDraw() && super.onInterceptTouchEvent(event);
    }

    public void setGeometryPaintColor(int color) {
        board.setGeometryPaintColor(color);
    }

    public void setPenColor(int color) {
        board.setPenColor(color);
    }

    public void setPaintSizeThreshold(float size) {
        board.setPaintSizeThreshold(size);
    }

    public void setToWriting() {
        board.setToWriting();
    }

    public void setDrawType(DrawType type) {
        board.setDrawType(type);
    }

    public void setToRubber() {
        board.setToRubber();
    }

    public boolean isRubber() {
        return board.isRubber();
    }

    public boolean getCanDraw() {
        return board.getCanDraw();
    }

    public void setCanDraw(boolean canDraw) {
        board.setCanDraw(canDraw);
    }

    public void clear() {
        board.clear();
    }

    public void setGeometryViewListener(final IGeometryViewListener listener) {
        board.setGeometryViewListener(listener == null ? null : new HandWritingView.IGeometryViewListener() {
            @Override
            public void onCancelGeometry(HandWritingView handWritingView) {
                listener.onCancelGeometry(ScrollHandWritingView.this);
            }

            @Override
            public void onSaveGeometry(HandWritingView handWritingView) {
                listener.onSaveGeometry(ScrollHandWritingView.this);
            }
        });
    }
}
