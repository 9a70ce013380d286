/*
 * Draws one pad of the drum grid and maps presses and releases to static PadSoundManager calls
 * keyed by this pad's number, with behavior that depends on the hosting MainActivity's current
 * mode. DrumpadLayout calls press and release. press may advance a ready pad's step, edit a pad
 * setting in the dev-preset modes, select or pause pads in sequence mode, or simply trigger the
 * sound. A color indexes two parallel drawable tables: applyColor installs the normal background
 * and prepares a highlight-to-normal FadeDrawable, which release and scheduleTransition play to
 * fade the highlight out. onDraw overlays the latched or paused icon, a selection frame and, for
 * enabled pads, a text summary of the pad's settings.
 */
package com.melvatia.drumpadmachine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.melvatia.drumpadmachine.MainActivity;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

public class PadButton extends AppCompatButton {

	private String sampleName;
	/**
	 * Index into padDrawables and highlightDrawables. The -1 set in init means no color yet, and
	 * applyColor ignores negative values.
	 */
	private byte colorNum;
	private int padNum;

	/**
	 * Null in edit mode. press, release and onDraw use it, so at runtime the view needs a
	 * MainActivity context.
	 */
	private MainActivity host;

	/**
	 * Highlight drawable shown while the pad is pressed; applyColor sets it to the highlight of
	 * the current color.
	 */
	private int bgResource;
	private FadeDrawable fadeoutAnim;
    /**
     * Reference size for scaling the sequence icon in onDraw. 0 means unset, and the icon is then
     * drawn centered at its own size.
     */
    private int originalWidth;
    private int originalHeight;

	/**
	 * padDrawables and highlightDrawables are parallel: one color index selects both the normal
	 * and the highlight version of a color, so both tables need the same length and order.
	 */
	private static int[] padDrawables = new int[]{
			R.drawable.pad_blue,
			R.drawable.pad_purple,
			R.drawable.pad_green,
			R.drawable.pad_yellow,
            R.drawable.pad_red
	};

	private static int[] highlightDrawables = new int[]{
			R.drawable.pad_blue_highlight,
			R.drawable.pad_purple_highlight,
			R.drawable.pad_green_highlight,
			R.drawable.pad_yellow_highlight,
            R.drawable.pad_red_highlight
	};

	public PadButton(Context context) {
		super(context);

		init(context);
	}

	public PadButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PadButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	private void init(Context context) {
		colorNum = -1;
		float dp = getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels and rounds: density 2.625 gives 52.5 + 0.5 = 53 px.
		int textSize = (int) (20 * dp + 0.5f);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(Color.WHITE);
		setTypeface(null, Typeface.BOLD);
		if(!isInEditMode()) {
			// The cast requires the context to be a MainActivity; layout previews skip it.
			host = (MainActivity)context;
		}
	}

	public Activity getActivity() {
		return host;
	}

	public void setColorNum(byte colorNum) {
		this.colorNum = colorNum;
	}

	public byte getColorNum() {
		return colorNum;
	}

	public void setPadNum(int padNum) {
		this.padNum = padNum;
	}

	public int getPadNum() {
		return padNum;
	}

    public void setOriginalSize(int width, int height) {
        originalWidth = width;
        originalHeight = height;
    }

	/**
	 * Posting defers the fade to the UI thread's queue, after the current touch handling.
	 */
	public void scheduleTransition(final int duration) {
		post(new Runnable() {
			@Override
			public void run() {
				applyTransition(duration);
			}
		});
	}

	/**
	 * Swaps the background for the prepared highlight-to-normal fade and plays it. Does nothing
	 * until applyColor has run.
	 */
	private void applyTransition(int duration) {
		if(fadeoutAnim != null) {
			if(Build.VERSION.SDK_INT >= 16) {
				setBackground(fadeoutAnim);
			} else {
				//noinspection deprecation
				setBackgroundDrawable(fadeoutAnim);
			}
			fadeoutAnim.startTransition(duration);
		}
	}

	public void press() {
		// Pads made unclickable ignore touches entirely.
		if(!isClickable()) {
			return;
		}

		// A ready pad steps forward, plays and shows the new step number as its label.
		if(PadSoundManager.isPadReady(padNum)) {
			PadSoundManager.advancePadStep(padNum);
			PadSoundManager.triggerPad(padNum, true);
			setText(Short.toString(PadSoundManager.getPadStep(padNum)));
		} else if(!host.isSequenceMode()) {
			// Outside sequence mode, a latched pad toggles pause instead of playing.
			if(PadSoundManager.isPadLatched(padNum)) {
				//pause the sequence
				PadSoundManager.togglePadPause(padNum);
			} else {
				// Shows the highlight, which release later fades out.
				setBackgroundResource(bgResource);
				// With the dev preset loaded, a touch edits the pad according to the host's mode,
				// and each edit is written to both the live pad state and the current preset. The
				// default mode plays the pad.
				if(PadSoundManager.isDevPresetLoaded()) {
					if(host.isSampleMode()) {
						host.pickSample(padNum);
					} else if(host.isTouchMode()) {
						//Toggle stop on release/stop at end flag
						boolean stopOnRelease = !PadSoundManager.isPadStopOnRelease(padNum);
						PadSoundManager.setPadStopOnRelease(padNum, stopOnRelease);
						invalidate();
						PadSoundManager.getCurrentPreset().setPadStopOnRelease(padNum, stopOnRelease);
					} else if(host.isPickColorMode()) {
						//Advance to next color
						colorNum++;
						// Cycles through 0 to 4 and wraps: from 4 the increment gives 5, which
						// equals the table length, so it becomes 0. An unset -1 becomes 0.
						if(colorNum >= padDrawables.length) {
							colorNum = 0;
						}
						PadSoundManager.getCurrentPreset().setPadColor(padNum, colorNum);
						applyColor(colorNum, true);
						setBackgroundResource(bgResource);
					} else if(host.isLoopMode()) {
						boolean isLooped = !PadSoundManager.isPadLooped(padNum);
						PadSoundManager.setPadLooped(padNum, isLooped);
						PadSoundManager.getCurrentPreset().setPadLooped(padNum, isLooped);
					} else if(host.isChokeMode()) {
						host.showChokeDialog(padNum);
					} else {
						PadSoundManager.triggerPad(padNum, true);
					}
				} else {
					PadSoundManager.triggerPad(padNum, true);
				}
			}
		} else {
			// In sequence mode the pad plays when it is unselected, unlatched or paused. For
			// example, a selected latched pad that is running is not retriggered; it is paused
			// below.
			if(!PadSoundManager.isPadSelected(padNum) || !PadSoundManager.isPadLatched(padNum) ||
					PadSoundManager.isPadPaused(padNum)) {
				PadSoundManager.triggerPad(padNum, true);
				scheduleTransition(200);
			}
			if(!PadSoundManager.isPadSelected(padNum)) {
				PadSoundManager.selectPad(padNum);
			} else {
				if(PadSoundManager.isPadLatched(padNum)) {
					PadSoundManager.togglePadPause(padNum);
				}
			}
		}
	}

	/**
	 * Acts only outside sequence mode and only for unlatched pads: the sound fades if the pad
	 * stops on release, and the highlight fades over 100 ms.
	 */
	public void release() {
		if(!isClickable()) {
			return;
		}

		if(!host.isSequenceMode() && !PadSoundManager.isPadLatched(padNum)) {
			if(PadSoundManager.isPadStopOnRelease(padNum)) {
				PadSoundManager.startPadFade(padNum);
			}
			applyTransition(100);
		}
	}

	/**
	 * Requires a color below the table length of 5. Sets the pressed highlight, installs the
	 * normal background either directly or as a 100 ms fade from the inactive look, and prepares
	 * the fade used after release.
	 */
	public void applyColor(byte color, boolean animated) {
		if(color < 0) {
			return;
		}

		setColorNum(color);
		setBgResources(highlightDrawables[color]);

        Resources res = getResources();
        Drawable padDrawable;
        if(animated) {
            if(android.os.Build.VERSION.SDK_INT >= 21) {
                padDrawable = new FadeDrawable(new Drawable[]{res.getDrawable(R.drawable.pad_inactive, null),
                    res.getDrawable(padDrawables[color], null)});
            } else {
                //noinspection deprecation
                padDrawable = new FadeDrawable(new Drawable[]{res.getDrawable(R.drawable.pad_inactive),
                        res.getDrawable(padDrawables[color])});
            }
            if(Build.VERSION.SDK_INT >= 16) {
                setBackground(padDrawable);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(padDrawable);
            }
            ((FadeDrawable)padDrawable).startTransition(100);
        } else {
            if(Build.VERSION.SDK_INT >= 16) {
                setBackground(res.getDrawable(padDrawables[color]));
            } else {
                //noinspection deprecation
                setBackgroundDrawable(res.getDrawable(padDrawables[color]));
            }
        }

		// This fade goes from highlight to normal; release and scheduleTransition play it.
		if(Build.VERSION.SDK_INT >= 22) {
            setFadeoutAnim(new FadeDrawable(new Drawable[]{res.getDrawable(highlightDrawables[color], null),
			    res.getDrawable(padDrawables[color], null)}));
		} else {
			//noinspection deprecation
            setFadeoutAnim(new FadeDrawable(new Drawable[]{res.getDrawable(highlightDrawables[color]),
			    res.getDrawable(padDrawables[color])}));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Step numbers on ready pads are centered; other labels sit at the left.
		setGravity(PadSoundManager.isPadReady(padNum) ? Gravity.CENTER : Gravity.LEFT);

		// Latched pads that are not ready show the sequence icon, or its paused variant while
		// paused.
		if(PadSoundManager.isPadLatched(padNum) && !PadSoundManager.isPadReady(padNum)) {
            Bitmap icon = PadSoundManager.isPadPaused(padNum) ? host.getPausedSequenceIcon() :
                    host.getSequenceIcon();

            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();
            // The icon is placed and sized as it would be on an originalWidth × originalHeight
            // pad, then scaled to the current size. Example: a 200×200 original, an 80×80 icon and
            // a 100×100 button give relX 60 and scale 0.5, so the rectangle runs from (30, 30) to
            // (70, 70).
            if (originalWidth != 0) {
                int buttonWidth = getWidth();
                int buttonHeight = getHeight();

                iconWidth = icon.getWidth();
                iconHeight = icon.getHeight();

                //Calculating of relative icon x and y
                int relX = (originalWidth - iconWidth) / 2;
                int relY = (originalHeight - iconHeight) / 2;

                float scaleX = (float) buttonWidth / (float) originalWidth;
                float scaleY = (float) buttonHeight / (float) originalHeight;

                int resultX = (int) (relX * scaleX);
                int resultY = (int) (relY * scaleY);

                canvas.drawBitmap(icon, null, new Rect(resultX, resultY, resultX + (int) (iconWidth * scaleX), resultY + (int) (iconHeight * scaleY)),
                        null);
            } else {
                // Without a reference size the icon keeps its own size and is centered by halving
                // the free space with a shift.
                canvas.drawBitmap(icon,
                        (getWidth() - icon.getWidth()) >> 1,
                        (getHeight() - icon.getHeight()) >> 1, null);
            }
		}

		// The selection frame is stretched over the whole pad.
		if(PadSoundManager.isPadSelected(padNum)) {
            Bitmap selectionIcon = host.getPadSelectionIcon();
            canvas.drawBitmap(selectionIcon, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}

		// Builds a four-line summary, e.g. Kick, on touch only, looped and choke: 2 on separate
		// lines. Choke group 0 means no choke.
		if(PadSoundManager.isPadEnabled(padNum)) {
			String text = sampleName;
			if(PadSoundManager.isPadStopOnRelease(padNum)) {
				text += "\non touch only";
			} else {
				text += "\nto end";
			}

			if(PadSoundManager.isPadLooped(padNum)) {
				text += "\nlooped";
			} else {
				text += "\nnon looped";
			}

			int chokeGroup = PadSoundManager.getPadChokeGroup(padNum);
			if(chokeGroup == 0) {
				text += "\nno choke";
			} else {
				text += "\nchoke: " + chokeGroup;
			}

			TextPaint paint = host.getIndicatorPaint();
			// Text wraps at 90% of the canvas width, e.g. 180 px on a 200 px pad.
			StaticLayout layout = new StaticLayout(text,
					paint,
					(int)Math.round(canvas.getWidth() * 0.9),
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			canvas.save();
			// The same offset moves the text right and down. save and restore keep the translation
			// from affecting later drawing.
			float t = host.getIndicatorTextOffset(); //offset
			canvas.translate(t, t);
			layout.draw(canvas);
			canvas.restore();
		}
	}

	public void setBgResources(int resources) {
		bgResource = resources;
	}

	public void setFadeoutAnim(FadeDrawable drawable) {
		fadeoutAnim = drawable;
	}

	/**
	 * Redraws so the new name appears in the label.
	 */
	public void setSampleName(String name) {
		sampleName = name;
		invalidate();
	}
}
