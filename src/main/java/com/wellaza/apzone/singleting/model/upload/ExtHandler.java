/*
 * Android Handler subclass marked Serializable, so it can be stored or passed where a Serializable
 * is needed. Each constructor passes straight to the matching Handler constructor, keeping the
 * default, callback and looper forms.
 */
package com.wellaza.apzone.singleting.model.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

/**
 * 自定义拓展的 Handler　实现　Serializable　接口
 */
public class ExtHandler extends Handler implements Serializable
{

	private static final long serialVersionUID = -8115974877529978758L;

	public ExtHandler()
	{
		super();
	}

	public ExtHandler(Callback callback)
	{
		super(callback);
	}

	public ExtHandler(Looper looper)
	{
		super(looper);
	}

	public ExtHandler(Looper looper, Callback callback)
	{
		super(looper, callback);
	}

}
