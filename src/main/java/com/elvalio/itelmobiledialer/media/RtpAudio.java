/*
 * Two-way call audio over one UDP socket on an ephemeral port, which getLocalPort reports before
 * start. start opens an 8 kHz mono 16-bit recorder and player, starts the receive thread and
 * schedules send every 20 ms. stop closes the socket, which ends the blocked receive, and then
 * releases the audio objects.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The call's media: RTP/PCMU (payload 0, 8000 Hz, 20 ms packets) from the AudioRecord to the
 * remote RTP address, and from the remote to the AudioTrack. Received sequence numbers go to
 * QualityMeter.
 */
public final class RtpAudio {
	/**
	 * At 8000 Hz, 160 samples make the 20 ms frame; sequence times 160 gives the RTP timestamp.
	 */
	private static final int SAMPLES = 160;

	private final DatagramSocket socket;
	/**
	 * Random source id, fixed for the life of this object.
	 */
	private final int ssrc = new Random().nextInt();
	private InetSocketAddress remote;
	private AudioRecord recorder;
	private AudioTrack player;
	private ScheduledExecutorService sender;
	private volatile boolean running;
	private int sequence;

	public RtpAudio() throws SocketException {
		socket = new DatagramSocket();
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public synchronized void start(String host, int port) {
		// A second start while running is ignored.
		if (running)
			return;
		running = true;
		remote = new InetSocketAddress(host, port);
		// 160 times 8 is 1280 bytes, which is 640 samples or 80 ms, the floor used for both
		// buffers.
		int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLES * 8);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		recorder.startRecording();
		player.play();
		new Thread(this::receive, "rtp-in").start();
		sender = Executors.newSingleThreadScheduledExecutor();
		sender.scheduleAtFixedRate(this::send, 0, 20, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		// Cleared before the socket closes; the close makes a blocked receive throw, which ends
		// that thread.
		running = false;
		socket.close();
		if (sender != null) {
			sender.shutdownNow();
			recorder.stop();
			recorder.release();
			player.stop();
			player.release();
			sender = null;
		}
	}

	private synchronized void send() {
		short[] pcm = new short[SAMPLES];
		int read = running ? recorder.read(pcm, 0, SAMPLES) : 0;
		if (read <= 0)
			return;
		byte[] packet = new byte[12 + read];
		// Sequence 3, for example, gives timestamp 480.
		int timestamp = sequence * SAMPLES;
		packet[0] = (byte) 0x80;
		packet[1] = 0; // PCMU
		packet[2] = (byte) (sequence >> 8);
		packet[3] = (byte) sequence;
		for (int i = 0; i < 4; i++) {
			packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
			packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
		for (int i = 0; i < read; i++)
			packet[12 + i] = encode(pcm[i]);
		// Wraps 65535 to 0 so it fits the two header bytes.
		sequence = (sequence + 1) & 0xffff;
		try {
			socket.send(new DatagramPacket(packet, packet.length, remote));
		} catch (IOException e) {
			// the socket is closed when the call ends
		}
	}

	private void receive() {
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (running) {
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			int length = packet.getLength() - 12;
			// Skips packets with no payload, with a version other than 2, or with a payload type
			// other than 0; the marker bit is masked off.
			if (length <= 0 || (buffer[0] & 0xc0) != 0x80 || (buffer[1] & 0x7f) != 0)
				continue;
			QualityMeter.packetReceived(((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff));
			short[] pcm = new short[length];
			for (int i = 0; i < length; i++)
				pcm[i] = decode(buffer[12 + i]);
			player.write(pcm, 0, length);
		}
	}

	static byte encode(short sample) {
		int pcm = sample;
		int sign = 0;
		if (pcm < 0) {
			sign = 0x80;
			pcm = -pcm;
		}
		// Clips the magnitude to 32635 and adds the bias 0x84 (132); for example, 1000 becomes
		// 1132.
		pcm = Math.min(pcm, 32635) + 0x84;
		int exponent = 7;
		// Finds the highest set bit from bit 14 down: 1132 is 0x46C, bit 10, so the exponent is 3.
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		// For 1000 the mantissa is (1132 >> 6) & 15 = 1, so the result is ~0x31, which is 0xCE.
		return (byte) ~(sign | (exponent << 4) | ((pcm >> (exponent + 3)) & 0x0f));
	}

	static short decode(byte ulaw) {
		int u = ~ulaw & 0xff;
		int exponent = (u >> 4) & 7;
		// Decoding 0xCE gives u 0x31, exponent 3 and mantissa 1, so ((8 + 132) << 3) - 132 = 988.
		int sample = ((((u & 0x0f) << 3) + 0x84) << exponent) - 0x84;
		return (short) ((u & 0x80) != 0 ? -sample : sample);
	}
}
