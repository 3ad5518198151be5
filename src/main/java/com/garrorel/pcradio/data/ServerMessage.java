/*
 * Holds one server message that LoganSquare fills from JSON, with each key equal to a field name;
 * the paired JsonObjectMapper reads and writes it.
 */
package com.garrorel.pcradio.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ServerMessage {

	@JsonField
	public String url;	
    @JsonField
    public String txt;	
    @JsonField
    public String txt_ru;	
    @JsonField
    public String logo;	
    @JsonField
    public String zag_ru;	
    @JsonField
    public String zag;	
    @JsonField
    public String date;	
    @JsonField
    public int id;
}
