/*
 * A button with an image and a label that switches between a normal look and a pressed look. init
 * reads the styled attributes, keeps copies of the normal colors and image in the *_bak fields,
 * and picks one of two text views: the centered one, or the left one with the plus label moved to
 * the right edge. pressed() applies the pressed image and color, and unpressed() or reset()
 * restore the saved normal ones. Every text setter except setTextColorStateList writes both text
 * views, so either layout shows the same text.
 */
package com.calriro.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;

public class KlmhPressButton extends RelativeLayout
{
	private ImageView imgView;
	private TextView textView;
	private TextView plusView;
	private TextView leftTextView;
	private int imageResId;
	private int pressedimgResId;
	/**
	 * Copies taken in init. reset() and unpressed() restore from these, while the unsuffixed
	 * fields decide whether a restore happens at all.
	 */
	private int imageResId_bak;
	private int pressedimgResId_bak;
	private String textString = "";
	private float textSize = 15;
	private ColorStateList textColor;
	private ColorStateList pressedTextColor;
	private ColorStateList textColor_bak;
	private ColorStateList pressedTextColor_bak;
	private ColorStateList textPlusColor;
	/**
	 * Image size in pixels, or -1 when the attribute is absent; the image is resized only when
	 * both sizes are set.
	 */
	private float press_height;
	private float press_width;
	private boolean isLeft = false;

	public TextView getLeftTextView()
	{
		return leftTextView;
	}

	/**
	 * Replacing the reference changes which view later setters write to; the previous view stays
	 * in the layout.
	 */
	public void setLeftTextView(TextView leftTextView)
	{
		this.leftTextView = leftTextView;
	}

	public TextView getTextView()
	{
		return textView;
	}

	public TextView getPlusView()
	{
		return plusView;
	}

	public ImageView getImgView()
	{
		return imgView;
	}

	public void setImgView(ImageView imgView)
	{
		this.imgView = imgView;
	}

	public KlmhPressButton(Context context)
	{
		// This constructor inflates the layout through the styled constructor.
		this(context, null);
	}

	public KlmhPressButton(Context context, AttributeSet attrs)
	{
		// Passes the theme attribute KlmhPressedButtonStyle so theme values fill attributes that
		// the XML leaves out.
		this(context, attrs, R.attr.KlmhPressedButtonStyle);
	}

	public KlmhPressButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.klmh_press_button, this,
				true);
		imgView = (ImageView) this.findViewById(R.id.press_image);
		textView = (TextView) this.findViewById(R.id.press_text_view);
		leftTextView = (TextView) this.findViewById(R.id.left_press_text_view);
		plusView = (TextView) this.findViewById(R.id.press_plus_str);
		this.setClickable(true);
		this.setFocusable(true);
		this.setGravity(Gravity.CENTER);
		init(context, attrs, defStyle);
	}

	/**
	 * Restores the normal color only if one was declared, and the normal image only if one was
	 * declared; otherwise the current look stays.
	 */
	public void reset()
	{
		if (textColor != null)
		{
			textView.setTextColor(textColor_bak);
			leftTextView.setTextColor(textColor_bak);
		}
		if (imageResId != 0)
			imgView.setImageResource(imageResId_bak);
	}

	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KlmhPressedButton, defStyle, 0);
		if (a != null)
		{
			try
			{
				// Attributes are read by position in the KlmhPressedButton styleable array;
				// missing text becomes an empty string.
				textString = a.getString(3);
				textString = textString == null ? "" : textString;
				textSize = a.getDimension(
						4, textSize);
				textColor = a.getColorStateList(5);
				textPlusColor = a.getColorStateList(6);
				textColor_bak = textColor;
				pressedTextColor = a.getColorStateList(7);
				pressedTextColor_bak = pressedTextColor;
				imageResId = a.getResourceId(8, 0);
				imageResId_bak = imageResId;
				pressedimgResId = a.getResourceId(9, 0);
				pressedimgResId_bak = pressedimgResId;
				isLeft = a.getBoolean(2, isLeft);
				// -1 is the absent marker that the resize check further down compares against.
				press_width = a.getDimension(0, -1);
				press_height = a.getDimension(1, -1);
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
		DLog.i("textSize", "textSize-->" + textSize);
		// Only one label stays visible. With isLeft the centered text is hidden and the plus label
		// is aligned to the parent's right; otherwise the left text is hidden.
		if (isLeft)
		{
			getTextView().setVisibility(GONE);

			RelativeLayout.LayoutParams lp = (LayoutParams) getPlusView().getLayoutParams();
			// -1 equals RelativeLayout.TRUE, which switches the alignment rule on.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			getPlusView().setLayoutParams(lp);
		}
		else
		{
			getLeftTextView().setVisibility(GONE);
		}
		setText(textString);
		setTextSize(textSize);
		if (textPlusColor != null)
			plusView.setTextColor(textPlusColor);

		// Example: a width of 40 px and a height of 30 px make the image 40×30 and pin it to the
		// right edge; if either is absent, the layout size is kept.
		if (press_width != -1 && press_height != -1)
		{
			RelativeLayout.LayoutParams lp = (LayoutParams) imgView.getLayoutParams();
			lp.height = (int) press_height;
			lp.width = (int) press_width;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			imgView.setLayoutParams(lp);
		}
		// The normal color and image are applied last so the button starts unpressed.
		reset();
	}

	public void setImgResource(int resourceID)
	{
		imgView.setImageResource(resourceID);
	}

	public void setImgBackground(int resourceID)
	{
		imgView.setBackgroundResource(resourceID);
	}

	public void setText(String text)
	{
		textView.setText(text);
		leftTextView.setText(text);
	}

	public void setText(int text)
	{
		textView.setText(text);
		leftTextView.setText(text);
	}

	public void setTextSize(float size)
	{
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColor(int color)
	{
		textView.setTextColor(color);
		leftTextView.setTextColor(color);
	}

	public void setTextColorStateList(int cli)
	{
		XmlResourceParser xrp = getResources().getXml(cli);
		try
		{
			ColorStateList csl = ColorStateList.createFromXml(getResources(),
					xrp);
			// Only the centered text view gets this list; the left text view keeps its color.
			textView.setTextColor(csl);
		}
		catch (Exception e)
		{
		}
		finally
		{
			xrp.close();
		}
	}

	public void pressed()
	{
		if (pressedimgResId != 0)
			imgView.setImageResource(pressedimgResId);
		if (pressedTextColor != null)
		{
			textView.setTextColor(pressedTextColor);
			leftTextView.setTextColor(pressedTextColor);
		}
		// Both state changes also remove any click listener, so click handling has to be attached
		// again afterwards.
		this.setOnClickListener(null);
	}

	public void unpressed()
	{
		if (textColor != null)
		{
			textView.setTextColor(textColor_bak);
			leftTextView.setTextColor(textColor_bak);
		}
		if (imageResId != 0)
			imgView.setImageResource(imageResId_bak);
		this.setOnClickListener(null);
	}
}
