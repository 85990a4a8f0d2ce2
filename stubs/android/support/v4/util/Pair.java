// Stand-in for the support library's android.support.v4.util.Pair.
package android.support.v4.util;

/**
 * Unlike the support library's Pair, this stub has no equals or hashCode, so pairs with equal
 * members are not equal, and its constructor is not public.
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }
}
