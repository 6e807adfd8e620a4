/*
 * Draws a page-curl transition in which the bottom-left corner of the current page (middleBitmap)
 * folds toward a touch point to reveal the next page (nextBitmap). setTouchPoint turns the touch
 * into a fold line and a set of control points stored in fields, and every draw helper reads those
 * fields, so it must run first, as drawEffect does. drawEffect then layers the page outside the
 * fold, the fold shadow, the textured back of the flap, the edge shadow, the next page inside the
 * fold and the curl shadow. Direction 2 mirrors the geometry so the curl comes from the
 * bottom-right corner instead.
 */
package zte.lib.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

/**
 * Screen coordinates have y pointing down with the curled corner at (0, mHeight); calcCurve works
 * internally in a y-up frame whose origin is that corner.
 */
public class PageTurnEffect {

  /**
   * The data about the points on the curl border.
   */
  private float[] ptsA, ptsB, ptsC, ptsD, ptsE, ptsF, ptsG,
      ptsH, ptsI, ptsJ, ptsK, ptsL, ptsM, ptsN;

  /**
   * setTouchPoint sets curlX to the x where the fold line crosses the bottom edge and curlY to how
   * far above the bottom it crosses the left edge.
   */
  public float curlX;// The width of the curl border.
  public float curlY;
  /**
   * The effect's height, default 208.
   */
  protected int mHeight = 208;
  /**
   * The effect's width, default 204.
   */
  protected int mWidth = 204;
  /**
   * The lower limit of the ratios below.
   */
  private final float fixedRatio = 0.2f;
  /**
   * the current ratio.
   */
  private float ratioA = fixedRatio;
  /**
   * With the defaults ratioA = 0.2 and ratioB = 0.8, calcCurve places edge and ctrl2 on the touch
   * point and puts bend and ctrl3 on the corner.
   */
  private float ratioB = 1 - ratioA;
  /**
   * Some constant number.
   */
  protected final float mDensity = 1f;
  /**
   * Some control points.
   */
  private float ctrlMidX, ctrlMidY, slopeA, foldX, bottomY, peakX, peakY, slopeB,
      topX, topY, tipX, tipY, edgeX, edgeY, touchX, touchY, foldOffsetX, foldOffsetY,
      startX, startY, ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, anchorX, anchorY,
      peakCtrlX, peakCtrlY, cornerTopX, cornerTopY;
  /**
   * Painter.
   */
  private Paint edgePaint, bitmapPaint;

  /**
   * Number of sampled points per Bezier curve in the mesh, and the cap for curlWidth; the
   * 330-float curve arrays are sized for 80, so changing it also requires changing those literals.
   */
  private final int maxSegments = 80;
  /**
   * Mesh positions on screen: touch, ctrl2, 80 samples from ctrl2 to anchor, anchor, tip, 80
   * samples from tip to edge stored back to front, then edge.
   */
  private float[] frontCurve;
  /**
   * Texture coordinates into middleBitmap, laid out index for index like frontCurve.
   */
  private float[] backCurve;
  /**
   * Four-vertex scratch buffers reused for every drawVertices call, holding positions here and
   * texture coordinates in backVerts.
   */
  private float[] frontVerts;
  private float[] backVerts;
  private float sideX, sideY, bendX, bendY, ctrl3X, ctrl3Y, pivotX, pivotY,
      foldEndX, foldEndY;
  /**
   * Reflection across the fold line, rebuilt by calcReflect; applied after translating to
   * (foldOffsetX, foldOffsetY), it maps unfolded page coordinates onto the flap.
   */
  private Matrix reflectMatrix;
  private float[] reflectValues;
  private Paint nextPaint, middlePaint;
  private Paint paint;
  /**
   * Snapshots written by saveAnchors after each calcCurve: touch, anchor and tip here, and start,
   * side and pivot in savedAnchors.
   */
  private float[] savedPoints;
  private float[] savedAnchors;

  /**
   * Shadow gradients, running from the shadow color to transparent.
   */
  private GradientDrawable edgeShadow;
  private GradientDrawable foldShadowH;// the shadow on the real folding page's corner below it
  private GradientDrawable foldShadowV;// the shadow under the real folding page
  private GradientDrawable curlShadow;
  /**
   * Scratch path shared by drawBack and drawEdgeShadow, each of which resets it before building
   * its outline.
   */
  private Path workPath;
  private Path foldPath;
  private Path curlPath;
  private Shader shader;

  /*control the shadow size or degree*/
  private int gradientOffset = 100;
  /*ratio of the curl shadow's width to the curl width*/
  private float shadowFactor = 0.5f;
  /*control folding part size*/
  private int foldSize = 30;
  private final int segmentLimit = 80;
  /*control the page bended degrees*/
  private int curlWidth = 60;
  /**
   * Half of the curl width taken before the cap; drawFoldShadow adds it to the shadow length.
   */
  private int curlHalf = 30;
  /**
   * Scratch bounds shared by the shadow methods, each of which sets it before drawing.
   */
  private Rect shadowRect;
  /**
   * shadowColor1 feeds the curl and edge shadow gradients, shadowColor2 the edgeShadow drawable
   * and shadowColor3 both fold shadows.
   */
  private final int shadowColor1 = 0x66000000;
  private final int shadowColor2 = 0x66000000;
  private final int shadowColor3 = 0x33000000;
  protected Bitmap middleBitmap;
  protected Bitmap nextBitmap;
  /**
   * When false, drawEffect skips its three shadow passes.
   */
  private boolean shadowEnabled = true;
  /**
   * drawEffect checks this before onlyMiddleEnabled, so it wins when both are set; either mode
   * draws one bitmap at the origin and ignores the touch point.
   */
  private boolean onlyNextEnabled = false;
  private boolean onlyMiddleEnabled = false;
  /**
   * Maps x to mWidth - x using the width known when init ran; used for direction 2.
   */
  private Matrix flipMatrix;
  private float[] flipValues;

  /**
   * The constructor calls this after storing the size, because several point seeds and flipMatrix
   * read mWidth and mHeight.
   */
  public void init(Context context) {
    nextPaint = new Paint();
    middlePaint = new Paint();
    middlePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    paint = new Paint();
    ptsB = new float[6];
    ptsA = new float[6];
    ptsC = new float[6];
    ptsD = new float[6];
    ptsE = new float[6];
    ptsF = new float[6];
    ptsG = new float[6];
    ptsH = new float[6];
    ptsI = new float[6];
    ptsJ = new float[6];
    ptsK = new float[6];
    ptsL = new float[6];
    ptsM = new float[6];
    ptsN = new float[6];

    // Each pts array holds three (x, y) points seeded on page corners; setTouchPoint overwrites A,
    // B, C, E and G.
    setPoint(ptsA, 0, 0, mHeight);
    setPoint(ptsA, 1, 0, mHeight);
    setPoint(ptsA, 2, 0, mHeight);

    setPoint(ptsB, 0, 0, mHeight);
    setPoint(ptsB, 1, 0, mHeight);
    setPoint(ptsB, 2, 0, mHeight);

    setPoint(ptsD, 0, 0, 0);
    setPoint(ptsD, 1, 0, 256);
    setPoint(ptsD, 2, 256, 0);

    setPoint(ptsC, 0, 0, mHeight);
    setPoint(ptsC, 1, 0, mHeight);
    setPoint(ptsC, 2, 0, mHeight);

    setPoint(ptsF, 0, 256, 256);
    setPoint(ptsF, 1, 0, 256);
    setPoint(ptsF, 2, 256, 0);

    setPoint(ptsE, 0, 0, mHeight);
    setPoint(ptsE, 1, 0, mHeight);
    setPoint(ptsE, 2, 0, mHeight);

    setPoint(ptsG, 0, 0, mHeight);
    setPoint(ptsG, 1, 0, mHeight);
    setPoint(ptsG, 2, 0, mHeight);

    setPoint(ptsI, 0, mWidth, mHeight);
    setPoint(ptsI, 1, mWidth, mHeight);
    setPoint(ptsI, 2, mWidth, mHeight);

    setPoint(ptsH, 0, mWidth, mHeight);
    setPoint(ptsH, 1, mWidth, mHeight);
    setPoint(ptsH, 2, mWidth, mHeight);

    setPoint(ptsK, 0, 0, 0);
    setPoint(ptsK, 1, 0, 256);
    setPoint(ptsK, 2, 256, 0);

    setPoint(ptsJ, 0, mWidth, mHeight);
    setPoint(ptsJ, 1, mWidth, mHeight);
    setPoint(ptsJ, 2, mWidth, mHeight);

    setPoint(ptsM, 0, 256, 256);
    setPoint(ptsM, 1, 0, 256);
    setPoint(ptsM, 2, 256, 0);

    setPoint(ptsL, 0, mWidth, mHeight);
    setPoint(ptsL, 1, mWidth, mHeight);
    setPoint(ptsL, 2, mWidth, mHeight);

    setPoint(ptsN, 0, mWidth, mHeight);
    setPoint(ptsN, 1, mWidth, mHeight);
    setPoint(ptsN, 2, mWidth, mHeight);

    // edgePaint is shared, and drawBack and drawEdgeShadow change its style, color and alpha, so
    // each use sets what it needs first.
    edgePaint = new Paint();
    edgePaint.setAntiAlias(true);
    edgePaint.setStyle(Style.STROKE);
    edgePaint.setColor(Color.RED);
    edgePaint.setStrokeWidth(1);

    bitmapPaint = new Paint();
    bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    savedPoints = new float[6];

    savedAnchors = new float[6];

    int[] shadowColors = new int[] {0xef000000, 0};
    curlShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
    curlShadow.setShape(GradientDrawable.RECTANGLE);
    curlShadow.setGradientRadius((float) (Math.sqrt(2.0) * 60));
    float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    curlShadow.setCornerRadii(cornerRadii);

    shadowRect = new Rect();

    shadowColors = new int[] {shadowColor2, 0};
    edgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
    edgeShadow.setShape(GradientDrawable.RECTANGLE);
    edgeShadow.setGradientRadius((float) (Math.sqrt(2.0) * 60));
    edgeShadow.setCornerRadii(cornerRadii);

    workPath = new Path();
    foldPath = new Path();
    curlPath = new Path();

    // Starts as identity; calcReflect replaces its values on every touch.
    reflectMatrix = new Matrix();
    reflectValues = new float[9];
    reflectValues[0] = 1;
    reflectValues[1] = 0;
    reflectValues[2] = 0;

    reflectValues[3] = 0;
    reflectValues[4] = 1;
    reflectValues[5] = 0;

    reflectValues[6] = 0;
    reflectValues[7] = 0;
    reflectValues[8] = 1;

    reflectMatrix.reset();

    shadowColors = new int[] {shadowColor3, 0};

    foldShadowH = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
    foldShadowH.setShape(GradientDrawable.RECTANGLE);
    foldShadowH.setGradientRadius((float) (Math.sqrt(2.0) * 60));
    foldShadowH.setCornerRadii(cornerRadii);

    foldShadowV = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
    foldShadowV.setShape(GradientDrawable.RECTANGLE);
    foldShadowV.setGradientRadius((float) (Math.sqrt(2.0) * 60));
    foldShadowV.setCornerRadii(cornerRadii);
    // x' = -x + mWidth and y' = y, a horizontal mirror about the page's vertical center line.
    flipMatrix = new Matrix();
    flipValues = new float[9];
    flipValues[0] = -1;
    flipValues[1] = 0;
    flipValues[2] = mWidth;
    flipValues[3] = 0;
    flipValues[4] = 1;
    flipValues[5] = 0;
    flipValues[6] = 0;
    flipValues[7] = 0;
    flipValues[8] = 1;

    flipMatrix.setValues(flipValues);
  }

  /**
   * Width and height are the page size in pixels; setBitmap and its variants later replace them
   * with the bitmap's size.
   */
  public PageTurnEffect(Context context, int width, int height) {
    mHeight = height;
    mWidth = width;
    init(context);
  }

  /**
   *
   * @param pts pts
   * @param id id
   * @param x x
   * @param y y
   */
  private void setPoint(float[] pts, int id, float x, float y) {
    // Point id occupies indices 2*id and 2*id+1, so id 2 in a six-float array writes indices 4 and
    // 5.
    pts[id << 1] = x;
    pts[(id << 1) + 1] = y;
  }

  /**
   * @param canvas canvas
   * @param direction 1 draws as is, 2 draws mirrored horizontally
   * @param tchX tchX
   * @param tchY tchY
   */
  public void drawEffect(Canvas canvas, int direction, int tchX, int tchY) {
    if (onlyNextEnabled) {
      if (nextBitmap != null) {
        canvas.drawBitmap(nextBitmap, 0, 0, null);
      }
      return;
    }
    if (onlyMiddleEnabled) {
      if (middleBitmap != null) {
        canvas.drawBitmap(middleBitmap, 0, 0, null);
      }
      return;
    }
    // drawFront returns the revealed-region path, and drawClipped and drawCurlShadow clip to it,
    // so drawFront has to run before both.
    Path clipPath;
    // Layer order matters: the fold shadow lies under the flap painted by drawBack, and the curl
    // shadow comes after the next page so it darkens that page along the fold. Any direction other
    // than 1 or 2 draws nothing.
    if (direction == 1) {
      setTouchPoint(tchX, tchY);
      clipPath = drawFront(canvas, null);
      if (shadowEnabled) {
        drawFoldShadow(canvas);
      }
      drawBack(canvas, false);
      if (shadowEnabled) {
        drawEdgeShadow(canvas, null);
      }
      drawClipped(canvas, clipPath, null);
      if (shadowEnabled) {
        drawCurlShadow(canvas, clipPath);
      }
    } else if (direction == 2) {
      // Both the canvas and the touch x are mirrored, so the bottom-left geometry lands at the
      // bottom-right; flipMatrix is also passed to the bitmap draws so the bitmaps are mirrored
      // twice and appear the right way round.
      canvas.save();
      canvas.concat(flipMatrix);

      setTouchPoint(mWidth - tchX, tchY);
      clipPath = drawFront(canvas, flipMatrix);
      if (shadowEnabled) {
        drawFoldShadow(canvas);
      }
      drawBack(canvas, true);
      if (shadowEnabled) {
        drawEdgeShadow(canvas, flipMatrix);
      }
      drawClipped(canvas, clipPath, flipMatrix);
      if (shadowEnabled) {
        drawCurlShadow(canvas, clipPath);
      }
      canvas.restore();
    }
  }

  /**
   * Each non-null bitmap gets a clamped BitmapShader for the mesh and overwrites mWidth and
   * mHeight; middleBitmap is handled last, so its size wins when both are given. A null argument
   * clears the field but leaves the old shader on its paint.
   */
  public void setBitmap(Bitmap bitmap1, Bitmap bitmap2) {
    middleBitmap = bitmap1;
    nextBitmap = bitmap2;
    if (nextBitmap != null) {
      shader = new BitmapShader(nextBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      nextPaint.setShader(shader);
      mWidth = nextBitmap.getWidth();
      mHeight = nextBitmap.getHeight();
    }
    if (middleBitmap != null) {
      shader = new BitmapShader(middleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      middlePaint.setShader(shader);
      mWidth = middleBitmap.getWidth();
      mHeight = middleBitmap.getHeight();
    }
  }

  /**
   * Same as the nextBitmap half of setBitmap.
   */
  public void setNextBitmap(Bitmap bit) {
    nextBitmap = bit;
    if (nextBitmap != null) {
      shader = new BitmapShader(nextBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      nextPaint.setShader(shader);
      mWidth = nextBitmap.getWidth();
      mHeight = nextBitmap.getHeight();
    }
  }

  public void setMiddleBitmap(Bitmap bit) {
    middleBitmap = bit;
    if (middleBitmap != null) {
      shader = new BitmapShader(middleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      middlePaint.setShader(shader);
      mWidth = middleBitmap.getWidth();
      mHeight = middleBitmap.getHeight();
    }
  }
  public void setTouchPoint(float x, float y) {
    // Only the curl size uses the clamped point; the rest uses the raw touch point.
    float clampedX = x;
    float clampedY = y;
    // Clamping keeps clampedX and mHeight - clampedY at 10 or more, so touches on the left or
    // bottom edge cannot divide by zero below.
    if (clampedX <= 10) {
      clampedX = 10;
    }
    if (clampedY >= (mHeight - 10)) {
      clampedY = mHeight - 10;
    }
    // The fold line is the perpendicular bisector between the corner (0, mHeight) and the touch: a
    // touch at x = 100, 50 above the bottom, gives curlX = (10000 + 2500) / 200 = 62.5 and curlY =
    // 12500 / 100 = 125.
    curlY = 0.5f * (clampedX * clampedX + (mHeight - clampedY) * (mHeight - clampedY)) / (mHeight - clampedY);
    curlX = 0.5f * (clampedX * clampedX + (mHeight - clampedY) * (mHeight - clampedY)) / clampedX;

    float k1 = mHeight - curlY;
    float k2 = curlX;

    // A, B and C receive the corner and both fold intercepts; E and G receive the touch in place
    // of the corner.
    setPoint(ptsB, 0, 0, mHeight);
    setPoint(ptsB, 1, 0, k1);
    setPoint(ptsB, 2, k2, mHeight);
    setPoint(ptsA, 0, 0, mHeight);
    setPoint(ptsA, 1, 0, k1);
    setPoint(ptsA, 2, k2, mHeight);
    setPoint(ptsC, 0, 0, mHeight);
    setPoint(ptsC, 1, 0, k1);
    setPoint(ptsC, 2, k2, mHeight);

    setPoint(ptsG, 0, x, y);
    setPoint(ptsG, 1, 0, k1);
    setPoint(ptsG, 2, k2, mHeight);

    setPoint(ptsE, 0, x, y);
    setPoint(ptsE, 1, 0, k1);
    setPoint(ptsE, 2, k2, mHeight);

    // saveAnchors must follow calcCurve so it copies the freshly computed screen-space points.
    calcCurve(x, y, curlX, curlY, 0);

    saveAnchors();
  }

  /**
   * Calculates the control points of the curl from the touch point and the curl size.
   */
  private void calcCurve(float touchX, float touchY, float pointX, float pointY, int flag) {
    /** Judge the ratioA and the ratioB. */
    if (ratioA < fixedRatio) {
      // ratioA ends in [0.2, 0.99] and ratioB in [0.01, 0.8]; the defaults 0.2 and 0.8 pass
      // unchanged.
      ratioA = fixedRatio;
    } else if (ratioA >= 1) {
      ratioA = 0.99f;
    }
    if (ratioB > (1 - fixedRatio)) {
      ratioB = 1 - fixedRatio;
    } else if (ratioB <= 0) {
      ratioB = 0.01f;
    }
    /**
     * touch point's coordinate.
     */
    this.touchX = touchX;
    this.touchY = mHeight - touchY;// Flip the y-axis.
    // foldX and foldOffsetY are the fold's bottom and left intercepts in the y-up frame; slopeA is
    // the folded bottom edge from (foldX, 0) to the touch and slopeB the fold line, 50 / 37.5 ≈
    // 1.33 and -125 / 62.5 = -2 in the example. A touchX equal to foldX yields an infinite slopeA
    // rather than an exception.
    foldX = curlX; // Let the curlX be the x-point.
    foldOffsetY = curlY;
    // Calculate the slopeA.
    slopeA = this.touchY / (this.touchX - foldX);
    // Calculate the slopeB.
    slopeB = -foldOffsetY / foldX;
    // ctrlMid is 20 percent of the way from (foldX, 0) to the touch, (70, 10) in the example; peak
    // is where the line through it parallel to the fold meets the bottom, 70 + 10 / 2 = 75.
    ctrlMidX = fixedRatio * this.touchX + (1 - fixedRatio) * foldX;
    ctrlMidY = slopeA * (ctrlMidX - foldX);
    peakX = ctrlMidX - 1 / slopeB * ctrlMidY;
    peakY = 0;
    // With ratioA 0.2, topX = 1.25 * 75 - 0.2 * 62.5 = 81.25 in the example.
    topX = 1 / (1 - ratioA) * peakX - ratioA * foldX;
    topY = 0;

    // tip lies on the same parallel line at ratioA of ctrlMid's height, (74, 2) in the example;
    // edge lies on the folded bottom edge and equals the touch point when ratioA is 0.2.
    tipX = peakX + ratioA / slopeB * ctrlMidY;
    tipY = slopeB * (tipX - peakX);
    edgeX = foldX + fixedRatio / ratioA * (this.touchX - foldX);
    edgeY = slopeA * (edgeX - foldX);

    // ctrl1 and ctrl2 lie on the folded left edge, the line of slope -1/slopeA through (0, curlY)
    // that also passes the touch; with ratioB 0.8, ctrl2X = 5 * ctrl1X = touchX, so ctrl2 is the
    // touch, and ctrl1 is (20, 110) in the example.
    ctrl1X = fixedRatio * this.touchX;
    ctrl1Y = -1 / slopeA * ctrl1X + foldOffsetY;

    // peakCtrl is where the parallel line meets the left edge, (0, 75 * 2 = 150) in the example.
    peakCtrlX = 0;
    peakCtrlY = -peakX * slopeB;

    ctrl2X = 1 / (1 - ratioB) * ctrl1X;
    ctrl2Y = -1 / slopeA * ctrl2X + foldOffsetY;

    // anchorX is ctrl1X squared over ctrl2X, 400 / 100 = 4 in the example, placed on the parallel
    // line at (4, 142).
    anchorX = (ctrl1X * ctrl1X) / ctrl2X;
    anchorY = slopeB * (anchorX - peakX);

    // cornerTop sits above peakCtrl by (1 - ratioB) / ratioB of peakCtrl's gap to curlY: 150 + 25
    // * 0.25 = 156.25 in the example.
    cornerTopX = peakCtrlX;
    cornerTopY = peakCtrlY + (peakCtrlY - foldOffsetY) * (1 - ratioB) / ratioB;

    // pivot, ctrl3, side and bend are points on the unfolded page used as texture coordinates;
    // with the default ratios ctrl3X and bendY come out 0, so both land on the corner.
    pivotX = peakX;
    pivotY = 0;
    ctrl3X = pivotX * (1 - fixedRatio / ratioA);
    ctrl3Y = 0;

    sideX = 0;
    sideY = peakCtrlY;
    bendX = 0;
    bendY = sideY * (1 - fixedRatio / (1 - ratioB));

    // After calculate, flip the y-axis back.
    this.touchY = mHeight - this.touchY;
    // foldOffset becomes the screen point where the fold meets the left edge, while peak, top and
    // start are placed on the bottom edge at y = mHeight.
    foldOffsetX = 0;
    foldOffsetY = mHeight - foldOffsetY;
    bottomY = mHeight;
    peakY = mHeight;
    topY = mHeight;
    tipY = mHeight - tipY;

    ctrlMidY = mHeight - ctrlMidY;

    edgeY = mHeight - edgeY;
    startX = 0;
    startY = mHeight;

    ctrl1Y = mHeight - ctrl1Y;
    peakCtrlY = mHeight - peakCtrlY;

    ctrl2Y = mHeight - ctrl2Y;
    anchorY = mHeight - anchorY;
    cornerTopY = mHeight - cornerTopY;
    pivotY = mHeight - pivotY;
    ctrl3Y = mHeight - ctrl3Y;
    sideY = mHeight - sideY;
    bendY = mHeight - bendY;

    gradientOffset = (int) (topX - foldX);
    // calcCurlWidth reads the screen-space touchY and startY set above, calcFoldSize reads
    // curlWidth, and calcReflect reads foldSize, so this order is required.
    calcCurlWidth();
    calcFoldSize();
    calcReflect();
  }

  private void calcReflect() {
    // Unit direction of the fold from its left-edge point to its bottom point; the matrix below
    // reflects across a line through the origin with that direction.
    float len = (float) Math.sqrt((foldX - foldOffsetX) * (foldX - foldOffsetX)
        + (mHeight - foldOffsetY) * (mHeight - foldOffsetY));
    float dx = (foldX - foldOffsetX) / len;
    float dy = (bottomY - foldOffsetY) / len;

    // In the example the direction is (62.5, 125) / 139.75 ≈ (0.447, 0.894), giving rows (-0.6,
    // 0.8) and (0.8, 0.6); the corner, (0, 125) relative to foldOffset, maps to (100, 75), which
    // is back at the touch point.
    reflectValues[0] = 2 * dx * dx - 1;
    reflectValues[1] = 2 * dx * dy;
    reflectValues[2] = 0;

    reflectValues[3] = 2 * dx * dy;
    reflectValues[4] = 2 * dy * dy - 1;
    reflectValues[5] = 0;

    reflectValues[6] = 0;
    reflectValues[7] = 0;
    reflectValues[8] = 1;

    reflectMatrix.reset();
    reflectMatrix.setValues(reflectValues);
    // foldEnd reflects a point foldSize left of and below the corner, so it lands just beyond the
    // touch and closes both fold-shadow paths.
    foldEndX = reflectValues[0] * (startX - foldOffsetX - foldSize)
        + reflectValues[1] * (startY - foldOffsetY + foldSize) + foldOffsetX;
    foldEndY = reflectValues[3] * (startX - foldOffsetX - foldSize)
        + reflectValues[4] * (startY - foldOffsetY + foldSize) + foldOffsetY;
  }


  // Derives the fold shadow's size and the curl shadow's width from the curl width.
  private void calcFoldSize() {
    // With curlWidth 25 this gives foldSize 6 and gradientOffset 12 after integer truncation.
    foldSize = curlWidth / 4;
    gradientOffset = (int) (curlWidth * shadowFactor);
  }

  private void calcCurlWidth() {
    // Grows with the touch's distance from the corner: x = 100 at 50 above the bottom gives (100 +
    // 50) / 6 = 25. curlHalf is taken before the cap at maxSegments.
    curlWidth = (int) (((touchX - startX) + (startY - touchY)) / 6);
    curlHalf = curlWidth / 2;
    if (curlWidth > maxSegments) {
      curlWidth = maxSegments;
    }
  }

  /**
   * Saves the anchors.
   */
  private void saveAnchors() {
    // Values are in screen coordinates because calcCurve has already converted y back.
    savedPoints[0] = touchX;
    savedPoints[1] = touchY;
    savedPoints[2] = anchorX;
    savedPoints[3] = anchorY;
    savedPoints[4] = tipX;
    savedPoints[5] = tipY;

    savedAnchors[0] = startX;
    savedAnchors[1] = startY;
    savedAnchors[2] = sideX;
    savedAnchors[3] = sideY;
    savedAnchors[4] = pivotX;
    savedAnchors[5] = pivotY;
  }

  /**
   * Bezier: B(t) = (1-t)^2 * P0 + 2t(1-t) * P1 + t^2 * P2
   */
  private void buildFrontCurve() {
    // Allocated once and overwritten on every call.
    if (frontCurve == null) {
      frontCurve = new float[330]; // 4 + 80 * 2 + 4 + 80 * 2 + 2
    }
    int index = 329; // reverse, 330 - 1
    // t runs from 1/81 to 80/81, so the 80 samples exclude both curve endpoints, which are written
    // separately below.
    float iter = 1 / (float) (maxSegments + 1);
    float t = iter;
    float subT = (1 - t);
    float k0 = subT * subT;
    float k1 = 2 * t * subT;
    float k2 = t * t;
    for (int i = 0; i <= maxSegments - 1; i++) {
      subT = (1 - t);
      k0 = subT * subT;
      k1 = 2 * t * subT;
      k2 = t * t;

      // The ctrl2-to-anchor curve fills forward from index 4, while the edge-to-tip curve fills
      // backward from index 326, so drawBack can pair sample i of one with its mirror on the
      // other.
      frontCurve[4 + (i << 1)] = ctrl2X * k0 + ctrl1X * k1 + anchorX * k2;
      frontCurve[4 + (i << 1) + 1] = ctrl2Y * k0 + ctrl1Y * k1 + anchorY * k2;

      frontCurve[index - 3 - (i << 1)] = edgeX * k0 + ctrlMidX * k1 + tipX * k2;
      frontCurve[index - 3 - (i << 1) + 1] = edgeY * k0 + ctrlMidY * k1 + tipY * k2;
      t += iter;
    }

    frontCurve[0] = this.touchX;
    frontCurve[1] = this.touchY;

    frontCurve[2] = ctrl2X;
    frontCurve[3] = ctrl2Y;

    // 81 * 2 + 2
    int anchorIndex = ((maxSegments + 1) << 1) + 2;

    // Index 164 holds anchor and 166 tip, right after the first curve's last sample at 162.
    frontCurve[anchorIndex] = anchorX;
    frontCurve[anchorIndex + 1] = anchorY;

    frontCurve[anchorIndex + 2] = tipX;
    frontCurve[anchorIndex + 3] = tipY;
    //
    frontCurve[index - 1] = edgeX;
    frontCurve[index] = edgeY;
  }

  /**
   * Build the texture coordinates matching the front curve.
   * @param horizontal whether the x-coordinates are mirrored.
   */
  private void buildBackCurve(boolean horizontal) {
    if (backCurve == null) {
      backCurve = new float[330]; // 4 + 80 * 2 + 4 + 80 * 2 + 2
    }
    int index = 329; // reverse, 330 - 1

    float iter = 1 / (float) (maxSegments + 1);
    float t = iter;
    // Texture points advance linearly rather than along a Bezier, up the left edge from bend
    // toward side and along the bottom from ctrl3 toward pivot, so the mesh stretches the folded
    // corner of middleBitmap over the curved flap.
    float a = (sideY - bendY);
    float b = (pivotX - ctrl3X);
    for (int i = 0; i <= maxSegments - 1; i++) {
      backCurve[4 + (i << 1)] = startX;
      backCurve[4 + (i << 1) + 1] = bendY + t * a;

      backCurve[index - 3 - (i << 1)] = ctrl3X + t * b;
      backCurve[index - 3 - (i << 1) + 1] = startY;
      t += iter;
    }
    // touch maps to the corner, ctrl2 to bend, anchor to side, tip to pivot and edge to ctrl3.
    backCurve[0] = startX;
    backCurve[1] = startY;

    backCurve[2] = bendX;
    backCurve[3] = bendY;

    // 81 * 2 + 2
    int anchorIndex = ((maxSegments + 1) << 1) + 2;

    backCurve[anchorIndex] = sideX;
    backCurve[anchorIndex + 1] = sideY;

    backCurve[anchorIndex + 2] = pivotX;
    backCurve[anchorIndex + 3] = pivotY;

    backCurve[index - 1] = ctrl3X;
    backCurve[index] = ctrl3Y;

    // drawEffect mirrors the canvas for direction 2 but middlePaint's shader stays unmirrored, so
    // the x values are mirrored here to sample the same pixels; i stops below 329, which still
    // covers every x at the even indices up to 328.
    if (horizontal) {
      for (int i = 0; i < index; i += 2) {
        backCurve[i] = mWidth - backCurve[i]; // mirror the x-coordinate
      }
    }
  }

  /**
   * Paints the flap in three passes: an opaque white fill of its outline, the middleBitmap mesh,
   * then a white veil at alpha 150 so the back reads as a faded page.
   */
  private void drawBack(Canvas canvas, boolean horizontal) {
    // Fill the back of the curled page with white
    canvas.save();
    workPath.reset();
    workPath.moveTo(anchorX, anchorY);
    workPath.lineTo(tipX, tipY);
    workPath.quadTo(ctrlMidX, ctrlMidY, edgeX, edgeY);
    workPath.lineTo(touchX, touchY);
    workPath.lineTo(ctrl2X, ctrl2Y);
    workPath.quadTo(ctrl1X, ctrl1Y, anchorX, anchorY);

    workPath.close();
    canvas.save();
    canvas.clipPath(workPath);

    edgePaint.setStyle(Style.FILL);
    edgePaint.setColor(Color.WHITE);
    int a = edgePaint.getAlpha();
    edgePaint.setAlpha(255);
    canvas.drawPath(workPath, edgePaint);
    edgePaint.setAlpha(a);

    canvas.restore();

    if (frontVerts == null) {
      frontVerts = new float[8];
    }
    if (backVerts == null) {
      backVerts = new float[8];
    }

    buildFrontCurve();
    buildBackCurve(horizontal);
    int end = 330 - 1;

    // The first fan covers the triangle touch, ctrl2, edge, with touch repeated to make four
    // vertices; the count 8 passed to drawVertices is the number of floats, not vertices.
    frontVerts[0] = frontCurve[0];
    frontVerts[1] = frontCurve[1];
    frontVerts[2] = frontCurve[0];
    frontVerts[3] = frontCurve[1];
    frontVerts[4] = frontCurve[2];
    frontVerts[5] = frontCurve[3];
    frontVerts[6] = frontCurve[end - 1];
    frontVerts[7] = frontCurve[end];

    backVerts[0] = backCurve[0];
    backVerts[1] = backCurve[1];
    backVerts[2] = backCurve[0];
    backVerts[3] = backCurve[1];
    backVerts[4] = backCurve[2];
    backVerts[5] = backCurve[3];
    backVerts[6] = backCurve[end - 1];
    backVerts[7] = backCurve[end];

    canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 8, frontVerts, 0,
        backVerts, 0, null, 0, null, 0, 0, middlePaint);
    // Each of the 81 quads joins two neighbouring samples on the ctrl2-to-anchor side with the
    // paired samples on the edge-to-tip side; i = 0 starts at ctrl2 and edge, and i = 80 ends at
    // anchor and tip.
    for (int i = 0; i <= maxSegments; i++) {
      frontVerts[0] = frontCurve[2 + (i << 1)];
      frontVerts[1] = frontCurve[2 + (i << 1) + 1];
      frontVerts[2] = frontCurve[4 + (i << 1)];
      frontVerts[3] = frontCurve[4 + (i << 1) + 1];
      frontVerts[4] = frontCurve[end - 3 - (i << 1)];
      frontVerts[5] = frontCurve[end - 3 - (i << 1) + 1];
      frontVerts[6] = frontCurve[end - 3 - (i << 1) + 2];
      frontVerts[7] = frontCurve[end - 3 - (i << 1) + 3];

      backVerts[0] = backCurve[2 + (i << 1)];
      backVerts[1] = backCurve[2 + (i << 1) + 1];
      backVerts[2] = backCurve[4 + (i << 1)];
      backVerts[3] = backCurve[4 + (i << 1) + 1];

      backVerts[4] = backCurve[end - 3 - (i << 1)];
      backVerts[5] = backCurve[end - 3 - (i << 1) + 1];
      backVerts[6] = backCurve[end - 3 - (i << 1) + 2];
      backVerts[7] = backCurve[end - 3 - (i << 1) + 3];

      canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 8, frontVerts, 0,
          backVerts, 0, null, 0, null, 0, 0, middlePaint);
    }
    canvas.restore();

    // Cover the back of the curled page with a translucent white
    workPath.reset();
    workPath.moveTo(anchorX, anchorY);
    workPath.lineTo(tipX, tipY);
    workPath.quadTo(ctrlMidX, ctrlMidY, edgeX, edgeY);
    workPath.lineTo(touchX, touchY);
    workPath.lineTo(ctrl2X, ctrl2Y);
    workPath.quadTo(ctrl1X, ctrl1Y, anchorX, anchorY);
    workPath.close();
    canvas.save();
    canvas.clipPath(workPath);

    edgePaint.setStyle(Style.FILL);
    edgePaint.setColor(Color.WHITE);
    int alpha = edgePaint.getAlpha();
    edgePaint.setAlpha(150);
    canvas.drawPath(workPath, edgePaint);
    edgePaint.setAlpha(alpha);

    canvas.restore();
  }

  /**
   * With a matrix, the bitmap is drawn through flipMatrix, cancelling the mirrored canvas;
   * nextBitmap must be non-null here.
   */
  private void drawClipped(Canvas canvas, Path path, Matrix matrix) {
    canvas.save();
    canvas.clipPath(path);
    if (matrix != null) {
      canvas.drawBitmap(nextBitmap, matrix, bitmapPaint);
    } else {
      canvas.drawBitmap(nextBitmap, 0, 0, bitmapPaint);
    }
    canvas.restore();
  }

  /**
   * The path outlines the revealed region between the corner and a curve through cornerTop,
   * anchor, tip and top; middleBitmap is drawn everywhere outside it, and the caller reuses the
   * path to draw nextBitmap inside.
   */
  private Path drawFront(Canvas canvas, Matrix matrix) {
    Path path = new Path();
    path.moveTo(cornerTopX, cornerTopY);
    path.quadTo(peakCtrlX, peakCtrlY, anchorX, anchorY);
    path.lineTo(tipX, tipY);
    path.quadTo(peakX, peakY, topX, topY);

    path.lineTo(startX, startY);
    path.lineTo(cornerTopX, cornerTopY);
    path.close();
    canvas.save();
    canvas.clipPath(path, Region.Op.DIFFERENCE);
    if (matrix != null) {
      canvas.drawBitmap(middleBitmap, matrix, bitmapPaint);
    } else {
      canvas.drawBitmap(middleBitmap, 0, 0, bitmapPaint);
    }
    canvas.restore();
    return path;
  }

  private void drawCurlShadow(Canvas canvas, Path path) {

    canvas.save();

    canvas.clipPath(path);
    // The shadow strip is as long as the span from cornerTop to top and gradientOffset wide.
    float len = (float) Math.sqrt((topX - cornerTopX) * (topX - cornerTopX)
        + (topY - cornerTopY) * (topY - cornerTopY));
    shadowRect.set(-gradientOffset, 0, 0, (int) len);
    curlShadow.setBounds(shadowRect);
    canvas.translate(cornerTopX, cornerTopY);
    // atan of slopeB plus 90 degrees is about 26.6 for slopeB = -2, and rotating by its negative
    // turns the strip's y axis along the fold-parallel line toward top.
    float d = (float) ((float) Math.atan(slopeB) * 180.0 / Math.PI) + 90;
    canvas.rotate(-d);
    curlShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    curlShadow.setCornerRadii(cornerRadii);
    // The gradient runs from transparent at x = -gradientOffset to shadowColor1 at x = 0, so it is
    // darkest on the curve and fades toward the corner, while the clip keeps it inside the
    // revealed region.
    Shader shader = new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.right,
        shadowRect.top, 0, shadowColor1, Shader.TileMode.CLAMP);
    Paint shaderPaint = new Paint();
    shaderPaint.setShader(shader);
    shaderPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    canvas.drawRect(shadowRect, shaderPaint);
    canvas.restore();
  }

  private void drawEdgeShadow(Canvas canvas, Matrix matrix) {
    canvas.save();

    // The strip spans anchor to tip, starting 10 pixels behind that line and reaching 0.65 of
    // curlWidth onto the flap; curlWidth 25 gives a right edge of 16.
    float len = (float) Math.sqrt((anchorX - tipX) * (anchorX - tipX)
        + (anchorY - tipY) * (anchorY - tipY));
    shadowRect.set(-10, 0, (int) (curlWidth * 0.65f), (int) len);
    edgeShadow.setBounds(shadowRect);

    // First a one-pixel sliver just left of the anchor–tip line is repainted with nextBitmap.
    workPath.reset();
    workPath.moveTo(anchorX - 1, anchorY);
    workPath.lineTo(tipX - 1, tipY);
    workPath.lineTo(tipX, tipY);
    workPath.lineTo(anchorX, anchorY);
    workPath.lineTo(anchorX - 1, anchorY);

    workPath.close();
    drawClipped(canvas, workPath, matrix);

    // The clip is the flap outline widened by that sliver, so the shadow lands only on the flap.
    workPath.reset();
    workPath.moveTo(anchorX - 1, anchorY);
    workPath.lineTo(tipX - 1, tipY);
    workPath.lineTo(tipX, tipY);
    workPath.lineTo(tipX, tipY);
    workPath.quadTo(ctrlMidX, ctrlMidY, edgeX, edgeY);
    workPath.lineTo(touchX, touchY);
    workPath.lineTo(ctrl2X, ctrl2Y);
    workPath.quadTo(ctrl1X, ctrl1Y, anchorX, anchorY);
    workPath.lineTo(anchorX - 1, anchorY);

    workPath.close();
    canvas.save();
    canvas.clipPath(workPath);
    // Same rotation as in drawCurlShadow, here about anchor, with shadowColor1 at x = -10 fading
    // to transparent at the right edge.
    canvas.translate(anchorX, anchorY);
    float d = (float) ((float) Math.atan(slopeB) * 180.0 / Math.PI) + 90;
    canvas.rotate(-d);
    edgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    edgeShadow.setCornerRadii(cornerRadii);

    Shader shader = new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.right,
        shadowRect.top, shadowColor1, 0, Shader.TileMode.CLAMP);
    Paint shaderPaint = new Paint();
    shaderPaint.setShader(shader);
    canvas.drawRect(shadowRect, shaderPaint);
    canvas.restore();

    // Leaves edgePaint as a shadowColor1 fill; drawBack sets its own style and color before using
    // it.
    edgePaint.setColor(shadowColor1);
    edgePaint.setStyle(Style.STROKE);
    edgePaint.setStyle(Style.FILL);
    edgePaint.setColor(Color.BLACK);
    edgePaint.setColor(shadowColor1);
    canvas.restore();
  }

  private void drawFoldShadow(Canvas canvas) {
    // the shadow besides the page
    foldPath.reset();
    foldPath.moveTo(cornerTopX, cornerTopY);
    foldPath.quadTo(peakCtrlX, peakCtrlY, anchorX, anchorY);
    foldPath.quadTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y);
    foldPath.lineTo(touchX, touchY);
    foldPath.lineTo(foldEndX, foldEndY);
    if (touchY - foldSize < cornerTopY) {
      foldPath.lineTo(cornerTopX, touchY - foldSize);
    }
    foldPath.lineTo(cornerTopX, cornerTopY);

    foldPath.close();
    curlPath.reset();
    curlPath.moveTo(topX, topY);
    curlPath.quadTo(peakX, peakY, tipX, tipY);
    curlPath.quadTo(ctrlMidX, ctrlMidY, edgeX, edgeY);

    curlPath.lineTo(touchX, touchY);
    curlPath.lineTo(foldEndX, foldEndY);

    if (touchX + foldSize > topX) {
      curlPath.lineTo(touchX + foldSize, topY);
    }
    curlPath.lineTo(topX, topY);
    curlPath.close();

    // startY - foldOffsetY is curlY and foldX - startX is curlX, and end is curlY + foldSize in
    // both branches; in the example 125 > 62.5, so start = 125 + 12 = 137 and end = 125 + 6 = 131.
    int start;
    int end;
    // pick the shadow length from the longer side of the fold
    if (startY - foldOffsetY > foldX - startX) {
      start = (int) (startY - foldOffsetY + curlHalf);
      end = (int) (startY - foldOffsetY + foldSize);
    } else {
      start = (int) (foldX - startX + curlHalf);
      end = (int) (startY - foldOffsetY + foldSize);
    }

    // under fold part.
    canvas.save();
    {
      canvas.clipPath(foldPath);
      {
        // Translating to foldOffset and applying reflectMatrix draws in unfolded page coordinates,
        // where x = 0 is the original left edge, so this strip, darkest at that edge, lands beside
        // the flap's folded left edge; it is (-6, -6, 0, 131) in the example.
        canvas.translate(foldOffsetX, foldOffsetY);
        canvas.concat(reflectMatrix);
        shadowRect.set(-foldSize, end - start, 0, end);
        foldShadowH.setBounds(shadowRect);
        foldShadowH.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
        foldShadowH.setCornerRadii(cornerRadii);
        foldShadowH.draw(canvas);
      }
    }
    canvas.restore();

    canvas.save();
    {
      canvas.clipPath(curlPath);
      {
        canvas.translate(foldOffsetX, foldOffsetY);
      }

      canvas.concat(reflectMatrix);
      // In the same frame y = curlY is the original bottom edge, so this strip from there to curlY
      // + foldSize, darkest at its top, lands along the folded bottom edge: (-6, 125, 131, 131) in
      // the example.
      shadowRect.set(-foldSize, end - foldSize, start - foldSize, end);
      foldShadowV.setBounds(shadowRect);
      foldShadowV.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
      foldShadowV.setCornerRadii(cornerRadii);
      foldShadowV.draw(canvas);
    }
    canvas.restore();
  }

  public void setShadowEnable(boolean enable) {
    shadowEnabled = enable;
  }

  public void setOnlyNextEnable(boolean enable) {
    onlyNextEnabled = enable;
  }

  public void setOnlyMiddleEnable(boolean enable) {
    onlyMiddleEnabled = enable;
  }
}
