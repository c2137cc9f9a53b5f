// Stand-in for the Cocos2d-x engine's JS bridge (a host engine, not rebuilt): it stands for the
// game's JavaScript layer, printing each script Java hands it and keeping it for a run or test.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    /**
     * Runs no script and always returns 1, unlike the engine's native evalString.
     */
    public static int evalString(String script) {
        System.out.println("JS <- " + script);
        synchronized (scripts) {
            scripts.add(script);
        }
        return 1;
    }

    /** the scripts evaluated so far, oldest first */
    public static List<String> scripts() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }
}
