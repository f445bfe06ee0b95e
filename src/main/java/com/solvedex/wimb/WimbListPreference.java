/*
 * A list preference whose row gets the same rearrangement as the checkbox preference: once the
 * standard view is built, the title and summary are right-aligned, and their container is moved to
 * the end of the row. It needs a LinearLayout root whose second child is a RelativeLayout starting
 * with two AppCompatTextViews; any other inherited layout makes the casts throw.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class WimbListPreference extends ListPreference
{

    public WimbListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WimbListPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public WimbListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WimbListPreference(Context context)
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
            // Each text view fills the container's width and aligns to its right edge.
            RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams)txt.getLayoutParams();
            txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            txtParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            txt.setLayoutParams(txtParams);
        }
        // Re-adding the container after removing it makes it the row's last child.
        linl.removeViewAt(1);
        r.setGravity(Gravity.RIGHT);
        linl.addView(r);

        return linl;
    }
}
