/*
 * Adapts a list of renderers to the LWPrintDraw callbacks, printing one page per renderer. Page
 * indexes from the callbacks start at 1 and are shifted down by one to index the list.
 * setRendererList stores what clone() returns for each renderer, and a renderer whose clone throws
 * CloneNotSupportedException is dropped, which lowers the page count. For a TapeRenderer, drawing
 * and page sizes use its getRendererForPrint() result, while the margin comes from its horizontal
 * margin renderer.
 */
package com.epson.homecraftlabel.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.epson.homecraftlabel.draw.renderer.MarginRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.lwprint.sdk.LWPrintDraw;

import java.util.ArrayList;
import java.util.List;

public class RendererListPrintDraw extends LWPrintDraw {

	private List<Renderer> mRendererList = new ArrayList<Renderer>();

	public RendererListPrintDraw(List<TapeRenderer> rendererList) {
		setRendererList(rendererList);
	}

	public <T extends Renderer> void setRendererList(List<T> rendererList) {

		mRendererList.clear();

		for (T r : rendererList) {
			try {
				Renderer renderer = (Renderer) r.clone();
				mRendererList.add(renderer);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void beginJob() {
		super.beginJob();
	}

	@Override
	public void beginPage(int pageIndex) {
		// prepare() is called on the stored renderer itself, not on the print renderer that
		// getRendererAt substitutes for a TapeRenderer.
		Renderer renderer = mRendererList.get(pageIndex - 1);
		renderer.prepare();
	}

	@Override
	public void drawContent(Canvas canvas, int pageIndex) {
		Renderer renderer = getRendererAt(pageIndex - 1);
		RectF bounds = new RectF(0, 0, renderer.getAreaLength(), renderer.getAreaBreadth());

		// Fills the whole page with opaque white before drawing.
		canvas.drawColor(0xFFFFFFFF); // CLEAR SCREEN.

		//行列を取得。後で戻す。
		Matrix preMatrix = canvas.getMatrix();

		Matrix inv = new Matrix();
		//逆行列作成
		preMatrix.invert(inv);

		canvas.save();
		//行列セット
		canvas.concat(inv);

		renderer.render(canvas, preMatrix, bounds);
		//行列を戻す
		canvas.restore();
	}

	@Override
	public void endJob() {

		super.endJob();
	}

	@Override
	public void endPage() {

		super.endPage();
	}

	@Override
	public int getContentHeightForPage(int pageIndex) {
		// Breadth becomes the page height and length the page width, each rounded to an int.
		Renderer renderer = getRendererAt(pageIndex-1);
	    return Math.round(renderer.getAreaBreadth());
	}

	@Override
	public int getContentMarginForPage(int pageIndex) {
		return getMarginForPage(pageIndex-1);
	}

	@Override
	public int getContentWidthForPage(int pageIndex) {
		Renderer renderer = getRendererAt(pageIndex-1);
	    return Math.round(renderer.getAreaLength());
	}

	@Override
	public int getNumberOfPages() {
		return mRendererList.size();
	}

	private Renderer getRendererAt(int pageIndex) {
	    Renderer renderer = mRendererList.get(pageIndex);

		if (renderer instanceof TapeRenderer) {
			TapeRenderer tapeRenderer = (TapeRenderer)renderer;
			return tapeRenderer.getRendererForPrint();
		}

		return renderer;
	}

	/**
	 * The margin is the rounded left margin of the horizontal margin renderer, or 0 for other
	 * renderers or when that renderer is null.
	 */
	private int getMarginForPage(int pageIndex) {
	    Renderer renderer = mRendererList.get(pageIndex);
		int margin = 0;

		if (renderer instanceof TapeRenderer) {
			TapeRenderer tapeRenderer = (TapeRenderer)renderer;
			MarginRenderer marginRenderer = tapeRenderer.getHorizontalMarginRenderer();

			if (marginRenderer != null) {
				margin = Math.round(marginRenderer.getLeftMargin());
			}
		}

	    return margin;
	}
}
