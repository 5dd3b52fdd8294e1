/*
 * Reads a counted list of faces from a stream and, while reading, tracks the smallest and largest
 * x, y and z of all faces to build a bounding sphere. The sphere's centre is the centre of that
 * box, and its radius is half the box's largest side. For example, a box spanning x 0..4, y 0..2
 * and z 0..1 gives centre (2, 1, 0.5) and radius 2. Ray tests ask every face in turn.
 */
package mermaid.types;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class FaceList {
  private BVSphere boundingSphere;
  private Face[] faces;

  public BVSphere getBVSphere() {
    return boundingSphere;
  }

  public void load(String filename) {
    // The ".fl" extension is appended here, and the stream is closed once load has read from it.
    MermaidStream str = MermaidFilesystem.getStream(filename + ".fl", true);
    load(str);
    str.close();
  }

  public void load(MermaidStream str) {
    // The face count is read as a short, which caps the list at that type's range.
    int n = str.readShort();

    faces = new Face[n];

    float maxx = -1000000000;
    float maxy = -1000000000;
    float maxz = -1000000000;
    float minx = +1000000000;
    float miny = +1000000000;
    float minz = +1000000000;

    for (int i = 0; i < n; i++) {
      faces[i] = new Face();
      faces[i].load(str);

      if (minx > faces[i].getMinX()) minx = faces[i].getMinX();
      if (miny > faces[i].getMinY()) miny = faces[i].getMinY();
      if (minz > faces[i].getMinZ()) minz = faces[i].getMinZ();

      if (maxx < faces[i].getMaxX()) maxx = faces[i].getMaxX();
      if (maxy < faces[i].getMaxY()) maxy = faces[i].getMaxY();
      if (maxz < faces[i].getMaxZ()) maxz = faces[i].getMaxZ();
    }

    float dx = maxx - minx;
    float dy = maxy - miny;
    float dz = maxz - minz;

    float max = dx;
    if (dy > dx) max = dy;
    if (dz > max) max = dz;

    boundingSphere = new BVSphere(minx + dx / 2f, miny + dy / 2f, minz + dz / 2f, max/2f);
  }

  /**
   * Returns the smallest face distance, or Const.INFINITY when no face returns less; with
   * firstOnly it returns the first distance below the running minimum, which may not be the
   * nearest hit.
   */
  public float rayIntersection(Point start, Vector direction, boolean firstOnly) {
    float min = Const.INFINITY;

    for (int i = 0; i < faces.length; i++) {
      float dist = faces[i].rayIntersection(start, direction);
      if (dist < min){
        if (firstOnly) return dist;
        min = dist;
      }
    }
    return min;
  }
}
