// Stand-in for the stream-player library's ICY metadata entry (not served): the StreamTitle of an
// ICY metadata block.
package streaminfo;

import metadata.MetadataSet;

public class StreamInfo implements MetadataSet.Entry {
    public final String title;

    public StreamInfo(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "StreamInfo: title=" + title;
    }
}
