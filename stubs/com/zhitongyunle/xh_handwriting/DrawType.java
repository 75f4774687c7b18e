// Stand-in for the maker's handwriting library (com.zhitongyunle.xh_handwriting): what a touch draws.
package com.zhitongyunle.xh_handwriting;

public enum DrawType {
    /** Pens: free curve, straight line, dashed curve, dashed straight line. */
    CURVE, LINE, DASH, DASHLINE,
    /** Shapes, drawn from the press point to the lift point. */
    ARROW, NUMBER_AXIS, COORDINATE, TRIANGLE, TRAPEZIUM, RECTANGLE, CIRCLE, CIRCLE_INCLUSIVE_CENTER, OVAL, ARC2;

    boolean isFreehand() {
        return this == CURVE || this == DASH;
    }

    boolean isShape() {
        return ordinal() >= ARROW.ordinal();
    }
}
