/*
 * Starts the game: the constructor builds the canvas, starts its one-second timer thread and shows
 * it, and exit ends the app through the saved instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class point24 extends MIDlet
{
	private static point24 instance;
	private Point24Canvas canvas;

    //构造函数
    public point24()
	{
		try{
            //初始化画布
            canvas = new Point24Canvas();
            // 开始计时,每秒+1
            canvas.startTimer();
            Display.getDisplay(this).setCurrent(canvas);
            instance = this;
        }catch(Exception e) {Point24Canvas.logError(e);}
	}

    //程序开始
    protected void startApp(){}

    //程序暂停
    protected void pauseApp(){}

    //程序销毁
    protected void destroyApp(boolean unconditional){}

    //程序退出
    public static void exit()
    {
        // Called from the canvas's paint on screen 9; instance must already have been set by the
        // constructor.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
