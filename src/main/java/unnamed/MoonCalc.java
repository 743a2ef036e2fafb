/*
 * Works out the moon's age, its lit fraction and the next new and full moon dates for the device's
 * current date and time. The constructor runs init, which splits the four-digit year into digits
 * and passes them to moonDay once for the new moon and once for the full moon, then to phaseAge.
 * The results are kept in fields that the public string methods read later. dateAfter counts
 * forward from the dayOfMonth that init stored.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class MoonCalc {
	private int dayOfMonth;
	public double phase;
	public double illumination;
	private double newMoonDay;
	private double fullMoonDay;
	/* новолунные значения */
	public double[] thousandsOffsets = {0.0, 13.9, 27.7, 12.1, 25.9, 10.3, 24.2};
	public double hundredsOffsets[]  = {0.0,  4.3,  8.7, 13.0, 17.4, 21.7, 26.0,
					    0.8,  5.2,  9.5};
	public double tensOffsets[]      = {0.0,  9.3, 18.6, 27.9,  7.6, 16.9, 26.2,
					    6.0, 15.3, 24.6};
	public double unitsOffsets[]     = {0.0, 18.6,  7.8, 26.4, 15.5,  4.6, 23.3,
					   12.4,  1.5, 20.2};
	public double monthOffsetsNew[]  = {13.4, 11.9, 24.2, 22.6, 22.0, 20.6, 20.0,
                                            18.4, 17.0, 16.6, 15.1, 14.8};
	public double monthOffsetsFull[] = {28.2, 26.7,  9.5,  7.9,  7.3,  5.8,  5.3,
                                             3.6,  2.2,  1.9,  0.3,  0.0};
	/**
	 * Rounds half away from floor: 2.5 gives 3 and 2.4 gives 2, while -1.625 gives -2.
	 */
	private static double round(double d) { return Math.abs(d - Math.floor(d)) >= 0.5 ? Math.ceil(d) : Math.floor(d); }
	private double round(float r) { return round((double) r); }
	private double moonDay(int thousands, int hundreds, int tens, int units, int month, int newOrFull) {
		double res;
		// In January and February the year digits drop by one with borrow, so 2000 is read as
		// 1999.
		if (month==1 || month==2) {
			if (--units < 0) {
				units = 9;
				tens--;
			}
			if (tens < 0) {
				tens = 9;
				hundreds--;
			}
			if (hundreds < 0) {
				hundreds = 9;
				thousands--;
			}
		}
		res = 0;
		// A digit outside a table's range adds nothing, and the thousands table covers only 0 to
		// 6.
		if (thousands>=0 & thousands<=6) res += thousandsOffsets[thousands];
		if (hundreds >=0 & hundreds <=9) res += hundredsOffsets [hundreds];
		if (tens     >=0 & tens     <=9) res += tensOffsets     [tens];
		if (units    >=0 & units    <=9) res += unitsOffsets    [units];
		if (newOrFull==1)  res += monthOffsetsNew [month-1];
		else res += monthOffsetsFull[month-1];
		double dn = tens*10+units; // the last two digits of the year
		dn %= 4; 		   // leap-year correction
		if (dn == 1) res += .2;
		if (dn == 2) res += .5; 
		if (dn == 3) res += .8;
		// For 2024 the century term is round(0.75 * 20 - 1.625), which is round(13.375), or 13.
		res += round(.75 * (thousands*10 + Math.floor(hundreds)) - 1.625);
		// reduce to a single lunar month
		if (res>119.1) res -= 118.1;
		if (res>89.6)  res -= 88.6;
		if (res>60.1)  res -= 59.1;
		if (res>30.5)  res -= 29.5;
		return round(res*10)/10.0;
	}
	private double phaseAge(int thousands, int hundreds, int tens, int units, int month, int day, int hour) {
		double moon, moonAge;
		moon = moonDay(thousands, hundreds, tens, units, month, 1);
		// A zero new-moon day gives age 0, which phaseName reports as a new moon.
		if (moon == 0) return 0;
		moonAge = Math.floor(day) + ((round((hour/24.0)*10)/10.0));
		moonAge -= moon;
		// A day before this month's new moon is counted from the previous one. On day 20 at 12:00
		// with the new moon at 11.3, the age is 20.5 - 11.3 = 9.2, which gives a phase of 10.
		if (moonAge < 0) moonAge += 29.5;
		return Math.floor(moonAge)+1;
	}
	public MoonCalc() { init(); } // public constructor
	private void init() {
		Calendar cal = Calendar.getInstance();
		int curYear  = cal.get(Calendar.YEAR);	// YYYY
		int curMonth = cal.get(Calendar.MONTH)+1;	// MM
		int curDay   = cal.get(Calendar.DAY_OF_MONTH);// DD
			dayOfMonth = curDay;
		int hour     = cal.get(Calendar.HOUR_OF_DAY);// 0..23
		String strYear = String.valueOf(curYear);
		int curThousands = Integer.parseInt(strYear.substring(0, 1));
		int curHundreds  = Integer.parseInt(strYear.substring(1, 2));
		int curTens      = Integer.parseInt(strYear.substring(2, 3));
		int curUnits     = Integer.parseInt(strYear.substring(3, 4));
		newMoonDay = moonDay(curThousands, curHundreds, curTens, curUnits, curMonth, 1);
		fullMoonDay = moonDay(curThousands, curHundreds, curTens, curUnits, curMonth, 0);
		phase = phaseAge(curThousands, curHundreds, curTens, curUnits, curMonth, curDay, hour);
		// At phase 14 this is (1 - cos 182°)/2, about 1.0, and at phase 0 it is 0.
		illumination = (1-Math.cos(Math.toRadians(13*phase))) / 2;
	}
	public final String newMoonDate() {
		return dateAfter(newMoonDay);
	}
	public final String fullMoonDate() {
		return dateAfter(fullMoonDay);
	}
	private String dateAfter(double day) {
		final long millisToAdd;
		final Calendar cal;
		final Date date;
		final int msInDay = 24 * 60 * 60 * 1000;
		final double synodicMonth = 29.5306;
		
		// day is a day of the current month. If it has passed, one synodic month is added:
		// today 20, new moon 11.3 gives 20.83 days. The current time of day is kept.
		if (day >= dayOfMonth)
			millisToAdd = (long) ((day - dayOfMonth) * msInDay);
		else  {
			millisToAdd = (long) ((synodicMonth - (dayOfMonth - day)) * msInDay);
		}
		
		cal = Calendar.getInstance();
		date = cal.getTime();
		date.setTime(date.getTime() + millisToAdd);
		cal.setTime(date);
		
		return formatCalendar(cal);
	}
	public final String today() {
		return formatCalendar(Calendar.getInstance());
	}
	private static String formatCalendar(Calendar cal) {
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH) + 1;
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final String separator = "/";
		
		// Day and month are not zero-padded, so a date prints as 5/3/2024 г.
		return day + separator + month + separator + year + " г.";
	}
	public final String phaseName() {
		String phaseName = "?";
		// phase is always a whole number here, so the equality tests can match. A later assignment
		// overrides an earlier one, so 0 and 29 end as "Новолуние".
		if (phase < 14) phaseName = "Растет";
		if (phase == 14) phaseName = "Полнолуние";
		if (phase > 14) phaseName = "Убывает";
		if (phase == 0 || phase == 29) phaseName = "Новолуние";
		return phaseName;
	}
}
