// Stand-in for the support library's android.support.v7.app.AlertDialog; its Builder is the one builder d.a_2.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends d.a_2 {

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
