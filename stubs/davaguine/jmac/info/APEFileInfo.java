// Stand-in for JMAC (davaguine.jmac, Java port of Monkey's Audio, not served): a small APE header reader with only the members this app calls.
package davaguine.jmac.info;

/**
 * What APEHeader.Analyze finds in an APE file's header.
 */
public class APEFileInfo {
    public int nVersion;             // file version * 1000 (3.99 = 3990)
    public int nCompressionLevel;    // 1000 fast ... 5000 insane
    public int nFormatFlags;
    public int nTotalFrames;
    public int nBlocksPerFrame;
    public int nFinalFrameBlocks;
    public int nChannels;
    public int nSampleRate;
    public int nBitsPerSample;
    public int nBytesPerSample;
    public int nBlockAlign;
    public int nWAVHeaderBytes;
    public int nWAVDataBytes;
    public int nWAVTerminatingBytes;
    public int nWAVTotalBytes;
    public int nAPETotalBytes;
    public int nTotalBlocks;         // samples per channel
    public int nLengthMS;
    public int nAverageBitrate;      // kbit/s of the APE file
    public int nDecompressedBitrate; // kbit/s of the PCM data
    public int nJunkHeaderBytes;     // bytes before the APE data (e.g. an ID3v2 tag)
}
