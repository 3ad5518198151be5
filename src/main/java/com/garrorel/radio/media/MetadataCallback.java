/*
 * Declares a callback that receives player metadata as key and value strings.
 */
package com.garrorel.radio.media;

interface MetadataCallback {
    void playerMetadata(String key, String value);
}
