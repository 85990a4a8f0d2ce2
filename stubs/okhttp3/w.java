// Stand-in for the OkHttp client under its short name okhttp3.w, on the real OkHttp 4.12.
package okhttp3;

/**
 * Stand-in for the app's OkHttp client under the short name okhttp3.w: a plain OkHttpClient
 * (OkHttp's defaults), made by new w.a_2().a().
 */
public class w extends OkHttpClient {

    /**
     * Builder.
     */
    public static class a_2 {
        public w a() {
            return new w();
        }
    }
}
