// Stand-in for the photo filter library the app calls (packages filters, subfilters, geometry):
// one step of a FilterChain, changing ARGB pixels (row by row, width x height) in place.
package subfilters;

public interface SubFilter {

    void process(int[] pixels, int width, int height);
}
