/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage:gpuimage-library), used only by the
 * Robolectric runs: the real library renders with OpenGL ES, which the host machines lack. It
 * applies no filter: getBitmapWithFilterApplied returns a copy of the image it holds.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap mImage;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mImage.copy(Bitmap.Config.ARGB_8888, false);
    }
}
