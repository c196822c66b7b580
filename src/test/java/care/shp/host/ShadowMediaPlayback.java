package care.shp.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player answers for its playback parameters, as Android's does (normal speed until the program
 * sets others). Robolectric's player leaves them to a native call that answers nothing, so MediaPlayer.getTimestamp,
 * which reads the speed while playing, failed. Installed by src/test/resources/robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayback extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }
}
