/*
 * PagerTabStrip subclass that can be inflated from XML; its setTextColor override only delegates,
 * so it draws like the parent.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class CustomTabLayout extends PagerTabStrip {
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }
}
