/*
 * Stand-in for GPUImage's normal blend filter (see GPUImage.java): it takes the bitmap to blend
 * and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageNormalBlendFilter extends GPUImageFilter {

    public void setBitmap(Bitmap bitmap) {
    }
}
