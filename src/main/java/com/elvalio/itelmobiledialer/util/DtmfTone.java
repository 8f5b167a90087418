package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the key tones of the dial pad. Tone ids 0-9 are the digits, 10 is '*' and 11 is '#',
 * the same numbering as ToneGenerator's TONE_DTMF_0 ... TONE_DTMF_S, TONE_DTMF_P.
 */
public class DtmfTone
{
	private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void play(int toneId)
	{
		generator.startTone(toneId, 150);
	}
}
