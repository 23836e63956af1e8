/*
 * Draws a scaled preview of a label's renderer tree inside an Android view and overlays a marker
 * on one selected content renderer. onDraw works out a scale and offsets from the scale mode and
 * alignment, fills the page with the current tape colour, hands the canvas, matrix and a clip
 * window to the root renderer, then draws the selection on top. The selection is set by identifier
 * or by renderer, and both setters refuse outer-border or bitmap content when the edit activity
 * reports it unavailable. The offset, scale mode and alignment fields are only read in onDraw, so
 * they take effect on the next draw.
 */
package com.epson.homecraftlabel.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.CompositeRenderer;
import com.epson.homecraftlabel.draw.renderer.FrameRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.OuterBorderRenderer;
import com.epson.homecraftlabel.util.TapeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TapePreviewItemView extends View
{
    /**
     * Root of the drawn tree. Selection drawing casts it to CompositeRenderer, so it must be one
     * whenever a selection is shown.
     */
    private Renderer _mRenderer;
    /**
     * Content renderer to mark. It is looked up in the root renderer's descendants to get its
     * rectangle.
     */
    private Renderer _mSelectedRenderer;
    private boolean _mDrawsSelection;
    /**
     * Horizontal scroll in view pixels. It is subtracted from the page translation and also moves
     * the clip window.
     */
    private float _mOffsetX;
    /**
     * Left unset by the constructors; while null, onDraw takes neither scaling branch, so scale
     * stays 1 and both offsets stay 0.
     */
    private ScaleMode _mScaleMode;
    private HorizontalAlign _mHorizontalAlign;
    private VerticalAlign _mVerticalAlign;
    private Paint _mSelectionPaint;
    private Paint _mSelectionBackgroundPaint;
    private Paint _mBackgroundPaint = new Paint();

    public enum ScaleMode
    {
        AspectFit,
        FitX
    }

    public enum HorizontalAlign
    {
        Left,
        Center,
        Right
    }

    public enum VerticalAlign
    {
        Top,
        Center,
        Bottom
    }


    public TapePreviewItemView(Context context)
    {
        super(context);
        _mOffsetX = 0;
        _mSelectionPaint = new Paint();
        _mSelectionBackgroundPaint = new Paint();
        _mBackgroundPaint = new Paint();
        _mHorizontalAlign = HorizontalAlign.Center;
        _mVerticalAlign = VerticalAlign.Center;
        init(context, null, 0);
    }

    public TapePreviewItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _mOffsetX = 0;
        _mSelectionPaint = new Paint();
        _mSelectionBackgroundPaint = new Paint();
        _mBackgroundPaint = new Paint();
        _mHorizontalAlign = HorizontalAlign.Center;
        _mVerticalAlign = VerticalAlign.Center;
        init(context, attrs, 0);
    }

    public TapePreviewItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _mOffsetX = 0;
        _mSelectionPaint = new Paint();
        _mSelectionBackgroundPaint = new Paint();
        _mBackgroundPaint = new Paint();
        _mHorizontalAlign = HorizontalAlign.Center;
        _mVerticalAlign = VerticalAlign.Center;
        init(context, attrs, defStyle);
    }

    /**
     * Configures the three paints before the first draw and switches the view to a software layer,
     * so every draw goes through software rendering.
     */
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        int color = ContextCompat.getColor(context, R.color.ios_button_color);
        _mSelectionPaint.setColor(color);
        _mSelectionPaint.setStyle(Paint.Style.FILL);

        _mSelectionBackgroundPaint.setColor(Color.TRANSPARENT);
        _mSelectionBackgroundPaint.setStyle(Paint.Style.FILL);

        _mBackgroundPaint.setColor(Color.WHITE);
        _mBackgroundPaint.setStyle(Paint.Style.FILL);
        _mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setDrawingCacheEnabled(true);

        destroyDrawingCache();
    }

    /**
     * Selected content gets a filled button-colour paint, anything else a 1-pixel crimson outline.
     */
    private void setSelectionPaintForContent(boolean showAsSelected){
        int color;
        if (showAsSelected){
            color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.ios_button_color);
            _mSelectionPaint.setStyle(Paint.Style.FILL);
        }
        else{
            color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.crimson);
            _mSelectionPaint.setStyle(Paint.Style.STROKE);
            _mSelectionPaint.setStrokeWidth(1);
        }
        _mSelectionPaint.setColor(color);
    }

    public void setRenderer(Renderer renderer)
    {
        _mRenderer = renderer;
    }

    public Renderer getRenderer()
    {
        return _mRenderer;
    }

    public TapeRenderer getTapeRenderer(){
        if (_mRenderer instanceof TapeRenderer){
            return (TapeRenderer)_mRenderer;
        }
        else{
            return null;
        }
    }

    /**
     * Resolves the frame renderer either directly or through a TapeRenderer. If the root is
     * neither, the current selection is left unchanged.
     */
    public void setSelectedRendererID(String identifier)
    {
        FrameRenderer frameRenderer = null;
        if (_mRenderer instanceof FrameRenderer){
            frameRenderer = (FrameRenderer) _mRenderer;
        }
        else if ((_mRenderer instanceof  TapeRenderer)){
            TapeRenderer tapeRenderer = (TapeRenderer)_mRenderer;
            frameRenderer = tapeRenderer.getFrameRenderer();
        }
        if (frameRenderer != null){
            // The identifier is matched among the frame's descendants and the content renderer
            // inside the match is what gets selected.
            Renderer contentRenderer = frameRenderer.getDescendantWithIdentifier(identifier).getContentRenderer();

            // リソースData値制御
            BaseActivity baseActivity = BaseActivity.getInstance();

            // Only while the edit activity is current can its availability flags veto a selection;
            // a vetoed call returns early and keeps the previous selection.
            if(baseActivity instanceof EditCatalogActivity) {
                if(contentRenderer instanceof OuterBorderRenderer) {
                    if((((EditCatalogActivity)baseActivity).isAvailableOuterFrame()) == false)
                        return;
                }
                if(contentRenderer instanceof BitmapRenderer) {
                    if((((EditCatalogActivity)baseActivity).isAvailableSign()) == false)
                        return;
                }
            }

            _mSelectedRenderer = contentRenderer;
        }
    }

    /**
     * Applies the same availability checks as setSelectedRendererID to a renderer passed in
     * directly. A null argument leaves the selection unchanged.
     */
    public void setSelectedRenderer(Renderer renderer)
    {
        if (renderer != null && renderer instanceof Renderer) {
            // リソースData値制御
            BaseActivity baseActivity = BaseActivity.getInstance();

            if(baseActivity instanceof EditCatalogActivity) {
                if(renderer instanceof OuterBorderRenderer) {
                    if((((EditCatalogActivity)baseActivity).isAvailableOuterFrame()) == false)
                        return;
                }
                if(renderer instanceof BitmapRenderer) {
                    if((((EditCatalogActivity)baseActivity).isAvailableSign()) == false)
                        return;
                }
            }

            _mSelectedRenderer = renderer;
        }
    }

    public void setDrawsSelection(boolean drawsSelection)
    {
        _mDrawsSelection = drawsSelection;
    }

    public void setOffsetX(float offsetX)
    {
        _mOffsetX = offsetX;
    }
    public void setScaleMode(ScaleMode mode){
        _mScaleMode = mode;
    }

    public void setHorizontalAlign(HorizontalAlign align)
    {
        _mHorizontalAlign = align;
    }

    public void setVerticalAlign(VerticalAlign align)
    {
        _mVerticalAlign = align;
    }

    /**
     * Red for selected, blue otherwise. Wireframe drawing later overwrites this colour with
     * crimson.
     */
    public void setSelectionMode(boolean selected)
    {
        int color = selected ? Color.RED : Color.BLUE;
        _mSelectionPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (_mRenderer != null){
            int viewHeight = getHeight();
            int viewWidth = getWidth();

            // Length maps to the horizontal axis and breadth to the vertical axis.
            float contentWidth = _mRenderer.getAreaLength();
            float contentHeight = _mRenderer.getAreaBreadth();

            float scale = 1;
            float offsetX = 0;
            float offsetY = 0;

            // Fits the content's breadth to the view height with zero offsets, so alignment is
            // ignored. For example, a view 100 high and a breadth of 50 give scale 2.
            if (_mScaleMode == ScaleMode.FitX){
                scale = (float)viewHeight / contentHeight;
                offsetX = 0;
                offsetY = 0;
            }
            else if (_mScaleMode == ScaleMode.AspectFit){
                // Picks the limiting axis by comparing aspect ratios. For example, content 400x100
                // (ratio 4) in a 200x100 view (ratio 2) is wider, so scale = 200/400 = 0.5.
                // Centring then gives offsetY = (100 - 50) / 2 = 25.
                scale = contentWidth / contentHeight > (float)viewWidth / (float)viewHeight ? (float)viewWidth/contentWidth : (float)viewHeight/contentHeight;
                // Left keeps offsetX at 0 and Top keeps offsetY at 0, because neither has its own
                // branch.
                if (_mHorizontalAlign == HorizontalAlign.Center){
                    offsetX = ((float)viewWidth - contentWidth * scale) / 2.0f;
                }
                else if (_mHorizontalAlign == HorizontalAlign.Right){
                    offsetX = (float)viewWidth - contentWidth * scale;
                }

                if (_mVerticalAlign == VerticalAlign.Center){
                    offsetY = ((float)viewHeight - contentHeight * scale) / 2.0f;
                }
                else if (_mVerticalAlign == VerticalAlign.Bottom){
                    offsetY = (float)viewHeight - contentHeight * scale;
                }
            }

            Matrix matrix = new Matrix();
            // Because the scale is pre-applied, points are scaled first and then translated, so
            // these offsets are in view pixels, not content units.
            matrix.preTranslate(-_mOffsetX + offsetX, offsetY);
            matrix.preScale(scale, scale);

            float pageWidth = _mRenderer.getAreaLength();
            float pageHeight = _mRenderer.getAreaBreadth();
            RectF bounds = new RectF(0, 0, pageWidth, pageHeight);

            canvas.save();
            canvas.concat(matrix);

            // The page fill is taken from the application's current tape colour on every draw, so
            // a tape change shows up on the next invalidate.
            Map<String, Object> currentTapeColor = TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor());
            _mBackgroundPaint.setColor(TapeMap.getTapeColor(currentTapeColor));
            canvas.drawRect(bounds, _mBackgroundPaint);
            // Restored before rendering because the renderer receives the matrix itself and gets
            // the canvas untransformed.
            canvas.restore();

            // Visible horizontal window in content units. For example, scroll 300, width 200 and
            // scale 0.5 give 600 to 1000; vertically it spans the whole page.
            RectF clipBounds = new RectF(_mOffsetX / scale, 0, (_mOffsetX + getWidth()) / scale, pageHeight);
            _mRenderer.render(canvas, matrix, clipBounds);

            canvas.save();
            canvas.concat(matrix);

            BaseActivity baseActivity = BaseActivity.getInstance();
            // Selection is drawn only while the edit activity is current; its wireframe flag
            // chooses an outline over handles.
            if((baseActivity instanceof EditCatalogActivity) == true) {
                if (baseActivity != null && ((EditCatalogActivity) baseActivity).isWireframeSelection())
                    drawSelected(canvas);
                else
                    drawSelectionIfNeeded(canvas,scale);
            }
            canvas.restore();
        }
    }

    /**
     * Marks the selection with six round handles: the four corners plus the midpoints of the top
     * and bottom edges.
     */
    private void drawSelectionIfNeeded(Canvas canvas, float scale)
    {
        if (_mDrawsSelection && _mSelectedRenderer != null) {
            // リソースData値制御
            if(_mSelectedRenderer instanceof BitmapRenderer) {
                if(((BitmapRenderer)_mSelectedRenderer).getEditDisable() == true)
                    return;
            }

            CompositeRenderer rootRenderer = (CompositeRenderer)_mRenderer;
            RectF rect = rootRenderer.getDescendantRect(_mSelectedRenderer);
            canvas.drawRect(rect, _mSelectionBackgroundPaint);

            // Divided by scale because the canvas is scaled by the matrix, so the handle keeps the
            // dimension's on-screen size. For example, a 12-pixel dimension at scale 0.5 becomes a
            // radius of 24 content units.
            float radius = getResources().getDimension(R.dimen.preview_selection_width) / scale;

            List<PointF> points = new ArrayList<>();

            points.add(new PointF(rect.left, rect.top));
            points.add(new PointF(rect.centerX(), rect.top));
            points.add(new PointF(rect.right, rect.top));

            points.add(new PointF(rect.left, rect.bottom));
            points.add(new PointF(rect.centerX(), rect.bottom));
            points.add(new PointF(rect.right, rect.bottom));

            for (PointF pt : points)
            {
                // Forces fill on each pass because other methods leave this paint in stroke style.
                _mSelectionPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(pt.x, pt.y, radius, _mSelectionPaint);
            }
        }
    }

    /**
     * Outlines the selected rectangle in crimson instead of drawing handles, skipping the same
     * non-editable bitmaps.
     */
    private void drawSelected(Canvas canvas) {

        if (_mDrawsSelection && _mSelectedRenderer != null) {
            // リソースData値制御
            if(_mSelectedRenderer instanceof BitmapRenderer) {
                if(((BitmapRenderer)_mSelectedRenderer).getEditDisable() == true)
                    return;
            }

            CompositeRenderer rootRenderer = (CompositeRenderer)_mRenderer;
            RectF rect = rootRenderer.getDescendantRect(_mSelectedRenderer);
            canvas.drawRect(rect, _mSelectionBackgroundPaint);

            int color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.crimson);
            _mSelectionPaint.setColor(color);
            _mSelectionPaint.setStyle(Paint.Style.STROKE);
            // Stroke width grows with the selected printer resolution; for example, 360 gives 2.
            // It is not divided by the view scale, so the on-screen width follows the zoom.
            _mSelectionPaint.setStrokeWidth((BaseApplication.getInstance().getSelectedPrinterResolution()/180));
            canvas.drawRect(rect, _mSelectionPaint);
        }

    }
}
