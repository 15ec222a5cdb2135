/*
 * Tests ChannelRouter, which assigns segments added with addSegment to tracks inside a channel.
 * After route, getSubChannelRank gives each segment's track, getSubChannelCount gives the number
 * of tracks, and getCoord gives each segment's position across the channel. The tests check that
 * overlapping segments never share a track, that the track order avoids crossings, and several
 * profile cases with fixed coordinates.
 */
package y.layout.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import y.geom.YPoint;

public class ChannelRouterTest {

  private static final double EPS = 1e-9;

  /** Job 7: overlapping segments get separate tracks inside the channel. */
  @Test
  public void routesOverlappingSegmentsOnSeparateTracks() {
    // The channel bounds are given as 30 then 0, and the coordinate check below accepts anything
    // in [0, 30].
    ChannelRouter r = new ChannelRouter(30, 0);
    // a spans x 0 to 100 with its ends reversed, and b spans 50 to 150, so they overlap from 50 to
    // 100. c at 400 to 500 overlaps neither, so two tracks suffice.
    r.addSegment("a", new YPoint(100, 0), new YPoint(0, 0));
    r.addSegment("b", new YPoint(50, 0), new YPoint(150, 0));
    r.addSegment("c", new YPoint(400, 0), new YPoint(500, 0));
    r.route();
    assertTrue(r.getSubChannelRank("a") != r.getSubChannelRank("b"));
    assertEquals(2, r.getSubChannelCount());
    for (char h = 'a'; h <= 'c'; h++) {
      double c = r.getCoord(String.valueOf(h));
      assertTrue(c >= 0 && c <= 30);
    }
    // Two tracks at least 30 apart in a channel of width 30 must sit on its two sides.
    assertTrue(Math.abs(r.getCoord("a") - r.getCoord("b")) >= 30 - EPS);
  }

  /**
   * Two edges that both enter from above on the left and leave below on the right: the one further
   * right takes the upper track, so their vertical parts do not cross the other's track.
   */
  @Test
  public void ordersCrossingEdgesWithoutCrossings() {
    // Both segments run from y -10 to y 40 across a channel from 0 to 30, so they enter from above
    // and leave below.
    ChannelRouter r = new ChannelRouter(0, 30, ChannelRouter.ROUTE_HORIZONTAL);
    r.addSegment("d", new YPoint(0, -10), new YPoint(100, 40));
    r.addSegment("f", new YPoint(50, -10), new YPoint(150, 40));
    r.route();
    // f starts and ends further right than d, so it must get the smaller coordinate.
    assertTrue(r.getCoord("f") < r.getCoord("d"));

    // a single segment sits in the middle of the channel
    r.setChannel(0, 30, ChannelRouter.ROUTE_VERTICAL);
    r.addSegment("v", new YPoint(5, 0), new YPoint(5, 100));
    r.route();
    // A lone segment sits at the channel's midpoint, (0 + 30) / 2 = 15.
    assertEquals(15, r.getCoord("v"), EPS);
    assertEquals(1, r.getSubChannelCount());
  }

  /** A widened span that reaches the profile's end no longer makes a later segment walk off it. */
  @Test
  public void segmentsPastTheProfileEndAreRouted() {
    // A channel from 100 to 200; C and F overlap each other and A, and G overlaps A.
    ChannelRouter r = new ChannelRouter(100, 200);
    r.addSegment("A", new YPoint(0, 100), new YPoint(100, 100));
    r.addSegment("C", new YPoint(90, 100), new YPoint(96, 200));
    r.addSegment("F", new YPoint(85, 100), new YPoint(92, 200));
    r.addSegment("G", new YPoint(99, 200), new YPoint(100, 200));
    r.route();
    String ranks = "";
    for (String h : new String[] {"A", "C", "F", "G"}) {
      ranks += r.getSubChannelRank(h);
    }
    // The ranks are concatenated in the order A, C, F, G; the expected result gives A track 0, C
    // track 1, and F and G track 2.
    assertEquals("0122", ranks);
  }

  /**
   * 40 mixed segments whose sort broke the comparator contract: they are now sorted and routed,
   * and no two overlapping segments share a track.
   */
  @Test
  public void sortsAndRoutesManyMixedSegments() {
    // The fixed seed makes the 40 random segments the same on every run.
    Random rnd = new Random(128);
    ChannelRouter r = new ChannelRouter(0, 100);
    double[] lo = new double[40], hi = new double[40];
    for (int i = 0; i < 40; i++) {
      // The x ends lie in 0 to 59, and each end sits on the channel side 0 or 100 at random.
      double x1 = rnd.nextInt(60), x2 = rnd.nextInt(60);
      lo[i] = Math.min(x1, x2);
      hi[i] = Math.max(x1, x2);
      r.addSegment(i, new YPoint(x1, rnd.nextBoolean() ? 0 : 100),
          new YPoint(x2, rnd.nextBoolean() ? 0 : 100));
    }
    r.route();
    for (int i = 0; i < 40; i++) {
      for (int j = i + 1; j < 40; j++) {
        // Intervals that merely touch count as overlapping, because the comparison is strict.
        boolean apart = hi[i] < lo[j] || hi[j] < lo[i];
        assertTrue(apart || r.getSubChannelRank(i) != r.getSubChannelRank(j));
      }
    }
  }

  /** A profile step that begins in the widening left of a segment stays for later segments. */
  @Test
  public void stepsLeftOfASegmentStayInTheProfile() {
    ChannelRouter r = new ChannelRouter(0, 100);
    r.addSegment("a", new YPoint(35, 0), new YPoint(14, 0));
    r.addSegment("b", new YPoint(19, 0), new YPoint(9, 0));
    r.addSegment("c", new YPoint(57, 100), new YPoint(18, 0));
    r.addSegment("d", new YPoint(2, 0), new YPoint(12, 100));
    r.route();
    for (String pair : new String[] {"ab", "ac", "bc", "bd"}) {
      // The pair string doubles as the assertion message, so a failure names the two segments.
      assertTrue(pair, r.getSubChannelRank(pair.substring(0, 1)) != r.getSubChannelRank(pair.substring(1)));
    }
  }

  /** After a segment the profile falls back to its old level, so the four fit on two tracks. */
  @Test
  public void profileFallsBackAfterASegment() {
    ChannelRouter r = new ChannelRouter(0, 100);
    // x spans 0 to 10, s 12 to 50, v 58 to 80 and t 56 to 100. Only v and t overlap, so two tracks
    // are the minimum.
    r.addSegment("x", new YPoint(0, 0), new YPoint(10, 0));
    r.addSegment("s", new YPoint(12, 0), new YPoint(50, 0));
    r.addSegment("v", new YPoint(58, 0), new YPoint(80, 0));
    r.addSegment("t", new YPoint(56, 0), new YPoint(100, 0));
    r.route();
    assertEquals(2, r.getSubChannelCount());
  }
}
