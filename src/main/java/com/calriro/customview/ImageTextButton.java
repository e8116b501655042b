/*
 * A clickable compound button that inflates an image beside a text label and fills both from
 * styled XML attributes. Each constructor leads into the three-argument one, which inflates the
 * layout, finds the two children and then calls init to apply the attributes. The setters
 * afterwards change the children directly.
 */
package com.calriro.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;

public class ImageTextButton extends RelativeLayout
{
	private ImageView imgView;
	private TextView textView;
	private int imageResId;
	private String textString="";
	private float textSize=21;
	private ColorStateList textColor;

	public ImageTextButton(Context context)
	{
		// Delegates to the attribute constructor so the layout is inflated with the default style.
		this(context, null);
	}
	public ImageTextButton(Context context,AttributeSet attrs)
	{
		// Passes the theme attribute ImageTextButtonStyle as the default style, so theme values
		// apply when the XML leaves attributes out.
		this(context, attrs, R.attr.ImageTextButtonStyle);
	}
	
	public ImageTextButton(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.sys_img_text_btn, this, true);
		imgView = (ImageView) this.findViewById(R.id.custom_imageview);
		textView = (TextView) this.findViewById(R.id.custom_textview);

		this.setClickable(true);
		this.setFocusable(true);
		init(context, attrs, defStyle);
	}

	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton, defStyle, 0);
		if (a != null)
		{
			try
			{
				// Attributes are read by position in the ImageTextButton styleable array; missing
				// text becomes an empty string, so setText never receives null.
				textString = a.getString(0);
				textString=textString==null?"":textString;
				// getDimension returns pixels. Without the attribute the field default of 21 is
				// kept, and later it is applied as 21 px.
				textSize=a.getDimension(1,textSize);
				textColor = a.getColorStateList(2);
				imageResId=a.getResourceId(3, 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// recycle() runs even if a read throws; the fields keep whatever was read before
				// the failure.
				a.recycle();
			}
		}
		DLog.i("textSize", "textSize-->" + textSize);
		setText(textString);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		// A null color or a zero image id means the attribute was absent, so the inflated layout's
		// own styling stays in place.
		if (textColor != null)
			textView.setTextColor(textColor);
		if(imageResId!=0)
			imgView.setImageResource(imageResId);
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
	}

	public void setText(int text)
	{
		textView.setText(text);
	}
	
	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}

	public void setTextColorRes(int color)
	{
		textView.setTextColor(getResources().getColor(color));
	}
	
	public void setTextColorStateList(int cli)
	{
		// Builds the color state list from an XML resource id. A parse error is swallowed and
		// leaves the text color unchanged, and the parser is closed either way.
		XmlResourceParser xrp = getResources().getXml(cli);
		try
		{
			ColorStateList csl = ColorStateList.createFromXml(getResources(),xrp);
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
}
