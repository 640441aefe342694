// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// a control point of a tone curve, input x to output y, both on the 0 to 255 scale.
package geometry;

public class Point {

    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
