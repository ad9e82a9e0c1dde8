/*
 * Stand-in for GPUImage's Gaussian blur filter (see GPUImage.java): it takes a blur size and
 * draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    public void setBlurSize(float blurSize) {
    }
}
