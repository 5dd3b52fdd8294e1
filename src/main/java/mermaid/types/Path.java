/*
 * Loads a polyline of points from a stream, builds one segment between each pair of neighbours,
 * and records where each segment starts along the path. It then walks the path in steps of 2 units
 * to store respawn points. follow moves a PathPosition forward by a distance, and getPoint places
 * one at the first respawn point in a given squared-distance band.
 */
package mermaid.types;

import mermaid.filesystem.MermaidStream;

public class Path {
  private int count;
  private Point[] pts;
  private Segment[] segs;
  private float length;
  private Point temp = new Point();

  private class Segment {
    private Point p1;
    private Point p2;
    private float length;
    /**
     * Distance along the path from its start to p1.
     */
    private float position;

    public Segment(Point p1_, Point p2_, float position_) {
      p1 = p1_;
      p2 = p2_;
      length = p1.distance(p2);
      position = position_;
    }
  }

  private class RespawnPoint {
    private Point pos = new Point();
    private float length;

    public RespawnPoint(Point p, float l) {
      pos.set(p);
      length = l;
    }
  }

  private MermaidList<RespawnPoint> respawn_points = new MermaidList<RespawnPoint>();

  public Path() {
  }

  public void load(MermaidStream str) {
    count = str.readShort();
    pts = new Point[count];
    for (int i = 0; i < count; i++) {
      float x = str.readFloat();
      float y = str.readFloat();
      float z = str.readFloat();
      pts[i] = new Point(x, y, z);
    }

    // A path needs at least one point; count points give count - 1 segments.
    segs = new Segment[count - 1];
    float tmpLength = 0;
    for (int i = 0; i < count - 1; i++) {
      segs[i] = new Segment(pts[i], pts[i + 1], tmpLength);
      tmpLength += segs[i].length;
    }
    for (Segment s : segs) length += s.length;

    // Creates respawn points
    PathPosition p = new PathPosition();
    getStart(p);
    float l = 0;
    respawn_points.add(new RespawnPoint(p.getPosition(), l));
    // Samples are taken every 2 units and the end point itself is not stored: a path of length 5
    // gets points at 0, 2 and 4.
    while (true) {
      follow(p, 2);
      l += 2;
      if (p.endOfPath()) break;
      respawn_points.add(new RespawnPoint(p.getPosition(), l));
    }
  }

  public float getLength() {
    return length;
  }

  public void getStart(PathPosition pp) {
    pp.set(0, pts[0], false, 0);
  }

  /**
   * min_distance and max_distance are compared against squared distances, so callers pass squared
   * bounds; the first respawn point in order that lies strictly inside the band wins.
   */
  public boolean getPoint(PathPosition pp, Point from, float min_distance, float max_distance) {
    respawn_points.init();
    while (respawn_points.hasNext()) {
      RespawnPoint p = respawn_points.next();
      float d2 = p.pos.distance2(from);
      if (d2 > min_distance && d2 < max_distance) {
        getStart(pp);
        follow(pp, p.length);
        return true;
      }
    }
    return false;
  }

  /**
   * d is added to the position's current distance, giving an absolute distance from the start; the
   * search begins at pp's segment and only moves forward.
   */
  public void follow(PathPosition pp, float d) {
    Segment s;
    int id = pp.getId();
    d += pp.getDistance();

    // A segment index outside the path puts the position at the last point, marked as the end.
    if (id > count - 2 || id < 0) {
      pp.set(id, pts[count - 1], true, length);
      return;
    }
    s = segs[id];

    while (true) {
      // Distance travelled inside the current segment
      float local = d - s.position;

      // Example: with segments of length 3 and 4, a position at distance 1 followed by 4 gives d =
      // 5; segment 0 has local 5, which is not below 3, so segment 1 is tried; there local is 2,
      // giving a point halfway along it.
      if (local < s.length) {
        temp.interpolate(s.p1, s.p2, local / s.length);
        pp.set(id, temp, false, d);
        return;
      }
      id++;

      // Past the last segment, the position is clamped to its end point at the full path length.
      if (id > count - 2 || id < 0) {
        pp.set(id - 1, s.p2, true, s.position + s.length);
        return;
      }

      s = segs[id];
    }
  }
}
