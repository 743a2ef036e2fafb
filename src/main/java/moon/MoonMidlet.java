package moon;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.MoonCalc;

/**
 * Shows today's moon data on one form. Every item is built on first request after each start and
 * reads its values from calc at that moment.
 */
public class MoonMidlet extends MIDlet implements CommandListener {
    private MoonCalc calc;
	
	/**
	 * calc must be assigned before get_moonForm, because every item getter reads its fields. The
	 * form and its items are dropped first, so that a resumed MIDlet builds them again from the new calc.
	 */
	private void showMoon() { 
		calc = new MoonCalc();
		moonForm = null; dateItem = null; moonImageItem = null; dayItem = null; percentItem = null;
		phaseItem = null; spacer = null; newItem = null; nextFullItem = null;
		getDisplay().setCurrent(get_moonForm());
	}
    
    private Command exitCommand;
    private Image image1;
    private Image image2;
    private Image image3;
    private Image image4;
    private Image image5;
    private Image image6;
    private Image image7;
    private Image image8;
    private Form moonForm;
    private StringItem percentItem;
    private StringItem dateItem;
    private StringItem nextFullItem;
    private StringItem phaseItem;
    private StringItem newItem;
    private Spacer spacer;
    private ImageItem moonImageItem;
    private StringItem dayItem;

    /**
     * The MoonMidlet constructor.
     */
    public MoonMidlet() {
    }

    /**
     * Called by the system to indicate that a command has been invoked on a particular displayable
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only the exit command on moonForm is handled; any other command is ignored.
        if (displayable == moonForm) {
            if (command == exitCommand) {
                exitMIDlet();return;
            }
        }
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Clears the screen, runs destroyApp, then tells the platform the MIDlet has ended.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Returns an initiliazed instance of dayItem.
     * @return the initialized component instance
     */
    public StringItem get_StringItemDay() {
        if (dayItem == null) {
            dayItem = new StringItem("Возраст: ", "0");
            // The age is truncated to whole days, e.g. 14.0 gives "14 дней".
            dayItem.setText(Integer.toString((int)calc.phase) + " дней");
        }

        return dayItem;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Выход", Command.EXIT, 1);
        }

        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of moonForm component.
     * @return the initialized component instance
     */
    public Form get_moonForm() {
        if (moonForm == null) {
            // The array order is the order of the items on the form. Building it calls every item
            // getter, so calc must already be set.
            moonForm = new Form("Фаза луны - 1.1", new Item[] { get_stringItemDate(), get_imageItemMoon(), get_StringItemDay(), get_stringItemPercent(), get_stringItemPhase(), get_spacer1(), get_stringItemNew(), get_stringItemNextFull() });
            moonForm.addCommand(get_exitCommand());
            moonForm.setCommandListener(this);            
        }

        return moonForm;
    }

    /**
     * Returns an initiliazed instance of percentItem component.
     * @return the initialized component instance
     */
    public StringItem get_stringItemPercent() {
        if (percentItem == null) {
            percentItem = new StringItem("Видимость: ", "50%");            
            // illumination lies in 0..1 and is truncated to a whole percent, e.g. 0.987 gives "98
            // %".
			percentItem.setText(Integer.toString((int)(calc.illumination * 100)) + " %");	// % фаза
        }

        return percentItem;
    }

    /**
     * Returns an initiliazed instance of nextFullItem component.
     * @return the initialized component instance
     */
    public StringItem get_stringItemNextFull() {
        if (nextFullItem == null) {
            nextFullItem = new StringItem("Сл. полнолуние:  ", "xx/xx/xxxx г.");
			// The date may fall in the next month when this month's full moon day has already
			// passed.
			nextFullItem.setText(calc.fullMoonDate());	// След. полное
        }

        return nextFullItem;
    }

    /**
     * Returns an initiliazed instance of newItem component.
     * @return the initialized component instance
     */
    public StringItem get_stringItemNew() {
        if (newItem == null) {
            newItem = new StringItem("Сл. новолуние:  ", "xx/xx/xxxx г.");
			newItem.setText(calc.newMoonDate());	// След. новолуние
        }

        return newItem;
    }

    /**
     * Returns an initiliazed instance of phaseItem component.
     * @return the initialized component instance
     */
    public StringItem get_stringItemPhase() {
        if (phaseItem == null) {
            phaseItem = new StringItem("Состояние: ", "\"Растет\"");
			phaseItem.setText(calc.phaseName());
        }

        return phaseItem;
    }

    /**
     * Returns an initiliazed instance of dateItem component.
     * @return the initialized component instance
     */
    public StringItem get_stringItemDate() {
        if (dateItem == null) {
            dateItem = new StringItem("Сегодня: ", "xx/xx/xxxx г.");		
			dateItem.setText(calc.today());
        }

        return dateItem;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer get_spacer1() {
        if (spacer == null) {
            // Minimum width 1000 and height 1, so it takes a row of its own and separates the
            // phase lines from the dates below.
            spacer = new Spacer(1000, 1);
        }

        return spacer;
    }

    /**
     * Called by the system to indicate that the MIDlet is to enter the paused state.
     */
    public void pauseApp() {
    }

    /**
     * Called by the system to indicate that the MIDlet is to enter the active state.
     */
    public void startApp() {
		showMoon();
    }

    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image get_image1() {
        if (image1 == null) {
            // On IOException the field stays null and the ImageItem is left without a picture. The
            // next call tries loading again.
            try {
                image1 = Image.createImage("/moon/moon-0.gif");
            } catch (IOException e) {}
            
        }
        return image1;
    }

    /**
     * Returns an initiliazed instance of image2 component.
     * @return the initialized component instance
     */
    public Image get_image2() {
        if (image2 == null) {
            try {
                image2 = Image.createImage("/moon/moon-3-5.gif");
            } catch (IOException e) {}
            
        }
        return image2;
    }

    /**
     * Returns an initiliazed instance of image3 component.
     * @return the initialized component instance
     */
    public Image get_image3() {
        if (image3 == null) {
            try {
                image3 = Image.createImage("/moon/moon-7.gif");
            } catch (IOException e) {}
            
        }
        return image3;
    }

    /**
     * Returns an initiliazed instance of image4 component.
     * @return the initialized component instance
     */
    public Image get_image4() {
        if (image4 == null) {
            try {
                image4 = Image.createImage("/moon/moon-10-5.gif");
            } catch (IOException e) {}
            
        }
        return image4;
    }

    /**
     * Returns an initiliazed instance of image5 component.
     * @return the initialized component instance
     */
    public Image get_image5() {
        if (image5 == null) {
            try {
                image5 = Image.createImage("/moon/moon-14.gif");
            } catch (IOException e) {}
            
        }
        return image5;
    }

    /**
     * Returns an initiliazed instance of image6 component.
     * @return the initialized component instance
     */
    public Image get_image6() {
        if (image6 == null) {
            try {
                image6 = Image.createImage("/moon/moon-17-5.gif");
            } catch (IOException e) {}
            
        }
        return image6;
    }

    /**
     * Returns an initiliazed instance of image7 component.
     * @return the initialized component instance
     */
    public Image get_image7() {
        if (image7 == null) {
            try {
                image7 = Image.createImage("/moon/moon-21.gif");
            } catch (IOException e) {}
            
        }
        return image7;
    }

    /**
     * Returns an initiliazed instance of image8 component.
     * @return the initialized component instance
     */
    public Image get_image8() {
        if (image8 == null) {
            try {
                image8 = Image.createImage("/moon/moon-24-5.gif");
            } catch (IOException e) {}
            
        }
        return image8;
    }

    /**
     * Returns an initiliazed instance of moonImageItem component.
     * @return the initialized component instance
     */
    public ImageItem get_imageItemMoon() {
        if (moonImageItem == null) {
            // Starts with image1, so a phase of exactly 0 keeps the first picture. Each range is
            // about 3.5 days wide and named by its centre day, e.g. 1.75..5.25 uses moon-3-5. The
            // ranges do not overlap, so at most one setImage runs.
            moonImageItem = new ImageItem("", get_image1(), ImageItem.LAYOUT_DEFAULT, null);
            double phase = calc.phase;
            	// Ages of 26.75 and above wrap back to the new moon picture.
            	if (phase>=26.75 || (phase>0 && phase<1.75)) {
		moonImageItem.setImage(get_image1());
	}
	if (phase >= 1.75 && phase<5.25) {
		moonImageItem.setImage(get_image2());
	}
	if (phase >= 5.25 && phase<8.75) {
		moonImageItem.setImage(get_image3());
	}
	if (phase >= 8.75 && phase<12.25) {
		moonImageItem.setImage(get_image4());
	}
	if (phase >= 12.25 && phase<15.75) {
		moonImageItem.setImage(get_image5());
	}
	if (phase >= 15.75 && phase<19.25) {
		moonImageItem.setImage(get_image6());
	}
	if (phase >= 19.25 && phase<22.75) {
		moonImageItem.setImage(get_image7());
	}
	if (phase >= 22.75 && phase<26.75) {
		moonImageItem.setImage(get_image8());
	}
        }

        return moonImageItem;
    }

    /**
     * This method should free resources associated with the MIDlet.
     * If the MIDlet holds references to resources for an extended 
     * period of time, the MIDlet should relinquish these resources.
     * @param unconditional if true, then the MIDlet has to be unconditionally destroyed
     * and all of its resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
}
