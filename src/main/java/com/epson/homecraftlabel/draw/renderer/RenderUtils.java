/*
 * Converts label tape widths and print resolutions into printable-area sizes and margins, and
 * tests whether a line segment with a stroke width touches a rectangle. TapeWidth and
 * PrintResolution map millimetre widths and dot densities to enums. getPrintArea finds the
 * printable dots in a table built on first use, applies per-model overrides chosen by the static
 * usbmdl string, and falls back to 90% of the tape width. getVerticalPrintAreaMarginMM builds on
 * getPrintArea. The public intersects hands off to intersectsWithBoundary, which uses the private
 * widened-segment test, which ends in the four-point crossing test.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.EnumMap;
import java.util.Map;

public class RenderUtils {
	
	/**
	 * Tape widths in millimetres; value() returns the width in mm as a float.
	 */
	public enum TapeWidth {
		W_100MM(100),
		W_50MM(50),
		W_36MM(36),
		W_24MM(24),
		W_18MM(18),
		W_12MM(12),
		W_9MM(9),
		W_6MM(6),
		W_4MM(4);
		
		private float mValue;
		
		TapeWidth(float v) {
			mValue = v;
		}
		
		public float value() {
			return mValue;
		}
		
		/**
		 * Rounds the argument to the nearest whole millimetre before matching, so 23.6 and 24.4
		 * both give W_24MM; returns null when nothing matches, e.g. for 30. The float parameter
		 * makes this an overload beside the enum's generated valueOf(String).
		 */
		static public TapeWidth valueOf (float v) {
			for (TapeWidth w : TapeWidth.values()) {
				if (w.value() == Math.round(v)) {
					return w;
				}
			}
			
			return null;
		}
	}
	
	public enum PrintResolution {
		/*
		 * この値がそのまま印刷解像度(DPI)でもあります。
		 */
		R_180DPI(180),
		R_270DPI(270),
		R_300DPI(300),
		R_360DPI(360);
		
		private int mValue;
		
		PrintResolution(int v) {
			mValue = v;
		}
		
		public int value() {
			return mValue;
		}
		
		/**
		 * Exact match only; any other dpi, such as 200, returns null.
		 */
		static public PrintResolution valueOf (int v) {
			for (PrintResolution r : PrintResolution.values()) {
				if (r.value() == v) {
					return r;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Divides the margin by 27, rounds half up to a whole number and enforces a floor of 2: a
	 * margin of 100 gives 3.70, which rounds to 4, while 40 gives 1.48, which rounds to 1 and is
	 * raised to 2.
	 */
	public static float getOuterFrameWidth(float margin) {
		int result = (int) Math.round(margin / 27.0);
		return (result < 2.0) ? 2.0f : result;
	}

	/**
	 * Returns the blank band, in millimetres, on each side of the printable area. The tape width
	 * is turned into dots, getPrintArea's dots are subtracted, and the rest is halved and
	 * converted back through inches. For 24 mm at 180 dpi: 24/25.4*180 = 170.08 dots, minus 128 =
	 * 42.08, halved to 21.04 dots, and 21.04/180*25.4 ≈ 2.97 mm.
	 */
	public static float getVerticalPrintAreaMarginMM(RenderUtils.TapeWidth width, RenderUtils.PrintResolution resolution) {
		float result;
		
		result = width.value() / Renderer.MMsPerInch * resolution.value();
		result -= RenderUtils.getPrintArea(width, resolution);
		result /= 2.0f;
		result /= resolution.value();
		result *= Renderer.MMsPerInch;
		return result;
	}
	
	/**
	 * Fixed margin: 1 mm in landscape; otherwise 10 mm for tapes up to 36 mm and 21 mm for the 50
	 * and 100 mm tapes.
	 */
	public static float getHorizontalPrintAreaMarginMM(RenderUtils.TapeWidth width, boolean isLandscape) {
		if (isLandscape) {
			return 1.0f;
		}
		
		if (width.value() <= 36.0f)	{
			return 10.0f;
		} else {
			return 21.0f;
		}
	}
	
	/**
	 * Printable area in dots, keyed by resolution and then by tape width, and filled by
	 * getPrintArea. Pairs absent here, such as 36 mm at 180 dpi, fall through to the 90% rule.
	 */
	private static Map<PrintResolution, Map<TapeWidth, Float>> PrintAreaTable;
	
	static public float getPrintArea(TapeWidth tapeWidth, PrintResolution resolution) {
		float result = 0.0f;
		// Built on the first call only; later calls reuse the same maps.
		if (PrintAreaTable == null) {
			PrintAreaTable = new EnumMap<PrintResolution, Map<TapeWidth, Float>>(PrintResolution.class);
			
			{
				Map<TapeWidth, Float>widthMap = new EnumMap<TapeWidth, Float>(TapeWidth.class);
				widthMap.put(TapeWidth.W_24MM, 128.0f);
				widthMap.put(TapeWidth.W_18MM, 108.0f);
				widthMap.put(TapeWidth.W_12MM, 72.0f);
				widthMap.put(TapeWidth.W_9MM, 54.0f);
				widthMap.put(TapeWidth.W_6MM, 36.0f);
				widthMap.put(TapeWidth.W_4MM, 22.0f);
				PrintAreaTable.put(PrintResolution.R_180DPI, widthMap);
			}
			
			{
				Map<TapeWidth, Float>widthMap = new EnumMap<TapeWidth, Float>(TapeWidth.class);
				widthMap.put(TapeWidth.W_24MM, 192.0f);
				widthMap.put(TapeWidth.W_18MM, 162.0f);
				widthMap.put(TapeWidth.W_12MM, 108.0f);
				widthMap.put(TapeWidth.W_9MM, 81.0f);
				widthMap.put(TapeWidth.W_6MM, 54.0f);
				widthMap.put(TapeWidth.W_4MM, 33.0f);
				PrintAreaTable.put(PrintResolution.R_270DPI, widthMap);
			}
			
			{
				Map<TapeWidth, Float>widthMap = new EnumMap<TapeWidth, Float>(TapeWidth.class);
				widthMap.put(TapeWidth.W_100MM, 1088.0f);
				widthMap.put(TapeWidth.W_50MM, 496.0f);
				PrintAreaTable.put(PrintResolution.R_300DPI, widthMap);
			}
			{
				Map<TapeWidth, Float>widthMap = new EnumMap<TapeWidth, Float>(TapeWidth.class);
				widthMap.put(TapeWidth.W_36MM, 384f);
				widthMap.put(TapeWidth.W_24MM, 288f);
				widthMap.put(TapeWidth.W_18MM, 216f);
				widthMap.put(TapeWidth.W_12MM, 144f);
				widthMap.put(TapeWidth.W_9MM, 108f);
				widthMap.put(TapeWidth.W_6MM, 72f);
				widthMap.put(TapeWidth.W_4MM, 44f);
				PrintAreaTable.put(PrintResolution.R_360DPI, widthMap);
			}
		}

		if (resolution != null && tapeWidth != null) {
			Map<TapeWidth, Float> areaMap = PrintAreaTable.get(resolution);
			if (areaMap != null) {
				// A width missing from the resolution's map leaves result at 0, which the fallback
				// below treats as not found.
				Float resultObj = areaMap.get(tapeWidth);
				if (resultObj != null) {
					result = resultObj.floatValue();
				}
			}

			// 機種別の印刷領域
			if ((RenderUtils.usbmdl != null) && RenderUtils.usbmdl.equals("LW-C410")) {
				// Overrides run after the table lookup and replace its value. For this model they
				// cover 18 and 24 mm at every resolution, including 300 dpi, which the table lacks
				// for these widths. So 18 mm at 300 dpi yields 160 instead of the 90% fallback.
				if (tapeWidth == TapeWidth.W_18MM) {
					if (resolution == PrintResolution.R_180DPI) {
						result = 96.0f;
					} else if (resolution == PrintResolution.R_270DPI) {
						result = 144.0f;
					} else if (resolution == PrintResolution.R_300DPI) {
						result = 160.0f;
					} else if (resolution == PrintResolution.R_360DPI) {
						result = 192.0f;
					}
				} else if (tapeWidth == TapeWidth.W_24MM) {
					if (resolution == PrintResolution.R_180DPI) {
						result = 128.0f;
					} else if (resolution == PrintResolution.R_270DPI) {
						result = 192.0f;
					} else if (resolution == PrintResolution.R_300DPI) {
						result = 214.0f;
					} else if (resolution == PrintResolution.R_360DPI) {
						result = 256.0f;
					}
				}
			}

			// For this model only 24 mm at 360 dpi changes, from the table's 288 to 256 dots.
			if ((RenderUtils.usbmdl != null) && RenderUtils.usbmdl.equals("LW-C610")) {
				if ((tapeWidth == TapeWidth.W_24MM) && (resolution == PrintResolution.R_360DPI)) {
					result = 256.0f;
				}
			}
		}

		// Also reached when no override applied and the table had no entry. For 36 mm at 180 dpi:
		// 36/25.4*180*0.9 ≈ 229.6 dots.
		if (result == 0.0f) {
			// テーブルにない場合はテープ幅の90%を印刷領域とする
			result = tapeWidth.value() / Renderer.MMsPerInch * resolution.value() * 0.9f;
		}
		
		return result;
	}

	/**
	 * Model string read by getPrintArea to pick overrides; being static, one value applies to
	 * every call.
	 */
	public static String usbmdl;

	/**
	 * True when either endpoint lies inside r, or when the segment, widened by width, crosses one
	 * of r's edges. RectF.contains counts the left and top edges as inside but the right and
	 * bottom edges as outside. A segment passing through r with both ends outside is caught by the
	 * edge test.
	 */
	static public boolean intersects(PointF p0, PointF p1, float width, RectF r) {

		if (r.contains(p0.x, p0.y) || r.contains(p1.x, p1.y) || intersectsWithBoundary(p0, p1, width, r)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Tests the segment against r's top, right, bottom and left edges as zero-width segments,
	 * stopping at the first hit.
	 */
	static public boolean intersectsWithBoundary(PointF p0, PointF p1, float width, RectF r) {
		PointF p0_ = new PointF(r.left, r.top);
		PointF p1_ = new PointF(r.right, r.top);
		PointF p2_ = new PointF(r.left, r.bottom);
		PointF p3_ = new PointF(r.right, r.bottom);
		
		if (   intersects(p0, p1, width, p0_, p1_, 0)
			|| intersects(p0, p1, width, p1_, p3_, 0)
			|| intersects(p0, p1, width, p3_, p2_, 0)
			|| intersects(p0, p1, width, p2_, p0_, 0)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Replaces each segment that has a positive width with its two long sides, offset by half the
	 * width at right angles to its direction, and tests those sides for crossings; end caps are
	 * not tested. A zero or negative width keeps the segment itself.
	 */
	private static boolean intersects(PointF p0, PointF p1, float w0, PointF p2, PointF p3, float w1) {
		PointF l0itseg0 = p0;
		PointF l0itseg1 = p1;
		PointF l0itseg2 = p0;
		PointF l0itseg3 = p1;
		PointF l1itseg0 = p2;
		PointF l1itseg1 = p3;
		PointF l1itseg2 = p2;
		PointF l1itseg3 = p3;
		
		if (w0 > 0) {
			// 始点と終点からラインの方向に幅分ずらした座標を求めます。(４点)
            float vx = p0.x - p1.x;
            float vy = p0.y - p1.y;
            float vlen = (float)Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
            vx = vx / vlen;
            vy = vy / vlen;
            // The offset (vy, -vx)*w0/2 is perpendicular to the direction. For p0=(0,0),
            // p1=(10,0), w0=4: v=(-1,0), wx=0 and wy=-2, so the sides lie at y=2 and y=-2.
            float wx = vy * (w0 / 2f);
            float wy = vx * (w0 / 2f);
            
            PointF  l0s0 = new PointF();
			l0s0.x = p0.x + wx; l0s0.y = p0.y - wy;

			PointF l0s1 = new PointF();
			l0s1.x = p0.x - wx; l0s1.y = p0.y + wy;
			
			PointF l0e0 = new PointF();
			l0e0.x = p1.x + wx; l0e0.y = p1.y - wy;
			
			PointF l0e1 = new PointF();
			l0e1.x = p1.x - wx; l0e1.y = p1.y + wy;
		
			l0itseg0 = l0s0;
			l0itseg1 = l0e0;
			l0itseg2 = l0s1;
			l0itseg3 = l0e1;
        }
        if (w1 > 0) {
        	// 始点と終点からラインの方向に幅分ずらした座標を求めます。(４点)
            float vx = p2.x - p3.x;
            float vy = p2.y - p3.y;
            float vlen = (float)Math.sqrt(Math.pow(p2.x - p3.x, 2) + Math.pow(p2.y - p3.y, 2));
            vx = vx / vlen;
            vy = vy / vlen;
            float wx = vy * (w1 / 2f);
            float wy = vx * (w1 / 2f);
            
            PointF l1s0 = new PointF();
            l1s0.x = p2.x + wx; l1s0.y = p2.y - wy;
			
            PointF l1s1 = new PointF();
            l1s1.x = p2.x - wx; l1s1.y = p2.y + wy;

            PointF l1e0 = new PointF();
            l1e0.x = p3.x + wx; l1e0.y = p3.y - wy;
            
            PointF l1e1 = new PointF();
            l1e1.x = p3.x - wx; l1e1.y = p3.y + wy;

            l1itseg0 = l1s0;
            l1itseg1 = l1e0;
            l1itseg2 = l1s1;
            l1itseg3 = l1e1;
        }
        
        // 幅を考慮した４つの組み合わせで交差を求める
        boolean result = false;
        // A slot still holding the same input object means that width was not positive. The first
        // branch handles a widened first segment against a plain second one, the second branch the
        // reverse, and the last branch two plain segments.
        if (l0itseg0 == l0itseg2 || l1itseg0 == l1itseg2) {
        	if (l0itseg0 != l0itseg2) {
        		// P2が点
        		if (intersects(l0itseg0, l0itseg1, p2, p3) ||
						intersects(l0itseg2, l0itseg3, p2, p3)) {
					result = true;
				}
        	} else if (l1itseg0 != l1itseg2) {
        		// P0が点
        		if (intersects(p0, p1, l1itseg0, l1itseg1) ||
						intersects(p0, p1, l1itseg2, l1itseg3)) {
					result = true;
				}
        	} else {
        		// P0、P2が点
        		result = intersects(p0, p1, p2, p3);
        	}
        } else {
			// Both segments widened: a crossing between any of the four side pairs counts.
			if (intersects(l0itseg0, l0itseg1, l1itseg0, l1itseg1) ||
					intersects(l0itseg2, l0itseg3, l1itseg0, l1itseg1) ||
					intersects(l0itseg0, l0itseg1, l1itseg2, l1itseg3) ||
					intersects(l0itseg2, l0itseg3, l1itseg2, l1itseg3)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Strict crossing test by orientation signs. t1 and t2 tell on which side of line ls0-ls1 the
	 * points ls2 and ls3 lie, and t3 and t4 do the reverse. Each pair must have opposite signs, so
	 * touching, an endpoint on the other line, and collinear overlap all return false.
	 */
	private static boolean intersects(PointF ls0, PointF ls1, PointF ls2, PointF ls3)
	{
		float x1 = ls0.x;
		float y1 = ls0.y;
		float x2 = ls1.x;
		float y2 = ls1.y;
		float x3 = ls2.x;
		float y3 = ls2.y;
		float x4 = ls3.x;
		float y4 = ls3.y;
		
	    float t1 = (x3 - x1) * (y1 - y2) - (y3 - y1) * (x1 - x2);
	    float t2 = (x4 - x1) * (y1 - y2) - (y4 - y1) * (x1 - x2);
	    float t3 = (x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4);
	    float t4 = (x2 - x3) * (y3 - y4) - (y2 - y3) * (x3 - x4);
	    
	    // For (0,0)-(2,2) against (0,2)-(2,0): t1=4, t2=-4, t3=-4 and t4=4; both products are
	    // negative, so the result is true.
	    return (t1 * t2 < 0) && (t3 * t4 < 0);
	}
}
