package app.channel;

import android.content.Context;

/** The release channel, kept as a string resource. */
public class ChannelUtils {

    public static String getChannel(Context context, int channelRes) {
        try {
            return context.getString(channelRes);
        } catch (Exception e) {
            return "";
        }
    }
}
