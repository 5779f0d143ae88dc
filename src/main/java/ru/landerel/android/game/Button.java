/*
 * Represents a rectangular on-screen button with a position, a size, a pressed flag and two
 * drawables, and draws the drawable that matches its current state. Callers hit-test touches with
 * isInside, record the result with setPressed, and then Draw shows the matching image; setXY moves
 * both images together.
 */
package ru.landerel.android.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Button
{
    private int buttonX;			// Button position
    private int buttonY;

    private int buttonHeight;		// Button dimensions
    private int buttonWidth;

    private boolean buttonPressed;	// The current button state
    private boolean active;

    private Drawable normalButtonImage;		// Button images
    private Drawable pressedButtonImage;

    public Button (int X, int Y, Drawable normal, Drawable pressed, int Width, int Height, boolean status)
    { 		// Creates the button class according to the image dimensions
        buttonX = X;
        buttonY = Y;
        active = status;
        buttonPressed = false;
        normalButtonImage = normal;
        pressedButtonImage = pressed;
        buttonHeight = Height;
        buttonWidth = Width;
        // Both images get the same bounds up front because a Drawable paints only inside its
        // bounds, so the pressed image must already be placed when the state flips.
        normalButtonImage.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        pressedButtonImage.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
    }

    public boolean isPressed()
    { 	// Returns the button state
        return buttonPressed;
    }
    public void setPressed(boolean state)
    { 	// Sets the button state
        buttonPressed = state;
    }

    public boolean isInside(int X, int Y)
    { 	// Checks if the coordinates lie within the button
        // The strict comparisons exclude the edges: with buttonX 10 and width 50, only X from 11
        // to 59 counts as inside.
        if ((X > buttonX) && (X < buttonX + buttonWidth) && (Y > buttonY) && (Y < buttonY + buttonHeight))
            return true;
        else
            return false;

    }

    public void Draw(Canvas canvas)
    { 	// Draws the button image
        // Only the pressed flag chooses the image; the active field is not consulted here.
        if(buttonPressed)
        {
            try
            {
                pressedButtonImage.draw(canvas);
            }
            catch (NullPointerException pnullException)
            {
                pnullException.printStackTrace();
            }
        }
        else
        {
            try
            {
                normalButtonImage.draw(canvas);
            }
            catch (NullPointerException nnullException)
            {
                nnullException.printStackTrace();
            }
        }
    }

    public void setXY(int newX, int newY)
    {
        buttonX = newX;
        buttonY = newY;
        normalButtonImage.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        pressedButtonImage.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
    }
}
