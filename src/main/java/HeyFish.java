/*
 * Runs the game as a MIDlet. The first startApp creates the Display2 canvas, makes it current and
 * starts one thread that runs run(); later startApp calls only show the canvas again. While the
 * canvas is shown, each loop pass stores the elapsed time in Display2.timeStep and runs input and
 * tick unless Display2.overlay is set. It then repaints, waits for the paint to finish, flushes
 * GameSettings and spins until 100 ms have passed since the frame began. requestExit only sets a
 * flag; the loop sees it, calls destroyApp and ends the thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HeyFish extends MIDlet implements Runnable {

    private static Display2 game = null;
    private static Display display = null;            // Instance of Display.
    private static Throwable pendingError = null;
    private static boolean exitFlag = false;
     private static boolean started = false;
    /**
     * True only while handleInput and tick run on the game thread, so other code can tell whether
     * an update is in progress.
     */
    public static boolean updating;

    static boolean paused = false;   
    protected void startApp() {   
        
        if (display == null)
            display = Display.getDisplay(this);

        // The null check keeps a resume after a pause from creating a second canvas and a second
        // game thread.
        if (game == null) {
            game = new Display2(this);        // Create the game canvas.
            display.setCurrent(game);         // Set it to the active Displayable.
            new Thread(this).start(); // Start the main thread.            
        }
        else {
            display.setCurrent(game); // Set the game canvas to the active Displayable.
        }                
     } 
    
    
  protected void destroyApp(boolean unconditional) {
        
        Display2.release();
        notifyDestroyed();
        
    }    

    protected void pauseApp() {       
        notifyPaused();
    }

    public void run() {
   
      long lastFrameTime = System.currentTimeMillis();       
               
            while(true) {   
                
                try {
                    // lastFrameTime is not advanced while the canvas is hidden, so the first
                    // timeStep after it is shown again includes the whole hidden time.
                    if (game.isShown() == true) {
                        Thread.yield();                                                   

                        Display2.timeStep = System.currentTimeMillis() - lastFrameTime;
                        // The frame start is stamped before the work, so the wait below pads the
                        // frame rather than adding a fixed delay: 30 ms of work is followed by
                        // about 70 ms of spinning, while 150 ms of work gets no wait and the next
                        // timeStep is about 150.
                        lastFrameTime = System.currentTimeMillis();
                        if (Display2.overlay == null) {
                            updating = true;
                            game.handleInput();
                            game.tick();
                            updating = false;
                        }                                              
                                                                        
                        game.repaint();      
                        game.serviceRepaints();
                            GameSettings.flush();
                        // Make sure we're running at the target frame time.	                     
                        final int timeout = 100;                                                                       
                        while (System.currentTimeMillis() - lastFrameTime < timeout) {                      
                            Thread.yield();
                        }                                
                       
                    } else {                       
                        Thread.yield();
                    }
                   
                    // Exit is checked on every pass, hidden or not, so a requested exit also takes
                    // effect while the canvas is not shown.
                    if (exitFlag == true) {
                        destroyApp(false);
                        return;
                    }                    
                }
                catch (Throwable t) {
                                        
                     // callSerially runs the error task on the event thread, and the return below
                     // ends the game thread, so no further frames run after an error.
                     Display errorDisplay = Display.getDisplay(this);
                     errorDisplay.callSerially(new ErrorDisplayTask(this, errorDisplay)); 
                               
                    t.printStackTrace();
                    GameSettings.reset();
                    GameSettings.flush();
                    return;
                }               
            }
    }
        
    
    public static void requestExit() {
        exitFlag = true;
    }
}
