// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// a vignette that darkens towards the edges, reaching alpha / 255 darkness at the corners.
package subfilters;

import android.content.Context;
import android.graphics.Color;

public class OverlayFilter implements SubFilter {

    private final float strength;

    public OverlayFilter(Context context, int alpha) {
        this.strength = alpha / 255f;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float cx = (width - 1) / 2f, cy = (height - 1) / 2f;
        float maxSq = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int p = pixels[i];
                float dx = x - cx, dy = y - cy;
                // Darkness grows with the square of the distance from the centre.
                float keep = maxSq == 0 ? 1f : 1f - strength * (dx * dx + dy * dy) / maxSq;
                pixels[i] = Color.argb(Color.alpha(p), BrightnessFilter.clamp(Color.red(p) * keep),
                        BrightnessFilter.clamp(Color.green(p) * keep), BrightnessFilter.clamp(Color.blue(p) * keep));
            }
        }
    }
}
