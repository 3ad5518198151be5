// Stand-in for the stream-player library's OkHttp data source factory (not served): opens a
// source URL with the given OkHttp client and user agent, asking for ICY metadata.
package datasource;

import android.net.Uri;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpSourceFactory {
    private final OkHttpClient client;
    private final String userAgent;

    public HttpSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    /** A call for the URL; throws IllegalArgumentException when it is not an HTTP(S) URL. */
    public Call open(Uri uri) {
        Request.Builder request = new Request.Builder().url(uri.toString()).header("Icy-MetaData", "1");
        if (userAgent != null) request.header("User-Agent", userAgent);
        return client.newCall(request.build());
    }
}
