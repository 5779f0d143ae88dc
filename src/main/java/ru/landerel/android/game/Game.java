/*
 * Hosts the game as a full-screen portrait activity whose only content is a GameView, and connects
 * it to in-app billing for hints. Billing callbacks decode task and figure numbers from each
 * product id and mark that figure as purchased on the view's game thread. Pause saves the game
 * state and stops the thread through the view, and resume builds a new thread once one has
 * existed.
 */
package ru.landerel.android.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class Game extends AppCompatActivity implements BillingProcessor.IBillingHandler
{
    private GameView gameView;

    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    // Create Game View
        gameView = new GameView(this, getResources(), this);
        setContentView(gameView);
    // Get screen dimensions
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The view passes these sizes to every game thread it creates, so they must be set before
        // any thread is built.
        gameView.screenWidth = dm.widthPixels;
        gameView.screenHeight = dm.heightPixels;
    // Prepare data for in-app purchases
        if(!BillingProcessor.isIabServiceAvailable(this))
        {
            Toast.makeText(this, "In-app billing service is unavailable.", Toast.LENGTH_LONG).show();
        }
        bp = new BillingProcessor(this,getString(R.string.GPLK),this);
        bp.initialize();
    }

    @Override
    public void onBillingInitialized()
    {
    }
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        // Task and figure numbers are taken from fixed positions of the product id
        String numTask = productId.substring(14,16+1);
        String numFigure = productId.substring(23,25+1);
        gameView.gameThread.setFigPurchased(Integer.valueOf(numTask)-1, Integer.valueOf(numFigure)-1);
    }
    @Override
    public void onPurchaseHistoryRestored()
    {
        // Every owned product goes through the same decoding as a new purchase, so all owned ids
        // must follow that layout.
        for(String sku : bp.listOwnedProducts())
        {
            String numTask = sku.substring(14,16+1);
            String numFigure = sku.substring(23,25+1);
            gameView.gameThread.setFigPurchased(Integer.valueOf(numTask)-1, Integer.valueOf(numFigure)-1);
        }
    }
    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        Toast.makeText(this, "The Hint was not purchased.", Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing processor gets the first chance at the result, and only results it does not
        // handle reach the default handling.
        if(!bp.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onDestroy()
    {
        if (bp != null)
        {
            bp.release();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed()
    { /* The back button is ignored */ }

    public void purchaseHint(String item)
    {
        bp.purchase(this, item);
    }

    @Override
    public void onPause()
    {    // If the system pauses, then the game is paused too
        super.onPause();
        // Saves the game state and stops the game thread
        gameView.terminateThread();
        return;
    }

    @Override
    public void onResume()
    {    // Restarts the game thread when the activity is resumed
        super.onResume();
        // Only if a game thread has been created before
        if(gameView.gameThread != null)
            gameView.createThread(gameView.getHolder());
        return;
    }
}
