// Part of the small working replacement for the pattern view (its library isn't served).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * The dots' numbers (0 to 8) in the order they were joined, so a pattern always gives the
     * same string and two patterns never give the same one.
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        // Ignores the view, which the library reads for its dot count.
        StringBuilder code = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            code.append(dot.getId());
        }
        return code.toString();
    }
}
