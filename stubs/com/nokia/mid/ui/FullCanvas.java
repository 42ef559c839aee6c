/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no registry serves.
 * A plain full-screen Canvas: the whole screen is the game's and the soft keys reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
