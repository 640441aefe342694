// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// runs its filters, in the order added, over a mutable ARGB copy of the bitmap and returns the copy.
package filters;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import subfilters.SubFilter;

public class FilterChain {

    private final List<SubFilter> filters = new ArrayList<>();

    public void addFilter(SubFilter filter) {
        filters.add(filter);
    }

    public Bitmap apply(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter filter : filters) {
            filter.process(pixels, width, height);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
