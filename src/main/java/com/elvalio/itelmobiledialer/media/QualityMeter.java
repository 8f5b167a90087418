package com.elvalio.itelmobiledialer.media;

/**
 * Counts the RTP packets lost in the call: the gaps in the sequence numbers received since the
 * last resetCounters().
 */
public final class QualityMeter {
	private static boolean measuring;
	private static int lastSequence = -1;
	private static int lost;

	private QualityMeter() {}

	public static synchronized void startMeasuring() {
		measuring = true;
		lastSequence = -1;
		lost = 0;
	}

	public static synchronized void resetCounters() {
		lost = 0;
	}

	/** The packets lost since the last resetCounters(). */
	public static synchronized int getQuality() {
		return lost;
	}

	public static synchronized void packetReceived(int sequence) {
		if (!measuring)
			return;
		if (lastSequence >= 0) {
			int step = (sequence - lastSequence) & 0xffff;
			if (step == 0 || step >= 0x8000)
				return; // duplicate or late packet
			lost += step - 1;
		}
		lastSequence = sequence;
	}
}
