// Stand-in for the stream-player library's media source (not served): one stream URL and the
// data source factory that opens it.
package source;

import android.net.Uri;

import datasource.HttpSourceFactory;

import okhttp3.Call;

public class StreamSource {
    private final HttpSourceFactory dataSourceFactory;
    private final Uri uri;

    private StreamSource(HttpSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public Call open() {
        return dataSourceFactory.open(uri);
    }

    public static class Factory {
        private final HttpSourceFactory dataSourceFactory;

        public Factory(HttpSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public StreamSource createSource(Uri uri) {
            return new StreamSource(dataSourceFactory, uri);
        }
    }
}
