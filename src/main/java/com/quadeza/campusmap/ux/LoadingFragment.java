/*
 * Shows a full-screen progress bar while something loads. It then either places a view the caller
 * supplies into its content frame, or switches to a failure message with a retry button. Every
 * public method works on views created in onCreateView, so none may be called before the
 * fragment's view exists. The bar's maximum is fixed at 100, so progress values act as
 * percentages.
 */
package com.quadeza.campusmap.ux;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadeza.campusmap.R;

/**
 * LoadingFragment.java
 * <p>
 * This fragment provides a full-screen loading progress bar.
 * <p>
 * In an error case, it has a full screen retry button.
 * <p>
 * Also supports a 'view to load' after loading is complete, so that other views
 * can be loaded in after.
 * <p>
 * To implement:
 * 1. Construct the fragment
 * 2. Set view to load by calling setViewToLoad()
 * 3. Set indeterminate mode by calling indeterminateStart()
 * 4. Call loadingStart() to prime the progress bar
 * 5. Call setLoadingAmount(int percent) to fill the progress bar as needed,
 * (can use indeterminate as a case, if can't calculate progress)
 * 6. Call loadingFinished() to finish laying the view to load.
 * 7. Use loadingError() to show fail screen.
 */

public class LoadingFragment extends Fragment
{
    //the progress bar to be filled up by downloading
    private ProgressBar mProgressBar;
    //the view to be loaded after the progress bar is full
    private View mLoadedView;

    /**
     * Inflates the loading layout, keeps the progress bar for later calls and sets its maximum to
     * 100, so setLoadingAmount(50) fills half the bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //inflate the view
        View returnView = inflater.inflate(R.layout.fragment_loading, null);
        //initialize the progress bar
        mProgressBar = (ProgressBar)returnView.findViewById(R.id.loading_indicator);
        //set progress bar colors
        mProgressBar.getProgressDrawable()
                .setColorFilter
                        (
                                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                                PorterDuff.Mode.MULTIPLY
                        );
        // The indeterminate drawable is tinted as well, because indeterminateStart can switch the
        // bar to that mode.
        mProgressBar.getIndeterminateDrawable()
                .setColorFilter
                        (
                                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                                PorterDuff.Mode.MULTIPLY
                        );
        //set the default loading amount
        mProgressBar.setMax(100);
        //and return the view
        return returnView;
    }

    /**
     * Sets the view to be loaded when the fragment finishes loading
     *
     * @param viewToLoad the loaded view
     */
    public void setViewToLoad(View viewToLoad)
    {
        // The view is only stored here and is added to the layout by loadingFinished, so it must
        // be set before that call.
        mLoadedView = viewToLoad;
    }

    /**
     * Sets if the progress bar should have a loading value or not
     *
     * @param isIndeterminate if the loader should be indeterminate
     */
    public void indeterminateStart(boolean isIndeterminate)
    {
        //sets the default indeterminate status
        mProgressBar.setIndeterminate(isIndeterminate);
    }

    /**
     * Primes the progress bar, to give a quicker feel of loading
     */
    public void loadingStart()
    {
        //start at 10%
        mProgressBar.setProgress(10);
    }

    /**
     * Notifies the fragment that a portion of the map has been downloaded
     *
     * @param amount the amount of the map that has been downloaded, 0-100%
     */
    public void setLoadingAmount(int amount)
    {
        // ProgressBar clamps the value to its 0 to 100 range, so out-of-range amounts show as
        // empty or full.
        mProgressBar.setProgress(amount);
    }

    /**
     * Notifies the fragment that loading is finished
     */
    public void loadingFinished() throws LoadingException
    {
        // Without a view to load, this throws a LoadingException instead of showing an empty
        // frame. A View can have only one parent, so finishing twice with the same view makes
        // addView throw.
        if (mLoadedView != null)
        {
            //add the view to the frame to show
            ((FrameLayout)(getView().findViewById(R.id.content_frame))).addView(mLoadedView);
            //show the view that we just added
            getView().findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        }
        else
        {
            throw new LoadingException("View to load is null. Cannot finish loading without having a view to load afterwards.");
        }
    }

    /**
     * Displays that there was an error and that the user can retry the action that
     * caused this fragment to be displayed
     */
    public void loadingError()
    {
        //display the error view
        mProgressBar.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
        // Only visibility changes here; this class sets no click handling for the retry button.
        getView().findViewById(R.id.failure_text).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
    }

    /**
     * An exception that is thrown when the view to be loaded is not set
     */
    public class LoadingException extends Exception
    {
        /**
         * This is a checked exception, so every caller of loadingFinished must catch or declare
         * it.
         */
        public LoadingException(String message)
        {
            super(message);
        }
    }
}
