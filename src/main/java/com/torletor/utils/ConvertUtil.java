package com.torletor.utils;

import android.content.Context;
import android.location.Location;

import com.dortera.transo.PushMessage;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.R;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;

import java.util.Locale;

public class ConvertUtil {
    /**
     * From the last location to "long,lat".
     */
    public static String getDistanceBetween(Context context, String longLat) {
        return getDistanceBetween(context, LocationService.getInstance().getLastLocation(), longLat);
    }

    /**
     * "850m" or "1.2km"; empty when either place is unknown.
     */
    public static String getDistanceBetween(Context context, DLocation location, String longLat) {
        double[] ll = DataUtils.getLongLat(longLat);
        if (location == null || ll == null) {
            return "";
        }
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), ll[1], ll[0], results);
        float meters = results[0];
        if (meters >= 1000) {
            return String.format(Locale.CHINA, "%.1fkm", meters / 1000f);
        }
        return String.format(Locale.CHINA, "%dm", (int) meters);
    }

    /**
     * The title of a system session group ("team", "game"); the scope itself for others.
     */
    public static String getScopeGroupName(Context context, String scope) {
        if ("team".equals(scope)) {
            return context.getString(R.string.scope_group_team);
        } else if ("game".equals(scope)) {
            return context.getString(R.string.scope_group_game);
        }
        return scope;
    }

    /**
     * One line for a notification: the text, or what kind of message it is. A "txt" message is
     * the chat's markup: its text parts, and the words for a picture or a voice part.
     */
    public static String getMessageBrief(Context context, PushMessage message) {
        String type = message.getMessageType();
        if (ChatMessage.TYPE_IMAGE.equals(type)) {
            return context.getString(R.string.message_brief_image);
        } else if ("audio".equals(type)) {
            return context.getString(R.string.message_brief_audio);
        } else if (ChatMessage.TYPE_VIDEO.equals(type)) {
            return context.getString(R.string.message_brief_video);
        } else if ("location".equals(type)) {
            return context.getString(R.string.message_brief_location);
        } else if (!ChatMessage.TYPE_TEXT.equals(type)) {
            return message.getMessage();
        }
        StringBuilder brief = new StringBuilder();
        for (Element e : Message.parseContent(message.getMessage())) {
            if (Element.TYPE_TEXT.equals(e.Type)) {
                brief.append(e.getSource());
            } else if (Element.TYPE_IMAGE.equals(e.Type)) {
                brief.append(context.getString(R.string.message_brief_image));
            } else if (Element.TYPE_AUDIO.equals(e.Type)) {
                brief.append(context.getString(R.string.message_brief_audio));
            }
        }
        return brief.toString();
    }
}
