/*
 * Runs a 24-point card game on a Nokia full-screen canvas with a menu, a game screen, a help page
 * and an about page, chosen by the screen field. The constructor sizes the layout and cuts five
 * images out of one bundled resource. paint draws whichever screen is current, and keyPressed
 * changes screen, menuIndex, showHint and showTimer and then asks for a repaint. Starting or
 * redealing calls dealCards, which draws four distinct ranks until findSolution, built on applyOp
 * and the shared invalid flag, returns an expression reaching 24. A separate thread started by
 * startTimer adds one to elapsed each second under the canvas lock and repaints.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the same object is the body of the timer thread; the thread's
 * synchronized block and the synchronized keyPressed share this one monitor.
 */
final class Point24Canvas extends FullCanvas implements Runnable
{
    /**
     * Filled once by the constructor through loadImage, and any of them is null if its slice
     * failed to load. tile is cut into 24-pixel squares for the background, and cardArrow supplies
     * both the small menu arrow and the suit marks, picked out by clipping.
     */
    Image tile, cardArrow, cardBack, titleImage, buttonImage;
    /**
     * col and row are scratch counters reused by every paint loop; cardBit walks the card slots 1,
     * 2, 4, 8; elapsed counts seconds since the last deal and is written by both the timer thread
     * and keyPressed.
     */
    int col, row, cardBit, elapsed;
    /**
     * screen picks what paint draws: 1 menu, 2 game, 3 help, 4 about, 9 exit. menuIndex stays in
     * 0..3 by wrapping. invalid is set to 1 by applyOp on an inexact division and cleared by
     * findSolution after each tried expression; failCount is raised only by those divisions.
     */
    int failCount = 0, invalid = 0, menuIndex = 0, screen = 1;
    // 屏幕分辨率
    int width = 128, height = 128;
    // 屏幕偏移量
    int offsetX = 0, offsetY = 0;
    /**
     * showHint adds the solution line and turns the right label into clear; showTimer, flipped by
     * the pound key, hides or shows the elapsed-time line.
     */
    boolean showHint = false, showTimer = true;
    /**
     * text is overwritten by paint with the time label and then with each rank label; solution
     * holds the expression from the last successful deal, or the empty string before any deal.
     */
    public String text, solution = "";
    /**
     * Order matters: keyPressed maps menuIndex 0 to start, 1 to help, 2 to about and 3 to exit,
     * and its wrap from 0 upward jumps to 3, which assumes four items.
     */
    public String[] menuItems =
        { "\u5f00     \u59cb", //开始
            "\u5e2e     \u52a9", //帮助
            "\u5173     \u4e8e", //关于
            "\u9000     \u51fa" }; //退出
    /**
     * Nine slots so the four cards can sit at indices 1, 2, 4 and 8, one bit each; findSolution
     * relies on this to recognise a permutation by OR-ing indices to 15. Slots 0, 3, 5, 6 and 7
     * are not read.
     */
    public int[] cards =
        { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    /**
     * Index equals the op code of applyOp (0 minus, 1 plus, 2 divide, 3 times), so findSolution
     * prints the same index it evaluated.
     */
    public String[] operators =
        { "-", "+", "\u00f7", "\u00d7" };
    //减、加、除、乘
    public String[] helpLines =
        { "        ==\u4f7f\u7528\u6307\u5357==", //使用指南
            "\u5de6\u8f6f\u952e/\u6570\u5b57\u952e1\uff1a\u786e\u5b9a", //左软键/数字键1：确定
            "\u53f3\u8f6f\u952e/\u6570\u5b57\u952e3\uff1a\u8fd4\u56de", //右软键/数字键3：返回
            "\u6570\u5b57\u952e2/8\uff1a\u83dc\u5355\u4e0a\u4e0b", //数字键2/8：菜单上下
            "\u6570\u5b57\u952e5\uff1a\u91cd\u65b0\u62bd\u724c", //数字键5：重新抽牌
            "#\u952e\uff1a\u8017\u65f6\u63d0\u793a\u5f00\u5173" }; //#键：耗时提示开关
    /**
     * Drawn one per row on the about screen with the same row spacing as helpLines.
     */
    public String[] aboutLines =
        { "        == \u5173  \u4e8e ==", "  \u672c\u6e38\u620f\u7531Q7X\u7f16\u5199",
            "\u7279\u522b\u611f\u8c22\u5b9d\u5b9d\u7684\u652f\u6301",
            "  \u63a8\u8350\u53cc\u4eba\u6216\u591a\u4ebaPK", //  推荐双人或多人PK
            "\u5076\u66fe\u7528\u672c\u6e38\u620f\u5728 KFC",
            "\u72c2\u8d62\u5b9d\u5b9d\u7684\u9e21\u7c73\u82b1 : )" };

    // PNG文件头（签名及IHDR块开头），资源中只存放其余部分
    public static final byte[] pngHeader =
        { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D,
            0x0A, 0x1A, 0x0A, 0, 0,
            0, 0x0D, 0x49, 0x48, 0x44,
            0x52 };

    // PNG终止码
    public static final byte[] pngTrailer =
        { 0, 0, 0, 0, 0x49, 0x45,
            0x4E, 0x44, (byte) 0xAE, 0x42, 0x60,
            (byte) 0x82 };

    //构造函数
    Point24Canvas()
    {
        // width and height are read first because paint scales almost every position from them
        // rather than from fixed pixels.
        try
        {
            //判断屏幕分辨率参数
            //获取当前屏幕宽度
            width = getWidth();
            //获取当前屏幕高度
            height = getHeight();
            //根据屏幕高度设置屏幕偏移量
            switch (getHeight())
            {
                // Heights other than these four leave offsetX and offsetY at their initial 0. The
                // offsets move only the menu rows and arrow, the help and about text and the time
                // label; cards and bottom labels are placed from width and height alone.
                case 128:
                    //各坐标系从(offsetX,offsetY)开始，如标题
                    offsetX = 0;
                    offsetY = 0;
                    break;
                case 160:
                    offsetX = 0;
                    offsetY = 20;
                    break;
                case 208:
                    //居中
                    offsetX = 20;
                    offsetY = 20;
                    break;
                case 202:
                    //居中
                    offsetX = 30;
                    offsetY = 20;
                    break;
            }
            System.out.println("w=" + String.valueOf(width) + " h="
                + String.valueOf(height));
            System.out.println("px=" + String.valueOf(offsetX) + " py="
                + String.valueOf(offsetY));
            //读取图片
            tile = loadImage("y2k.bao", 2127, 99); //平铺
            // Each loadImage call reopens the resource, so every offset counts from the start of
            // the file and the five slices are independent of each other and of call order.
            cardArrow = loadImage("y2k.bao", 1839, 284); //箭头及花色
            cardBack = loadImage("y2k.bao", 1709, 126); //卡背
            titleImage = loadImage("y2k.bao", 120, 1585); //标题
            buttonImage = loadImage("y2k.bao", 4, 112); //底部按钮
        }
        catch (Exception e)
        {
            // If any step throws, the images not yet loaded stay null and the canvas is still
            // constructed.
            logError(e);
        }
    }

    //读取PNG
    private Image loadImage(String fileName, int offset, int length)
    {
        // Takes length bytes starting offset bytes into the resource, wraps them between pngHeader
        // and pngTrailer, and decodes the result. Example: the button slice of 112 bytes becomes
        // 16 + 112 + 12 = 140 bytes.
        byte[] bytes = null;
        byte[] tmpArray = null;

        // Skipping is done by readFully into a throwaway array, which throws EOFException if the
        // file is shorter than offset plus length; that lands in the catch below and yields null.
        try
        {
            // open stream to read from
            DataInputStream in = new DataInputStream(this.getClass()
                .getResourceAsStream("/" + fileName));
            // skip to the png
            in.readFully(new byte[offset]);
            // make a temporary array to read the png into because we have to add the header & footer
            tmpArray = new byte[length];
            // read it
            in.readFully(tmpArray, 0, length);
            // calculate number of total bytes
            int totalLength = length + pngHeader.length + pngTrailer.length;

            // make our real array
            int arrayPos = 0;
            // Filled in three runs sharing one running position, so header, slice and trailer sit
            // back to back with no gaps and arrayPos ends at totalLength.
            bytes = new byte[totalLength];

            // insert pngHeader
            for (int i = 0; i < pngHeader.length; i++)
            {
                bytes[arrayPos++] = pngHeader[i];
            }

            // insert tmpArray
            for (int i = 0; i < tmpArray.length; i++)
            {
                bytes[arrayPos++] = tmpArray[i];
            }

            // insert pngTrailer
            for (int i = 0; i < pngTrailer.length; i++)
            {
                bytes[arrayPos++] = pngTrailer[i];
            }

            // release memory
            in.close();
            in = null;
            tmpArray = null;
            System.gc();
        }
        catch (Exception e)
        {
            // Failures return null instead of throwing, so the caller receives a null image rather
            // than an exception.
            e.printStackTrace();
            Point24Canvas.logError(e);
            System.gc();
            // release memory
            tmpArray = null;
            return null;
        }

        // now create the image
        return Image
            .createImage(bytes, 0, bytes.length);
    }

    //绘画函数
    protected final void paint(Graphics g)
    {
        //设置字形(不同屏幕会有差别)
        g.setFont(Font
            .getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        // Each branch redraws its whole screen. Sprite pieces narrow the clip, and each branch
        // resets it to a 208-pixel square afterwards so the following text is not cut off.
        switch (screen)
        {
            // 显示主菜单屏幕
            case 1:
                //绘制背景底图
                g.drawImage(tile, 0, 0, Graphics.TOP | Graphics.LEFT);
                //绘制平铺背景
                for (col = 0; col <= (height / 24); col++)
                {
                    // Lays a grid of 24-pixel squares: each cell clips to (col*24-10, row*24-5)
                    // and draws tile one pixel up and left of that, so every cell shows tile's
                    // 24x24 area starting at (1,1). Both counts come from height; on a 128 screen
                    // height/24 is 5, giving six by six cells reaching x = 134.
                    for (row = 0; row <= (height / 24); row++)
                    {
                        g.setClip((col * 24) - 10, (row * 24) - 5, 24, 24);
                        g.drawImage(tile, (col * 24) - 11, (row * 24) - 6,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, 208, 208);
                //绘制标题
                g.drawImage(titleImage, width / 2 - 45, height / 10 - 5,
                    Graphics.TOP | Graphics.LEFT);
                //绘制底部按钮
                g.drawImage(buttonImage, width / 2 - 28, height - 15,
                    Graphics.TOP | Graphics.LEFT);

                //显示菜单项目
                g.setColor(0x3366ff);
                // Row y is col*(height/8)+47+offsetY; on a 128 screen with no offset the four rows
                // sit at 47, 63, 79 and 95.
                for (col = 0; col < menuItems.length; col++)
                {
                    if (col == menuIndex)
                    {
                        //绘制小的箭头
                        g.setClip(height / 5 + 3, col * (height / 8) + 50
                            + offsetY, 11, 7);
                        // The clip box is 11 by 7 at the row, while the image is placed 55 pixels
                        // higher, so only the band of cardArrow starting at y = 55 shows through.
                        g.drawImage(cardArrow, height / 5 + 3, col
                            * (height / 8) - 5 + offsetY, Graphics.TOP
                            | Graphics.LEFT);
                        g.setClip(0, 0, 202, 202);
                        //使用高亮颜色显示
                        g.setColor(0xffcc33);
                        // The selected row uses the highlight colour and the pen is set back
                        // afterwards so the following rows return to the normal blue.
                        g.drawString(menuItems[col], 45 + offsetX, col
                            * (height / 8) + 47 + offsetY, Graphics.TOP
                            | Graphics.LEFT);
                        g.setColor(0x3366ff);
                    }
                    else
                    {
                        g.drawString(menuItems[col], 45 + offsetX, col
                            * (height / 8) + 47 + offsetY, Graphics.TOP
                            | Graphics.LEFT);
                    }
                }
                System.gc();
                break;

            // 显示游戏屏幕
            case 2:
                //绘制平铺背景
                for (col = 0; col <= (height / 24); col++)
                {
                    for (row = 0; row <= (height / 24); row++)
                    {
                        g.setClip((col * 24) - 10, (row * 24) - 5, 24, 24);
                        g.drawImage(tile, (col * 24) - 11, (row * 24) - 6,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, 208, 208);
                //显示字体颜色
                g.setColor(0x3366ff);

                //显示耗时
                if ((elapsed / 60) >= 2)
                {
                    // From 120 seconds on the label is the timeout text; below that it is minutes
                    // and seconds padded to two digits, e.g. elapsed 75 gives 01 and 15, so 01:15.
                    text = " 超时！ ";
                }
                else
                {
                    if ((elapsed / 60) < 10)
                    {
                        text = "0" + String.valueOf(elapsed / 60) + ":";
                    }
                    else
                    {
                        text = String.valueOf(elapsed / 60) + ":";
                    }
                    if ((elapsed % 60) < 10)
                    {
                        text = text + "0" + String.valueOf(elapsed % 60);
                    }
                    else
                    {
                        text = text + String.valueOf(elapsed % 60);
                    }
                }
                // The label is built even when hidden, so a pound toggle shows its effect on the
                // repaint that keyPressed requests.
                if (showTimer == true)
                {
                    g.drawString(
                        "\u8017\u65f6\uff1a" + text, 32 + offsetX, height / 8
                            - 8, Graphics.TOP | Graphics.LEFT);
                }

                //4张卡片，col为显示位置，cardBit为牌的下标
                col = 0;
                // cardBit steps 1, 2, 4, 8 while col counts 0..3 for the on-screen slot. Card x is
                // col*(width/5+5)+width/8-8: on a 128-wide screen that is 8, 38, 68 and 98.
                for (cardBit = 1; cardBit <= 8; cardBit *= 2)
                {
                    g.setClip(col * (width / 5 + 5)
                        + width / 8 - 8, height / 5, 24, 30);
                    g.drawImage(cardBack, col * (width / 5 + 5)
                        + width / 8 - 8, height / 5, 0);
                    g.setClip(
                        col * (width / 5 + 5) + width / 8 - 8 + 4,
                        height / 5 + 3, 9, 10);
                    // The suit clip is 9 by 10 at the same spot on each card while cardArrow is
                    // shifted up by col*10, so slot 0 shows image rows 0..9, slot 1 rows 10..19,
                    // and so on.
                    g.drawImage(cardArrow, col * (width / 5 + 5)
                        + width / 8 - 8 + 4, height / 5 + 3
                        - (col * 10), 0);
                    g.setClip(0, 0, 208, 208);
                    g.setColor(0x3366ff);
                    // The raw value goes under the card; a two-digit 10 starts at x+16 instead of
                    // x+20, 4 pixels further left than single digits.
                    if (cards[cardBit] == 10)
                    {
                        g
                            .drawString(String
                                .valueOf(cards[cardBit]),
                                col * (width / 5 + 5) + 16,
                                height / 5 + 42, Graphics.TOP
                                    | Graphics.LEFT);
                    }
                    else
                    {
                        g
                            .drawString(String
                                .valueOf(cards[cardBit]),
                                col * (width / 5 + 5) + 20,
                                height / 5 + 42, Graphics.TOP
                                    | Graphics.LEFT);
                    }
                    // Colour alternates by slot, black for slots 0 and 2 and red for 1 and 3, and
                    // applies to the rank label drawn next.
                    if (col % 2 == 0)
                    {
                        g.setColor(0x000000);
                    }
                    else
                    {
                        g.setColor(0xff0000);
                    }
                    // Ranks 11 to 13 show as letters in the corner; any other value prints as its
                    // number, while the label under the card stays numeric.
                    switch (cards[cardBit])
                    {
                        case 11:
                            text = "J";
                            break;
                        case 12:
                            text = "Q";
                            break;
                        case 13:
                            text = "K";
                            break;
                        default:
                            text = String.valueOf(cards[cardBit]);
                            break;
                    }
                    // In the corner, 10 starts at offset 8 instead of 14, 6 pixels further left.
                    if (cards[cardBit] == 10)
                    {
                        g.drawString(text, col * (width / 5 + 5)
                            + width / 8 - 8 + 8, height / 5 + 16,
                            Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawString(text, col * (width / 5 + 5)
                            + width / 8 - 8 + 14, height / 5 + 16,
                            Graphics.TOP | Graphics.LEFT);
                    }
                    col++;
                }
                //消息
                g.setClip(0, 0, 208, 208);
                g.setColor(0x3366ff);
                // The left and middle labels name the two select actions keyPressed takes on this
                // screen: hint for 1 or -6, redeal for 5 or -5.
                g.drawString("\u63d0\u793a", 1, height - 13, Graphics.TOP
                    | Graphics.LEFT); //提示
                g.drawString("\u62bd\u724c", width / 2 - 13, height - 13,
                    Graphics.TOP | Graphics.LEFT); //抽牌
                // While the hint is open the right label reads clear, because the back keys then
                // only close the hint; otherwise they return to the menu. The hint line sits at
                // height*7/10, y = 89 on a 128 screen.
                if (showHint == true)
                {
                    g.drawString("参考：" + solution, 1, height * 7 / 10,
                        Graphics.TOP | Graphics.LEFT);
                    //清除
                    g.drawString("\u6e05\u9664", width - 26, height - 13,
                        Graphics.TOP |
                        Graphics.LEFT);
                }
                else
                {
                    //返回
                    g.drawString("\u8fd4\u56de", width - 26, height - 13,
                        Graphics.TOP |
                        Graphics.LEFT);
                }
                break;
            // 显示帮助屏幕
            case 3:
                //绘制平铺背景
                for (col = 0; col <= (height / 24); col++)
                {
                    for (row = 0; row <= (height / 24); row++)
                    {
                        g.setClip((col * 24) - 10, (row * 24) - 5, 24, 24);
                        g.drawImage(tile, (col * 24) - 11, (row * 24) - 6,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, 208, 208);
                g.setColor(0x3366ff);
                // Rows start at height/8-8 and step height/8+2; on a 128 screen the six lines sit
                // at y = 8, 26, 44, 62, 80 and 98.
                for (col = 0; col < helpLines.length; col++)
                {
                    g.drawString(helpLines[col], 5 + offsetX, col
                        * (height / 8 + 2) + height / 8 - 8, Graphics.TOP
                        | Graphics.LEFT);
                }
                g.drawString("\u8fd4\u56de", width - 26, height - 13, Graphics.TOP
                    | Graphics.LEFT);
                break;
            // 显示关于对话框
            case 4:
                //绘制平铺背景
                for (col = 0; col <= (height / 24); col++)
                {
                    for (row = 0; row <= (height / 24); row++)
                    {
                        g.setClip((col * 24) - 10, (row * 24) - 5, 24, 24);
                        g.drawImage(tile, (col * 24) - 11, (row * 24) - 6,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(0, 0, 208, 208);
                g.setColor(0x3366ff);
                for (col = 0; col < aboutLines.length; col++)
                {
                    // Same spacing as the help screen, indented 5 pixels further.
                    g.drawString(aboutLines[col], 10 + offsetX, col
                        * (height / 8 + 2) + height / 8 - 8, Graphics.TOP
                        | Graphics.LEFT);
                }
                g.drawString("\u8fd4\u56de", width - 26, height - 13, Graphics.TOP
                    | Graphics.LEFT);
                break;
            // keyPressed only sets screen to 9 and requests a repaint; the app actually ends here,
            // from paint, through point24.exit.
            case 9:
                point24.exit();
                break;
            // 缺省情况
            default:
                break;
        }
        // 强制进行垃圾收集
        System.gc();

    }

    //按键触发
    protected final synchronized void keyPressed(int key)
    {
        // The negative values are device codes for the arrow and soft keys. Every press ends with
        // a repaint.
        row = getGameAction(key);
        getKeyName(key);
        text = "";
        if (screen >= 1)
        {
            // The outer switch is on the raw key code, not on the game action in row; keys without
            // a case change nothing and only repaint.
            switch (key)
            {
                case -6:
                case KEY_NUM1:
                case -5:
                case KEY_NUM5:
                    switch (screen)
                    {
                        case 1: //主界面
                            // Start deals fresh cards and zeroes elapsed before entering the game,
                            // so the time shown runs from the deal; help, about and exit only
                            // change screen.
                            switch (menuIndex)
                            {
                                case 0: //开始游戏
                                    //重新开启游戏
                                    dealCards();
                                    // 计时器清零重置
                                    elapsed = 0;
                                    screen = 2;
                                    break;
                                case 1: //帮助
                                    screen = 3;
                                    break;
                                case 2: //关于
                                    screen = 4;
                                    break;
                                case 3: //退出
                                    screen = 9;
                                    break;
                            }
                            break;
                        case 2: //游戏过程
                            // On the game screen the four select keys split into two pairs; on the
                            // help and about screens they do nothing.
                            switch (key)
                            {
                                // showHint is left as it is, so an open hint then shows the new
                                // deal's solution.
                                case KEY_NUM5:
                                case -5:
                                    //重新开启游戏
                                    dealCards();
                                    // 计时器清零重置
                                    elapsed = 0;
                                    break;
                                case KEY_NUM1:
                                case -6:
                                    //显示提示
                                    showHint = true;
                                    break;
                            }
                            break;
                    }
                    break;
                case KEY_NUM2:
                case -1:
                    // Up and down act only on the menu and wrap: up from 0 gives 3, down from 3
                    // reaches 4, equal to menuItems.length, and becomes 0.
                    if (screen == 1)
                    {
                        menuIndex--;
                        if (menuIndex < 0)
                        {
                            menuIndex = 3;
                        }
                    }
                    break;
                case KEY_NUM8:
                case -2:
                    if (screen == 1)
                    {
                        menuIndex++;
                        if (menuIndex == menuItems.length)
                        {
                            menuIndex = 0;
                        }
                    }
                    break;
                // Pound flips showTimer on every screen, not only during a game.
                case KEY_POUND: //#
                    if (showTimer == true)
                    {
                        showTimer = false;
                    }
                    else
                    {
                        showTimer = true;
                    }
                    break;
                case KEY_NUM3:
                case -7:
                    // Back keys close an open hint and stay in the game; in every other case,
                    // including on the menu itself, they go to the menu without touching showHint.
                    if (screen == 2 && showHint == true)
                    {
                        screen = 2;
                        showHint = false;
                    }
                    else
                    {
                        screen = 1;
                    }
                    break;
            }
        }
        this.repaint();
    }

    //计时线程运作的方法
    public final void run()
    {
        // Runs once, before the loop, through the Nokia DeviceControl API.
        DeviceControl.setLights(0, 98);
        // The loop has no exit. Each pass sleeps a second, then adds one to elapsed while holding
        // the lock keyPressed also holds, so a reset to 0 during a key press cannot interleave
        // with the increment.
        for (;;)
        {
            try
            {
                Thread.sleep(1000L);
                synchronized (this)
                {
                    elapsed++;
                }
                repaint();
                System.gc();
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged and the loop goes on, so interrupting the thread
                // does not stop it.
                logError(e);
            }
        }
    }

    //计时线程开始运作
    public final void startTimer()
    {
        // Each call starts another thread on this canvas, and each adds one per second, so two
        // calls would make elapsed count twice as fast; point24 calls it once.
        Thread t = new Thread(this);
        t.start();
    }

    //计算结果,op:0-3,-;+;/;*
    private int applyOp(int op, int left, int right)
    {
        // Returns -1 without computing once invalid is set, so in a nested expression an inexact
        // inner division turns every outer step into -1 as well, and findSolution rejects the
        // whole expression through its invalid test. Example: 7÷2 leaves remainder 1, sets invalid
        // and returns -1. A zero divisor leaves the result at -1 without setting invalid.
        int result = -1;
        if (invalid == 0)
        {
            switch (op)
            {
                case 0:
                    result = left - right;
                    break;
                case 1:
                    result = left + right;
                    break;
                case 2:
                    //除数不能为零
                    if (right != 0)
                    {
                        //不能出现不整除的情况,将无效标志置为1
                        if (left % right != 0)
                        {
                            invalid = 1;
                            failCount++;
                        }
                        else
                        {
                            result = left / right;
                        }
                    }
                    break;
                case 3:
                    result = left * right;
                    break;
            }
        }
        return result;
    }

    //随机抽取4张牌
    private void dealCards()
    {
        // Loops until a hand passes two checks, four distinct ranks and a result other than E from
        // findSolution, which also leaves solution set for the hint.
        boolean generated = false;
        //使用当前时间作为随机种子
        Random rand = new Random(System.currentTimeMillis());
        int n = 0;
        while (!generated)
        {
            for (n = 1; n <= 8; n *= 2)
            {
                // In Java the remainder takes the sign of the dividend, so nextInt() % 12 lies in
                // -11..11. abs maps this to 0..11, and +1 gives 1..12. For example, -25 gives -1,
                // then 1, then 2.
                //随机生成1-12的纸牌数字
                cards[n] = Math.abs(rand.nextInt() % 12) + 1;
            }
            // 检查随机生成的牌组有无重复
            generated = true;
            // Compares each slot only with the higher slots (1 with 2, 4, 8; 2 with 4, 8; 4 with
            // 8), covering all six pairs once.
            for (n = 1; n <= 8; n *= 2)
            {
                for (int m = n * 2; m <= 8; m *= 2)
                {
                    // 出现重复
                    if (cards[n] == cards[m])
                    {
                        generated = false;
                    }
                }
            }
            if (generated == true)
            {
                // 检查这4张牌能否算出24点
                solution = findSolution();
                // findSolution answers E when no expression reaches 24, so such a hand is thrown
                // away and redrawn.
                if (solution == "E")
                {
                    // 无解，重新抽取
                    generated = false;
                }
            }
        }
    }

    //检查是否能算出24点
    private String findSolution()
    {
        // Tries every order of the four cards, every choice of three operators and five bracket
        // shapes, returning the first expression that gives exactly 24 using only whole-number
        // divisions. That is 24 orders times 64 operator triples times 5 shapes, at most 7680
        // evaluations, and E when none match.
        boolean found = false;
        int n1, n2, n3, n4, op1, op2, op3, result;
        String tmp = "";

        try
        {
            // 顺序枚举4个数字可能出现的位置
            for (n1 = 1; n1 <= 8; n1 *= 2)
            {
                for (n2 = 1; n2 <= 8; n2 *= 2)
                {
                    for (n3 = 1; n3 <= 8; n3 *= 2)
                    {
                        // Each index is one bit, so OR-ing the four gives 15 only when 1, 2, 4 and
                        // 8 all appear, which makes it a permutation; e.g. 1, 2, 2, 8 gives 11 and
                        // is skipped.
                        for (n4 = 1; n4 <= 8; n4 *= 2)
                        {
                            // 4张牌是否都使用了
                            if ((n1 | n2 | n3 | n4) == 15)
                            {
                                // 顺序枚举3个运算符
                                for (op1 = 0; op1 <= 3; op1++)
                                {
                                    for (op2 = 0; op2 <= 3; op2++)
                                    {
                                        // invalid must be 0 when each shape starts, which is why
                                        // it is cleared after every test; without that, one
                                        // inexact division would block every later attempt.
                                        for (op3 = 0; op3 <= 3; op3++)
                                        {
                                            // ((a op1 b) op2 c) op3 d
                                            result = applyOp(op3, applyOp(op2,
                                                applyOp(op1, cards[n1],
                                                    cards[n2]), cards[n3]),
                                                cards[n4]);
                                            // 检查这一组合的结果
                                            if ((invalid == 0)
                                                && (result == 24))
                                            {
                                                // 生成表达式
                                                tmp = "((" + cards[n1]
                                                    + operators[op1] + cards[n2]
                                                    + ")" + operators[op2]
                                                    + cards[n3] + ")"
                                                    + operators[op3]
                                                    + cards[n4];
                                                // The printed form follows the same tree as the
                                                // evaluation, e.g. cards 1, 2, 3, 4 with plus, plus,
                                                // times give ((1+2)+3)×4 = 24.
                                                found = true;
                                                return tmp;
                                            }
                                            // 重置无效标志
                                            invalid = 0;

                                            // a op1 ((b op2 c) op3 d)
                                            result = applyOp(op1, cards[n1],
                                                applyOp(op3,
                                                    applyOp(op2, cards[n2],
                                                        cards[n3]), cards[n4]));
                                            if ((invalid == 0)
                                                && (result == 24))
                                            {
                                                // 生成表达式
                                                tmp = cards[n1]
                                                    + operators[op1] + "(("
                                                    + cards[n2]
                                                    + operators[op2] + cards[n3]
                                                    + ")" + operators[op3]
                                                    + cards[n4] + ")";
                                                found = true;
                                                return tmp;
                                            }
                                            // 重置无效标志
                                            invalid = 0;
                                            // (a op1 (b op2 c)) op3 d
                                            result = applyOp(op3,
                                                applyOp(op1, cards[n1],
                                                    applyOp(op2, cards[n2],
                                                        cards[n3])), cards[n4]);
                                            if ((invalid == 0)
                                                && (result == 24))
                                            {
                                                // 生成表达式
                                                tmp = "(" + cards[n1]
                                                    + operators[op1] + "("
                                                    + cards[n2]
                                                    + operators[op2] + cards[n3]
                                                    + "))" + operators[op3]
                                                    + cards[n4];
                                                found = true;
                                                return tmp;
                                            }
                                            // 重置无效标志
                                            invalid = 0;
                                            // a op1 (b op2 (c op3 d))
                                            result = applyOp(op1, cards[n1],
                                                applyOp(op2, cards[n2],
                                                    applyOp(op3, cards[n3],
                                                        cards[n4])));
                                            if ((invalid == 0)
                                                && (result == 24))
                                            {
                                                // 生成表达式
                                                tmp = cards[n1]
                                                    + operators[op1] + "("
                                                    + cards[n2]
                                                    + operators[op2] + "("
                                                    + cards[n3]
                                                    + operators[op3] + cards[n4]
                                                    + "))";
                                                found = true;
                                                return tmp;
                                            }
                                            // 重置无效标志
                                            invalid = 0;
                                            // (a op1 b) op2 (c op3 d)
                                            result = applyOp(op2, applyOp(op1,
                                                cards[n1], cards[n2]), applyOp(op3,
                                                cards[n3], cards[n4]));

                                            // Here both pairs are computed before op2 joins them,
                                            // e.g. cards 1, 2, 3, 5 with plus, times, plus give
                                            // (1+2)×(3+5) = 24.
                                            if ((invalid == 0)
                                                && (result == 24))
                                            {
                                                // 生成表达式
                                                tmp = "("
                                                    + cards[n1]
                                                    + operators[op1]
                                                    + cards[n2]
                                                    + ")"
                                                    + operators[op2]
                                                    + "("
                                                    + cards[n3]
                                                    + operators[op3]
                                                    + cards[n4]
                                                    + ")";
                                                found = true;
                                                return tmp;
                                            }

                                            // 重置无效标志
                                            invalid = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no return fired inside the loops; if an exception is caught
            // instead, tmp is still the empty string and that is returned.
            if (found == false)
            {
                tmp = "E";
            }
        }
        catch (Exception e)
        {
            logError(e);

        }
        // 返回运算结果
        return tmp;
    }

    // 记录错误,调试用
    public static void logError(Exception e)
    {
        e.toString();
    }
}
