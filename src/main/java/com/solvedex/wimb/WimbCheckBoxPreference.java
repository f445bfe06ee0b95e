/*
 * A checkbox preference whose row is rearranged after the standard view is built: the title and
 * summary are right-aligned, and their container moves to the end of the row. This relies on the
 * inherited layout having a LinearLayout root whose second child is a RelativeLayout, and whose
 * first two children are AppCompatTextViews; any other layout makes the casts throw.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class WimbCheckBoxPreference extends CheckBoxPreference
{

    private AttributeSet m_attrs;

    public WimbCheckBoxPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        m_attrs = attrs;
    }

    public WimbCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_attrs = attrs;
    }

    public WimbCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_attrs = attrs;
    }

    public WimbCheckBoxPreference(Context context)
    {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        LinearLayout linl = (LinearLayout) super.onCreateView(parent);

        // right-align the title and summary, then move their container to the end of the row
        final int textViewNum = 2;
        RelativeLayout r = (RelativeLayout) linl.getChildAt(1);
        for (int i = 0; i < textViewNum; i++) {
            AppCompatTextView txt = (AppCompatTextView)r.getChildAt(i);
            // MATCH_PARENT together with ALIGN_PARENT_RIGHT lets each text view span the container
            // and sit on its right side.
            RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams)txt.getLayoutParams();
            txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            txtParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            txt.setLayoutParams(txtParams);
        }
        // Removing the container from index 1 and appending it makes it the row's last child,
        // after the views that used to follow it.
        linl.removeViewAt(1);
        // Gravity applies to the container's contents, keeping them on its right.
        r.setGravity(Gravity.RIGHT);
        linl.addView(r);

        return linl;
    }
}
