// Stand-in for the custom ijkplayer build's IjkMediaPlayer (native player, not served): only the
// calls BaseOpenGlActivity makes. The stand-in player in IjkVideoView is pure Java, so there are
// no libraries to load and no native profiler to run.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    private IjkMediaPlayer() {
    }

    // The real build loads libijkffmpeg/libijksdl/libijkplayer through the given loader.
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Does nothing here; ijkplayer's version starts the native profiler for libName.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
