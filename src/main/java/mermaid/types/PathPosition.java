/*
 * Holds a cursor on a Path: segment index, current point, distance from the start and an
 * end-of-path flag. Only code in the same package, such as Path, can set it; copy writes this
 * cursor into r_, and getPosition returns the live Point.
 */
package mermaid.types;

public class PathPosition {
  private Point pos = new Point();
  private int id;
  private boolean end_of_path;
  private float distance;
  
  public void copy(PathPosition r_) {
    r_.id = id;
    r_.pos.set(pos);
    r_.end_of_path = end_of_path;
    r_.distance = distance;
  }

  protected void set(int id_, Point p, boolean end_, float distance_) {
    id = id_; 
    pos.set(p);
    end_of_path = end_;
    distance = distance_;
  }
  
  protected int getId() {
    return id;
  }
  
  public Point getPosition() {
    return pos;
  }
  
  public float getDistance() {
    return distance;
  }
  
  public boolean endOfPath() {
    return end_of_path;
  }
}
