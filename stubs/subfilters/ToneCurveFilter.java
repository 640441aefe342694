// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// maps the channels through smooth curves through the given points (0 to 255 scale): the rgb curve
// for all three channels, then the red, green and blue curves for their own channel. A null curve
// leaves its channel(s) as they are.
package subfilters;

import android.graphics.Color;

import java.util.Arrays;

import geometry.Point;

public class ToneCurveFilter implements SubFilter {

    private final int[] rgb, red, green, blue;

    public ToneCurveFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgb = table(rgbKnots);
        red = table(redKnots);
        green = table(greenKnots);
        blue = table(blueKnots);
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            if (rgb != null) {
                r = rgb[r];
                g = rgb[g];
                b = rgb[b];
            }
            pixels[i] = Color.argb(Color.alpha(p), red == null ? r : red[r],
                    green == null ? g : green[g], blue == null ? b : blue[b]);
        }
    }

    /**
     * A 256-entry lookup table along a cubic Hermite curve through the points, sorted by
     * x; inputs outside the first and last point take their end value. Null for a null curve.
     */
    private static int[] table(Point[] knots) {
        if (knots == null) {
            return null;
        }
        Point[] k = knots.clone();
        Arrays.sort(k, (a, b) -> Float.compare(a.x, b.x));
        int n = k.length;
        int[] table = new int[256];
        if (n == 1) {
            Arrays.fill(table, BrightnessFilter.clamp(k[0].y));
            return table;
        }
        float[] slope = new float[n - 1];
        for (int i = 0; i < n - 1; i++) {
            slope[i] = (k[i + 1].y - k[i].y) / (k[i + 1].x - k[i].x);
        }
        // Tangents: the mean of the neighbouring secants inside, the end secants at the ends, and
        // flat where the curve turns or levels off.
        float[] m = new float[n];
        m[0] = slope[0];
        m[n - 1] = slope[n - 2];
        for (int i = 1; i < n - 1; i++) {
            m[i] = slope[i - 1] * slope[i] <= 0 ? 0 : (slope[i - 1] + slope[i]) / 2;
        }
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= k[0].x) {
                y = k[0].y;
            } else if (x >= k[n - 1].x) {
                y = k[n - 1].y;
            } else {
                while (x > k[seg + 1].x) {
                    seg++;
                }
                float h = k[seg + 1].x - k[seg].x, t = (x - k[seg].x) / h;
                float t2 = t * t, t3 = t2 * t;
                y = (2 * t3 - 3 * t2 + 1) * k[seg].y + (t3 - 2 * t2 + t) * h * m[seg]
                        + (-2 * t3 + 3 * t2) * k[seg + 1].y + (t3 - t2) * h * m[seg + 1];
            }
            table[x] = BrightnessFilter.clamp(y);
        }
        return table;
    }
}
