package ru.landerel.android.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Pentomin
{
    private int[][][] 	pentFigure; 	// 3D array that stores all the cells of the figure
                                        // with the corresponding rotations relative to a center
                                        // and field boundaries
    private int 		meshStep; 		// Length of a grid division
    private int			fieldDim;		// Dimensions of the field in cells

    private int startX;  	 	// Field origin on the X axis (pixels)
    private int startY; 		// Field origin on the Y axis (pixels)
    private int centerX; 		// Figure center on the X axis (cell coordinates)
    private int centerY; 		// Figure center on the Y axis (cell coordinates)

    private int rotatePosition;	// Current figure rotation position
    private Drawable pentImage; 	// The overall image of the figure

    public Pentomin (Drawable image, int[][][] figure, int mesh, int fieldStartX, int fieldStartY)
    { // Creates the figure according to the information received from the activity

        pentImage = image; // Accepts the overall image of the figure
        // Accepts the three-dimensional array with
        // information on the figure cells with corresponding rotations
        pentFigure = new int[8][7][2];
        for (int j=0; j < 8; j++) {
            for (int i=0; i < 7; i++)
            {
                pentFigure[j][i][0] = figure[j][i][0];
                pentFigure[j][i][1] = figure[j][i][1];
            }
        }
        rotatePosition = 0;
        // Save the given length of the grid division
        meshStep = mesh;
        startX = fieldStartX;
        startY = fieldStartY;
        // Write constant values to the field dimensions
        fieldDim = 20;
        centerX = 10;
        centerY = 10;
    }

    public void Draw(Canvas canvas)
    { 	// Draws the figure and fills the cells of the field

        int tmpX;
        int tmpY;
        for (int i=0; i < 5; i++)
        {
            tmpX = (centerX + pentFigure[rotatePosition][i][0]) * meshStep + startX;
            tmpY = (centerY + pentFigure[rotatePosition][i][1]) * meshStep + startY;

            pentImage.setBounds(tmpX, tmpY, tmpX + meshStep, tmpY + meshStep);
            try
            {
                pentImage.draw(canvas);
            }
            catch (NullPointerException nullException)
            {
                nullException.printStackTrace();
            }
        }
    }

    public void Rotate()
    {
        // Advance to the next rotation, wrapping from 8 back to 0
        rotatePosition++;
        if (rotatePosition == 8)
            rotatePosition = 0;
        if (centerX + pentFigure[rotatePosition][5][0] < 0)                 // Figure outside the left border
            centerX -= pentFigure[rotatePosition][5][0];
        if (centerX + pentFigure[rotatePosition][6][0] >= fieldDim)         // Figure outside the right border
            centerX -= pentFigure[rotatePosition][6][0];
        if (centerY + pentFigure[rotatePosition][5][1] < 0)                 // Figure outside the top border
            centerY -= pentFigure[rotatePosition][5][1];
        if (centerY + pentFigure[rotatePosition][6][1] >= fieldDim)         // Figure outside the bottom border
            centerY -= pentFigure[rotatePosition][6][1];
    }

    public void Rotate(int Position)
    {
        if ((Position >= 0) && (Position < 8))
            rotatePosition = Position;
    }

    public void setPosition(int X, int Y)
    {
        if ((X >= 0) && (X < fieldDim) && (Y >= 0) && (Y < fieldDim))
        {
            if ((X + pentFigure[rotatePosition][5][0] >= 0) && (X + pentFigure[rotatePosition][6][0] < fieldDim))
                centerX = X;
            if ((Y + pentFigure[rotatePosition][5][1] >= 0) && (Y + pentFigure[rotatePosition][6][1] < fieldDim))
                centerY = Y;
        }
    }

    public void setGlobalPosition(int X, int Y)
    {
        if((X >= startX ) && (X < startX + fieldDim * meshStep) && (Y >= startY) && (Y < startY + fieldDim * meshStep))
        {
            setPosition((X - startX)/ meshStep, (Y - startY)/ meshStep);
        }
    }

    public boolean checkInside(int X, int Y)
    { 	// Checks if the screen point lies within the field
        // and, if so, whether it hits one of the figure cells
        if (!((X >= startX ) && (X < startX + fieldDim * meshStep) && (Y >= startY) && (Y < startY + fieldDim * meshStep)))
        {
            return false;
        }
        X = (X - startX)/ meshStep;
        Y = (Y - startY)/ meshStep;

        for (int i = 0; i<5; i++)
        {
            if ((X-centerX == pentFigure[rotatePosition][i][0]) && (Y-centerY == pentFigure[rotatePosition][i][1]))
            {
                return true;
            }
        }
        return false;
    }

    public int getFigureX(int Position)
    { 	// Returns the first value from the three-dimensional array
        return pentFigure[rotatePosition][Position][0];
    }
    public int getFigureY(int Position)
    { 	// Returns the second value from the three-dimensional array
        return pentFigure[rotatePosition][Position][1];
    }
    public int getCenterX()
    { 	// Returns the figure center coordinate
        return centerX;
    }
    public int getCenterY()
    { 	// Returns the figure center coordinate
        return centerY;
    }
    public int getRotatePosition()
    { 	// Returns the figure rotation value
        return rotatePosition;
    }
}
