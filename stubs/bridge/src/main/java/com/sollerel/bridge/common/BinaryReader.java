// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** Reads a file in blocks within the byte range [start, end). */
public class BinaryReader implements Closeable {

	private final RandomAccessFile m_File;
	private final long m_Start;
	private final long m_End;
	private byte[] m_Binary = new byte[0];
	private boolean m_EOF;

	public BinaryReader(String inFilePath, long inStart, long inEnd) throws IOException {
		m_File = new RandomAccessFile(inFilePath, "r");
		m_Start = inStart;
		m_End = inEnd;
		m_File.seek(inStart);
	}

	/** The current absolute offset in the file. */
	public long position() throws IOException {
		return m_File.getFilePointer();
	}

	/** Moves to the absolute offset. */
	public void skip(long inPosition) throws IOException {
		m_File.seek(inPosition);
	}

	/**
	 * Reads up to n bytes, not past the range end, into getBinary(). False when nothing was read.
	 * isEOF() is then true when the range end or the file end was reached.
	 */
	public boolean read(int inCount) throws IOException {
		long tmpRemaining = m_End - m_File.getFilePointer();
		byte[] tmpBuffer = new byte[(int) Math.max(0, Math.min(inCount, tmpRemaining))];
		int tmpRead = 0;
		while (tmpRead < tmpBuffer.length) {
			int n = m_File.read(tmpBuffer, tmpRead, tmpBuffer.length - tmpRead);
			if (n < 0) {
				break;
			}
			tmpRead += n;
		}
		m_Binary = Arrays.copyOf(tmpBuffer, tmpRead);
		m_EOF = m_File.getFilePointer() >= m_End || tmpRead < tmpBuffer.length;
		return tmpRead > 0;
	}

	/** The bytes of the last read. */
	public byte[] getBinary() {
		return m_Binary;
	}

	/** The first bytes (at most inCount) of the last read. */
	public byte[] getBinary(int inCount) {
		return Arrays.copyOf(m_Binary, Math.min(inCount, m_Binary.length));
	}

	public boolean isEOF() {
		return m_EOF;
	}

	/** The length of the range. */
	public long length() {
		return m_End - m_Start;
	}

	/** The file's size on disk now. */
	public long getCurrentLength() throws IOException {
		return m_File.length();
	}

	@Override
	public void close() throws IOException {
		m_File.close();
	}
}
