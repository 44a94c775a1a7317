/*
 * Holds the tokens of the content markup, shared by implementing this interface: bracket
 * delimiters, tag names, parameter keys, and the separators Node uses to split a tag into its name
 * and key=value pairs.
 */
package com.dortera.transo.msg.content;

public interface Constants {
    String REGION_START = "[";
    String REGION_END = "]";

    String TYPE_TEXT = "txt";
    String TYPE_IMAGE = "img";
    String TYPE_VIDEO = "video";
    String TYPE_AUDIO = "audio";
    String TYPE_AT = "at";
    String TYPE_TAG = "tag";
    String TYPE_LOCATION = "loc";
    String TYPE_UNKNOWN = "unknown";

    String KEY_DURATION = "duration";
    String KEY_WIDTH = "w";
    String KEY_HEIGHT = "h";
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_ALTITUDE = "altitude";
    String KEY_USER_ID = "userId";

    String EQUAL = "=";
    String SLASH = "/";
    String SPACE = " ";
}
