/*
 * Writes PCM data to a WAV file: the constructors reserve a 44-byte header, callers append samples
 * with write, then writeHeader fills the header from the file's final size before close.
 */
package app.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavWriter
{

	private RandomAccessFile file;
	private int sampleRate;
	private short channels;
	private short bitsPerSample;

	public WavWriter(File _file, int _sampleRate)
		throws IOException
	{
		open(_file, (short)1, _sampleRate, (short)16);
	}

	public WavWriter(File _file, int _sampleRate, short _channels)
		throws IOException
	{
		open(_file, _channels, _sampleRate, (short)16);
	}

	private boolean open(File filename, short nChannels, int nSampleRate, short nBPP)
		throws IOException
	{
		if (filename == null)
			return false;
		file = new RandomAccessFile(filename, "rw");
		channels = nChannels;
		sampleRate = nSampleRate;
		bitsPerSample = nBPP;
		byte header[] = new byte[44];
		// Zero placeholder; the sizes are only known once all data is written.
		file.write(header);
		return true;
	}

	public int getDataSize()
		throws IOException
	{
		return (int)(file.length() - 44L);
	}

	/**
	 * Little-endian: RandomAccessFile.write keeps only the low 8 bits, so the lowest byte goes out
	 * first.
	 */
	public void writeInt(int value)
		throws IOException
	{
		file.write(value >> 0);
		file.write(value >> 8);
		file.write(value >> 16);
		file.write(value >> 24);
	}

	public void writeString(String value)
		throws IOException
	{
		// Only each char's low byte is written, so single-byte tags like these come out intact.
		for (int i = 0; i < value.length(); i++)
			file.write(value.charAt(i));

	}

	public void writeShort(short value)
		throws IOException
	{
		file.write(value >> 0);
		file.write(value >> 8);
	}

	public void write(byte data[], int offset, int length)
		throws IOException
	{
		file.write(data, offset, length);
	}

	public void close()
		throws IOException
	{
		file.close();
	}

	public void writeHeader()
		throws IOException
	{
		file.seek(0L);
		writeString("RIFF");
		// RIFF size is the file length minus 8: the 36 header bytes after this field plus the
		// data.
		writeInt(36 + getDataSize());
		writeString("WAVE");
		writeString("fmt ");
		writeInt(16);
		writeShort((short)1);
		writeShort(channels);
		writeInt(sampleRate);
		// Byte rate, e.g. mono 16-bit at 16000 Hz gives 1*16000*16/8 = 32000; the block align
		// below is then 2.
		writeInt((channels * sampleRate * bitsPerSample) / 8);
		writeShort((short)((channels * bitsPerSample) / 8));
		writeShort(bitsPerSample);
		writeString("data");
		writeInt(getDataSize());
	}
}
