// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP canvas that
// covers the whole screen, so getWidth() and getHeight() give the screen's size.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws IllegalStateException from addCommand and defines the KEY_SOFTKEY
 * constants. This stub accepts commands and has no such constants.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
