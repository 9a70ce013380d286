/*
 * Decides whether a run of text reads right-to-left. Each public constant pairs an optional
 * scanning algorithm with a fallback direction. isRtl checks the range and, if there is an
 * algorithm, runs it over the characters. The algorithm returns 0 for right-to-left, 1 for
 * left-to-right or 2 for undecided, and doCheck turns that into a boolean. An undecided result, or
 * a heuristic with no algorithm, falls back to defaultIsRtl.
 */
package android.support.v4.e;

import android.support.v4.text.TextDirectionHeuristicCompat;
import android.support.v4.text.TextUtilsCompat;

import java.nio.CharBuffer;
import java.util.Locale;

public final class TextDirectionHeuristicsCompat {
    /**
     * LTR and RTL have no algorithm, so they return their fixed direction whatever the text holds.
     */
    public static final TextDirectionHeuristicCompat LTR;
    public static final TextDirectionHeuristicCompat RTL;
    public static final TextDirectionHeuristicCompat FIRSTSTRONG_LTR;
    public static final TextDirectionHeuristicCompat FIRSTSTRONG_RTL;
    public static final TextDirectionHeuristicCompat ANYRTL_LTR;
    public static final TextDirectionHeuristicCompat LOCALE;

    static {
        LTR = new TextDirectionHeuristicInternal(null, false);
        RTL = new TextDirectionHeuristicInternal(null, true);
        // The first strong character decides; if none is found, the _LTR and _RTL variants fall
        // back to false and true.
        FIRSTSTRONG_LTR = new TextDirectionHeuristicInternal(FirstStrong.INSTANCE, false);
        FIRSTSTRONG_RTL = new TextDirectionHeuristicInternal(FirstStrong.INSTANCE, true);
        // Any right-to-left character makes the text RTL; only text without one falls back to
        // left-to-right.
        ANYRTL_LTR = new TextDirectionHeuristicInternal(AnyStrong.INSTANCE_RTL, false);
        // Has no algorithm, so every call returns the direction of the current default locale.
        LOCALE = TextDirectionHeuristicLocale.INSTANCE;
    }

    /**
     * Maps Character.getDirectionality values to the shared tri-state: LEFT_TO_RIGHT (0) gives 1,
     * RIGHT_TO_LEFT (1) and RIGHT_TO_LEFT_ARABIC (2) give 0, and every other class, such as digits
     * or spaces, gives 2.
     */
    static int isRtlText(int directionality) {
        switch (directionality) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Like isRtlText(), but also counts the explicit embedding and override marks 14 to 17 as strong.
     */
    static int isRtlTextOrFormat(int directionality) {
        switch (directionality) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 0;
            default:
                // Reached only for classes other than 0, 1 and 2; LRE/LRO (14, 15) count as
                // left-to-right and RLE/RLO (16, 17) as right-to-left.
                switch (directionality) {
                    case 14:
                        return 1;
                    case 15:
                        return 1;
                    case 16:
                        return 0;
                    case 17:
                        return 0;
                    default:
                        return 2;
                }
        }
    }

    private static class AnyStrong implements TextDirectionAlgorithm {
        public static final AnyStrong INSTANCE_RTL = new AnyStrong(true);
        public static final AnyStrong INSTANCE_LTR = new AnyStrong(false);
        private final boolean lookForRtl;

        private AnyStrong(boolean lookForRtl) {
            this.lookForRtl = lookForRtl;
        }

        /**
         * With lookForRtl true, the first right-to-left character returns 0 at once and left-to-right
         * only wins if none appears. With lookForRtl false the roles swap. No strong character returns 2.
         */
        @Override
        public int checkRtl(CharSequence text, int start, int count) {
            // Starts as 1 (left-to-right) so the early return of the lookForRtl=false case can
            // hand it back unchanged.
            int result = 1;
            int end = start + count;
            boolean hasStrong = false;
            for (; start < end; start++) {
                switch (isRtlText(Character.getDirectionality(text.charAt(start)))) {
                    case 0:
                        if (this.lookForRtl) {
                            return 0;
                        }
                        hasStrong = true;
                        break;
                    case 1:
                        if (this.lookForRtl) {
                            hasStrong = true;
                            break;
                        }
                        return result;
                    default:
                        break;
                }
            }
            if (hasStrong) {
                if (!this.lookForRtl) {
                    result = 0;
                }
            } else {
                result = 2;
            }
            return result;
        }
    }

    private static class FirstStrong implements TextDirectionAlgorithm {
        public static final FirstStrong INSTANCE = new FirstStrong();

        @Override
        public int checkRtl(CharSequence text, int start, int count) {
            int directionality = 2;
            int end = start + count;
            // Stops at the first character that is not 2. For "12 abc" the digits and space give 2
            // and 'a' gives 1, so the result is left-to-right; an empty range returns 2.
            while (start < end && directionality == 2) {
                directionality = isRtlTextOrFormat(Character.getDirectionality(text.charAt(start)));
                start++;
            }
            return directionality;
        }
    }

    private interface TextDirectionAlgorithm {
        int checkRtl(CharSequence charSequence, int start, int count);
    }

    private static class TextDirectionHeuristicInternal extends TextDirectionHeuristicImpl {
        private final boolean defaultIsRtl;

        TextDirectionHeuristicInternal(TextDirectionAlgorithm heuristic, boolean rtl) {
            super(heuristic);
            this.defaultIsRtl = rtl;
        }

        @Override
        protected boolean defaultIsRtl() {
            return this.defaultIsRtl;
        }
    }

    private static class TextDirectionHeuristicLocale extends TextDirectionHeuristicImpl {
        public static final TextDirectionHeuristicLocale INSTANCE = new TextDirectionHeuristicLocale();

        public TextDirectionHeuristicLocale() {
            super(null);
        }

        @Override
        protected boolean defaultIsRtl() {
            // Read on every call rather than cached, so a change of default locale takes effect at
            // once.
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
        }
    }

    /**
     * Shared validation and result mapping; subclasses supply only the fallback direction.
     */
    private abstract static class TextDirectionHeuristicImpl implements TextDirectionHeuristicCompat {
        private final TextDirectionAlgorithm algorithm;

        public TextDirectionHeuristicImpl(TextDirectionAlgorithm heuristic) {
            this.algorithm = heuristic;
        }

        protected abstract boolean defaultIsRtl();

        @Override
        public boolean isRtl(char[] array, int start, int count) {
            // Wraps the array as a CharSequence so both overloads share one check path.
            return isRtl(CharBuffer.wrap(array), start, count);
        }

        @Override
        public boolean isRtl(CharSequence s, int start, int count) {
            // Written as length - count < start, which avoids the overflow that start + count
            // could cause. With length 5, start 3 and count 3, 2 < 3, so it throws.
            if (s == null || start < 0 || count < 0 || s.length() - count < start) {
                throw new IllegalArgumentException();
            } else if (this.algorithm == null) {
                return defaultIsRtl();
            } else {
                return doCheck(s, start, count);
            }
        }

        private boolean doCheck(CharSequence s, int start, int count) {
            // The tri-state 0 gives true and 1 gives false; 2 and any other value use the
            // fallback.
            switch (this.algorithm.checkRtl(s, start, count)) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return defaultIsRtl();
            }
        }
    }
}
