/*
 * Mutable 2D float vector: set and add change this instance and return it for chaining, while the
 * static subtract, getDistance, getNormalized and getSignedAngleBetween build new vectors or
 * scalars and leave their arguments unchanged.
 */
package kr.cysavik.photoping.android.camera;

public class Vector2D
{
  private float x;
  private float y;

  public Vector2D()
  {
  }

  public Vector2D(Vector2D rhs) {
    this.x = rhs.x; this.y = rhs.y;
  }
  public Vector2D(float x, float y) {
    this.x = x; this.y = y;
  }

  public float getX()
  {
    return this.x;
  }
  public float getY() {
    return this.y;
  }
  public float getLength() {
    return (float)Math.sqrt(this.x * this.x + this.y * this.y);
  }
  public Vector2D set(Vector2D rhs) {
    this.x = rhs.getX(); this.y = rhs.getY();
    return this;
  }
  public Vector2D set(float x, float y) {
    this.x = x; this.y = y;
    return this;
  }

  public Vector2D add(Vector2D rhs) {
    this.x += rhs.getX();
    this.y += rhs.getY();
    return this;
  }
  public static Vector2D subtract(Vector2D a, Vector2D b) {
    return new Vector2D(a.x - b.x, a.y - b.y);
  }

  public static float getDistance(Vector2D a, Vector2D b) {
    return subtract(a, b).getLength();
  }

  public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
    a = getNormalized(a); b = getNormalized(b);
    // The result is b's angle minus a's, in radians, between -2π and 2π, and it is not wrapped: a
    // at 170° and b at -170° give -340°, not 20°.
    return (float)(Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
  }

  public static Vector2D getNormalized(Vector2D v) {
    float vlen = v.getLength();
    // A zero-length vector gives (0, 0) instead of dividing by zero, so its angle later comes out
    // as 0.
    return vlen == 0.0F ? new Vector2D() : new Vector2D(v.x / vlen, v.y / vlen);
  }

  public String toString()
  {
    return String.format("(%.4f, %.4f)", new Object[] { Float.valueOf(this.x), Float.valueOf(this.y) });
  }
}
