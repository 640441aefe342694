// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.initialization): the status
// handed over when initialisation has completed. Nothing in it is read.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
