// Stand-in for the stream-player library's metadata output (not served): receives the metadata
// found in a stream, on the main thread.
package metadata;

public interface MetadataListener {
    void onMetadata(MetadataSet metadata);
}
