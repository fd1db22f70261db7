/*
 * Drives a download button made of an icon and a progress bar, both found under one root at
 * construction. updateState scales a StreamRecord's fractional downloadProgress onto the bar, then
 * uses the record, an active-download flag and an integer state code to choose the icon image, the
 * bar's visibility and the bar's alpha. It stores a code of 0, 1 or 2 in downloadState and returns
 * it. reset forces the download icon and an empty bar and returns -1. setAvailable and
 * setButtonVisible only change the icon's alpha and the whole button's visibility.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysavex.canalplay.prod.R;

public final class DownloadButtonHolder
{
    public final FrameLayout d2gButton;
    private final ImageView deleteIcon;
    private final ProgressBar downloadProgressBar;
    /**
     * Mirrors the last setAvailable argument; false dims the icon to half alpha rather than hiding
     * it.
     */
    public boolean available;
    private int downloadState = 0;
    public boolean selected;

    public DownloadButtonHolder(View rootView)
    {
        d2gButton = (FrameLayout) rootView.findViewById(R.id.d2gBtn);
        deleteIcon = (ImageView) rootView.findViewById(R.id.downloadDelete);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // A maximum of 100 matches updateState's scaling of the 0..1 downloadProgress fraction.
        downloadProgressBar.setMax(100);
    }

    public final void setAvailable(boolean value)
    {
        available = value;
        if(value)
            deleteIcon.setAlpha(1F);
        else
            deleteIcon.setAlpha(0.5F);
    }

    public final void setButtonVisible(boolean isVisible)
    {
        if(isVisible)
            d2gButton.setVisibility(View.VISIBLE);
        else
            d2gButton.setVisibility(View.GONE);
    }

    public final int reset()
    {
        // -1 is never produced by updateState. reset leaves the bar's alpha and the button's
        // visibility untouched.
        downloadState = -1;
        deleteIcon.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        deleteIcon.setImageResource(R.drawable.ic_circle_download);
        downloadProgressBar.setProgress(0);
        return downloadState;
    }

    public final int updateState(StreamRecord streamRecord, boolean isDownloadActive, int state)
    {
        if(streamRecord != null)
        {
            // The fraction is scaled to a percent and truncated, e.g. 0.456 becomes 45.6 and then
            // 45. The bar is updated even when the branches below hide it.
            float progress = streamRecord.downloadProgress * 100F;
            downloadProgressBar.setProgress((int)progress);
        }
        // Without an active download the record alone decides. A null record gives the download
        // icon (0), progress in [0, 1) gives a dimmed bar (2), and anything else, including
        // exactly 1 or a negative value, gives the delete icon (1).
        if(streamRecord == null || !isDownloadActive)
            if(streamRecord == null)
            {
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_circle_download);
                downloadState = 0;
            } else
            if(streamRecord.downloadProgress >= 0.0F && streamRecord.downloadProgress < 1.0F)
            {
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
            } else
            {
                downloadProgressBar.setAlpha(1.0F);
                downloadProgressBar.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_circle_delete);
                downloadState = 1;
            }
        else
        {
            // With an active download and a non-null record the state code decides. Codes 1, 3, 4,
            // 6 and 7 show a dimmed bar and code 2 a full-opacity bar, and all of them return 2.
            switch(state)
            {
            case 6:
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            case 1:
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            case 2:
                downloadProgressBar.setAlpha(1.0F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            case 3:
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            case 4:
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            // Code 5 returns to the download icon and 0, the same result as a null record.
            case 5:
                downloadProgressBar.setAlpha(1.0F);
                downloadProgressBar.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_circle_download);
                downloadState = 0;
                break;

            // Code 0 shows the delete icon and returns 1, the same as progress of 1 or more in the
            // inactive path.
            case 0:
                downloadProgressBar.setAlpha(1.0F);
                downloadProgressBar.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_circle_delete);
                downloadState = 1;
                break;

            case 7:
                downloadProgressBar.setAlpha(0.5F);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                downloadState = 2;
                break;

            // Any other code shows the bar at full opacity but returns 0. The download image is
            // set on the icon while it stays hidden.
            default:
                downloadProgressBar.setAlpha(1.0F);
                deleteIcon.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_circle_download);
                downloadState = 0;
                break;
            }
        }
        return downloadState;
    }
}
