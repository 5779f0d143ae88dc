/*
 * Runs the pentomino puzzle: a loop redraws the 20-by-20 field, the twelve draggable figures, a
 * task line and four buttons about every 20 ms, while Touch turns presses into figure drags and
 * button actions. Both paths lock surfaceHolder, so a frame never sees a half-applied move. Each
 * task is 36 ints of the tasks resource, x, y and rotation for each of the 12 figures.
 * setActiveTask lays every figure on its solution to mark the shape's cells, then puts the figures
 * back on a start grid. checkSolved compares the figures' coverage with that shape after each
 * change, and a hint, stored in Hints, places one figure on its solution.
 */
package ru.landerel.android.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Locale;

public class GameThread extends Thread
{
    public enum GameState { playing, solved }

    // The twelve pentominoes F, I, L, N, P, T, U, V, W, X, Y, Z: five cells each, relative to the center cell
    private static final int[][][] BASE_FIGURES = {
        {{0,-1},{1,-1},{-1,0},{0,0},{0,1}},   {{-2,0},{-1,0},{0,0},{1,0},{2,0}},
        {{-1,0},{0,0},{1,0},{2,0},{-1,1}},   {{-1,0},{0,0},{1,0},{1,1},{2,1}},
        {{0,-1},{0,0},{1,0},{0,1},{1,1}},     {{-1,-1},{0,-1},{1,-1},{0,0},{0,1}},
        {{-1,-1},{1,-1},{-1,0},{0,0},{1,0}},  {{0,-1},{0,0},{0,1},{1,1},{2,1}},
        {{-1,-1},{-1,0},{0,0},{0,1},{1,1}},   {{0,-1},{-1,0},{0,0},{1,0},{0,1}},
        {{-2,0},{-1,0},{0,0},{1,0},{0,1}},    {{-1,-1},{0,-1},{0,0},{0,1},{1,1}}};
    /**
     * Same order as BASE_FIGURES: figure k gets image k.
     */
    private static final int[] FIGURE_IMAGES = {
        R.drawable.figure1, R.drawable.figure2, R.drawable.figure3, R.drawable.figure4,
        R.drawable.figure5, R.drawable.figure6, R.drawable.figure7, R.drawable.figure8,
        R.drawable.figure9, R.drawable.figure10, R.drawable.figure11, R.drawable.figure12};
    private static final int[][] BUTTON_IMAGES = {		// Normal and pressed images
        {R.drawable.button_rotate, R.drawable.button_rotate_pressed}, {R.drawable.button_hint, R.drawable.button_hint_pressed},
        {R.drawable.button_prev, R.drawable.button_prev_pressed}, {R.drawable.button_next, R.drawable.button_next_pressed}};
    /**
     * Button indices, matching the rows of BUTTON_IMAGES and the left-to-right order of the button
     * row.
     */
    static final int ROTATE = 0, HINT = 1, PREVIOUS = 2, NEXT = 3;
    private static final int FIELD_DIM = 20;		// Dimensions of the field in cells

    private SurfaceHolder surfaceHolder;
    private Game appActivity;
    private Hints hints;
    /**
     * Volatile so a setRunning(false) from another thread is seen by the loop in run.
     */
    private volatile boolean running;
    private GameState gameState;

    private int[] tasks;		// Solutions: x, y and rotation of each figure, task after task
    private int activeTask;
    private boolean[][] taskShape;	// The cells of the active task's shape

    /**
     * Drawn in array order, so later figures lie on top; Touch searches them in reverse for that
     * reason.
     */
    Pentomin[] figures;
    /**
     * Stays set after the finger lifts, so ROTATE and HINT act on the figure touched last.
     */
    private int selected;			// The selected figure, -1 for none
    private boolean dragging;
    private int grabX;				// Touch point relative to the selected figure's center cell (pixels)
    private int grabY;

    /**
     * Side of one cell in pixels: screenWidth / 20, so the field fills the width, e.g. 1080 px
     * gives 54.
     */
    int meshStep;
    int buttonTop;			// Button row below the field
    int buttonWidth;
    private Button[] buttons;
    private Paint paint;

    public GameThread(SurfaceHolder holder, GameView view, Context context, Game activity, Resources res, int screenWidth, int screenHeight)
    {
        surfaceHolder = holder;
        appActivity = activity;
        hints = new Hints(context);
        tasks = res.getIntArray(R.array.tasks);
        meshStep = screenWidth / FIELD_DIM;
        figures = new Pentomin[12];
        for (int fig = 0; fig < 12; fig++)
            figures[fig] = new Pentomin(res.getDrawable(FIGURE_IMAGES[fig]), makeFigure(BASE_FIGURES[fig]), meshStep, 0, 0);
        // Row 23 in cells: rows 0-19 are the field and the task text stands on row 22.
        buttonTop = (FIELD_DIM + 3) * meshStep;
        buttonWidth = screenWidth / 4;
        buttons = new Button[4];
        // Four equal buttons across the width, each buttonWidth * 2 / 5 high, which is about two
        // cells.
        for (int i = 0; i < 4; i++)
            buttons[i] = new Button(i * buttonWidth, buttonTop, res.getDrawable(BUTTON_IMAGES[i][0]),
                    res.getDrawable(BUTTON_IMAGES[i][1]), buttonWidth, buttonWidth * 2 / 5, true);
        paint = new Paint();
        // Text one and a half cells high.
        paint.setTextSize(meshStep * 1.5f);
        gameState = GameState.playing;
        // Builds the first task's shape and places the figures, so tasks must hold at least one
        // task.
        setActiveTask(0);
    }

    private static int[][][] makeFigure(int[][] base)
    {	// Positions 0-3 turn the figure a quarter each, 4-7 do the same mirrored;
        // entries 5 and 6 hold the smallest and the largest offsets
        int[][][] figure = new int[8][7][2];
        // Example: the F cell (1,-1) at position 1 turns once by (x,y) -> (-y,x) to (1,1); at
        // position 5 it is first mirrored to (-1,-1), then turned to (1,-1).
        for (int pos = 0; pos < 8; pos++)
        {
            // The bounds start past any offset, so the first cell replaces them.
            figure[pos][5] = new int[] {FIELD_DIM, FIELD_DIM};
            figure[pos][6] = new int[] {-FIELD_DIM, -FIELD_DIM};
            for (int i = 0; i < 5; i++)
            {
                int x = pos < 4 ? base[i][0] : -base[i][0];
                int y = base[i][1];
                for (int turn = 0; turn < pos % 4; turn++)
                {
                    int tmp = x;
                    x = -y;
                    y = tmp;
                }
                figure[pos][i] = new int[] {x, y};
                figure[pos][5] = new int[] {Math.min(figure[pos][5][0], x), Math.min(figure[pos][5][1], y)};
                figure[pos][6] = new int[] {Math.max(figure[pos][6][0], x), Math.max(figure[pos][6][1], y)};
            }
        }
        return figure;
    }

    public void setRunning(boolean run)
    {
        running = run;
    }

    @Override
    public void run()
    {
        while (running)
        {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) 	// No canvas while the surface is not ready
            {
                // Drawing under the same lock as Touch and setFigPurchased keeps the figures and
                // the task from changing mid-frame.
                synchronized (surfaceHolder)
                {
                    doDraw(canvas);
                }
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            try
            {
                // About 50 frames a second at most, plus the drawing time.
                sleep(20);
            }
            catch (InterruptedException e)
            {
                // The next frame comes sooner
            }
        }
    }

    void doDraw(Canvas canvas)
    { 	// Draws the field with the task's shape, the figures, the task line and the buttons
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.DKGRAY);
        // A dark square of 20 cells each way; the shape's cells go over it in light grey.
        canvas.drawRect(0, 0, FIELD_DIM * meshStep, FIELD_DIM * meshStep, paint);
        paint.setColor(Color.LTGRAY);
        for (int x = 0; x < FIELD_DIM; x++)
            for (int y = 0; y < FIELD_DIM; y++)
                if (taskShape[x][y])
                    canvas.drawRect(x * meshStep, y * meshStep, (x + 1) * meshStep, (y + 1) * meshStep, paint);
        for (Pentomin figure : figures)
            figure.Draw(canvas);
        paint.setColor(Color.WHITE);
        // The task number is shown 1-based, e.g. activeTask 0 of 5 tasks reads Task 1 of 5.
        canvas.drawText("Task " + (activeTask + 1) + " of " + getMaxTasks() + (gameState == GameState.solved ? ": solved!" : ""),
                meshStep, (FIELD_DIM + 2) * meshStep, paint);
        for (Button button : buttons)
            button.Draw(canvas);
    }

    public boolean Touch(MotionEvent e)
    {
        int x = (int) e.getX();
        int y = (int) e.getY();
        synchronized (surfaceHolder)
        {
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A button counts as pressed only if the press starts on it; the release below
                    // cancels it if the finger leaves.
                    for (Button button : buttons)
                        button.setPressed(button.isInside(x, y));
                    // When no figure is hit, selected keeps its earlier value, so tapping a button
                    // does not drop the selection.
                    dragging = false;
                    for (int fig = 11; fig >= 0 && !dragging; fig--)
                    { 	// The topmost figure is the one drawn last
                        if (figures[fig].checkInside(x, y))
                        {
                            selected = fig;
                            dragging = true;
                            // The grab offset is measured from the center cell's top-left pixel,
                            // so the same point of the figure stays under the finger; a press at
                            // (130, 500) on a figure at cell (2, 9) with 54-px cells gives 22 and
                            // 14.
                            grabX = x - figures[fig].getCenterX() * meshStep;
                            grabY = y - figures[fig].getCenterY() * meshStep;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging)
                    {
                        figures[selected].setGlobalPosition(x - grabX, y - grabY);
                        // Rechecked on every move, so the state changes while the figure is still
                        // held.
                        checkSolved();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    for (int i = 0; i < 4; i++)
                    {
                        // Only a button pressed at ACTION_DOWN acts, and only if the finger lifts
                        // inside it.
                        if (buttons[i].isPressed())
                        {
                            buttons[i].setPressed(false);
                            if (buttons[i].isInside(x, y))
                                buttonReleased(i);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    private void buttonReleased(int button)
    {
        if (button == PREVIOUS || button == NEXT)
        {
            // Steps out of range are ignored: PREVIOUS on task 0 and NEXT on the last task do
            // nothing.
            int task = activeTask + (button == NEXT ? 1 : -1);
            if (task >= 0 && task < getMaxTasks())
            {
                setActiveTask(task);
                checkSolved();
            }
        }
        else if (selected >= 0)
        {
            // ROTATE and HINT need a selection, which is -1 after a task change until a figure is
            // touched; product ids carry 1-based numbers, e.g. task 0, figure 2 gives
            // pentomino_task001figure003.
            if (button == ROTATE)
                figures[selected].Rotate();
            else if (hints.getHint(activeTask, selected) == 1)
                placeOnSolution(selected);
            else 	// Task and figure numbers stand at fixed places of the product id, where Game reads them
                appActivity.purchaseHint(String.format(Locale.US, "pentomino_task%03dfigure%03d", activeTask + 1, selected + 1));
            checkSolved();
        }
    }

    private void checkSolved()
    { 	// Solved when the figures cover each cell of the shape once and no cell outside it
        // Counts the figure cells on each field cell; the indexing needs every figure cell within
        // 0-19.
        int[][] cover = new int[FIELD_DIM][FIELD_DIM];
        for (Pentomin figure : figures)
            for (int i = 0; i < 5; i++)
                cover[figure.getCenterX() + figure.getFigureX(i)][figure.getCenterY() + figure.getFigureY(i)]++;
        // Starts as solved and drops to playing on any mismatch, e.g. a shape cell covered twice
        // or a figure cell outside the shape.
        gameState = GameState.solved;
        for (int x = 0; x < FIELD_DIM; x++)
            for (int y = 0; y < FIELD_DIM; y++)
                if (cover[x][y] != (taskShape[x][y] ? 1 : 0))
                    gameState = GameState.playing;
    }

    private void placeOnSolution(int fig)
    {
        // Each task takes 36 ints and each figure 3, so task 1, figure 2 starts at (12 + 2) * 3 =
        // 42.
        int i = (activeTask * 12 + fig) * 3;
        setFigurePosition(fig, tasks[i], tasks[i + 1], tasks[i + 2]);
    }

    public void setFigPurchased(int task, int figure)
    { 	// Stores the bought hint and shows it when its task is on the field
        hints.setHint(task, figure);
        // A hint for another task is only stored and is used when HINT is tapped on that task.
        if (task == activeTask)
        {
            // Takes the drawing lock itself, as placing changes figures the loop draws.
            synchronized (surfaceHolder)
            {
                placeOnSolution(figure);
                checkSolved();
            }
        }
    }

    public GameState getGameState()
    {
        return gameState;
    }
    public void setGameState(GameState state)
    {
        gameState = state;
    }

    public int getActiveTask()
    {
        return activeTask;
    }
    public void setActiveTask(int task)
    { 	// The task's shape is the cells its solution covers; the figures go back to their start places, unturned
        // Set first, because placeOnSolution reads activeTask.
        activeTask = task;
        boolean[][] shape = new boolean[FIELD_DIM][FIELD_DIM];
        for (int fig = 0; fig < 12; fig++)
        {
            placeOnSolution(fig);
            for (int i = 0; i < 5; i++)
                shape[figures[fig].getCenterX() + figures[fig].getFigureX(i)][figures[fig].getCenterY() + figures[fig].getFigureY(i)] = true;
            // Start grid of 4 columns by 3 rows: figure k at x = 2 + 5 * (k % 4), y = 9 + 4 * (k /
            // 4), unturned, e.g. figure 5 at (7, 13).
            setFigurePosition(fig, 2 + 5 * (fig % 4), 9 + 4 * (fig / 4), 0);
        }
        taskShape = shape;
        // gameState is left as it is; buttonReleased reruns checkSolved after the change.
        selected = -1;
    }
    public int getMaxTasks()
    {
        // 12 figures of 3 ints each per task; a remainder is dropped.
        return tasks.length / 36;
    }

    public void setFigurePosition(int fig, int x, int y, int rotation)
    {
        // Sets the absolute rotation, then the cell position of the center cell.
        figures[fig].Rotate(rotation);
        figures[fig].setPosition(x, y);
    }
    public int getFigureX(int fig)
    {
        return figures[fig].getCenterX();
    }
    public int getFigureY(int fig)
    {
        return figures[fig].getCenterY();
    }
    public int getFigureRotation(int fig)
    {
        return figures[fig].getRotatePosition();
    }
}
