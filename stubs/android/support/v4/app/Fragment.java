// Stand-in for the support library's Fragment (android.support.v4.app), which is served only as AARs:
// the platform Fragment under the support package name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
