/*
 * Sizes an image view whose height follows a fixed width-to-height ratio chosen from the screen
 * orientation and DeviceUtils.deviceType, keeping the width offered by the parent. The context
 * saved by every constructor is read at measure time for the orientation test.
 * setIsMultiwindowed(true) turns the whole rule off in favour of ImageView's own measuring.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.DeviceUtils;

/** ImageView Helper qui maintient les ratios differents des images
* @see ImageView
*/
public class ImageViewRatioCarrousel extends ImageView {

    private final Context context;
    /**
     * Defaults to false, so the ratio rule applies until the setter is called; the setter requests
     * no layout, so a change shows only at the next measure pass.
     */
    private boolean multiwindowed;

    public ImageViewRatioCarrousel(Context context) {
        super(context);
        this.context = context;
    }
    public ImageViewRatioCarrousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public ImageViewRatioCarrousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    public void setIsMultiwindowed(boolean b) {
        multiwindowed = b;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!multiwindowed) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if(DeviceUtils.isLandscape(context))
            {

                switch(DeviceUtils.deviceType){

                    case 1:
                        // For example a width of 768 gives 768*198/768 = 198; integer division
                        // drops any fraction.
                        height = (width*198)/768;
                        break;
                    case 2:
                    case 3:
                        height = (width*264)/1024;
                        break;
                    // Other device types keep the height size taken from the spec unchanged,
                    // whatever its mode.
                    default:
                        break;
                }

            }else {

                switch (DeviceUtils.deviceType) {

                    case 1:
                        height = (width * 142) / 320;
                        break;
                    case 2:
                    case 3:
                        height = (width * 198) / 768;
                        break;
                    default:
                        break;

                }
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
