/*
 * Mutable per-pad state for the sequencer: the bound sample, the pitch step and its derived
 * playback ratio, the armed, mute, solo and triggered flags, a loop index and a 32-entry step
 * pattern. Most members only store values. setTriggered, toggleKeepScreenOn and setHasSample also
 * look up the pad's PadButton through PadSoundManager.getPadButton, so they can start or stop the
 * pad's sequence, pass the button's window on, or redraw the button. Each of them handles a
 * missing button.
 */
package com.melvatia.drumpadmachine.audio;

import com.melvatia.drumpadmachine.ui.PadButton;

class PadState {

    private int sampleId;
    private int sampleIndex;
    /**
     * -1 means no loop index; clearLoopIndex restores it.
     */
    private int loopIndex = -1;
    private int padIndex;
    private String sampleName;
    private boolean hasSample;
    private boolean active = false;
    private short pitchStep = 0;
    private float pitchRatio = 1.0f;
    private boolean armed = false;
    private int stepCount = 0;
    private int tempo = 125;
    /**
     * Computed once from the initial tempo, 125 / 5 = 25; setTempo does not recompute it.
     */
    private int swingAmount = tempo / 5;
    private boolean muted = false;
    private boolean solo = false;
    private boolean triggered = false;
    private byte stepLength = 32;
    /**
     * Sized from stepLength, so a new pad starts with 32 false steps.
     */
    private boolean[] steps = new boolean[stepLength];

    public PadState(int padIndex) {
        this.hasSample = false;
        this.padIndex = padIndex;
    }

    int getPadIndex() {
        return padIndex;
    }

    int getSampleId() {
        return sampleId;
    }

    String getSampleName() {
        return sampleName;
    }

    void setSample(int index, int id) {
        sampleIndex = index;
        sampleId = id;
    }

    void setSampleName(int index, String name) {
        sampleIndex = index;
        this.sampleName = name;
    }

    int getSampleIndex() {
        return sampleIndex;
    }

    void activate() {
        this.active = true;
    }

    void deactivate() {
        this.active = false;
    }

    boolean isActive() {
        return active;
    }

    void setPitchStep(short pitch) {
        // Float division maps the step to a ratio: 5 gives 1.5, -5 gives 0.5 and 0 gives 1.0.
        this.pitchRatio = pitch / 10f + 1f;
        this.pitchStep = pitch;
    }

    short getPitchStep() {
        return pitchStep;
    }

    float getPitchRatio() {
        return pitchRatio;
    }

    boolean isArmed() {
        return armed;
    }

    void setArmed(boolean state) {
        this.armed = state;
    }

    void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    int getStepCount() {
        return stepCount;
    }

    int getLoopIndex() {
        return loopIndex;
    }

    void setLoopIndex(int state) {
        this.loopIndex = state;
    }

    void clearLoopIndex() {
        this.loopIndex = -1;
    }

    void setTempo(int tempo) {
        this.tempo = tempo;
    }

    int getSwingAmount() {
        return swingAmount;
    }

    boolean isMuted() {
        return muted;
    }

    boolean isMuteEnabled() {

        return muted;
    }

    void setMuted(boolean state) {
        this.muted = state;
    }

    void setSolo(boolean state) {
        this.solo = state;
    }

    boolean isSolo() {
        return solo;
    }

    byte getStepLength() {
        return stepLength;
    }

    /**
     * Scans the first stepLength entries, so an array passed to setSteps needs at least 32
     * entries; clearSteps, by contrast, clears the whole array.
     */
    boolean isEmpty() {
        for (int i = 0; i < stepLength; i++) {
            if (steps[i])
                return false;
        }
        return true;
    }

    boolean[] getSteps() {
        return steps;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array change this pad's pattern.
     */
    void setSteps(boolean[] steps) {
        this.steps = steps;
    }

    void clearSteps() {
        for (int i = 0; i < this.steps.length; i++)
            this.steps[i] = false;
    }

    void setStep(int step, boolean active) {
        this.steps[step] = active;
    }

    void setTriggered(boolean state) {
        // Acts only when the state changes, so repeated calls with the same value never restart or
        // re-stop the pad's sequence.
        if (this.triggered != state) {
            this.triggered = state;
            if (state)
                PadSoundManager.startPadSequence(padIndex);
            else
                PadSoundManager.stopPadSequence(padIndex);
        }
    }

    boolean isTriggered() {
        return this.triggered;
    }

    /**
     * Flips armed. When arming, it passes the button's activity window to attachWindow; when
     * disarming, it passes it to detachWindow. With no button it passes null. It then redraws the
     * button.
     */
    void toggleKeepScreenOn() {
        PadButton padButton = PadSoundManager.getPadButton(padIndex);
        if (armed) {
            armed = false;
            if (padButton != null)
                PadSoundManager.detachWindow(padButton.getActivity().getWindow());
            else
                PadSoundManager.detachWindow(null);
        } else {
            armed = true;
            if (padButton != null)
                PadSoundManager.attachWindow(padButton.getActivity().getWindow());
            else
                PadSoundManager.attachWindow(null);
        }
        if (padButton != null)
            padButton.invalidate();
    }

    boolean hasSample() {
        return hasSample;
    }

    void setHasSample(boolean tempHasSample) {
        hasSample = tempHasSample;
        PadButton tempPadButton = PadSoundManager.getPadButton(padIndex);
        if (tempPadButton != null) {
            // Without a sample the button shows "<no sample>"; with one, its label override is
            // cleared with null.
            if (!hasSample)
                tempPadButton.setSampleName("<no sample>");
            else
                tempPadButton.setSampleName(null);

            tempPadButton.invalidate();
        }
    }
}
