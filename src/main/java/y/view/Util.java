package y.view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides several globally useful helper objects.
 */
public final class Util {

  /**
   * Global instance to reduce the number of <CODE>float[]</CODE>
   * allocations. Be aware that you are using the same instance in a
   * bean-visible method.
   */
  public static float FLOAT2[] = new float[2];

  /**
   * Global instance to reduce the number of <CODE>float[]</CODE>
   * allocations. Be aware that you are using the same instance in a
   * bean-visible method.
   */
  public static float FLOAT6[] = new float[6];

  /**
   * Global instance to reduce the number of <CODE>Point2D</CODE>
   * allocations. Be aware that you are using the same instance in a
   * bean-visible method.
   */
  public static Point2D POINT2D = new Point2D.Double();

  /**
   * Global instance to reduce the number of <CODE>AffineTransform</CODE>
   * allocations. Be aware that you are using the same instance in a
   * bean-visible method.
   */
  public static AffineTransform TRANSFORM = new AffineTransform();

  /**
   * an epsilon value that can be used in double calculations where small
   * values may result from computational precision issues but should still
   * trigger as being effectively zero.
   */
  public static final double EPSILON = 1.0e-6;

  /**
   * Nesting depths of graphics contexts that are not current are parked here. Weak keys keep this
   * map from holding discarded contexts alive.
   */
  private static final Map aliasCounts = new WeakHashMap();
  private static Graphics2D aliasedGraphics;
  private static int aliasDepth;

  private Util() {
    // don't instantiate
  }

  /**
   * Turns antialiasing on for <code>g</code>, counting nested calls per
   * graphics context.
   */
  public static void alias(Graphics2D g) {
    // Only one context's depth lives in the fields. Switching parks the old depth and restores the
    // new one. For example, alias(g1) twice, then alias(g2): 2 is stored for g1, and g2 starts at
    // 0 and goes to 1.
    if (g != aliasedGraphics) {
      // A depth of zero is not parked, and a missing entry reads back as zero.
      if (aliasedGraphics != null && aliasDepth != 0) {
        aliasCounts.put(aliasedGraphics, new Integer(aliasDepth));
      }
      aliasedGraphics = g;
      Integer prev = (Integer) aliasCounts.remove(g);
      aliasDepth = prev != null ? prev.intValue() : 0;
    }

    ++aliasDepth;

    // This is false only when extra unalias calls had driven the depth negative. For example, -1
    // becomes 0 and leaves the hints unchanged.
    if (aliasDepth > 0) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
  }

  /**
   * Undoes one {@link #alias(Graphics2D)} call for <code>g</code> and turns
   * antialiasing off once no nested call is left.
   */
  public static void unalias(Graphics2D g) {
    if (g != aliasedGraphics) {
      if (aliasedGraphics != null && aliasDepth != 0) {
        aliasCounts.put(aliasedGraphics, new Integer(aliasDepth));
      }
      aliasedGraphics = g;
      Integer prev = (Integer) aliasCounts.remove(g);
      aliasDepth = prev != null ? prev.intValue() : 0;
    }

    --aliasDepth;

    // Antialiasing goes off at zero or below, so surplus unalias calls still force it off.
    if (aliasDepth <= 0) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_OFF);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
  }
}
