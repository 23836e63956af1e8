/*
 * Abstract base for objects that draw a label area onto a Canvas, holding the area's size in
 * inches, a dot resolution, an orientation, a template name and an optional parent. Breadth and
 * length setters and getters convert between dots (via the current resolution), millimetres and
 * the stored inches. A renderer therefore keeps its physical size when the resolution changes,
 * while its dot sizes scale. An unspecified length is taken from the subclass through
 * getLengthOfContent, and landscape decides whether length or breadth becomes the rendering width.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Deque;
import java.util.LinkedList;

public abstract class Renderer implements Serializable, Cloneable {

	private Renderer mParentRenderer = null;
	/**
	 * Millimetres per inch, used for every mm conversion here and in RenderUtils.
	 */
	protected static final float MMsPerInch = 25.4f;
	
	/**
	 * Stored in inches; dots are inches times mResolution.
	 */
	private float	mAreaBreadthInch;
	/**
	 * Float.MIN_VALUE is the same float as LENGTH_UNSPECIFIED, so a new renderer starts with its
	 * length unspecified.
	 */
	private float	mAreaLengthInch		= Float.MIN_VALUE;
	/**
	 * Dots per inch used by every dot-based setter and getter; 180 until setResolution is called.
	 */
	private int		mResolution			= 180;
	private boolean	mIsLandscape		= true;
	private String	mTemplateName;

    public Renderer getParentRenderer() {
        return mParentRenderer;
    }

    public void setParentRenderer( Renderer parent ) {
        mParentRenderer = parent;
    }

	/**
	 * Converts dots with the resolution current at call time, so setResolution must come first:
	 * 360 dots store 2 in at 180 dpi but only 1 in at 360 dpi.
	 */
	final public void setAreaBreadth(float peter) {
		setAreaBreadthInch(peter / (float) mResolution);
	}

	final public void setAreaBreadthMM(float breadth) {
		setAreaBreadthInch(breadth / MMsPerInch);
	}

	public void setTemplateName(String templateName) {
		mTemplateName = templateName;
	}

	final public String getTemplateName() {
		return mTemplateName;
	}
	
	public void setAreaBreadthInch(float breadth) {
		mAreaBreadthInch = breadth;
	}

	final public float getAreaBreadth() {
		return mAreaBreadthInch * (float) mResolution;
	}

	final public float getAreaBreadthMM() {
		return mAreaBreadthInch * MMsPerInch;
	}
	
	public float getAreaBreadthInch() {
		return mAreaBreadthInch;
	}

	/**
	 * The literal 1.0E-45 rounds to Float.MIN_VALUE, the smallest positive float. Every length
	 * setter stores this marker for a negative argument.
	 */
	public final static float LENGTH_UNSPECIFIED = 1.0E-45f;	// 未指定
	
	/* 	レンダリング長の指定、Landscapeの場合は横方向だが自動調整時は指定されていないものとする
	 *  この場合はコンテンツの大きさで自動計算される
	*/
	final public void setAreaLength(float peter) {
		if (peter < 0 || peter == LENGTH_UNSPECIFIED) {
			setAreaLengthInch(LENGTH_UNSPECIFIED);
		} else {
			setAreaLengthInch(peter / (float) mResolution);
		}
	}
	
	final public void setAreaLengthMM(float length) {
		if (length < 0 || length == LENGTH_UNSPECIFIED) {
			setAreaLengthInch(LENGTH_UNSPECIFIED);
		} else {
			setAreaLengthInch(length / MMsPerInch);
		}
	}

	/**
	 * Checking here too keeps the marker exact whichever setter is used.
	 */
	public void setAreaLengthInch(float length) {
		if (length < 0 || length == LENGTH_UNSPECIFIED) {
			mAreaLengthInch = LENGTH_UNSPECIFIED;
		} else {
			mAreaLengthInch = length;
		}
	}

	protected abstract float getLengthOfContent();
	
	public boolean isLengthUnspecified() {
		return (mAreaLengthInch == LENGTH_UNSPECIFIED);
	}
	
	public final float getAreaLength() {
		return this.getAreaLengthInch() * (float)mResolution;
	}

	final public float getAreaLengthMM() {
		return this.getAreaLengthInch() * MMsPerInch;
	}

	/**
	 * With no set length, the subclass's content length in dots is divided by the resolution: 360
	 * dots at 180 dpi give 2 in, so getAreaLengthMM returns 50.8. The content length is requested
	 * on each call.
	 */
	public float getAreaLengthInch() {
		if (mAreaLengthInch == LENGTH_UNSPECIFIED) {
			return getLengthOfContent() / (float)mResolution;
		}
		return mAreaLengthInch;
	}
	
	/* レンダリング向きの指定、横方向にしたい場合はTrueを指定する
	 * デフォルトはLandscapeとする
	 * したがって、Landscape指定でない場合は縦方向に長い画像が出力される
	 */
	
	public void setLandscape(boolean isLandscape) {
		mIsLandscape = isLandscape;
	}

	public boolean isLandscape() {
		return mIsLandscape;
	}
	
	public void setResolution(int resolution) {
		mResolution = resolution;
	}
	
	public int getResolution() {
		return mResolution;
	}
	
    /**
     * Landscape puts length along the canvas width and breadth along its height; portrait swaps
     * them.
     */
    protected float getRenderingWidth() {
        return isLandscape() ? getAreaLength() : getAreaBreadth();
    }

    protected float getRenderingHeight() {
        return isLandscape() ? getAreaBreadth() : getAreaLength();
    }

	public abstract boolean needsToPrepare();
    
	public abstract void prepare();

	/**
	 * Saved transforms in last-in, first-out order; the front of the deque is the top.
	 */
	private Deque<Matrix> mMatrixStack = new LinkedList<>();
    
    protected void pushMatrix(Matrix m) {
        // Stores a copy, so later changes to m do not alter the saved state.
        mMatrixStack.addFirst(new Matrix(m));
    }
    
    protected void popMatrix(Matrix m) {
        // A null target or an empty stack is a no-op, leaving m and the stack unchanged.
        if (m == null || mMatrixStack.size() <= 0) {
            return;
        }
        
        // Copies the saved values into the caller's matrix in place.
        m.set(mMatrixStack.removeFirst());
    }
    
	abstract public void render(Canvas canvas, Matrix matrix, RectF clip);
	
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the copy shares the parent renderer and the
        // matrix stack with the original.
        Renderer r = (Renderer)super.clone();
        
        return r;
    }
    
    /**
     * シリアライズを利用してDeepCloneを作成します。
     * 通常はClone()を使用してください。
     */
    public Renderer createPseudoClone() {
        // Makes a deep copy by writing the whole object graph, including the parent renderer and
        // subclass fields, to a byte array and reading it back. On IOException or
        // ClassNotFoundException this returns null, so callers must check the result.
        Renderer r = null;
        
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ois = new ObjectInputStream(bais);
            
            r = (Renderer)ois.readObject();
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return r;
    }
}
