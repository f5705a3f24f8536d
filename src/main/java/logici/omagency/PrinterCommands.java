package logici.omagency;

/**
 * ESC/POS commands for the Bluetooth printer's bit-image printing.
 */
public class PrinterCommands {
    /** ESC 3 n: line spacing of 24 dots, the height of one image stripe. */
    public static final byte[] SET_LINE_SPACING_24 = {0x1B, 0x33, 24};
    /** ESC 3 n: line spacing of 30 dots, for text after the image. */
    public static final byte[] SET_LINE_SPACING_30 = {0x1B, 0x33, 30};
    /** ESC * 33 nL nH: 24-dot double-density bit image, 255 columns wide. */
    public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33, (byte) 255, 0};
    /** LF: print and feed one line. */
    public static final byte[] FEED_LINE = {10};
}
