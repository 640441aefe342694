// Stand-in for the mobile ads SDK (its initialization classes, under the package name the app uses): the
// status handed over when initialisation has completed. Nothing in it is read.
package initialization;

public class InitializationStatus {
}
