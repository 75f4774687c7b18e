// Stand-in for the maker's handwriting library (com.zhitongyunle.xh_handwriting): the drawing board.
// A touch draws with the chosen draw type (a pen: curve, line, dashed; or a shape from the press to
// the lift point), colour and size, or in rubber mode removes the strokes it passes over. Strokes go
// out and come back as text (getStrokes / restoreToImage):
//   "w,h,sw,sh" (board size, the strokes' right and bottom extent) then "&" and the strokes joined
//   by "&", each "TYPE@size@aarrggbb@x,y;x,y;..." (a straight line or shape keeps its two points).
// The numbers are in the board's own space; they show multiplied by setStrokesScaleOffset's scale.
package com.zhitongyunle.xh_handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandWritingView extends View {

    public interface IGeometryViewListener {
        void onCancelGeometry(HandWritingView handWritingView);

        void onSaveGeometry(HandWritingView handWritingView);
    }

    public interface MotionEventCallback {
        void onMotionEvent(MotionEvent event);
    }

    private static final float RUBBER_RADIUS_DP = 10f;

    private static final class Stroke {
        final DrawType type;
        final float size;
        final int color;
        final List<PointF> points = new ArrayList<>();

        Stroke(DrawType type, float size, int color) {
            this.type = type;
            this.size = size;
            this.color = color;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int boardWidth;
    private final int boardHeight;
    private Stroke current;
    private DrawType drawType = DrawType.CURVE;
    private int penColor = Color.BLACK;
    private int geometryColor = Color.BLACK;
    private float paintSize = 2.5f;
    private boolean rubber;
    private boolean canDraw = true;
    private float scale = 1f;
    private IGeometryViewListener geometryViewListener;
    private MotionEventCallback motionEventCallback;

    /** A board of the given size that is not laid out (its size goes into the strokes' header). */
    public HandWritingView(Context context, int width, int height) {
        super(context);
        boardWidth = width;
        boardHeight = height;
        initPaint();
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boardWidth = 0;
        boardHeight = 0;
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setGeometryPaintColor(int color) {
        geometryColor = color;
    }

    /** The pen size (1.0 to 9.0), in dp at scale 1. */
    public void setPaintSizeThreshold(float size) {
        paintSize = size;
    }

    public void setDrawType(DrawType type) {
        drawType = type;
    }

    public void setToWriting() {
        rubber = false;
    }

    public void setToRubber() {
        rubber = true;
        current = null;
    }

    public boolean isRubber() {
        return rubber;
    }

    public boolean getCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setGeometryViewListener(IGeometryViewListener listener) {
        geometryViewListener = listener;
    }

    /** Called with every touch event the board handles, after the board has handled it. */
    public void setMotionEventCallback(MotionEventCallback callback) {
        motionEventCallback = callback;
    }

    public void setStrokesScaleOffset(float strokesScaleOffset) {
        scale = strokesScaleOffset;
        invalidate();
    }

    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /** Drops a shape being drawn. */
    public void cancelGeometryView() {
        if (current != null && current.type.isShape()) {
            current = null;
            invalidate();
            if (geometryViewListener != null) geometryViewListener.onCancelGeometry(this);
        }
    }

    /** The strokes as text, with or without the "w,h,sw,sh" header; "" when nothing is drawn. */
    public String getStrokes(boolean withHeader) {
        if (strokes.isEmpty()) return "";
        StringBuilder body = new StringBuilder();
        float right = 0f, bottom = 0f;
        for (Stroke s : strokes) {
            body.append('&').append(s.type.name()).append('@').append(s.size).append('@')
                    .append(Integer.toHexString(s.color)).append('@');
            for (int i = 0; i < s.points.size(); i++) {
                PointF p = s.points.get(i);
                body.append(i == 0 ? "" : ";").append(p.x).append(',').append(p.y);
                right = Math.max(right, p.x);
                bottom = Math.max(bottom, p.y);
            }
        }
        if (!withHeader) return body.substring(1);
        int width = getWidth() > 0 ? getWidth() : boardWidth;
        int height = getHeight() > 0 ? getHeight() : boardHeight;
        return Math.round(width / scale) + "," + Math.round(height / scale) + "," + Math.round(right) + ","
                + Math.round(bottom) + body;
    }

    /** Replaces the strokes by those of the text (getStrokes' form); parts that are no stroke are skipped. */
    public void restoreToImage(String text) {
        strokes.clear();
        current = null;
        for (String part : text == null ? new String[0] : text.split("&")) {
            String[] fields = part.split("@");
            if (fields.length != 4) continue;
            try {
                Stroke s = new Stroke(DrawType.valueOf(fields[0]), Float.parseFloat(fields[1]),
                        (int) Long.parseLong(fields[2], 16));
                for (String xy : fields[3].split(";")) {
                    String[] c = xy.split(",");
                    s.points.add(new PointF(Float.parseFloat(c[0]), Float.parseFloat(c[1])));
                }
                strokes.add(s);
            } catch (RuntimeException e) {
                // Not a stroke this board can read.
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw || !isEnabled()) return false;
        float x = Math.round(event.getX() / scale * 10) / 10f;
        float y = Math.round(event.getY() / scale * 10) / 10f;
        int action = event.getActionMasked();
        if (rubber) {
            erase(x, y);
        } else if (action == MotionEvent.ACTION_DOWN) {
            current = new Stroke(drawType, paintSize, drawType.isShape() ? geometryColor : penColor);
            current.points.add(new PointF(x, y));
        } else if (current != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            List<PointF> points = current.points;
            if (points.size() == 1 || current.type.isFreehand()) {
                if (!points.get(points.size() - 1).equals(x, y)) points.add(new PointF(x, y));
            } else {
                points.get(1).set(x, y);
            }
            if (action == MotionEvent.ACTION_UP) finishStroke();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            current = null;
        }
        invalidate();
        if (motionEventCallback != null) motionEventCallback.onMotionEvent(event);
        return true;
    }

    private void finishStroke() {
        Stroke s = current;
        current = null;
        if (!s.type.isFreehand() && s.points.size() < 2) {
            // A tap draws no line or shape.
            if (s.type.isShape() && geometryViewListener != null) geometryViewListener.onCancelGeometry(this);
            return;
        }
        strokes.add(s);
        if (s.type.isShape() && geometryViewListener != null) geometryViewListener.onSaveGeometry(this);
    }

    /** Removes the strokes within the rubber's reach of (x, y): near a line, or inside a shape's box. */
    private void erase(float x, float y) {
        float r = RUBBER_RADIUS_DP * getResources().getDisplayMetrics().density / scale;
        Iterator<Stroke> it = strokes.iterator();
        while (it.hasNext()) {
            Stroke s = it.next();
            List<PointF> p = s.points;
            boolean hit = false;
            if (s.type.isShape() && s.type != DrawType.ARROW && s.type != DrawType.NUMBER_AXIS) {
                PointF a = p.get(0), b = p.get(1);
                hit = x >= Math.min(a.x, b.x) - r && x <= Math.max(a.x, b.x) + r
                        && y >= Math.min(a.y, b.y) - r && y <= Math.max(a.y, b.y) + r;
            } else {
                for (int i = 0; i < p.size() && !hit; i++) {
                    hit = distance(p.get(i), p.get(Math.max(i - 1, 0)), x, y) <= r + s.size;
                }
            }
            if (hit) it.remove();
        }
    }

    private static float distance(PointF a, PointF b, float x, float y) {
        float dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2));
        return (float) Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) draw(canvas, s);
        if (current != null) draw(canvas, current);
    }

    private void draw(Canvas canvas, Stroke s) {
        float density = getResources().getDisplayMetrics().density;
        float width = s.size * density * scale;
        paint.setColor(s.color);
        paint.setStrokeWidth(width);
        boolean dashed = s.type == DrawType.DASH || s.type == DrawType.DASHLINE;
        paint.setPathEffect(dashed ? new DashPathEffect(new float[]{width * 3 + 4, width * 2 + 4}, 0) : null);
        canvas.drawPath(path(s, 12 * density * scale), paint);
    }

    private Path path(Stroke s, float head) {
        Path path = new Path();
        List<PointF> p = s.points;
        float x0 = p.get(0).x * scale, y0 = p.get(0).y * scale;
        if (s.type.isFreehand() || p.size() == 1) {
            path.moveTo(x0, y0);
            path.lineTo(x0 + 0.1f, y0);
            for (PointF pt : p) path.lineTo(pt.x * scale, pt.y * scale);
            return path;
        }
        float x1 = p.get(1).x * scale, y1 = p.get(1).y * scale;
        float l = Math.min(x0, x1), t = Math.min(y0, y1), r = Math.max(x0, x1), b = Math.max(y0, y1);
        float cx = (l + r) / 2, cy = (t + b) / 2;
        switch (s.type) {
            case ARROW:
                arrow(path, x0, y0, x1, y1, head);
                break;
            case NUMBER_AXIS:
                arrow(path, x0, y0, x1, y1, head);
                float len = (float) Math.hypot(x1 - x0, y1 - y0), nx = -(y1 - y0) / len * head / 2, ny = (x1 - x0) / len * head / 2;
                for (int i = 1; i < 5; i++) {
                    float tx = x0 + (x1 - x0) * i / 5, ty = y0 + (y1 - y0) * i / 5;
                    path.moveTo(tx - nx, ty - ny);
                    path.lineTo(tx + nx, ty + ny);
                }
                break;
            case COORDINATE:
                arrow(path, l, cy, r, cy, head);
                arrow(path, cx, b, cx, t, head);
                break;
            case TRIANGLE:
                polygon(path, cx, t, r, b, l, b);
                break;
            case TRAPEZIUM:
                polygon(path, l + (r - l) / 4, t, r - (r - l) / 4, t, r, b, l, b);
                break;
            case RECTANGLE:
                path.addRect(l, t, r, b, Path.Direction.CW);
                break;
            case CIRCLE_INCLUSIVE_CENTER:
                path.addCircle(cx, cy, head / 6, Path.Direction.CW);
                // and the circle
            case CIRCLE:
                path.addCircle(cx, cy, Math.min(r - l, b - t) / 2, Path.Direction.CW);
                break;
            case OVAL:
                path.addOval(new RectF(l, t, r, b), Path.Direction.CW);
                break;
            case ARC2:
                path.addArc(new RectF(l, t, r, b + (b - t)), 180, 180);
                break;
            default: // LINE, DASHLINE
                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
        }
        return path;
    }

    private static void arrow(Path path, float x0, float y0, float x1, float y1, float head) {
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        double angle = Math.atan2(y1 - y0, x1 - x0);
        for (double side : new double[]{-0.5, 0.5}) {
            path.moveTo(x1, y1);
            path.lineTo(x1 - head * (float) Math.cos(angle + side), y1 - head * (float) Math.sin(angle + side));
        }
    }

    private static void polygon(Path path, float... xy) {
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) path.lineTo(xy[i], xy[i + 1]);
        path.close();
    }
}
