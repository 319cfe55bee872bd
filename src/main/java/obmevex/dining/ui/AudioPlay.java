/*
 * Each call creates its own MediaPlayer and releases it when playback completes, so sounds can
 * overlap. An id that create cannot load plays nothing.
 */
package obmevex.dining.ui;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short raw sounds (online, offline, notify).
 */
public class AudioPlay {

	public void playSound(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
