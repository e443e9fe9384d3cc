// Stand-in for the camera vendor library's SimpleAudioTrack: a thin wrapper of android.media.AudioTrack.
package net.reecam.ipc.libs;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams PCM chunks to a music-stream AudioTrack that init creates and starts.
 */
public class SimpleAudioTrack {
	private final int sampleRate, channelConfig, audioFormat;
	private AudioTrack track;

	public SimpleAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
	}

	public void init() {
		int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat), 640) * 2;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, size, AudioTrack.MODE_STREAM);
		track.play();
	}

	public void playAudioTrack(byte[] data, int offset, int length) {
		track.write(data, offset, length);
	}
}
