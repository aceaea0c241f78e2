// Stand-in for androidx.core's Insets: the four edges, copied from the platform's android.graphics.Insets.
package androidx.core.graphics;

public class Insets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    Insets(android.graphics.Insets insets) {
        left = insets.left;
        top = insets.top;
        right = insets.right;
        bottom = insets.bottom;
    }

    public static Insets toCompatInsets(android.graphics.Insets insets) {
        return new Insets(insets);
    }
}
