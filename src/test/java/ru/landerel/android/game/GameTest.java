/*
 * Robolectric tests run the real activity and drive its game thread with synthetic touches,
 * checking the screen, dragging, turning, task switching, solving, buying and restoring hints,
 * pause and resume, and hint storage. Each test calls startGame first: it brings the activity up,
 * fires the surface callbacks and idles the main looper so the billing answers posted there have
 * arrived. Paid products are set through BillingProcessor.setPaidForTest, whose list is static, so
 * stopGame clears the ones the tests mark. Helpers turn cell coordinates into pixel touches with
 * the thread's meshStep, buttonWidth and buttonTop.
 */
package ru.landerel.android.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.landerel.android.game.GameThread.*;

import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest
{
    private ActivityController<Game> controller;
    private GameView view;
    private GameThread thread;

    private void startGame()
    { 	// As a device does: the activity comes up, its surface is created, then the billing service answers
        controller = Robolectric.buildActivity(Game.class).create().start().resume();
        // The game view is the first child of the content frame.
        view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Fired by hand; the tests then expect view.gameThread to be set up and running.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(view.getHolder());
        // Runs the messages posted to the main looper, among them the billing initialization
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        thread = view.gameThread;
    }

    @After
    public void stopGame()
    {
        // The paid list is static and outlives a test, so both products these tests mark are
        // cleared.
        BillingProcessor.setPaidForTest("pentomino_task001figure003", false);
        BillingProcessor.setPaidForTest("pentomino_task002figure001", false);
        view.terminateThread();
    }

    private void touch(int action, int x, int y)
    {
        // Down time, event time and meta state are 0; Touch reads only the action and the
        // position.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
    private void tapButton(int button)
    {
        // Middle of the button across and one cell below its top, inside its height of about two
        // cells; no figure lies there, so the selection stays.
        int x = button * thread.buttonWidth + thread.buttonWidth / 2;
        touch(MotionEvent.ACTION_DOWN, x, thread.buttonTop + thread.meshStep);
        touch(MotionEvent.ACTION_UP, x, thread.buttonTop + thread.meshStep);
    }
    private void drag(int fig, int cellsX, int cellsY)
    { 	// Presses the figure's center cell and moves it
        int m = thread.meshStep;
        // Middle of the center cell; moving by whole cells keeps the grab offset, e.g. drag(0, 3,
        // -1) from (2, 9) ends at (5, 8).
        int x = thread.getFigureX(fig) * m + m / 2;
        int y = thread.getFigureY(fig) * m + m / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + cellsX * m, y + cellsY * m);
        touch(MotionEvent.ACTION_UP, x + cellsX * m, y + cellsY * m);
    }
    private void assertAt(int fig, int x, int y, int rotation)
    {
        assertEquals(x, thread.getFigureX(fig));
        assertEquals(y, thread.getFigureY(fig));
        assertEquals(rotation, thread.getFigureRotation(fig));
    }
    private void assertAtSolution(int task, int fig)
    {
        int[] tasks = view.getResources().getIntArray(R.array.tasks);
        // Same layout as placeOnSolution: 36 ints per task, 3 per figure.
        int i = (task * 12 + fig) * 3;
        assertAt(fig, tasks[i], tasks[i + 1], tasks[i + 2]);
    }

    @Test
    public void startsFullScreenAndDrawsTheGame() throws Exception
    {
        startGame();
        Game game = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(game.getSupportActionBar().isShowing());
        assertTrue(thread.isAlive());
        // The surface here gives no canvas: the game's own drawing goes into a bitmap, saved for a person to see
        Bitmap screen = Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888);
        thread.doDraw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] tasks = view.getResources().getIntArray(R.array.tasks);
        // Figure 0's solution cell belongs to the shape; one pixel into the cell avoids its edges,
        // and the test expects it light grey, uncovered by the figures at their start places.
        assertEquals(Color.LTGRAY, screen.getPixel(tasks[0] * thread.meshStep + 1, tasks[1] * thread.meshStep + 1));
    }

    @Test
    public void draggingMovesTheFigureByCells()
    {
        startGame();
        // Figure 0's start place is (2, 9), unturned.
        assertAt(0, 2, 9, 0);
        drag(0, 3, -1);
        assertAt(0, 5, 8, 0);
    }

    @Test
    public void rotateTurnsTheSelectedFigureOnly()
    {
        startGame();
        // No figure is selected yet, so ROTATE changes nothing.
        tapButton(ROTATE);
        for (int fig = 0; fig < 12; fig++)
            assertEquals(0, thread.getFigureRotation(fig));
        // A drag of zero cells only selects figure 1, which stands at (7, 9).
        drag(1, 0, 0);
        tapButton(ROTATE);
        assertAt(1, 7, 9, 1);
    }

    @Test
    public void eachTaskIsSolvedOnItsSolutionAndPlayingWhenAFigureLeaves()
    {
        startGame();
        for (int task = 0; task < thread.getMaxTasks(); task++)
        {
            assertEquals(GameThread.GameState.playing, thread.getGameState());
            // Buying all twelve hints of the active task lays each figure on its solution.
            for (int fig = 0; fig < 12; fig++)
                thread.setFigPurchased(task, fig);
            assertEquals(GameThread.GameState.solved, thread.getGameState());
            // Figure 9 ten cells down leaves the shape; ten cells back restores the solution.
            drag(9, 0, 10);
            assertEquals(GameThread.GameState.playing, thread.getGameState());
            drag(9, 0, -10);
            assertEquals(GameThread.GameState.solved, thread.getGameState());
            // On the last task NEXT is ignored and the loop ends; otherwise the next task starts
            // playing with the figures at their start places.
            tapButton(NEXT);
        }
    }

    @Test
    public void previousAndNextSwitchTasksWithinTheirRange()
    {
        startGame();
        // Ignored on task 0.
        tapButton(PREVIOUS);
        assertEquals(0, thread.getActiveTask());
        drag(0, 3, -1);
        tapButton(NEXT);
        assertEquals(1, thread.getActiveTask());
        // Changing the task puts the dragged figure back at its start place.
        assertAt(0, 2, 9, 0);
        // More NEXT taps than tasks stop at the last one.
        for (int i = 0; i < thread.getMaxTasks(); i++)
            tapButton(NEXT);
        assertEquals(thread.getMaxTasks() - 1, thread.getActiveTask());
        tapButton(PREVIOUS);
        assertEquals(thread.getMaxTasks() - 2, thread.getActiveTask());
    }

    @Test
    public void hintIsBoughtOnceThenShown()
    {
        startGame();
        Hints hints = new Hints(controller.get());
        drag(2, 0, 0);
        // Unpaid: the purchase fails, nothing is stored and figure 2 stays at (12, 9).
        tapButton(HINT);
        assertEquals("The Hint was not purchased.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hints.getHint(0, 2));
        assertAt(2, 12, 9, 0);

        // Once paid, the same tap buys and stores the hint and places figure 2 on task 0's
        // solution.
        BillingProcessor.setPaidForTest("pentomino_task001figure003", true);
        tapButton(HINT);
        assertEquals(1, hints.getHint(0, 2));
        assertAtSolution(0, 2);

        BillingProcessor.setPaidForTest("pentomino_task001figure003", false);
        ShadowToast.reset();
        // Unpaid again and moved away, HINT still places the figure from the stored hint, with no
        // purchase and so no toast.
        drag(2, 0, 8);
        tapButton(HINT);
        assertAtSolution(0, 2);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidHintsAreRestoredAtTheStart()
    {
        // Marked paid before the start, so the restore at startup stores both hints.
        BillingProcessor.setPaidForTest("pentomino_task001figure003", true);
        BillingProcessor.setPaidForTest("pentomino_task002figure001", true);
        startGame();
        Hints hints = new Hints(controller.get());
        assertEquals(1, hints.getHint(0, 2));
        assertEquals(1, hints.getHint(1, 0));
        // Task 0's hint shows figure 2 on its solution; task 1's hint leaves figure 0 at its start
        // place.
        assertAtSolution(0, 2);
        assertAt(0, 2, 9, 0);
    }

    @Test
    public void pauseAndResumeKeepTheTaskAndFigures()
    {
        startGame();
        tapButton(NEXT);
        drag(4, 1, -2);
        tapButton(ROTATE);
        controller.pause().resume();
        // Pause and resume replace the game thread; the test expects the task and figures carried
        // over.
        assertNotSame(thread, view.gameThread);
        thread = view.gameThread;
        assertEquals(1, thread.getActiveTask());
        // Figure 4 from (2, 13) moved by (1, -2) and turned once; figure 5 stays at its start
        // place (7, 13).
        assertAt(4, 3, 11, 1);
        assertAt(5, 7, 13, 0);
    }

    @Test
    public void purchasedHintsAreStoredOnce()
    {
        startGame();
        Hints hints = new Hints(controller.get());
        // A second store of the same hint adds no row, and the reversed pair stays unbought.
        hints.setHint(3, 7);
        hints.setHint(3, 7);
        assertEquals(1, hints.getHint(3, 7));
        assertEquals(0, hints.getHint(7, 3));
        assertEquals(1, DatabaseUtils.queryNumEntries(new DBHelper(controller.get()).getReadableDatabase(), "PurchasedHints"));
    }

    @Test
    public void figuresStayInsideTheFieldWhenMovedOrTurned()
    {
        startGame();
        for (Pentomin figure : thread.figures)
        {
            // Corners 0 and 19 only: a step of 19 ends the loop at 38.
            for (int corner = 0; corner < 20; corner += 19)
            {
                figure.setPosition(corner, corner);
                // Each cell must stay inside the field after each of eight Rotate calls.
                for (int turn = 0; turn < 8; turn++)
                {
                    figure.Rotate();
                    for (int i = 0; i < 5; i++)
                    {
                        int x = figure.getCenterX() + figure.getFigureX(i);
                        int y = figure.getCenterY() + figure.getFigureY(i);
                        assertTrue(x >= 0 && x < 20 && y >= 0 && y < 20);
                    }
                }
            }
        }
    }
}
