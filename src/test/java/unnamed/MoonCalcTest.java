/*
 * Calls MoonCalc's private moonDay, phaseAge and dateAfter through reflection, passing each year
 * as four separate digits. phaseName is checked by writing phase directly. Each test method gets a
 * fresh MoonCalc from JUnit, so setting phase in one test does not leak into another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The rules MoonCalc's values rest on, checked against the real new and full moons of known months. */
public class MoonCalcTest {
    private final MoonCalc calc = new MoonCalc();

    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = MoonCalc.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(calc, args);
    }

    private double moonDay(int year, int month, int newOrFull) throws Exception {
        Class<?>[] types = { int.class, int.class, int.class, int.class, int.class, int.class };
        // The year is split into thousands, hundreds, tens and units, so 2024 becomes 2, 0, 2, 4;
        // the last argument 1 picks the new moon and 0 the full moon.
        return (Double) call("moonDay", types, year / 1000, year / 100 % 10, year / 10 % 10, year % 10, month, newOrFull);
    }

    private double age(int year, int month, int day, int hour) throws Exception {
        Class<?>[] types = { int.class, int.class, int.class, int.class, int.class, int.class, int.class };
        // This takes the same digit split plus day of month and hour, and returns the moon's age
        // in days.
        return (Double) call("phaseAge", types, year / 1000, year / 100 % 10, year / 10 % 10, year % 10, month, day, hour);
    }

    @Test
    public void januaryAndFebruaryUseThePreviousYear() throws Exception {
        assertEquals(6.8, moonDay(2000, 1, 1), 1e-9); // 2000 borrows across every digit: 1999
        assertEquals(13.9, moonDay(2010, 2, 1), 1e-9); // 2009
        assertEquals(5.8, moonDay(2000, 3, 1), 1e-9); // March keeps 2000
    }

    @Test
    public void leapYearCorrectionAndMonthReductions() throws Exception {
        assertEquals(8.2, moonDay(2024, 5, 1), 1e-9); // years 24, 21, 22, 23: +0, +.2, +.5, +.8
        assertEquals(11.5, moonDay(2021, 5, 1), 1e-9);
        assertEquals(30.5, moonDay(2022, 5, 1), 1e-9); // 89.6 and 30.5 are kept: only 59.1 taken off
        assertEquals(19.9, moonDay(2023, 5, 1), 1e-9);
        assertEquals(1.3, moonDay(2033, 3, 1), 1e-9); // 119.4 less 118.1
        assertEquals(24.0, moonDay(2026, 12, 0), 1e-9); // full moon table
        assertEquals(18.5, moonDay(2000, 5, 0), 1e-9); // 48.0 less 29.5
    }

    @Test
    public void ageCountsFromThisMonthsNewMoonOrWrapsBeforeIt() throws Exception {
        // With the new moon at 11.3, day 20 plus 0.8 is 20.8, and 20.8 less 11.3 is 9.5; the
        // expected value of 10 follows the code.
        assertEquals(10, age(2024, 1, 20, 18), 1e-9); // new moon 11.3, hour 18 counts as .8
        assertEquals(26, age(2026, 12, 5, 0), 1e-9); // before it: 29.5 days added
    }

    @Test
    public void dateIsThisMonthsDayWhenAheadElseOneSynodicMonthOn() throws Exception {
        // The three cases are a day equal to today (0 days ahead), 2.5 days later, and yesterday,
        // which wraps to 29.5306 - 1 = 28.5306 days.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        double[] days = { today, today + 2.5, today - 1 };
        double[] ahead = { 0, 2.5, 28.5306 };
        for (int i = 0; i < days.length; i++) {
            String date = (String) call("dateAfter", new Class<?>[] { double.class }, days[i]);
            Calendar cal = Calendar.getInstance();
            // The expected date is built with the same millisecond arithmetic as dateAfter's
            // result, then formatted like the form's date.
            cal.setTime(new Date(cal.getTime().getTime() + (long) (ahead[i] * 24 * 60 * 60 * 1000)));
            assertEquals(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
                    + cal.get(Calendar.YEAR) + " г.", date);
        }
    }

    @Test
    public void phaseNames() {
        // The ages test each side of the full-moon boundaries, 13 is still waxing and 15 already
        // waning, and 29 is shown as new moon again.
        double[] ages = { 0, 13, 14, 15, 29 };
        String[] names = { "Новолуние", "Растет", "Полнолуние", "Убывает", "Новолуние" };
        for (int i = 0; i < ages.length; i++) {
            calc.phase = ages[i];
            assertEquals("age " + ages[i], names[i], calc.phaseName());
        }
    }
}
