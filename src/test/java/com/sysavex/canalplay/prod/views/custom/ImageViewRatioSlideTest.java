/*
 * Measures a slide with an exact width of 1600 and an unspecified height, so that only the width
 * constrains it, and checks that the view derives a height of 900 from it, a 16:9 proportion taken
 * from the slide resources.
 */
package com.sysavex.canalplay.prod.views.custom;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A slide keeps the ratio of the imgSlideW and imgSlideH resources, read from the built package. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewRatioSlideTest {

    @Test
    public void heightFollowsWidthByTheSlideRatio() {
        ImageViewRatioSlide slide = new ImageViewRatioSlide(RuntimeEnvironment.getApplication());
        slide.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(1600, slide.getMeasuredWidth());
        assertEquals(900, slide.getMeasuredHeight());
    }
}
