/*
 * A TextView that adds the strike-through flag to its existing paint flags when constructed, so
 * its text is drawn crossed out.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** 带删除线的TextView（原价） */
public class StrikethroughTextView extends TextView {
	public StrikethroughTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
