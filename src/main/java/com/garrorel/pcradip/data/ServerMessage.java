/*
 * Plain data holder that ServerMessage$$JsonObjectMapper reads and writes under its own field
 * names; it is not stored in any database table.
 */
package com.garrorel.pcradip.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ServerMessage {

    @JsonField
    public String date;

    @JsonField
    public int id;

    @JsonField
    public String logo;

    @JsonField
    public String txt;

    @JsonField
    public String txt_ru;

    @JsonField
    public String url;

    @JsonField
    public String zag;

    @JsonField
    public String zag_ru;
}
