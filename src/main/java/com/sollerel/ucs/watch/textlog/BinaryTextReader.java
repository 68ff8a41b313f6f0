/*
 * Reads a text file in byte chunks between a start offset and an end offset and hands back
 * complete lines, one batch per read() call. The constructor opens a BinaryReader, samples any
 * byte-order mark to pick the charset, and positions at the start offset. Each read() then pulls
 * chunks through doRead until at least one finished line exists or no data is left. Bytes after
 * the last delimiter of a chunk are held in m_BufferedBinary and put in front of the next chunk.
 * position() reports the file offset of the first byte not yet returned as a line, so a caller can
 * resume from it.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.bridge.common.BinaryReader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class BinaryTextReader implements Closeable {

    // Type Definitions ///////////////////////////////////////////////////////

    public enum FileBOMTypeCode {
        UTF_8,
        UTF_16BE,
        UTF_16LE,
        NONE
    }

    /**
     * CRLF_CR_LF treats CRLF, a lone CR and a lone LF each as one line break; the other values
     * split on their single sequence only.
     */
    public enum LineDelimiterTypeCode {
        CRLF_CR_LF,
        CRLF,
        CR,
        LF
    }

    // Constant ///////////////////////////////////////////////////////////////

    private static final byte[] BOM_UTF8 = new byte[]{(byte) 239, (byte) 187, (byte) 191};
    /**
     * Compared with the first two sampled bytes in doGetBOM; the three-byte mark is checked after
     * these, so a match there overrides them.
     */
    private static final byte[] BOM_UTF16BE = new byte[]{(byte) 254, (byte) 255};
    private static final byte[] BOM_UTF16LE = new byte[]{(byte) 255, (byte) 254};

    private static final String STRING_CR = new String(new char[]{'\r'});
    private static final String STRING_LF = new String(new char[]{'\n'});
    private static final String STRING_CRLF = new String(new char[]{'\r', '\n'});

    // Attribute //////////////////////////////////////////////////////////////

    private String m_FilePath;
    private File m_File;
    /**
     * Starts as the default charset and is replaced when doGetBOM finds a byte-order mark; every
     * delimiter search and every byte-to-String decode uses it.
     */
    private Charset m_Charset;
    private Charset m_DefaultCharset;
    private LineDelimiterTypeCode m_LineDelimiterType;
    private int m_BufferSize;

    /**
     * File offset of the first byte not yet returned in a line, computed as the reader's position
     * minus the bytes still buffered.
     */
    private long m_Position;
    private long m_EndPosition;
    private FileBOMTypeCode m_FileBOMType;
    private String[] m_Lines;
    private boolean m_Exists;
    private boolean m_EOF;
    /**
     * Bytes read but not yet turned into lines: the part after the last delimiter, or a whole
     * chunk with no usable delimiter yet. Stays null when the file does not exist.
     */
    private byte[] m_BufferedBinary;

    private BinaryReader m_Reader;

    // Constructor ////////////////////////////////////////////////////////////

    public BinaryTextReader(String inFilePath, Charset inDefaultCharset, int inBufferSize, long inStartPosition, long inEndPosition) throws IOException {

        this(inFilePath,
             inDefaultCharset,
             LineDelimiterTypeCode.CRLF_CR_LF,
             inBufferSize,
             inStartPosition,
             inEndPosition);

    }

    /**
     * When the file is missing, m_Reader and m_BufferedBinary stay null and m_EOF is true; doRead
     * returns at its m_EOF test before touching either, and close, length and getCurrentLength
     * check m_Reader for null.
     */
    public BinaryTextReader(String inFilePath,
                            Charset inDefaultCharset,
                            LineDelimiterTypeCode inLineDelimiterType,
                            int inBufferSize,
                            long inStartPosition,
                            long inEndPosition)
            throws IOException {

        m_FilePath = inFilePath;
        m_Charset = inDefaultCharset;
        m_FileBOMType = FileBOMTypeCode.NONE;
        m_DefaultCharset = inDefaultCharset;
        m_LineDelimiterType = inLineDelimiterType;
        m_BufferSize = inBufferSize;
        m_EndPosition = inEndPosition;
        m_Lines = new String[]{};

        m_File = new File(inFilePath);
        m_Exists = m_File.exists();
        if (!m_Exists) {
            m_EOF = true;
            m_Position = 0;
            return;
        }

        m_BufferedBinary = new byte[]{};
        // The reader spans offset 0 to the end offset rather than starting at the start offset,
        // because the head of the file must be sampled for a byte-order mark first.
        m_Reader = new BinaryReader(m_FilePath, 0L, m_EndPosition);

        setStartPosition(inStartPosition);

        // A start offset at or past the current file length leaves nothing to read, so later
        // read() calls return false at once.
        if (m_Position >= m_File.length()) {
            m_EOF = true;
            return;
        }
        m_EOF = false;
    }

    /**
     * Turns the caller's start offset into a reader position plus carried-over bytes. doGetBOM has
     * already read up to three bytes, so when the start falls inside them the matching tail of the
     * sample is kept as buffered data instead of being read again. Example with no mark and sample
     * "abc" ending at reader position 3: a start of 1 gives index max(0, 1 - 0) = 1, buffer "bc",
     * and m_Position 3 - 2 = 1. With a UTF-8 mark the sample is empty, so a start of 0 gives an
     * empty buffer and m_Position 3, and the mark is never returned as text.
     */
    private void setStartPosition(long inStartPosition) throws IOException {

        byte[] tmpResult = new byte[0];
        byte[] tmpBufferedBinary = doGetBOM();

        if (inStartPosition <= m_Reader.position()) {
            // The sampled content ends at the reader's position, so it starts after any BOM.
            int tmpStartIndex = (int) Math.max(0, inStartPosition - (m_Reader.position() - tmpBufferedBinary.length));
            if (tmpStartIndex < tmpBufferedBinary.length) {
                int tmpResultSize = tmpBufferedBinary.length - tmpStartIndex;
                tmpResult = new byte[tmpResultSize];
                System.arraycopy(tmpBufferedBinary, tmpStartIndex, tmpResult, 0, tmpResultSize);
            }
        } else {
            // Start offsets beyond the sampled bytes are left to the reader's skip; the position
            // is then read back from the reader rather than assumed.
            m_Reader.skip(inStartPosition);
        }

        m_BufferedBinary = tmpResult;
        m_Position = m_Reader.position() - tmpResult.length;

    }

    /**
     * Samples the first three bytes and sets m_Charset and m_FileBOMType when they begin with a
     * known mark. Returns the sampled bytes that are content rather than mark: all of them with no
     * mark, none for UTF-8, and the third byte for a UTF-16 mark when three bytes were read. Files
     * shorter than two bytes are not sampled and keep the default charset.
     */
    private byte[] doGetBOM() throws IOException {

        byte[] tmpSample2Bytes = null;
        byte[] tmpSample3Bytes = null;

        if (m_Reader.length() < 2) {
            return new byte[]{};
        }

        // 3バイト分を取得
        m_Reader.read(3);

        // 先頭2バイトがBOMかチェック
        tmpSample2Bytes = m_Reader.getBinary(2);
        if (tmpSample2Bytes.length == 2) {
            if (Arrays.equals(tmpSample2Bytes, BOM_UTF16BE)) {
                m_Charset = Charset.forName("UTF-16BE");
                m_FileBOMType = FileBOMTypeCode.UTF_16BE;
            } else if (Arrays.equals(tmpSample2Bytes, BOM_UTF16LE)) {
                m_Charset = Charset.forName("UTF-16LE");
                m_FileBOMType = FileBOMTypeCode.UTF_16LE;
            }

            // 先頭3バイトがBOMかチェック
            tmpSample3Bytes = m_Reader.getBinary();
            if (Arrays.equals(tmpSample3Bytes, BOM_UTF8)) {
                m_Charset = Charset.forName("UTF-8");
                m_FileBOMType = FileBOMTypeCode.UTF_8;
            }
        }

        if (m_FileBOMType == FileBOMTypeCode.NONE) {  // BOM見つからず
            return m_Reader.getBinary();
        } else if (m_FileBOMType == FileBOMTypeCode.UTF_8) {
            return new byte[]{};
        } else {
            if (m_Reader.getBinary().length == 3) {
                return new byte[]{m_Reader.getBinary()[2]};
            } else {
                return new byte[]{};
            }
        }

    }

    @Override
    public void close() throws IOException {
        if (m_Reader != null) m_Reader.close();
    }

    // Method /////////////////////////////////////////////////////////////////

    public boolean read() throws IOException {

        // m_Lines is null when a chunk held no delimiter or ended in a CR. Keep reading until a
        // delimiter or the end of the file completes the line.
        do {
            // Each pass fills m_Lines, leaves it null to ask for another chunk, or reports no
            // data; a false result also clears m_Lines, so getLines never returns the previous
            // call's lines.
            if (!doRead()) {
                m_Lines = new String[]{};
                return false;
            }
        } while (m_Lines == null);

        return true;

    }

    /**
     * Reads one chunk, puts the carried-over bytes in front, splits the result and decides which
     * lines are complete. Returns true when it produced lines or buffered a chunk (m_Lines then
     * null), and false when nothing is left.
     */
    private boolean doRead() throws IOException {

        byte[] tmpReadBinary = null;
        String[] tmpStrings;

        if (m_EOF) {
            m_Lines = new String[]{};
            return false;
        }

        // m_EOF is not set here, so a later call asks the reader again. Within doRead, m_EOF is
        // set only when a chunk ends without a delimiter at the reader's EOF. Carried-over bytes
        // are still split when the reader finds no more data.
        if (!m_Reader.read(m_BufferSize) && m_BufferedBinary.length == 0) {
            // 読み込めるデータなし
            m_Lines = new String[]{};
            m_Position = m_Reader.position();
            return false;
        }

        if (m_BufferedBinary.length == 0) { // 前回の改行以降のデータがない場合
            tmpReadBinary = m_Reader.getBinary();
        } else { // 前回の改行以降のデータがある場合
            // Carried bytes go first so a line split across two chunks is decoded as one string.
            tmpReadBinary = Arrays.copyOf(m_BufferedBinary, m_BufferedBinary.length + m_Reader.getBinary().length);
            System.arraycopy(m_Reader.getBinary(), 0, tmpReadBinary, m_BufferedBinary.length, m_Reader.getBinary().length);
        }

        // In CRLF_CR_LF mode a CR that ends the chunk may be the first half of a CRLF, so the
        // chunk is kept whole and split together with the next one.
        byte[] tmpByteCR = STRING_CR.getBytes(m_Charset);
        // The search starts at length minus the CR width, so it matches only a CR that fills the
        // last bytes. At the reader's EOF no LF can follow, so such a chunk is split normally.
        if (m_LineDelimiterType == LineDelimiterTypeCode.CRLF_CR_LF && !m_Reader.isEOF()
                && lastIndexOf(tmpReadBinary, tmpByteCR, Math.max(0, tmpReadBinary.length - tmpByteCR.length)) >= 0) {
            m_BufferedBinary = tmpReadBinary;
            m_Lines = null;
            return true;
        }

        tmpStrings = convertBinary2MultiLineString(tmpReadBinary);

        // Example in CRLF_CR_LF mode: "a\r\nb\rc\n" becomes "a\nb\nc\n" and splits into a, b, c
        // and an empty last element; the empty element means the data ended on a delimiter, so it
        // is dropped and nothing is carried.
        if (tmpStrings[tmpStrings.length - 1].length() == 0) { // 最終行改行で終わる場合

            m_BufferedBinary = new byte[]{};
            m_Lines = Arrays.copyOf(tmpStrings, tmpStrings.length - 1);
            m_Position = m_Reader.position();

        } else { // 最終行改行で終わらない場合

            // Data ending without a delimiter at the reader's end is returned as the final line
            // and m_EOF is set, so later calls return false without reading.
            if (m_Reader.isEOF()) { // EOF

                m_EOF = true;
                m_BufferedBinary = new byte[]{};
                m_Lines = tmpStrings;
                m_Position = m_Reader.position();

            } else if (tmpStrings.length == 1) { // ファイルの先頭から（又は、前回の改行以降から）改行がなく、且つEOFじゃない場合

                // A chunk with no delimiter is carried whole and read() fetches the next chunk;
                // the buffer grows until a delimiter or the end appears.
                m_BufferedBinary = tmpReadBinary;
                m_Lines = null;

            } else { // ファイルの先頭から（又は、前回の改行以降から）改行がある場合

                // The last element is an unfinished line; its bytes, not the decoded string, are
                // carried, so a multi-byte character cut at the chunk edge is decoded whole next
                // time.
                m_Lines = Arrays.copyOf(tmpStrings, tmpStrings.length - 1);
                setBufferedBinary(tmpReadBinary);

            }
        }

        return true;

    }

    /**
     * Decodes with m_Charset and splits with limit -1, which keeps trailing empty strings; doRead
     * relies on an empty last element to tell that the data ended on a delimiter. In CRLF_CR_LF
     * mode CRLF is folded to LF before lone CRs are, so a CRLF yields one break rather than two.
     */
    private String[] convertBinary2MultiLineString(byte[] inBinary) {

        String tmpString = new String(inBinary, m_Charset);

        if (m_LineDelimiterType == LineDelimiterTypeCode.CRLF_CR_LF) {
            tmpString = tmpString.replaceAll(STRING_CRLF, STRING_LF);
            tmpString = tmpString.replaceAll(STRING_CR, STRING_LF);

            return tmpString.split(STRING_LF, -1);

        } else if (m_LineDelimiterType == LineDelimiterTypeCode.LF) {
            return tmpString.split(STRING_LF, -1);

        } else if (m_LineDelimiterType == LineDelimiterTypeCode.CRLF) {
            return tmpString.split(STRING_CRLF, -1);

        } else { // LineDelimiterTypeCode.CR
            return tmpString.split(STRING_CR, -1);

        }

    }

    /**
     * Finds the byte offset just after the last delimiter, keeps the bytes from there as
     * m_BufferedBinary and moves m_Position back by their count. Delimiter widths come from
     * m_Charset, so the offset is in bytes, not characters.
     */
    private void setBufferedBinary(byte[] inReadBinary) throws IOException {

        int tmpResult = -1;
        byte[] tmpByteCR = STRING_CR.getBytes(m_Charset);
        byte[] tmpByteLF = STRING_LF.getBytes(m_Charset);
        byte[] tmpByteCRLF = STRING_CRLF.getBytes(m_Charset);

        // CRLFベースの改行の場合の分岐
        if (m_LineDelimiterType == LineDelimiterTypeCode.CRLF_CR_LF) {

            int tmpLastIndexLF = lastIndexOf(inReadBinary, tmpByteLF);
            int tmpLastIndexCR;

            // Example with single-byte delimiters: in "ab\ncd\ref" the last LF is at 2, the CR
            // search starts at 3 and finds 5, and the cut moves to 6, leaving "ef"; in
            // "ab\rcd\nef" no CR follows the LF at 5, so the cut stays at 6. A CR directly before
            // the last LF lies before the search start and is not counted again.
            if (tmpLastIndexLF < 0) {
                // LFが存在しないため、CRのインデックスを取得
                tmpLastIndexCR = lastIndexOf(inReadBinary, tmpByteCR);
            } else {
                // LFの直後の位置を求める
                tmpResult = tmpLastIndexLF + STRING_LF.getBytes(m_Charset).length;
                // LFが見つかった位置以降を対象にしてCRのインデックスを取得
                tmpLastIndexCR = lastIndexOf(inReadBinary, tmpByteCR, tmpResult);
            }

            // 以下の場合は、CRのインデックスを改行インデックスとする
            // ・LFが無い
            // ・LFのインデックスよりCRのインデックスの方が大きい
            if (tmpResult <= tmpLastIndexCR) {
                // 以下の為に実インデックスの位置に変換
                // ・Bufferにいれるべきバイト配列の先頭の要素の位置を求める
                tmpResult = tmpLastIndexCR + STRING_CR.getBytes(m_Charset).length;
            }

        } else if (m_LineDelimiterType == LineDelimiterTypeCode.LF) {

            tmpResult = lastIndexOf(inReadBinary, tmpByteLF);

            // 改行文字を含めたインデックスにする
            if (tmpResult >= 0) {
                tmpResult = tmpResult + STRING_LF.getBytes(m_Charset).length;
            }

        } else if (m_LineDelimiterType == LineDelimiterTypeCode.CRLF) {

            tmpResult = lastIndexOf(inReadBinary, tmpByteCRLF);

            // 改行文字を含めたインデックスにする
            if (tmpResult >= 0) {
                tmpResult = tmpResult + STRING_CRLF.getBytes(m_Charset).length;
            }

        } else { // LineDelimiterTypeCode.CR

            tmpResult = lastIndexOf(inReadBinary, tmpByteCR);

            // 改行文字を含めたインデックスにする
            if (tmpResult >= 0) {
                tmpResult = tmpResult + STRING_CR.getBytes(m_Charset).length;
            }

        }

        if (tmpResult < 0) {
            // 改行無し
            m_BufferedBinary = inReadBinary;
        } else {
            // 最後の改行以降のデータをバッファに入れる
            m_BufferedBinary = Arrays.copyOfRange(inReadBinary, tmpResult, inReadBinary.length);
        }
        
        // Example in LF mode: a reader at 105 with chunk bytes "ab\ncd" leaves "cd" buffered and
        // m_Position 103, the offset of c.
        m_Position = m_Reader.position() - m_BufferedBinary.length;

    }

    private static int lastIndexOf(byte[] inTarget, byte[] inPattern) {

        return lastIndexOf(inTarget, inPattern, 0);

    }

    private static int lastIndexOf(byte[] inTarget, byte[] inPattern, int inFrom) {

        return lastIndexOf(inTarget, inPattern, inFrom, inTarget.length);

    }

    /**
     * Searches only inTarget[inFrom, inTo), scanning from the end, and returns the match index in
     * inTarget's own coordinates by adding inFrom back. Example: a pattern at 7 in a 10-byte array
     * with inFrom 6 is found at i = 1 of the copy and returned as 7. Returns -1 when the range is
     * shorter than the pattern or holds no match.
     */
    private static int lastIndexOf(byte[] inTarget, byte[] inPattern,
                                   int inFrom, int inTo) {

        byte[] tmpTarget = Arrays.copyOfRange(inTarget, inFrom, inTo);

        if (tmpTarget.length < inPattern.length) return -1;

        if (inPattern.length == 0) return inTarget.length;

        //末尾から順に一致するか調べる
        for (int i = tmpTarget.length - inPattern.length; i >= 0; i--) {
            byte[] tmpCompareTarget = Arrays.copyOfRange(tmpTarget, i, i + inPattern.length);
            if (Arrays.equals(tmpCompareTarget, inPattern)) return inFrom + i;
        }

        //一致するものがなかった
        return -1;

    }

    // Property ///////////////////////////////////////////////////////////////

    public String getFilePath() {
        return m_FilePath;
    }

    public File getFile() {
        return m_File;
    }

    public Charset getCharset() {
        return m_Charset;
    }

    public Charset getDefaultCharset() {
        return m_DefaultCharset;
    }

    public LineDelimiterTypeCode getLineDelimiterType() {
        return m_LineDelimiterType;
    }

    public long position() {
        return m_Position;
    }

    public FileBOMTypeCode getFileBOMType() {
        return m_FileBOMType;
    }

    /**
     * Empty before the first read and after a false read(); read() never returns with it null.
     */
    public String[] getLines() {
        return m_Lines;
    }

    public boolean exists() {
        return m_Exists;
    }

    public boolean isEOF() {
        return m_EOF;
    }

    /**
     * Zero when the file did not exist at construction, since no reader was opened.
     */
    public long length() throws IOException {
        if (m_Reader == null) {
            return 0;
        }

        return m_Reader.length();
    }

    public long getCurrentLength() throws IOException {
        if (m_Reader == null) {
            return 0;
        }

        return m_Reader.getCurrentLength();
    }
}
