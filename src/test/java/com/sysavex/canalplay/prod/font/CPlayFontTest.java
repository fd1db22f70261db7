package com.sysavex.canalplay.prod.font;

import static org.junit.Assert.assertNotSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App loads each of its fonts from its asset, none falls back on the system's. */
@RunWith(RobolectricTestRunner.class)
public class CPlayFontTest {

    @Test
    public void everyFontFindsItsAsset() {
        for (Typeface font : new Typeface[] {CPlayFont.fontLight, CPlayFont.fontRegular, CPlayFont.fontMedium, CPlayFont.fontBold, CPlayFont.fontItalic}) {
            // Compared by identity with the two shared default faces, the objects a fallback to
            // the system's fonts would be.
            assertNotSame(Typeface.DEFAULT, font);
            assertNotSame(Typeface.DEFAULT_BOLD, font);
        }
    }
}
