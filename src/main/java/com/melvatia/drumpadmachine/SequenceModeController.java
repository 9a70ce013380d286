/*
 * Moves the activity's pad containers between its ViewFlipper and a pad scene shown beside the
 * PatternEditor fragment. On API 21 and later the swap is animated with scene transitions; below
 * that it uses alpha fades. The constructor builds two scenes once: a sequence scene holding
 * placeholder copies of the pad containers, and a pad scene with empty rows, and it gives the
 * placeholders ids. showSequence sizes the placeholders like the real pads, moves the real pads
 * into the pad rows, copies placeholder ids onto the real pads and real colors onto the
 * placeholders, so that views sharing an id animate between scenes; exitSequenceMode reverses this
 * and hideSequence returns the pads to the flipper. The transitioning flag, set at the start of
 * either direction and cleared when it finishes, makes toggleSequenceMode ignore calls in between.
 */
package com.melvatia.drumpadmachine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import java.util.ArrayList;

/**
 * Switches the main screen between the pad view and the sequencer view
 * using animated scene transitions.
 */
public class SequenceModeController {
    MainActivity activity;
    /**
     * Number of pad pages taken from the activity; every second-row field (padContainer2,
     * sequenceRow2, sequencePad2, spacer2, padRow2) is only set up and used when this is above 1.
     */
    private int sequencerCount;
    private ViewGroup padContainer1;
    private ViewGroup padContainer2;
    /**
     * Holds the real pad containers outside sequence mode: page 0 holds padContainer1 and page 1
     * padContainer2.
     */
    private ViewFlipper viewFlipper;
    /**
     * Created once here; it is added to R.id.sequencer on the first showSequence and only hidden
     * and shown after that.
     */
    PatternEditor sequencerFragment;
    ViewGroup sceneRoot;
    ViewGroup sequenceScene; // fragment 1 layout root
    ViewGroup padScene; // fragment 2 layout root
    private ViewGroup sequencePads; // root for sequence pads
    private ViewGroup padScenePads; // root for pads
    private LinearLayout sequenceRow1; // sequence row 1
    private ViewGroup sequencePad1; // container with sequence pad 1
    private LinearLayout sequenceRow2; // sequence row 2
    private ViewGroup sequencePad2; // container with sequence pad 2
    private LinearLayout spacer2; // spacer before pad 2
    private LinearLayout spacer1; // spacer after pad 1
    LinearLayout padRow1; // row 1 right aligned
    private LinearLayout padRow2; // row 2 left aligned
    /**
     * Duration in ms for the pad scene swaps and for every fade below API 21; transitionDuration
     * is used only by the header fades on API 21 and later.
     */
    int animDuration = 200;

    private int transitionDuration = 500;

    private ViewGroup sequenceHeader;
    /**
     * Flipped by toggleSequenceMode as soon as a transition starts, not when it ends.
     */
    private boolean sequenceMode = false;
    private ViewGroup controlButtonsParent;
    /**
     * The original control bar, captured by showSequenceHeader; hideSequenceHeader needs it, so
     * the header must have been shown first.
     */
    private ViewGroup controlButtons;

    /**
     * Pad container size measured on the first showSequence; 0 until then and reused unchanged on
     * later entries.
     */
    private int cachedWidth;
    private int cachedHeight;

    /**
     * True from the start of showSequence or exitSequenceMode until that animation's end handler
     * clears it.
     */
    boolean transitioning = false;

    private int nextViewId = 1; // used for pre 17 API id generation

    SequenceModeController(MainActivity activity) {
        this.activity = activity;
        this.sequencerCount = activity.sceneCount;
        this.padContainer1 = activity.padLayout;
        this.padContainer2 = activity.secondPadLayout;
        this.viewFlipper = activity.sceneFlipper;

        this.sequencerFragment = new PatternEditor();

        sceneRoot = (ViewGroup) activity.findViewById(R.id.scene_root);
        // Both scenes are inflated without a parent; showSequence attaches sequenceScene itself,
        // and TransitionManager.go or the pre-21 branch attaches padScene.
        sequenceScene = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.activity_main_scene_x_1, null);
        padScene = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.activity_main_scene_x_2, null);

        sequencePads = (ViewGroup) sequenceScene.findViewById(R.id.pads);
        padScenePads = (ViewGroup) padScene.findViewById(R.id.pads);

        // spacers for the sequence rows
        LinearLayout sequenceRowSpacer1 = new LinearLayout(padScenePads.getContext());
        // Zero-width spacers give each placeholder row the same children as the matching pad row
        // (pad then spacer, or spacer then pad), so the collectViews lists of the two rows line up
        // index by index.
        sequenceRowSpacer1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout sequenceRowSpacer2 = new LinearLayout(padScenePads.getContext());
        sequenceRowSpacer2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));

        // prepare sequence screen
        activity.getLayoutInflater().inflate(R.layout.drumpad_scene_container, sequencePads);
        // Inflating into sequencePads appends the inflated container as its last child, so it is
        // child 0 here and child 1 after the second inflate.
        sequenceRow1 = (LinearLayout) sequencePads.getChildAt(0);
        sequencePad1 = (ViewGroup) sequenceRow1.getChildAt(0); // assign to locate later
        sequenceRow1.addView(sequenceRowSpacer1);

        final float gap = activity.getResources().getDimension(R.dimen.sequencer_gap); // defined in resources

        // copy it if needed
        if (sequencerCount > 1) {
            activity.getLayoutInflater().inflate(R.layout.drumpad_scene_container, sequencePads);
            sequenceRow2 = (LinearLayout) sequencePads.getChildAt(1);
            sequencePad2 = (ViewGroup) sequenceRow2.getChildAt(0); // move to be last
            // The placeholder is removed and re-added so row 2 ends with the pad, mirroring
            // padRow2, which adds spacer2 before padContainer2.
            sequenceRow2.removeView(sequencePad2);
            sequenceRow2.addView(sequenceRowSpacer2);
            sequenceRow2.addView(sequencePad2);
            spacer2 = new LinearLayout(padScenePads.getContext());
            // This takes what spacer1 leaves of the gap, so the two halves add up to the gap
            // after truncation. For example, a gap of 15 gives 8 here and 7 for spacer1.
            spacer2.setLayoutParams(new LinearLayout.LayoutParams((int) (gap - (int) (gap * 0.5f)), LinearLayout.LayoutParams.MATCH_PARENT));
        }

        spacer1 = new LinearLayout(padScenePads.getContext());
        // spacer1 gets the truncated half of the gap and spacer2 the remainder.
        spacer1.setLayoutParams(new LinearLayout.LayoutParams((int) (gap * 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));

        // prepare pad screen
        padRow1 = new LinearLayout(padScenePads.getContext());
        padRow1.setGravity(Gravity.RIGHT);
        // Right alignment is replaced by centering when there is only one sequencer, as no second
        // row is built then.
        if (sequencerCount == 1) {
            padRow1.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        padRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
        padScenePads.addView(padRow1);
        // Bottom padding is three quarters of the gap, truncated: a gap of 15 gives 11.
        padRow1.setPadding(0, 0, 0, (int) (0.75f * gap));

        if (sequencerCount > 1) {
            padRow2 = new LinearLayout(padScenePads.getContext());
            padRow2.setGravity(Gravity.LEFT);
            padRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            padScenePads.addView(padRow2);
            padRow2.setPadding(0, 0, 0, (int) (gap * 0.75f));
        }

        // pre-assign ids
        assignIds((ViewGroup) sequencePad1.getParent(), true);
        if (sequencerCount > 1) {
            assignIds((ViewGroup) sequencePad2.getParent(), true);
        }

        // Inflated once and reused each time the header is shown.
        sequenceHeader = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.sequencer_header, null);
    }

    public PatternEditor getSequencerFragment() {
        return sequencerFragment;
    }

    public void toggleSequenceMode() {

        // Calls made while an animation runs are dropped, leaving sequenceMode unchanged.
        if (transitioning) {
            return;
        }

        if (!sequenceMode) {
            showSequence();
        } else {
            exitSequenceMode();
        }

        sequenceMode = !sequenceMode;
    }

    public boolean isIdle() {
        return !transitioning;
    }

    // scene1 -> scene2
    public void showSequence() {

        showSequenceHeader();

        transitioning = true;

        logViewTree(viewFlipper);

        // swap the flipper for the scene root
        viewFlipper.setVisibility(View.GONE);
        sceneRoot.setVisibility(View.VISIBLE);

        // remove pads from scene1
        ((ViewGroup) viewFlipper.getChildAt(0)).removeView(padContainer1);
        if (sequencerCount > 1) {
            ((ViewGroup) viewFlipper.getChildAt(1)).removeView(padContainer2);
        }

        // getWidth still reports the size from the last layout after the removal, so the first
        // entry records the pads' size inside the flipper.
        if (cachedWidth == 0) {
            cachedWidth = padContainer1.getWidth();
            cachedHeight = padContainer1.getHeight();
        }

        final int initialWidth = cachedWidth;
        final int initialHeight = cachedHeight;
        int flipperWidth = viewFlipper.getWidth();

        sequencePad1.setVisibility(View.VISIBLE);
        // Placeholders start at the real pads' size, so the transition starts from matching
        // bounds.
        sequencePad1.setLayoutParams(new LinearLayout.LayoutParams(initialWidth, initialHeight, 0.5f));

        if (sequencerCount > 1) {
            sequencePad2.setVisibility(View.VISIBLE);
            sequencePad2.setLayoutParams(new LinearLayout.LayoutParams(initialWidth, initialHeight, 0.5f));
        }

        // The placeholder strip holds both rows side by side, each one flipper wide: a flipper 720
        // wide gives 1440.
        int fullWidth = 2 * flipperWidth;

        int marginStartTran = - flipperWidth;
        LinearLayout.LayoutParams sequenceLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For scene 1 the strip is shifted left by one flipper width, -720 in that example,
        // bringing its second row into the flipper's place.
        if (activity.getCurrentScene() == 1) {
            sequenceLP.setMargins(marginStartTran, 0, 0, 0);
        }
        ((LinearLayout) sequencePads).setLayoutParams(sequenceLP);

        {
            sequenceRow1.setLayoutParams(new LinearLayout.LayoutParams(flipperWidth, initialHeight, 0.5f));
            if (sequencerCount > 1) {
                sequenceRow2.setLayoutParams(new LinearLayout.LayoutParams(flipperWidth, initialHeight, 0.5f));
            }

            LinearLayout animationRoot = (LinearLayout) sequenceScene.findViewById(R.id.animation0);
            animationRoot.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, initialHeight));
        }

        sceneRoot.addView(sequenceScene);

        final ViewGroup padContainer1 = this.padContainer1;
        final ViewGroup padContainer2 = this.padContainer2;

        // Spacers may still be attached from an earlier entry, and addView on a view that already
        // has a parent throws, so they are detached first.
        if (spacer1.getParent() != null) {
            padRow1.removeView(spacer1);
        }
        if (sequencerCount > 1)
            if (spacer2.getParent() != null) {
            padRow2.removeView(spacer2);
        }

        // Each pad row gets the same child order as its placeholder row, which the id copy below
        // relies on.
        padRow1.addView(padContainer1);
        padRow1.addView(spacer1);
        // Every view in padRow1 takes the id of the view at the same position in sequenceRow1;
        // ChangeBounds pairs views by these shared ids and moves each one from its placeholder
        // bounds to its place in the pad scene.
        copyIds((ViewGroup) padContainer1.getParent(), (ViewGroup) sequencePad1.getParent());
        padContainer1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
        padContainer1.setVisibility(View.VISIBLE);
        if (sequencerCount > 1) {
            padRow2.addView(spacer2);
            padRow2.addView(padContainer2);
            copyIds((ViewGroup) padContainer2.getParent(), (ViewGroup) sequencePad2.getParent());
            padContainer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            padContainer2.setVisibility(View.VISIBLE);
        }

        // Placeholders take the real pads' colors and pad numbers, so the two sets look alike
        // during the swap.
        this.copyPadColors(this.sequencePad1, padContainer1);
        if (sequencerCount > 1)
            this.copyPadColors(this.sequencePad2, padContainer2);

        logViewTree((ViewGroup) sequencePad1.getParent());
        logViewTree((ViewGroup) padContainer1.getParent());

        if (Build.VERSION.SDK_INT >= 21) {

            final Handler handler = new Handler();
            // The transition is posted 10 ms later instead of started here, which lets the views
            // attached above be laid out before start bounds are captured.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= 21) {
                        PadSoundManager.play();

                        // go() replaces sceneRoot's content, the sequence scene, with padScene;
                        // Slide moves the views that appear or leave, and ChangeBounds moves the
                        // views whose ids match.
                        Scene scene = new Scene(sceneRoot, padScene);
                        TransitionSet transitionSet = new TransitionSet();
                        ChangeBounds changeBounds = new ChangeBounds();
                        Transition slide = new Slide(Gravity.TOP);
                        transitionSet.addTransition(slide);
                        transitionSet.addTransition(changeBounds);
                        transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);

                        transitionSet.setDuration(animDuration);
                        transitionSet.setInterpolator(new AccelerateInterpolator());
                        transitionSet.addListener(new Transition.TransitionListener() {
                            @Override
                            public void onTransitionStart(Transition transition) {

                                // add sequencer
                                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                                // The fragment is added on the first entry; hideSequence only
                                // hides it, so later entries show it again.
                                if (!sequencerFragment.isAdded()) {
                                    transaction.add(R.id.sequencer, sequencerFragment).commit();
                                } else {
                                    transaction.show(sequencerFragment).commit();
                                }

                                // padRow1's first child is padContainer1, added at the start of
                                // its row, so the offset is half its width: 600 wide gives 300.
                                int offset = padRow1.getChildAt(0).getWidth() / 2;

                                sequencerFragment.setSequenceOffset(offset);
                            }

                            @Override
                            public void onTransitionEnd(Transition transition) {
                                transitioning = false;
                            }

                            @Override
                            public void onTransitionCancel(Transition transition) {

                            }

                            @Override
                            public void onTransitionPause(Transition transition) {

                            }

                            @Override
                            public void onTransitionResume(Transition transition) {

                            }
                        });
                        TransitionManager.go(scene, transitionSet);
                    }
                }
            }, 10);
        } else {

            // Below API 21 both scenes stay in sceneRoot and crossfade; padScene is attached only
            // once, since hideSequence never removes it.
            if (padScene.getParent() == null)
                sceneRoot.addView(padScene);

            sequenceScene.setVisibility(View.VISIBLE);
            sequenceScene.animate().alpha(0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The faded sequence scene is set GONE, and only then is the flag cleared.
                    sequenceScene.setVisibility(View.GONE);
                    transitioning = false;
                }
            });

            padScene.setVisibility(View.VISIBLE);
            padScene.setAlpha(0f);
            padScene.animate().alpha(1f).setDuration(animDuration).setListener(null);

            PadSoundManager.play();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            if (!sequencerFragment.isAdded()) {
                transaction.add(R.id.sequencer, sequencerFragment).commit();
            } else {
                transaction.show(sequencerFragment).commit();
            }

            int offset = padRow1.getChildAt(0).getWidth() / 2;

            sequencerFragment.setSequenceOffset(offset);

        }
    }

    // scene2 -> scene1
    private void exitSequenceMode() {

        PadSoundManager.stop();

        hideSequenceHeader();

        transitioning = true;

        if (Build.VERSION.SDK_INT >= 21) {

            // Going back to sequenceScene reverses the swap: views sharing ids move back to their
            // placeholder bounds.
            Scene scene = new Scene(sceneRoot, sequenceScene);

            logViewTree(sequenceScene);
            logViewTree(padScene);
            logViewTree(sceneRoot);

            TransitionSet transitionSet = new TransitionSet();
            ChangeBounds changeBounds = new ChangeBounds();
            Transition slide = new Slide(Gravity.TOP);
            transitionSet.addTransition(slide);
            transitionSet.addTransition(changeBounds);
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            transitionSet.setDuration(animDuration);
            transitionSet.setInterpolator(new AccelerateInterpolator());
            transitionSet.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The pads return to the flipper only after the animation finishes; any
                    // exception from hideSequence is caught and dropped.
                    try {
                        hideSequence();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            TransitionManager.go(scene, transitionSet);
        } else {

            // The forward fade left sequenceScene at alpha 0 and GONE, so it is made visible and
            // faded back to 1 while padScene fades out.
            sequenceScene.setVisibility(View.VISIBLE);
            sequenceScene.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        hideSequence();
                    } catch (Exception e) {
                    }
                }
            });

            padScene.animate().alpha(0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    padScene.setVisibility(View.GONE);
                }
            });

        }
    }

    protected void hideSequence() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Hidden, not removed, so showSequence can show it again.
        transaction.hide(sequencerFragment).commit();

        // Removing sequenceScene lets showSequence add it to sceneRoot again without a parent.
        sceneRoot.removeView(sequenceScene);

        // The real pads are detached from the rows before going back to their flipper pages at
        // MATCH_PARENT size.
        padRow1.removeView(padContainer1);
        if (sequencerCount > 1)
            padRow2.removeView(padContainer2);

        viewFlipper.setVisibility(View.VISIBLE);
        sceneRoot.setVisibility(View.GONE);

        float x1, y1;
        int width1, height1;

        x1 = padContainer1.getX();
        y1 = padContainer1.getY();
        width1 = padContainer1.getWidth();
        height1 = padContainer1.getHeight();

        padContainer1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) viewFlipper.getChildAt(0)).addView(padContainer1);

        if (sequencerCount > 1) {
            padContainer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) viewFlipper.getChildAt(1)).addView(padContainer2);
        }

        transitioning = false;

    }

    public void showSequenceHeader() {

        // Looked up on every call; child 0 is kept as controlButtons before the header replaces
        // it.
        controlButtonsParent = (ViewGroup) activity.findViewById(R.id.controlButtonsParent);
        controlButtons = (ViewGroup) controlButtonsParent.getChildAt(0);

        activity.updateRecordButtonBackground(sequenceHeader);

        sequencerFragment.bindHeader(sequenceHeader);

        if (Build.VERSION.SDK_INT >= 21) {

            // On API 21 and later the header replaces the whole content of controlButtonsParent
            // with a fade of transitionDuration.
            final Scene nextScene = new Scene(controlButtonsParent, sequenceHeader);
            final TransitionSet transitionSet = new TransitionSet();
            transitionSet
                    .setOrdering(TransitionSet.ORDERING_TOGETHER)
                    .setDuration(transitionDuration)
                    .setInterpolator(new AccelerateInterpolator())
                    .addTransition(new Fade());
            TransitionManager.go(nextScene, transitionSet);
        } else {

            // Below API 21 the header is added beside the control buttons once, and the two are
            // then crossfaded.
            if (sequenceHeader.getParent() == null)
                controlButtonsParent.addView(sequenceHeader);

            controlButtons.setVisibility(View.VISIBLE);
            controlButtons.animate().alpha(0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    controlButtons.setVisibility(View.GONE);
                }
            });

            sequenceHeader.setVisibility(View.VISIBLE);
            sequenceHeader.setAlpha(0f);
            sequenceHeader.animate().alpha(1f).setDuration(animDuration).setListener(null);
        }
    }

    public void hideSequenceHeader() {
        controlButtonsParent = (ViewGroup) activity.findViewById(R.id.controlButtonsParent);

        activity.updateRecordButtonBackground(controlButtons);

        if (Build.VERSION.SDK_INT >= 21) {
            // Restores the control bar saved by showSequenceHeader as the only content of its
            // parent.
            final Scene nextScene = new Scene(controlButtonsParent, controlButtons);
            final TransitionSet transitionSet = new TransitionSet();
            transitionSet
                    .setOrdering(TransitionSet.ORDERING_TOGETHER)
                    .setDuration(transitionDuration)
                    .setInterpolator(new AccelerateInterpolator())
                    .addTransition(new Fade());
            TransitionManager.go(nextScene, transitionSet);
        } else {
            // Below API 21 the bar fades back in and the header fades out to GONE, with both
            // staying attached.
            controlButtons.setVisibility(View.VISIBLE);
            controlButtons.animate().alpha(1f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            sequenceHeader.animate().alpha(0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sequenceHeader.setVisibility(View.GONE);
                }
            });
        }
    }


    // UTILS
    public int generateId() {
        // Before API 17, this counts up from nextViewId to the first id that findViewById doesn't
        // resolve in the activity, and moves past the id it returns.
        int id;
        if (Build.VERSION.SDK_INT >= 17) {
            id = View.generateViewId();
        } else {
            while (activity.findViewById(nextViewId) != null) {
                ++nextViewId;
            }
            id = nextViewId++;
        }
        return id;
    }

    public ArrayList<View> collectViews(ViewGroup container) {
        return collectViews(container, null);
    }

    /**
     * Pre-order walk: a group is listed before its contents, leaves in child order, and nested
     * groups recursively. A row holding a container with buttons a and b, then a spacer, gives
     * row, container, a, b, spacer, so two lists pair up by index only when the trees have the
     * same shape.
     */
    public ArrayList<View> collectViews(ViewGroup container, ArrayList<View> list) {
        if (list == null)
            list = new ArrayList<>();

        list.add(container);

        for (int i = 0; i < container.getChildCount(); ++i) {
            View element = container.getChildAt(i);
            if (!(element instanceof ViewGroup)) {
                list.add(element);
            } else {
                collectViews((ViewGroup) element, list);
            }
        }

        return list;
    }

    public void assignIds(ViewGroup container, boolean force) {
        ArrayList<View> views = collectViews(container);
        // Passes true for force, so every view in the tree, the container included, gets a new id.
        assignIds(views, true);
    }

    public void assignIds(ArrayList<View> views, boolean force) {
        for (int i = 0; i < views.size(); ++i) {
            View view = views.get(i);
            // A view is given a new id when its id is 0 or when force is set.
            if (view.getId() == 0 || force) {
                view.setId(generateId());
            }
        }
    }

    /**
     * Pairs by position: each of the first views2.size() entries of views1 takes the id of the
     * views2 entry at the same index, and any further views1 entries keep their ids.
     */
    public void copyIds(ArrayList<View> views1, ArrayList<View> views2) {
        assert views2.size() <= views1.size();
        for (int i = 0; i < views2.size(); ++i) {
            View view2 = views2.get(i);
            View view1 = views1.get(i);

            view1.setId(view2.getId());
        }
    }

    public void copyIds(ViewGroup container1, ViewGroup container2) {
        copyIds(collectViews(container1), collectViews(container2));
    }

    /**
     * Pairs by index like copyIds; only positions where views1 holds a PadButton change, taking
     * the color number, pad number and shared original size from views2.
     */
    public void copyPadColors(ArrayList<View> views1, ArrayList<View> views2) {
        assert views2.size() <= views1.size();

        for (int i = 0; i < views2.size(); ++i) {
            View view2 = views2.get(i);
            View view1 = views1.get(i);

            if (view1 instanceof PadButton) {
                int colorNum = ((PadButton) view2).getColorNum();
                ((PadButton) view1).applyColor((byte) colorNum, false);

                // The first PadButton handled sets padWidth and padHeight, and every later call
                // reuses that size for both buttons in each pair.
                if (padWidth == 0) {
                    padWidth = ((PadButton) view2).getWidth();
                    padHeight = ((PadButton) view2).getHeight();
                }

                ((PadButton) view1).setOriginalSize(padWidth, padHeight);
                ((PadButton) view2).setOriginalSize(padWidth, padHeight);

                ((PadButton) view1).setPadNum(((PadButton) view2).getPadNum());
            }

        }
    }

    public void copyPadColors(ViewGroup container1, ViewGroup container2) {
        copyPadColors(collectViews(container1), collectViews(container2));
    }

    /**
     * 0 until copyPadColors first reads a pad's size.
     */
    int padWidth = 0;
    int padHeight = 0;

    public void logViewTree(ViewGroup container) {
        logViewTree(container, 0);
    }

    public void logViewTree(ViewGroup container, final int depth) {
        // An indent of depth spaces: a char array of depth zero chars with each one replaced by a
        // space, so depth 3 gives three spaces.
        String s = new String(new char[depth]).replace("\0", " ");

        for (int i = 0; i < container.getChildCount(); ++i) {
            View view = container.getChildAt(i);

            // Each nested group is visited with a depth one greater than its parent.
            if (view instanceof ViewGroup) {
                logViewTree((ViewGroup) view, depth + 1);
            }
        }
    }
}
