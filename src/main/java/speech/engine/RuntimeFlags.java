/*
 * Exposes a static level fixed at 1, which TranslationEngine checks to choose its initialization
 * path.
 */
package speech.engine;

public class RuntimeFlags {
    private static int level = 1;

    public static int getLevel(){
        return RuntimeFlags.level;
    }
}
