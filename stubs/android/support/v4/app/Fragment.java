// Stand-in for the Android support library's Fragment: the platform's android.app.Fragment under
// the support name (hosted with getFragmentManager()).
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one extends the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
