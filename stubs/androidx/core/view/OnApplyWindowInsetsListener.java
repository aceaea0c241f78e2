// Stand-in for androidx.core's OnApplyWindowInsetsListener: ViewCompat hands it the view's insets.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
