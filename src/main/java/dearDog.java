/*
 * MIDlet entry that shows a new mainCanvas on first start. pauseApp saves the current screen so a
 * later startApp can restore it. quitApp ends the app through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/********************************************************
 * 狗狗杀敌
 * -源文件应用主类
 ********************************************************/

public class dearDog extends MIDlet{

    public static dearDog instance = null;
    Displayable dis = null;


    public dearDog(){
        instance = this;
    }

    public void startApp(){
        // A screen saved by pauseApp means this is a resume, so that screen returns instead of a
        // new canvas.
        if(dis != null){
            Display.getDisplay(this).setCurrent(dis);
            return;
        }
        instance = this;
        Display.getDisplay(this).setCurrent(new mainCanvas());
    }


    public void pauseApp() {
        dis = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(boolean unconditional)
    {
        instance.notifyDestroyed();
        instance = null;
    }

    public static void quitApp()
    {
        instance.destroyApp(true);
        instance = null;
    }

}
