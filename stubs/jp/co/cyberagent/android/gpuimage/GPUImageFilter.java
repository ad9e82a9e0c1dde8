/*
 * Stand-in for GPUImage's filter base class (see GPUImage.java): only the type that
 * GPUImage.setFilter takes.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
