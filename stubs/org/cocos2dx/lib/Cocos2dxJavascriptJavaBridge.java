// Stand-in for the engine's script bridge: there is no script engine, so it prints the script it is given.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println(value);
        return 1;
    }
}
