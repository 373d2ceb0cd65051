// Stand-in for JMAC (davaguine.jmac, Java port of Monkey's Audio, not served): a small APE header reader with only the members this app calls.
package davaguine.jmac.info;

/**
 * ID3 tag settings: the charset for tag text that is not Unicode.
 */
public class ID3Tag {
    private static String defaultEncoding = "iso8859-1";

    public static void setDefaultEncoding(String encoding) {
        defaultEncoding = encoding;
    }
}
