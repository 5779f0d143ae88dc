package ru.landerel.android.game;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
    public  int 			screenHeight;
    public  int 			screenWidth;
    public  GameThread     	gameThread;
    public  Game 			appActivity;
    private Resources 		myGameResources; 		// A link to the app resources

    // Saved game state
    public  GameThread.GameState 	savedState;
    public  int 			savedTask;
    public  int 			savedMaxTasks;
    public  int[][] 		savedPentomins;
    public  int[][] 		savedHints;
    public  boolean 		surfaceCreated;

    public boolean onTouchEvent(MotionEvent e)
    { 	// Invokes the Touch() function on the class GameThread
        // Passes the touch coordinates
        return gameThread.Touch(e);
    }

    public GameView(Context context, Resources gameResources, Game activity)
    {
        super(context);
        appActivity = activity;
        myGameResources = gameResources;
        // Notification about the receipt and change of the surface
        init();
    }

    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Notification about the receipt and change of the surface
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Notification about the receipt and change of the surface
        init();
    }

    private void init()
    {
        getHolder().addCallback(this);
        setFocusable(true);
        surfaceCreated = false;
        savedPentomins = new int[12][3];
        savedHints = new int[100][12];
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){}

    public void createThread(SurfaceHolder surfaceHolder)
    {    // Creates and starts a new game thread
        gameThread = new GameThread(getHolder(),this,getContext(),appActivity,myGameResources, screenWidth, screenHeight);
        gameThread.setRunning(true);
        gameThread.start();
        // Restore the saved game state
        if (surfaceCreated)
        {
            gameThread.setGameState(savedState);
            gameThread.setActiveTask(savedTask);
            for (int fig = 0; fig < 12; fig++)
            {
                gameThread.setFigurePosition(fig, savedPentomins[fig][0], savedPentomins[fig][1], savedPentomins[fig][2]);
            }
        }
    }

    public void terminateThread()
    {
        // Save the game state
        savedState = gameThread.getGameState();
        savedTask = gameThread.getActiveTask();
        savedMaxTasks = gameThread.getMaxTasks();
        for (int fig = 0; fig < 12; fig++)
        {
            savedPentomins[fig][0] = gameThread.getFigureX(fig);
            savedPentomins[fig][1] = gameThread.getFigureY(fig);
            savedPentomins[fig][2] = gameThread.getFigureRotation(fig);
        }
        gameThread.setRunning(false);
        boolean retry = true;
        while (retry) // Finalize thread
        {
            try
            {
                gameThread.join();
                retry = false;
            }
            catch (InterruptedException e)
            {
                // We will try to stop it again and again
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        if (surfaceCreated == false)
        { 	// Creates the thread only on the first surface creation
            createThread(surfaceHolder);
            surfaceCreated = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {        terminateThread();    }
}
