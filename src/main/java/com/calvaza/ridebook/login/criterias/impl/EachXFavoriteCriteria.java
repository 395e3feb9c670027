/*
 * Asks for login whenever the favorite count is a positive multiple of the step.
 */
package com.calvaza.ridebook.login.criterias.impl;

import android.support.annotation.NonNull;

import com.calvaza.ridebook.login.criterias.AskLoginCriteria;

public class EachXFavoriteCriteria implements AskLoginCriteria {

    private final int mStep;

    private EachXFavoriteCriteria(int step) {
        mStep = step;
    }

    @Override
    public boolean shouldAskLogin(@NonNull Entry favoriteEntry, @NonNull Entry readStateEntry, @NonNull Entry scoreEntry, @NonNull Entry noteEntry) {
        // With step 3, counts 3, 6 and 9 return true and 0 returns false. The step must be
        // non-zero, since modulo by 0 throws ArithmeticException.
        return favoriteEntry.getCount() > 0 && favoriteEntry.getCount() % mStep == 0;
    }

    public static AskLoginCriteria newInstance(int step) {
        return new EachXFavoriteCriteria(step);
    }
}
