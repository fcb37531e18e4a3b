// Stand-in for the custom ijkplayer build's IjkMpOptions: the player options BaseOpenGlActivity
// sets before playing, kept by name for IjkVideoView.
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMpOptions {

    private final Map<String, Object> playerOptions = new LinkedHashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }

    @Override
    public String toString() {
        return playerOptions.toString();
    }
}
