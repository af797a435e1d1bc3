/*
 * Runs the point24 MIDlet headless on a 128 by 128 screen and checks its canvas in two ways: by
 * calling its methods and fields directly, and by feeding key codes through the emulator's display
 * access. Key presses and paint captures both end with a task queued through callSerially, so each
 * assertion sees the state left by everything queued before it. Paints go to a Graphics subclass
 * that records each string as text@hex colour and each image as itself, so tests compare plain
 * lists. Hints are checked by a small recursive evaluator that also collects the numbers it reads.
 * The static display and canvas set once in startMidlet are shared by every test, so each test
 * depends on the menu state left by the one before.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts point24 once in the emulator with no window, then drives it with the keys the game reads.
 * Every test starts and ends on the menu with 开始 chosen; the tests run by name, so the rules
 * (dealing, elapsedTimeText, hintSearch) come first and job9Exit ends the run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Point24CanvasTest
{
    /**
     * Shared by all tests; set only by startMidlet.
     */
    static Display display;
    static Point24Canvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // The system class loader makes the MIDlet use the test's own Point24Canvas class, which
        // the cast and field reads below need. The size arguments give the 128 by 128 screen that
        // job1Start asserts.
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128",
            "128", "point24" });
        // Polls for up to 100 × 50 ms = 5 s until the MIDlet is current and has shown its canvas.
        for (int i = 0; i < 100 && canvas == null; i++)
        {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof point24)
            {
                display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
                canvas = (Point24Canvas) display.getCurrent();
            }
        }
        assertNotNull(canvas);
    }

    /** Runs on the emulator's event thread, after the key presses and paints before it. */
    static void onEventThread(final Runnable task) throws Exception
    {
        // The latch lets the test thread block until the queued task has really run.
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(() -> {
            task.run();
            done.countDown();
        });
        // Fails the test rather than hanging if the event thread does not reach the task within 5
        // seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Presses the keys as the emulator does, one after another. */
    static void press(int... keys) throws Exception
    {
        for (final int key : keys)
        {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        }
        // The empty task only returns once the presses queued above have been handled.
        onEventThread(() -> {});
    }

    static List<Object> shown() throws Exception
    {
        return shownAt(-1);
    }

    /**
     * What one paint draws, each string as text@colour and each image itself; seconds, unless
     * negative, is set as the counter just before.
     */
    static List<Object> shownAt(final int seconds) throws Exception
    {
        final List<Object> drawn = new ArrayList<Object>();
        // Only the calls the canvas's paint makes need overriding. Font and clip are ignored so
        // that no string is hidden. Colour is kept as unpadded hex, so black is "0" and red is
        // "ff0000".
        final Graphics g = new Graphics()
        {
            int color;

            public void setColor(int rgb)
            {
                color = rgb;
            }

            public void setFont(Font font)
            {
            }

            public void setClip(int x, int y, int width, int height)
            {
            }

            public void drawString(String text, int x, int y, int anchor)
            {
                drawn.add(text + "@" + Integer.toHexString(color));
            }

            public void drawImage(Image image, int x, int y, int anchor)
            {
                drawn.add(image);
            }
        };
        // Setting the counter and painting in one task means no other event-thread work runs
        // between them.
        onEventThread(() -> {
            if (seconds >= 0)
            {
                canvas.elapsed = seconds;
            }
            canvas.paint(g);
        });
        return drawn;
    }

    static Object call(String name) throws Exception
    {
        // Takes no parameters, so only argument-free methods such as dealCards and findSolution
        // can be called this way.
        Method method = Point24Canvas.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(canvas);
    }

    /** Checks that a hint uses the four cards once each and gives 24 in whole numbers. */
    static void assertGives24(String solution)
    {
        List<Integer> used = new ArrayList<Integer>();
        // A one-element array serves as a cursor shared by the mutually recursive expression and
        // operand.
        int[] at = { 0 };
        assertEquals(solution, 24, expression(solution, at, used));
        // The whole hint must be consumed, so trailing text fails here.
        assertEquals(solution.length(), at[0]);
        // The hand lives at indices 1, 2, 4 and 8 of cards.
        List<Integer> hand = new ArrayList<Integer>(Arrays.asList(canvas.cards[1],
            canvas.cards[2], canvas.cards[4], canvas.cards[8]));
        // Sorting both lists makes order irrelevant while still counting repeated values.
        Collections.sort(hand);
        Collections.sort(used);
        assertEquals(hand, used);
    }

    /** Works out a bracketed hint from position at, in whole numbers; the numbers read go to used. */
    static int expression(String text, int[] at, List<Integer> used)
    {
        // Works strictly left to right with no precedence, so "3+4×2" gives 14. Only brackets
        // group terms, as in the hints.
        int left = operand(text, at, used);
        // Stops at ')' without consuming it; the operand that opened the bracket checks and skips
        // it.
        while (at[0] < text.length() && text.charAt(at[0]) != ')')
        {
            char op = text.charAt(at[0]++);
            int right = operand(text, at, used);
            switch (op)
            {
                case '-':
                    left -= right;
                    break;
                case '+':
                    left += right;
                    break;
                // × is U+00D7. Any other operator, such as ÷, is treated as division and must
                // leave no remainder. For example, 8 ÷ 3 fails, and a zero divisor throws
                // ArithmeticException.
                case '\u00d7':
                    left *= right;
                    break;
                default:
                    assertEquals(text, 0, left % right);
                    left /= right;
            }
        }
        return left;
    }

    static int operand(String text, int[] at, List<Integer> used)
    {
        if (text.charAt(at[0]) == '(')
        {
            at[0]++;
            int value = expression(text, at, used);
            assertEquals(')', text.charAt(at[0]++));
            return value;
        }
        // Reads a run of digits. If no digit is found, Integer.valueOf gets an empty string and
        // throws.
        int start = at[0];
        while (at[0] < text.length() && Character.isDigit(text.charAt(at[0])))
        {
            at[0]++;
        }
        used.add(Integer.valueOf(text.substring(start, at[0])));
        return used.get(used.size() - 1);
    }

    /**
     * Writes the hand directly without touching solution, so the hint still belongs to the
     * previous hand.
     */
    static void setHand(int a, int b, int c, int d)
    {
        canvas.cards[1] = a;
        canvas.cards[2] = b;
        canvas.cards[4] = c;
        canvas.cards[8] = d;
    }

    @Test
    public void dealing() throws Exception
    {
        // Dealing is repeated 20 times to cover several random hands.
        for (int i = 0; i < 20; i++)
        {
            call("dealCards");
            int[] c = canvas.cards;
            // Visits indices 1, 2, 4 and 8. The inner loop compares each later index, so all four
            // values must differ and lie within 1 to 12.
            for (int n = 1; n <= 8; n *= 2)
            {
                assertTrue(c[n] >= 1 && c[n] <= 12);
                for (int m = n * 2; m <= 8; m *= 2)
                {
                    assertNotEquals(c[n], c[m]);
                }
            }
            assertGives24(canvas.solution);
        }
    }

    @Test
    public void elapsedTimeText() throws Exception
    {
        // Key 53 chooses 开始 on the menu, which opens the game screen where the time line is drawn.
        press(53);
        // 75 s is 1 × 60 + 15, so it reads 01:15.
        assertTrue(shownAt(75).contains("\u8017\u65f6\uff1a01:15@3366ff"));
        // At 120 s the over-time text replaces the minutes and seconds.
        assertTrue(shownAt(120).contains("\u8017\u65f6\uff1a \u8d85\u65f6\uff01 @3366ff"));
        press(-7);
    }

    @Test
    public void hintSearch() throws Exception
    {
        // Every whole-number way for this hand needs an exact division
        setHand(3, 8, 10, 12);
        String exact = (String) call("findSolution");
        assertTrue(exact, exact.contains("\u00f7"));
        assertGives24(exact);
        // No way to 24 at all
        setHand(1, 2, 5, 11);
        // "E" is what findSolution returns when no hint is found.
        assertEquals("E", call("findSolution"));
        // Only 6 ÷ (1 - 3 ÷ 4), whose inner division is inexact
        setHand(1, 3, 4, 6);
        assertEquals("E", call("findSolution"));
    }

    @Test(timeout = 10000)
    public void job1Start() throws Exception
    {
        assertSame(canvas, display.getCurrent());
        assertEquals(128, canvas.getWidth());
        assertEquals(128, canvas.getHeight());
        int before = canvas.elapsed;
        // The counter is still advancing while the menu is shown.
        Thread.sleep(1500);
        assertTrue(canvas.elapsed > before);
        List<Object> menu = shown();
        for (Image image : new Image[] { canvas.tile, canvas.titleImage, canvas.buttonImage,
            canvas.cardArrow })
        {
            assertNotNull(image);
            assertTrue(menu.contains(image));
        }
        // The menu labels are the last four strings drawn. Only the chosen one, 开始, is in the
        // highlight colour ffcc33.
        assertEquals(Arrays.asList("\u5f00     \u59cb@ffcc33", "\u5e2e     \u52a9@3366ff",
            "\u5173     \u4e8e@3366ff", "\u9000     \u51fa@3366ff"), menu.subList(
            menu.size() - 4, menu.size()));
        assertNotNull(canvas.cardBack);
        // The same images come from a stream that hands over at most 100 bytes a call.
        Constructor<?> make = new ShortReads().loadClass("Point24Canvas").getDeclaredConstructor();
        make.setAccessible(true);
        Object slow = make.newInstance();
        for (String name : new String[] { "tile", "cardArrow", "cardBack", "titleImage",
            "buttonImage" })
        {
            Field field = slow.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Image image = (Image) field.get(slow);
            assertNotNull(name, image);
            assertEquals(name, ((Image) Point24Canvas.class.getDeclaredField(name).get(canvas))
                .getHeight(), image.getHeight());
        }
    }

    /** Loads its own Point24Canvas, whose resource streams read and skip 100 bytes at most. */
    static class ShortReads extends ClassLoader
    {
        ShortReads()
        {
            super(Point24CanvasTest.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            // Every other class comes from the parent, so the copy shares Image and the emulator
            // classes with the test.
            if (!name.equals("Point24Canvas"))
            {
                return super.loadClass(name, resolve);
            }
            try
            {
                // The bytes come from the parent, but defining the class here makes this loader
                // its loader, so the class's resource lookups come through the override below.
                byte[] code = getParent().getResourceAsStream(name + ".class").readAllBytes();
                return defineClass(name, code, 0, code.length);
            }
            catch (IOException e)
            {
                throw new ClassNotFoundException(name, e);
            }
        }

        public InputStream getResourceAsStream(String name)
        {
            return new FilterInputStream(super.getResourceAsStream(name))
            {
                public int read(byte[] b, int off, int len) throws IOException
                {
                    // Caps each read at 100 bytes, so code that expects one read to fill its
                    // buffer gets only part of the data.
                    return super.read(b, off, Math.min(len, 100));
                }

                public long skip(long n) throws IOException
                {
                    return super.skip(Math.min(n, 100));
                }
            };
        }
    }

    static String highlighted() throws Exception
    {
        for (Object item : shown())
        {
            // Returns the first string in the highlight colour, or null if none is highlighted.
            if (item instanceof String && ((String) item).endsWith("@ffcc33"))
            {
                return (String) item;
            }
        }
        return null;
    }

    @Test
    public void job2Menu() throws Exception
    {
        // Key 50 moves up and wraps from 开始 to 退出. Key -2 moves down and wraps back. Key 56 moves
        // down to 帮助, and -1 moves back up.
        press(50);
        assertEquals("\u9000     \u51fa@ffcc33", highlighted());
        press(-2);
        assertEquals("\u5f00     \u59cb@ffcc33", highlighted());
        press(56);
        assertEquals("\u5e2e     \u52a9@ffcc33", highlighted());
        press(-1);
        assertEquals("\u5f00     \u59cb@ffcc33", highlighted());
    }

    @Test
    public void job3NewGame() throws Exception
    {
        // A stale counter of 50 shows that starting a game resets it. One tick may pass before the
        // paint, so 00:00 and 00:01 are both accepted.
        canvas.elapsed = 50;
        press(53);
        assertEquals(2, canvas.screen);
        List<Object> game = shown();
        assertTrue(game.contains("\u8017\u65f6\uff1a00:00@3366ff")
            || game.contains("\u8017\u65f6\uff1a00:01@3366ff"));
        int slot = 0;
        for (int n = 1; n <= 8; n *= 2, slot++)
        {
            int value = canvas.cards[n];
            String face = value == 11 ? "J" : value == 12 ? "Q" : String.valueOf(value);
            // Each card's value is drawn in blue and its face is the next item drawn, with 11 and
            // 12 shown as J and Q.
            int at = game.indexOf(value + "@3366ff");
            assertTrue(at >= 0);
            // Faces alternate black and red by slot.
            assertEquals(face + (slot % 2 == 0 ? "@0" : "@ff0000"), game.get(at + 1));
        }
        assertTrue(game.containsAll(Arrays.asList("\u63d0\u793a@3366ff", "\u62bd\u724c@3366ff",
            "\u8fd4\u56de@3366ff")));
        press(-7);
    }

    @Test
    public void job4DealAgain() throws Exception
    {
        press(-5);
        // The hand 1, 1, 1, 1 cannot make 24 and the hint is emptied. A valid hint afterwards
        // therefore proves that key 53 dealt a fresh hand.
        setHand(1, 1, 1, 1);
        canvas.solution = "";
        canvas.elapsed = 50;
        press(53);
        assertEquals(2, canvas.screen);
        // Dealing again also resets the counter, allowing at most one tick.
        assertTrue(canvas.elapsed <= 1);
        assertGives24(canvas.solution);
        press(-7);
    }

    @Test
    public void job5Hint() throws Exception
    {
        press(49, -6);
        List<Object> hint = shown();
        assertTrue(hint.contains("\u53c2\u8003\uff1a" + canvas.solution + "@3366ff"));
        assertTrue(hint.contains("\u6e05\u9664@3366ff"));
        assertGives24(canvas.solution);
        // The first -7 closes the hint but stays on the game screen. The second -7 returns to the
        // menu.
        press(-7);
        assertEquals(2, canvas.screen);
        assertTrue(shown().contains("\u8fd4\u56de@3366ff"));
        press(-7);
        assertEquals(1, canvas.screen);
    }

    static boolean timeShown() throws Exception
    {
        for (Object item : shown())
        {
            if (item.toString().startsWith("\u8017\u65f6"))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job6TimeDisplay() throws Exception
    {
        // Key 35 hides the time line, and the second 35 shows it again.
        press(35, -6);
        assertFalse(timeShown());
        int before = canvas.elapsed;
        Thread.sleep(1500);
        // The counter keeps running while its line is hidden.
        assertTrue(canvas.elapsed > before);
        press(35);
        assertTrue(timeShown());
        press(-7);
    }

    @Test
    public void job7Help() throws Exception
    {
        // Key 56 moves to 帮助 and -5 chooses it.
        press(56, -5);
        assertEquals(3, canvas.screen);
        List<Object> help = shown();
        for (String line : canvas.helpLines)
        {
            assertTrue(help.contains(line + "@3366ff"));
        }
        assertTrue(help.contains("\u8fd4\u56de@3366ff"));
        press(51, 50);
        assertEquals(1, canvas.screen);
    }

    @Test
    public void job8About() throws Exception
    {
        // Two presses of 56 reach 关于, and 53 chooses it.
        press(56, 56, 53);
        assertEquals(4, canvas.screen);
        List<Object> about = shown();
        for (String line : canvas.aboutLines)
        {
            assertTrue(about.contains(line + "@3366ff"));
        }
        assertTrue(about.contains("\u8fd4\u56de@3366ff"));
        // After -7 leaves 关于, two presses of 50 move the choice back up to 开始.
        press(-7, 50, 50);
        assertEquals(1, canvas.screen);
    }

    @Test
    public void job9Exit() throws Exception
    {
        // From 开始, 50 wraps to 退出.
        press(50);
        // Sent directly rather than through press, whose wait on the event thread would depend on
        // a MIDlet that is exiting. The loop then polls for up to 5 s.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(53);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof point24; i++)
        {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof point24);
    }
}
