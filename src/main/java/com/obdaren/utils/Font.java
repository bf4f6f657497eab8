/*
 * Loads bundled TTF typefaces from the app's assets, with one getter per file-name constant. Each
 * getter calls Typeface.createFromAsset and falls back to Typeface.DEFAULT on any exception, so
 * the result is never null. Some getters also log the exception message. The getters keep no cache
 * of their own.
 */
package com.obdaren.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;

public class Font
{
	/**
	 * Paths are relative to the root of the assets folder and are passed unchanged to
	 * createFromAsset. Asset names are case-sensitive.
	 */
	public static final String FONT_BARIOL_REGULAR              = "bariol_regular-webfont.ttf";
	public static final String FONT_BARIOL_REGULAR_ITALIC       = "bariol_regular_italic-webfont.ttf";
	public static final String FONT_GARAMOND_ITALIC             = "Adobe_Garamond_Pro_Italic.ttf";
	public static final String FONT_GARAMOND_REGULAR            = "Adobe_Garamond_Regular.ttf";
	public static final String FONT_OLEO_SCRIPT                 = "OleoScript-Regular.ttf";
	public static final String FONT_ROBOTO_LIGHT_ITALIC         = "Roboto-LightItalic.ttf";
	public static final String FONT_ROBOTO_MEDIUM_ITALIC        = "Roboto-MediumItalic.ttf";
	public static final String FONT_ROBOTO_REGULAR              = "Roboto-Regular.ttf";
	public static final String FONT_ROBOTO_THIN                 = "Roboto-Thin.ttf";
	public static final String FONT_UBUNTU_L                    = "Ubuntu-L.ttf";

	/**
	 * Typeface.DEFAULT replaces a missing or unreadable asset without logging, so the caller
	 * cannot tell the fallback happened.
	 */
	public static Typeface getFontBariolRegular(Activity activity)
	{
		Typeface tf = null;
		try
		{
			// A null activity also throws inside the try, so it too yields Typeface.DEFAULT.
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_BARIOL_REGULAR);
		}
		catch (Exception e)
		{
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontBariolRegularItalic(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_BARIOL_REGULAR_ITALIC);
		}
		catch (Exception e)
		{
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontGaramondItalic(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_GARAMOND_ITALIC);
		}
		catch (Exception e)
		{
			// Only the Garamond, Oleo Script and Roboto Regular getters log the failure before
			// falling back.
			Log.i("font face error",e.getLocalizedMessage());
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontGaramondRegular(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_GARAMOND_REGULAR);
		}
		catch (Exception e)
		{
			// Logs under a different tag from the other failing loads.
			Log.i("Daily Studio",e.getLocalizedMessage());
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontOlioScript(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_OLEO_SCRIPT);
		}
		catch (Exception e)
		{
			Log.i("font face error",e.getLocalizedMessage());
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontRobotoLightItalic(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_ROBOTO_LIGHT_ITALIC);
		}
		catch (Exception e)
		{
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontRobotoMediumItalic(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_ROBOTO_MEDIUM_ITALIC);
		}
		catch (Exception e)
		{
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontRobotoRegular(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_ROBOTO_REGULAR);
		}
		catch (Exception e)
		{
			Log.i("font face error",e.getLocalizedMessage());
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

	public static Typeface getFontRobotoThin(Activity activity)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(activity.getAssets(),FONT_ROBOTO_THIN);
		}
		catch (Exception e)
		{
			tf = Typeface.DEFAULT;
		}

		return tf;
	}

    public static Typeface getFontUbuntuL(Activity activity)
    {
        Typeface tf = null;
        try
        {
            tf = Typeface.createFromAsset(activity.getAssets(),FONT_UBUNTU_L);
        }
        catch (Exception e)
        {
            tf = Typeface.DEFAULT;
        }

        return tf;
    }

}
