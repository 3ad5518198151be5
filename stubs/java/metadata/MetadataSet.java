// Stand-in for the stream-player library's metadata list (not served): the entries of one
// metadata block.
package metadata;

import java.util.Arrays;

public class MetadataSet {
    public interface Entry {
    }

    private final Entry[] entries;

    public MetadataSet(Entry... entries) {
        this.entries = entries;
    }

    public int size() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(entries);
    }
}
