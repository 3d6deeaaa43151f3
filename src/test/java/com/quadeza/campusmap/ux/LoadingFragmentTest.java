/*
 * Adds a LoadingFragment to a bare FragmentActivity and drives its progress, finish and error
 * paths, checking the bar's value and which of the fragment's views show.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadeza.campusmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {
    /**
     * Field initializers run before the constructor body, so the host is already set up when the
     * fragment is added to its content view.
     */
    private final FragmentActivity mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final LoadingFragment mLoading = new LoadingFragment();

    public LoadingFragmentTest() {
        // commitNow adds the fragment at once, so getView() is not null when a test begins.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mLoading).commitNow();
    }

    private int visibility(int id) {
        return mLoading.getView().findViewById(id).getVisibility();
    }

    @Test
    public void progressThenTheLoadedView() throws Exception {
        ProgressBar bar = mLoading.getView().findViewById(R.id.loading_indicator);
        mLoading.loadingStart();
        // loadingStart sets the bar to 10 rather than leaving it at 0.
        assertEquals(10, bar.getProgress());
        mLoading.setLoadingAmount(60);
        assertEquals(60, bar.getProgress());
        // Finishing before setViewToLoad must throw LoadingException and leave content_frame GONE.
        try {
            mLoading.loadingFinished();
            fail("finished with no view to load");
        } catch (LoadingFragment.LoadingException expected) {
            assertEquals(View.GONE, visibility(R.id.content_frame));
        }

        TextView loaded = new TextView(mHost);
        mLoading.setViewToLoad(loaded);
        mLoading.loadingFinished();

        assertEquals(mLoading.getView().findViewById(R.id.content_frame), loaded.getParent());
        assertEquals(View.VISIBLE, visibility(R.id.content_frame));
    }

    @Test
    public void failureShowsItsTextAndRetry() {
        mLoading.loadingError();

        // An error makes the indicator INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.loading_indicator));
        assertEquals(View.VISIBLE, visibility(R.id.failure_text));
        assertEquals(View.VISIBLE, visibility(R.id.retry_button));
    }
}
