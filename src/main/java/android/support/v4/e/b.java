package android.support.v4.e;

/**
 * A text direction heuristic: whether a range of text reads right to left.
 */
public interface b {
    boolean a(CharSequence s, int start, int count);
}
