/*
 * Builds SpannableStrings in which consecutive substrings carry different FontStyleSpan codes,
 * plus a color or absolute text size on some parts, and rewrites link spans so they draw without
 * an underline. Each builder concatenates its parts, derives every span boundary from the running
 * lengths of the parts, and attaches the spans with SPAN_EXCLUSIVE_EXCLUSIVE, so text later
 * inserted at a boundary is not covered by either neighbouring span. Every builder except withIcon
 * catches any exception and returns null. Callers must therefore handle a null result, for example
 * when a null part makes part1.length() throw.
 */
package com.sysavex.canalplay.prod.font;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import unnamed.FontStyleSpan;

public final class CPlayFont {

	public static Typeface fontRegular;
	public static Typeface fontBold;
	public static Typeface fontLight;
    public static Typeface fontMedium;
    public static Typeface fontItalic;

	/**
	 * Example: parts "Ab", "cde" and "f" give "Abcdef" with code 103 on [0,2), 105 on [2,5) and
	 * 103 on [5,6). A null part is concatenated as "null", but its length() call then throws, so
	 * the method returns null.
	 */
	public static SpannableString applyThreePartFonts(String part1, String part2, String part3) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2 + part3;
			spanString = new SpannableString(stringText);
			spanString.setSpan(new FontStyleSpan(103), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(105), part1.length(), (part1 + part2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(103), (part1 + part2).length(), (part1 + part2 + part3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

	/**
	 * Sets the same spans, with the same boundaries, as applyThreePartFonts.
	 */
	public static SpannableString applyThreePartFontsAlt(String part1, String part2, String part3) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2 + part3;
			spanString = new SpannableString(stringText);
			spanString.setSpan(new FontStyleSpan(103), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(105), part1.length(), (part1 + part2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(103), (part1 + part2).length(), (part1 + part2 + part3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

    public static SpannableString applyLightFont(String text) {
		SpannableString spanString = null;
		try {
            spanString = new SpannableString(text);
            // An empty text gives a zero-length span over [0,0), which SpannableString accepts, so
            // the result is an empty string rather than null.
            spanString.setSpan(new FontStyleSpan(105), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

    public static SpannableString applyDefaultFont(String text) {
        SpannableString spanString = null;
        try {
            spanString = new SpannableString(text);
            spanString.setSpan(new FontStyleSpan(103), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            spanString = null;
        }
        return spanString;
    }

	/**
	 * The second part gets code 108, a fixed foreground color and a text size read from dimension
	 * resources, while the first part gets only code 103. If App.resources has not been set, the
	 * resulting exception makes this method return null.
	 */
	public static SpannableString applySizedTwoPartText(String part1, String part2, boolean isChannelName) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;
			
			spanString = new SpannableString(stringText);
			
			spanString.setSpan(new FontStyleSpan(103), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(108), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The color covers the same range as the code-108 span, so only part2 is tinted.
			spanString.setSpan(new ForegroundColorSpan(0xBFFCFCFC), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Chooses textSizeBig for channel names and textSizeMediumLess otherwise; both sizes
			// are resolved to whole pixels.
			if (isChannelName) {
				spanString.setSpan(new AbsoluteSizeSpan(App.resources.getDimensionPixelSize(R.dimen.textSizeBig)), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spanString.setSpan(new AbsoluteSizeSpan(App.resources.getDimensionPixelSize(R.dimen.textSizeMediumLess)), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}
	
	public static SpannableString applyRegularBoldPair(String part1, String part2) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;
			
			spanString = new SpannableString(stringText);
			
			spanString.setSpan(new FontStyleSpan(103), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(108), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}
	
	/**
	 * Uses code 108 on part1 and 103 on part2, the same spans as applyBoldRegularPairAlt.
	 */
	public static SpannableString applyBoldRegularPair(String part1, String part2) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;
			
			spanString = new SpannableString(stringText);
			
			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(103), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

	public static SpannableString applyBoldLightPair(String part1, String part2) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;

			spanString = new SpannableString(stringText);

			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(105), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

	public static SpannableString applyBoldRegularPairAlt(String part1, String part2) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;
			
			spanString = new SpannableString(stringText);
			
			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(103), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

	/**
	 * Both the code-108 span and the color cover only part1, so part2 keeps the inherited color.
	 */
	public static SpannableString applyColoredPrefixBold(String part1, int foreGroundColor, String part2) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2;
			
			spanString = new SpannableString(stringText);
			
			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(foreGroundColor), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			spanString.setSpan(new FontStyleSpan(103), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

	/**
	 * Example: parts "A", "bc" and "d" give code 108 on [0,1), 103 on [1,3) and 104 on [3,4).
	 */
	public static SpannableString applyBoldRegularThirdPair(String part1, String part2, String part3) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2 + part3;
			
			spanString = new SpannableString(stringText);
			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(103), part1.length(), (part1 + part2).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(104), (part1 + part2).length(), (part1 + part2 + part3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}
	
	/**
	 * Same three font spans as applyBoldRegularThirdPair, with the given color added over the
	 * third part only; despite the name, the result has three parts.
	 */
	public static SpannableString applyFourPartColored(String part1, String part2, String part3, int foreGroundColor) {
		SpannableString spanString = null;
		try {
			String stringText = part1 + part2 + part3;
			
			spanString = new SpannableString(stringText);
			spanString.setSpan(new FontStyleSpan(108), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			spanString.setSpan(new FontStyleSpan(103), part1.length(), (part1 + part2).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new FontStyleSpan(104), (part1 + part2).length(), (part1 + part2 + part3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(foreGroundColor), (part1 + part2).length(), (part1 + part2 + part3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			spanString = null;
		}
		return spanString;
	}

    /**
     * Edits the given buffer in place and returns the same object, or null if any step throws.
     * Each URLSpan is replaced by a URLSpanline_none at the same start and end with the same URL.
     * A buffer without links comes back unchanged.
     */
    public static Spannable removeUnderlineFromLinks(Spannable buffer) {
        try {
            URLSpan[] spans = buffer.getSpans(0, buffer.length(), URLSpan.class);

            for(URLSpan span : spans) {
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);
                // The old span must be removed first; otherwise both spans would cover the text
                // and the old one would still draw the underline.
                buffer.removeSpan(span);
                span = new URLSpanline_none(span.getURL());
                // Flags 0 are used here, so the new span does not keep the flags the original span
                // had.
                buffer.setSpan(span, start, end, 0);
            }
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }

    /**
     * The icon glyph in the icon font followed by the text in the regular font.
     */
    public static SpannableString withIcon(String icon, String text) {
        // Unlike the other builders, this one has no try/catch: a null icon or text makes length()
        // throw, and the exception reaches the caller.
        SpannableString spanString = new SpannableString(icon + text);
        spanString.setSpan(new FontStyleSpan(106), 0, icon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new FontStyleSpan(103), icon.length(), icon.length() + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Keeps the URL and click behaviour of URLSpan and changes only how the link is drawn.
     */
    static class URLSpanline_none extends URLSpan {
        public URLSpanline_none(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call runs first because it applies the link color and switches the
            // underline on; turning the underline off afterwards keeps the color and removes the
            // line.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
