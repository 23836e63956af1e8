/*
 * Keeps a bitmap as a plain pixel array plus width, height and config, so it can be serialized,
 * and rebuilds a Bitmap from those fields on request.
 */
package com.epson.homecraftlabel.common;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable 
{
	// 画像データ (ARGB_8888)
	public int[] colors;

	public Bitmap.Config config;
	
	// 画像サイズ
	public int width;
	public int height;
	
	public BitmapData(Bitmap bmp) 
	{
		setBitmap(bmp);
	}

	/**
	 * {@link Bitmap}を取得する。
	 * @return 格納したカラーデータから再生した{@link Bitmap} ただし、カラーデータが未格納の場合はnullを返す。
	 */
	public Bitmap getBitmap() 
	{
		if(colors == null || width == 0 || height == 0) 
		{
			return null;
		}
		
		Bitmap.Config config = this.config;
		// Bitmap.getConfig can return null for some bitmaps, so ARGB_8888 is used then, because
		// createBitmap needs a config.
		if(config == null)
			config = Bitmap.Config.ARGB_8888;
		
		return Bitmap.createBitmap(colors, width, height, config);
	}
	
	/**
	 * {@link Bitmap}を格納する。
	 * @param bm 格納する{@link Bitmap}
	 */
	public void setBitmap(Bitmap bm) 
	{
		if(bm == null)
			return;
		
		width = bm.getWidth();
		height = bm.getHeight();
		this.config = bm.getConfig();
		
		// The array holds one int per pixel, e.g. 100 by 50 gives 5000 entries; passing width as
		// the stride packs the rows without gaps.
		colors = new int[width * height];
		bm.getPixels(colors, 0, width, 0, 0, width, height);
	}
	
}
