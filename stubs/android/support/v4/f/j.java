// Stand-in for the support library's pair (android.support.v4.f.j).
package android.support.v4.f;

public class j<F, S> {

    public final F a;
    public final S b;

    j(F first, S second) {
        a = first;
        b = second;
    }

    public static <A, B> j<A, B> a(A first, B second) {
        return new j<A, B>(first, second);
    }
}
