package android.support.v4.e;

import java.util.Locale;

/**
 * Direction heuristics. Result codes used throughout: 0 means right-to-left, 1 means
 * left-to-right, 2 means no strong character decided it.
 */
public final class TextDirectionHeuristicsCompat {
    public static final android.support.v4.e.b a_4;
    public static final android.support.v4.e.b b_3;
    public static final android.support.v4.e.b c_4;
    public static final android.support.v4.e.b d_3;
    public static final android.support.v4.e.b e;
    public static final android.support.v4.e.b f_3;

    static {
        // Null heuristic: the answer is always the fixed default, whatever the text holds.
        a_4 = new e(null, false);
        b_3 = new e(null, true);
        // First strong character decides; text with none falls back to the fixed default.
        c_4 = new e(b.a, false);
        d_3 = new e(b.a, true);
        // Any right-to-left character wins; with none, the fallback is left-to-right.
        e = new e(a.a, false);
        f_3 = f.a;
    }

    /**
     * Maps Character.getDirectionality: LEFT_TO_RIGHT (0) gives 1, RIGHT_TO_LEFT and
     * RIGHT_TO_LEFT_ARABIC (1, 2) give 0, everything else gives 2.
     */
    static int a(int directionality) {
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
     * Like a(), but also counts the explicit embedding and override marks 14 to 17 as strong.
     */
    static int b(int directionality) {
        switch (directionality) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 0;
            default:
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

    private static class a implements c_2 {
        public static final a a = new a(true);
        public static final a b = new a(false);
        private final boolean c_4;

        private a(boolean defaultRtl) {
            this.c_4 = defaultRtl;
        }

        /**
         * With c_4 true, the first right-to-left character returns 0 at once and left-to-right
         * only wins if none appears. With c_4 false the roles swap. No strong character returns 2.
         */
        @Override
        public int a(CharSequence text, int start, int count) {
            int result = 1;
            int end = start + count;
            boolean hasStrong = false;
            for (; start < end; start++) {
                switch (TextDirectionHeuristicsCompat.a(Character.getDirectionality(text.charAt(start)))) {
                    case 0:
                        if (this.c_4) {
                            return 0;
                        }
                        hasStrong = true;
                        break;
                    case 1:
                        if (this.c_4) {
                            hasStrong = true;
                            break;
                        }
                        return result;
                    default:
                        break;
                }
            }
            if (hasStrong) {
                if (!this.c_4) {
                    result = 0;
                }
            } else {
                result = 2;
            }
            return result;
        }
    }

    private static class b implements c_2 {
        public static final b a = new b();

        @Override
        public int a(CharSequence text, int start, int count) {
            // Starts at 2 so a zero count returns 2 and falls through to the default.
            int directionality = 2;
            int end = start + count;
            while (start < end && directionality == 2) {
                directionality = TextDirectionHeuristicsCompat.b(Character.getDirectionality(text.charAt(start)));
                start++;
            }
            return directionality;
        }
    }

    private interface c_2 {
        int a(CharSequence charSequence, int start, int count);
    }

    private static class e extends d {
        private final boolean a;

        e(c_2 heuristic, boolean rtl) {
            super(heuristic);
            this.a = rtl;
        }

        @Override
        protected boolean a() {
            return this.a;
        }
    }

    private static class f extends d {
        public static final f a = new f();

        public f() {
            super(null);
        }

        @Override
        protected boolean a() {
            return android.support.v4.e.d.a(Locale.getDefault()) == 1;
        }
    }

    private abstract static class d implements android.support.v4.e.b {
        private final c_2 a;

        public d(c_2 heuristic) {
            this.a = heuristic;
        }

        protected abstract boolean a();

        @Override
        public boolean a(CharSequence s, int start, int count) {
            // Written as a subtraction so start + count cannot overflow; rejects any range past
            // the end of s.
            if (s == null || start < 0 || count < 0 || s.length() - count < start) {
                throw new IllegalArgumentException();
            } else if (this.a == null) {
                return a();
            } else {
                return b(s, start, count);
            }
        }

        private boolean b(CharSequence s, int start, int count) {
            switch (this.a.a(s, start, count)) {
                case 0:
                    return true;
                case 1:
                    return false;
                // Undecided text uses the subclass default.
                default:
                    return a();
            }
        }
    }
}
