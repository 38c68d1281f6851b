/*
 * MIDlet that creates its display and one battle canvas at construction, shows that canvas on each
 * start and clears the screen on pause. Other screens switch views through setDisplayable, and
 * vibe vibrates the device for 200 ms.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class StoneAgeBattle extends MIDlet {
 private Display display = null;
 private BattleCanvas canvas = null;
 
 public StoneAgeBattle() 
 {
 	display = Display.getDisplay(this);
 	canvas = new BattleCanvas(this);
 }
 
 public void startApp() 
 {
 	display.setCurrent(canvas);
 }
 
 public void pauseApp() 
 {
 	display.setCurrent(null);
 }
 
 public void destroyApp(boolean unconditional) 
 {
 	notifyDestroyed();
 }
 
 
 public void setDisplayable(Displayable screen)
 {
 	display.setCurrent(screen);
 }
 
 public void vibe()
 {
 	display.vibrate(200);
 }
}
