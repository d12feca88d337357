/*
 * Global theme values that UI code reads directly: 24-bit RGB colors, a flag, a padding size, four
 * proportional fonts and default soft-key labels. Every field is public static and not final, so
 * an assignment changes the value for all later readers.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * UI colors, fonts and soft-key labels.
 * All colors are 24-bit RGB values.
 */
public final class Theme {
    // --- Colors ---

    public static int accentColor = 0x223377;

    public static int borderColor = 0x223377;
    public static int focusColor = 0x223377;

    public static int titleColor = 0x425397;
    public static int textColor = 0x223377;
    public static int linkColor = 0x425397;
    /**
     * Read as 0xRRGGBB, 0x2407DB is red 0x24, green 0x07, blue 0xDB.
     */
    public static int backgroundColor = 0x2407DB;
    public static int selectionColor = 0x4427FB;
    public static int shadowColor = 0xB0C2C8;
    public static int lightColor = 0xDDDDFF;
    public static int whiteColor = 0xFFFFFF;
    public static int mutedColor = 0x888888;
    public static int softColor = 0xDDDDFF;
    public static int dividerColor = 0x567CFE;
    public static int inputColor = 0xDDE7EC;
    public static int inputBorderColor = 0xDDE7EC;
    public static int dimColor = 0x444444;
    public static int placeholderColor = 0xAAAAAA;
    public static int menuTextColor = 0x223377;
    public static int iconColor = 0xACC2D8;

    public static boolean debugMode = false;

    public static int paddingSize = 7;

    // --- Typography ---
    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Fonts are created once, when the class is initialized, from the MIDP Font factory in bold or
     * plain at medium or small size.
     */
    public static Font boldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // --- Soft-key / Menu label defaults ---
    public static String cancelLabel = "CANCEL";
    /**
     * Default label text; assigning a new string replaces it for every screen that reads it
     * afterwards.
     */
    public static String selectLabel = "SELECT";
    public static String actionsLabel = "ACTIONS";
    public static String menuLabel = "MENU";

}
