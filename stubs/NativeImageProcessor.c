/*
 * Stand-in for the photo filter library's native part: builds libNativeImageProcessor.so so that
 * System.loadLibrary("NativeImageProcessor") in the activities finds a library of that name.
 * It holds no logic: the filters' pixel work is the Java in stubs/filters and stubs/subfilters.
 */
void native_image_processor_stand_in(void) {
}
