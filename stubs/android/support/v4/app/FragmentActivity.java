// Stand-in for the support library's android.support.v4.app.FragmentActivity.
package android.support.v4.app;

public class FragmentActivity extends h {
}
