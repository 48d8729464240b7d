// Stand-in for GSYVideoPlayer's ExoPlayer kernel (gsyVideoPlayer-exo2): only its class is named.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
