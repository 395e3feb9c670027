/*
 * Asks for login when favorites plus notes reach a positive multiple of the step; read states and
 * scores are ignored.
 */
package com.calvaza.ridebook.login.criterias.impl;

import android.support.annotation.NonNull;

import com.calvaza.ridebook.login.criterias.AskLoginCriteria;

public class EachXFavoriteOrNoteCriteria implements AskLoginCriteria {

    private final int mStep;

    private EachXFavoriteOrNoteCriteria(int step) {
        mStep = step;
    }

    @Override
    public boolean shouldAskLogin(@NonNull Entry favoriteEntry, @NonNull Entry readStateEntry, @NonNull Entry scoreEntry, @NonNull Entry noteEntry) {
        // For example, step 5 with 2 favorites and 3 notes gives 5 and returns true. A sum of 0
        // never triggers.
        int count = favoriteEntry.getCount()+noteEntry.getCount();
        return count > 0 && count % mStep == 0;
    }

    public static AskLoginCriteria newInstance(int step) {
        return new EachXFavoriteOrNoteCriteria(step);
    }
}
