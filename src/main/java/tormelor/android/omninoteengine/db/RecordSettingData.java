package tormelor.android.omninoteengine.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Audio format of new recordings: sample rate, channels and bits per sample, kept in the
 * SharedPreferences "RECORD_SETTING". The defaults (8000 Hz, 1 channel, 8 bits) are those a note
 * assumes when its file carries no audio fields.
 */
public class RecordSettingData {
	public static final int[] SAMPLE_RATES = { 8000, 11025, 16000, 22050, 44100 };

	private static final String PREF_NAME = "RECORD_SETTING";
	private static final String KEY_SAMPLE_RATE = "SAMPLE_RATE";
	private static final String KEY_CHANNEL = "CHANNEL";
	private static final String KEY_BIT_SAMPLES = "BIT_SAMPLES";

	private int sampleRate = 8000;
	private short channel = 1;
	private short bitSamples = 8;

	public RecordSettingData() {
	}

	public RecordSettingData(int sampleRate, short channel, short bitSamples) {
		setData(sampleRate, channel, bitSamples);
	}

	public void setData(int sampleRate, short channel, short bitSamples) {
		this.sampleRate = sampleRate;
		this.channel = channel;
		this.bitSamples = bitSamples;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public short getChannel() {
		return channel;
	}

	public short getBitSamples() {
		return bitSamples;
	}

	public void setDataFromSharedPref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		setData(pref.getInt(KEY_SAMPLE_RATE, sampleRate), (short) pref.getInt(KEY_CHANNEL, channel),
				(short) pref.getInt(KEY_BIT_SAMPLES, bitSamples));
	}

	public void saveDataToSharedPref(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_SAMPLE_RATE, sampleRate).putInt(KEY_CHANNEL, channel)
				.putInt(KEY_BIT_SAMPLES, bitSamples).commit();
	}
}
