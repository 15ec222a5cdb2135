/*
 * Line styles as Java2D strokes: each LineType is a BasicStroke tagged with a style byte, plain or
 * dashed. Shared instances cover plain widths 1 to 7 and dashed widths 1 to 5, and a static table
 * indexed by style, then width minus one, lets getLineType find them, clamping the width into
 * range.
 */
package y.view;

import java.awt.BasicStroke;
import java.util.Vector;

/**
 * Encapsulates different line types
 */
public class LineType extends BasicStroke {
    private byte lineStyle;

    //standard types
    public static final LineType LINE_1 = new LineType(1);
    public static final LineType LINE_2 = new LineType(2);
    public static final LineType LINE_3 = new LineType(3);
    public static final LineType LINE_4 = new LineType(4);
    public static final LineType LINE_5 = new LineType(5);
    public static final LineType LINE_6 = new LineType(6);
    public static final LineType LINE_7 = new LineType(7);

    /**
     * Cap 0 and join 2 are BasicStroke.CAP_BUTT and JOIN_BEVEL, as for plain lines; the single
     * dash entry alternates 6 units drawn and 6 blank.
     */
    public static final LineType DASHED_1 = new LineType(1, 0, 2, 10, new float[]{6}, 0, LineType.DASHED_STYLE);
    public static final LineType DASHED_2 = new LineType(2, 0, 2, 10, new float[]{6}, 0, LineType.DASHED_STYLE);
    public static final LineType DASHED_3 = new LineType(3, 0, 2, 10, new float[]{6}, 0, LineType.DASHED_STYLE);
    public static final LineType DASHED_4 = new LineType(4, 0, 2, 10, new float[]{6}, 0, LineType.DASHED_STYLE);
    public static final LineType DASHED_5 = new LineType(5, 0, 2, 10, new float[]{6}, 0, LineType.DASHED_STYLE);

    public static final byte LINE_STYLE = 0; //a plain line
    public static final byte DASHED_STYLE = 1; // a dashed line


    private static LineType[][] lineTypes;

    static {
        // Row 0 is LINE_STYLE and row 1 DASHED_STYLE, so the style byte is the row index; this
        // block follows the constants so the entries already exist.
        lineTypes = new LineType[2][];
        lineTypes[0] = new LineType[7];
        lineTypes[1] = new LineType[5];
        lineTypes[0][0] = LINE_1;
        lineTypes[0][1] = LINE_2;
        lineTypes[0][2] = LINE_3;
        lineTypes[0][3] = LINE_4;
        lineTypes[0][4] = LINE_5;
        lineTypes[0][5] = LINE_6;
        lineTypes[0][6] = LINE_7;

        lineTypes[1][0] = DASHED_1;
        lineTypes[1][1] = DASHED_2;
        lineTypes[1][2] = DASHED_3;
        lineTypes[1][3] = DASHED_4;
        lineTypes[1][4] = DASHED_5;
    }

    //creates a LINE_STYLE line type with specified width
    private LineType(float width) {
        super(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        lineStyle = LINE_STYLE;
    }


    private LineType(float width, int cap, int join, float miterlimit, float[] dash, float dash_phase, byte lineStyle) {
        super(width, cap, join, miterlimit, dash, dash_phase);
        this.lineStyle = lineStyle;
    }

    public static LineType getLineType(int i, byte lineStyle) {
        // Widths are clamped, not rejected: getLineType(9, DASHED_STYLE) uses 5 and returns
        // DASHED_5, and 0 or less uses 1. A style other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        if (i <= 0) i = 1;
        else if (i > lineTypes[lineStyle].length)
            i = lineTypes[lineStyle].length;
        return lineTypes[lineStyle][i - 1];
    }

    public byte getLineStyle() {
        return lineStyle;
    }

    public static Vector availableLineTypes() {
        // A new Vector is built on each call; LINE_6 and LINE_7 are left out.
        Vector ret = new Vector();
        ret.add(LINE_1);
        ret.add(LINE_2);
        ret.add(LINE_3);
        ret.add(LINE_4);
        ret.add(LINE_5);
        ret.add(DASHED_1);
        ret.add(DASHED_2);
        ret.add(DASHED_3);
        ret.add(DASHED_4);
        ret.add(DASHED_5);

        return ret;
    }
}
