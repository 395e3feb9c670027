/*
 * Criterion that asks for login on every evaluation and ignores all four entries. Instances come
 * only from newInstance because the constructor is private.
 */
package com.calvaza.ridebook.login.criterias.impl;

import android.support.annotation.NonNull;

import com.calvaza.ridebook.login.criterias.AskLoginCriteria;

public class EachModificationCriteria implements AskLoginCriteria {

    private EachModificationCriteria() {

    }

    @Override
    public boolean shouldAskLogin(@NonNull Entry favoriteEntry, @NonNull Entry readStateEntry, @NonNull Entry scoreEntry, @NonNull Entry noteEntry) {
        return true;
    }

    public static AskLoginCriteria newInstance() {
        return new EachModificationCriteria();
    }
}
