/*
 * Shows, retitles and closes ProgressDialogs while swallowing their exceptions. Each show overload
 * returns the dialog already shown, or null if creating or showing it threw. Only the overload
 * that takes a listener lets the user cancel the dialog.
 */
package com.lanrodex.yysg.qh360;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil 
{
	//显示进度对话框
	public static ProgressDialog show(Context c, String title, String text) 
	{
		ProgressDialog ret = null;
		try 
		{
			ret = new ProgressDialog(c);
			ret.setTitle(title);
			ret.setMessage(text);
			ret.setCancelable(false);
			ret.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	//显示进度对话框
	public static ProgressDialog show(Context c, int titleId, int textId) 
	{
		ProgressDialog ret = null;
		try 
		{
			ret = new ProgressDialog(c);
			ret.setTitle(titleId);
			ret.setMessage(c.getText(textId));
			ret.setCancelable(false);
			ret.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	/**
	 * A null title or text leaves that part unchanged.
	 */
	public static void setText(ProgressDialog pd, String title, String text) 
	{
		if (pd != null) 
		{
			if (title != null) 
			{
				pd.setTitle(title);
			}
			if (text != null) 
			{
				pd.setMessage(text);
			}
		}
	}


	/**
	 * Closes only a dialog that is showing and still has a window; an exception during dismiss is
	 * printed and ignored.
	 */
	public static void dismiss(ProgressDialog pd) {
		if (pd != null && pd.isShowing() && pd.getWindow() != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//显示进度对话框
	public static ProgressDialog show(Context c, int titleId, int textId, DialogInterface.OnCancelListener l) 
	{
		ProgressDialog ret = null;
		try 
		{
			ret = new ProgressDialog(c);
			ret.setTitle(titleId);
			ret.setMessage(c.getText(textId));
			ret.setCancelable(true);
			ret.setOnCancelListener(l);
			ret.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	/**
	 * Works like setText, but also replaces the cancel listener when one is given; null arguments
	 * leave that part unchanged.
	 */
	public static void setText(ProgressDialog pd, String title, String text, DialogInterface.OnCancelListener l) 
	{
		if (pd != null) 
		{
			if (l != null) {
				pd.setOnCancelListener(l);
			}
			if (title != null) 
			{
				pd.setTitle(title);
			}
			if (text != null) 
			{
				pd.setMessage(text);
			}
		}
	}
}
