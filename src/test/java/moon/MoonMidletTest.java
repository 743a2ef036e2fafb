/*
 * Launches MoonMidlet in MicroEmulator with no window, waits for its form, and then checks the
 * form's items against the values of the MoonCalc instance that the MIDlet holds in a private
 * field, read by reflection. The setup sets the midlet and form fields before each test, and every
 * test reads them. Dates are expected in the same unpadded day/month/year form the screen uses.
 * The picture is expected to follow age ranges, and the exit command is expected to hand control
 * back to the launcher.
 */
package moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import unnamed.MoonCalc;

/** Starts moon.MoonMidlet in MicroEmulator as the phone does and reads what it shows. */
public class MoonMidletTest {
    private MoonMidlet midlet;
    private Form form;

    @Before
    public void startOnThePhone() throws Exception {
        // The call may return before the MIDlet's form is on screen, which is why the polling loop
        // below waits for it.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "moon.MoonMidlet" });
        long end = System.currentTimeMillis() + 10000;
        // The loop polls every 50 ms for up to 10 s and needs both checks: the current MIDlet must
        // be a MoonMidlet, and its display must already show something.
        while (!(MIDletBridge.getCurrentMIDlet() instanceof MoonMidlet) || current() == null) {
            assertTrue("the MIDlet's form did not show", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        midlet = (MoonMidlet) MIDletBridge.getCurrentMIDlet();
        form = (Form) current();
    }

    /**
     * This reads the display of whichever MIDlet is current, so it only gives the form while
     * MoonMidlet is running.
     */
    private static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private String text(int index) {
        return ((StringItem) form.get(index)).getText();
    }

    /**
     * This is the same object the form was filled from, so the expectations follow today's
     * computed values rather than fixed numbers.
     */
    private MoonCalc calc() throws Exception {
        return (MoonCalc) field(MoonMidlet.class, "calc").get(midlet);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * This calls the public getter get_image1 to get_image8 by name; the assertSame checks rely on
     * each getter returning the same Image object every time.
     */
    private Image picture(int n) throws Exception {
        return (Image) MoonMidlet.class.getMethod("get_image" + n).invoke(midlet);
    }

    /**
     * Calendar months start at 0, hence the +1; 5 March 2024 gives "5/3/2024 г.".
     */
    private static String format(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + " г.";
    }

    @Test
    public void formShowsTodaysMoonInOrder() throws Exception {
        MoonCalc calc = calc();
        assertEquals("Фаза луны - 1.1", form.getTitle());
        assertEquals(8, form.size());
        // The null label belongs to the Spacer at index 5.
        String[] labels = { "Сегодня: ", "", "Возраст: ", "Видимость: ", "Состояние: ", null, "Сл. новолуние:  ",
                "Сл. полнолуние:  " };
        for (int i = 0; i < labels.length; i++) {
            assertEquals("label " + i, labels[i], form.get(i).getLabel());
        }
        assertEquals(format(Calendar.getInstance()), text(0));
        // The age is cut to whole days and the lit fraction to whole percent, so 0.734 shows as
        // "73 %".
        assertEquals((int) calc.phase + " дней", text(2));
        assertEquals((int) (calc.illumination * 100) + " %", text(3));
        assertEquals(calc.phaseName(), text(4));
        assertTrue(form.get(5) instanceof Spacer);

        // An age below 1.75 gives picture 1; each start reached sets n to its index plus 2, so 9.0
        // passes 1.75, 5.25 and 8.75 and gives 4; from 26.75 on it wraps back to 1.
        double[] starts = { 1.75, 5.25, 8.75, 12.25, 15.75, 19.25, 22.75 };
        int n = 1;
        for (int i = 0; i < starts.length; i++) {
            if (calc.phase >= starts[i]) n = i + 2;
        }
        if (calc.phase >= 26.75) n = 1;
        assertNotNull(picture(n));
        assertSame(picture(n), ((ImageItem) form.get(1)).getImage());
    }

    @Test
    public void nextNewAndFullMoonAreAheadOfToday() throws Exception {
        MoonCalc calc = calc();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String[] names = { "newMoonDay", "fullMoonDay" };
        for (int i = 0; i < names.length; i++) {
            double day = field(MoonCalc.class, names[i]).getDouble(calc);
            // If the day is still ahead this month, the gap is the plain difference; otherwise it
            // wraps by one synodic month, so today 20 and day 10.3 give 29.5306 - 9.7 = 19.8306
            // days.
            double days = day >= today ? day - today : 29.5306 - (today - day);
            Calendar cal = Calendar.getInstance();
            // The gap is added to now in milliseconds, truncated, and only the calendar day
            // reached is compared.
            cal.setTime(new java.util.Date(cal.getTime().getTime() + (long) (days * 24 * 60 * 60 * 1000)));
            assertEquals(names[i], format(cal), text(6 + i));
        }
    }

    @Test
    public void exitEndsTheMidletAndReturnsToThePhone() {
        midlet.commandAction(midlet.get_exitCommand(), form);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void pictureFollowsTheAgeRanges() throws Exception {
        // The ages sit on both sides of each edge: 5.24 is still picture 2, 26.74 is still 8 and
        // 26.75 is 1 again.
        double[] ages = { 0, 1, 1.75, 5.24, 5.25, 8.75, 12.25, 15.75, 19.25, 22.75, 26.74, 26.75 };
        int[] pictures = { 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 8, 1 };
        Field item = field(MoonMidlet.class, "moonImageItem");
        for (int i = 0; i < ages.length; i++) {
            calc().phase = ages[i];
            // Clearing the stored item before each call means the getter is expected to build it
            // again from the phase just set.
            item.set(midlet, null);
            assertSame("age " + ages[i], picture(pictures[i]), midlet.get_imageItemMoon().getImage());
        }
    }
}
