/*
 * Builds one check-in cell from an inflated layout with a day label, a second label and a radio
 * button. init configures all three once from the styled attributes, and the class has no methods
 * to change them afterwards.
 */
package com.calriro.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.DensityUtil;
import com.calriro.KLMaHua.R;

public class KlmhCheckinButton extends RelativeLayout
{
	private TextView dayText;
	private TextView mbText;
	private float daySize=17;
	private float dayTop=2;
	private String dayStr="";
	private String mbStr="";
	private boolean enable=true;
	private RadioButton checkinRb;
	private boolean checked=false;

	public KlmhCheckinButton(Context context)
	{
		this(context, null);
	}
	
	public KlmhCheckinButton(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.klmh_check_in_item_layout, this, true);
		init(context, attrs, defStyle);
	}
	
	public KlmhCheckinButton(Context context,AttributeSet attr)
	{
		// Reuses ImageTextButtonStyle as the default style attribute.
		this(context, attr, R.attr.ImageTextButtonStyle);
	}
	
	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		dayText = (TextView) this.findViewById(R.id.checkin_day);
		mbText = (TextView) this.findViewById(R.id.checkin_mb);
		checkinRb = (RadioButton) this.findViewById(R.id.checkin_rb);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KlmhCheckinButton, defStyle, 0);
		if (a != null)
		{
			try
			{
				dayStr = a.getString(0);
				dayStr = dayStr == null ? "" : dayStr;
				mbStr = a.getString(3);
				mbStr = mbStr == null ? "" : mbStr;
				// The defaults are dip values converted to pixels, so 17 dip becomes 17 × density
				// px; an attribute value is already in pixels.
				daySize = a.getDimension(1, DensityUtil.dip2px(getContext(), daySize));
				dayTop = a.getDimension(2, DensityUtil.dip2px(getContext(), dayTop));
				enable = a.getBoolean(4, enable);
				checked = a.getBoolean(5, checked);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				a.recycle();
			}
		}
		dayText.setText(dayStr);
		dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, daySize);
		RelativeLayout.LayoutParams lp = (LayoutParams) dayText.getLayoutParams();
		// The top margin is truncated to whole pixels, so 2.75 px becomes 2.
		lp.topMargin = (int) dayTop;
		dayText.setLayoutParams(lp);

		mbText.setText(mbStr);

		// The radio button gets an id one above this view's id; when no id is set (-1), the result
		// is 0.
		checkinRb.setId(getId() + 1);
		checkinRb.setEnabled(enable);
		checkinRb.setChecked(checked);
	}
}
