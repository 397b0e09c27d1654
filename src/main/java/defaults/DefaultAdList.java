package defaults;

/**
 * The six built-in app tiles of the exit screen, used when there is no exit-apps file. Index i of
 * both arrays forms one tile; each link holds "=" followed by the app's package name.
 */
public class DefaultAdList {
    /**
     * Adding or removing an entry needs the matching change in APP_NAMES, or tiles pair the wrong
     * name and link.
     */
    public static String[] APP_LINKS = {
            "https://play.google.com/store/apps/details?id=com.example.photoframes",
            "https://play.google.com/store/apps/details?id=com.example.collagemaker",
            "https://play.google.com/store/apps/details?id=com.example.sketcheffect",
            "https://play.google.com/store/apps/details?id=com.example.colorsplash",
            "https://play.google.com/store/apps/details?id=com.example.mirrorphoto",
            "https://play.google.com/store/apps/details?id=com.example.textonphoto"
    };
    /**
     * Display names, in APP_LINKS order.
     */
    public static String[] APP_NAMES = {
            "Photo Frames", "Collage Maker", "Sketch Effect", "Color Splash", "Mirror Photo", "Text on Photo"
    };
}
