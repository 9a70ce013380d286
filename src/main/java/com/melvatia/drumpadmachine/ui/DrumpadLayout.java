/*
 * Holds the pad grid at a fixed 3:4 width-to-height shape and turns raw multi-touch into press and
 * release calls on PadButton views. Every touch is intercepted here, and each finger that goes
 * down gets a PointerTrack recording its pointer ID and the pad under it, if any. A down presses
 * that pad, a move onto another pad releases the old one and presses the new one, and an up
 * releases it. A pad stays pressed while another tracked pointer is still on it. Hit testing uses
 * the list from setPadButtons; until that is set, no touch reaches any pad.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DrumpadLayout extends LinearLayout {

    private ArrayList<PadButton> padButtons;

    /**
     * Links one pointer ID to the pad it currently covers; the pad is null while the finger is
     * over empty space. Creating a track presses its pad immediately.
     */
    private class PointerTrack {

        private int pointerId;
        private PadButton pad;

        public PointerTrack(int pointerId, PadButton pad) {
            this.pointerId = pointerId;
            this.pad = pad;

            if (pad != null) {
                pad.press();
            }
        }

        public int getPointerId() {
            return pointerId;
        }

        public PadButton getPad() {
            return pad;
        }

        /**
         * The track's own entry is still in pointers here, but isHeldByOtherPointer skips its ID,
         * so only other fingers keep the pad down.
         */
        public void release() {
            if (pad != null && !isHeldByOtherPointer(pad, pointerId)) {
                pad.release();
            }
        }

        /**
         * Nothing happens while the finger stays inside the same pad. Leaving to empty space
         * releases the pad and stores null. Entering a pad that another finger holds presses it
         * again.
         */
        public void moveTo(float x, float y) {
            PadButton newPad = findPadAt(x, y);

            if (newPad != pad) {
                if (pad != null && !isHeldByOtherPointer(pad, pointerId)) {
                    pad.release();
                }

                if (newPad != null) {
                    newPad.press();
                }

                pad = newPad;
            }
        }
    }

    /**
     * One entry per finger currently down; entries are removed on up, and the list is emptied on
     * cancel.
     */
    private ArrayList<PointerTrack> pointers;

    public DrumpadLayout(Context context) {
        super(context);

        pointers = new ArrayList<>();
    }

    public DrumpadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        pointers = new ArrayList<>();
    }

    public void setPadButtons(ArrayList<PadButton> padButtons) {
        this.padButtons = padButtons;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shrinks one side so that width is three quarters of height. With 900×1000, 1000/4×3 =
        // 750 fits, so the size becomes 750×1000. With 900×1600, 1200 exceeds 900, so height
        // becomes 900/3×4 = 1200.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height= MeasureSpec.getSize(heightMeasureSpec);

        if (height/4F*3F > width) {
            height = (int)(width/3F*4F);
        } else {
            width = (int)(height/4F*3F);
        }

        // The height spec's mode is reused for both dimensions.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode), MeasureSpec.makeMeasureSpec(height, mode));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming every event keeps touches from reaching the pads' own button handling, so
        // presses go only through the tracks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The action index identifies which pointer went down or up in this event. The
                // pointer ID is stored instead because indexes can shift between events while IDs
                // stay fixed.
                int actIdx = MotionEventCompat.getActionIndex(event);
                PadButton newPad = findPadAt(event.getX(actIdx), event.getY(actIdx));
                int pointerId = MotionEventCompat.getPointerId(event, actIdx);
                pointers.add(new PointerTrack(pointerId, newPad));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                actIdx = MotionEventCompat.getActionIndex(event);
                pointerId = MotionEventCompat.getPointerId(event, actIdx);
                // Only the first track with the lifted ID is released and removed.
                for (int i = 0; i < pointers.size(); i++) {
                    PointerTrack track = pointers.get(i);
                    if (track.getPointerId() == pointerId) {
                        track.release();
                        pointers.remove(i);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries positions for all pointers, so each one is matched to its
                // track by ID. Pointers without a track are ignored.
                for (int i = 0; i < MotionEventCompat.getPointerCount(event); i++) {
                    float x = MotionEventCompat.getX(event, i);
                    float y = MotionEventCompat.getY(event, i);
                    pointerId = MotionEventCompat.getPointerId(event, i);
                    for (PointerTrack track : pointers) {
                        if (track.getPointerId() == pointerId) {
                            track.moveTo(x, y);
                            break;
                        }
                    }
                }
                break;
            // A cancelled gesture releases everything, since no up events will follow.
            case MotionEvent.ACTION_CANCEL:
                releasePads();
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Each release still sees the full list, and only afterwards are all tracks dropped at once.
     */
    public void releasePads() {
        for (PointerTrack pointer : pointers) {
            pointer.release();
        }
        pointers.clear();
    }

    /**
     * Returns the first pad in list order whose bounds contain the point, or null. Positions are
     * compared in this layout's coordinates, so each pad's screen position is shifted by the
     * layout's screen position.
     */
    private PadButton findPadAt(float x, float y) {
        if (padButtons != null) {
            int[] padoff = new int[2], off = new int[2];
            getLocationOnScreen(off);
            for (PadButton button : padButtons) {
                button.getLocationOnScreen(padoff);
                // Example: a layout at screen (0, 100) and a pad at (200, 300) give a local pad
                // origin of (200, 200).
                padoff[0] -= off[0];
                padoff[1] -= off[1];
                // Edges are inclusive, so a point on a shared border goes to the pad listed first.
                if (x >= padoff[0] && y >= padoff[1]
                        && x <= padoff[0] + button.getWidth() && y <= padoff[1] + button.getHeight()) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * True when a track with a different pointer ID is on the same pad.
     */
    public boolean isHeldByOtherPointer(PadButton pad, int pointerId) {
        for (PointerTrack track : pointers) {
            if (track.getPad() == pad && track.getPointerId() != pointerId) {
                return true;
            }
        }
        return false;
    }
}
