// Stand-in for androidx.core's ViewCompat: hands on to the platform's View inset calls.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
