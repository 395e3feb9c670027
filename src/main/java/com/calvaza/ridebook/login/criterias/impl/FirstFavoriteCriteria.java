/*
 * Asks for login only right after the first favorite is recorded.
 */
package com.calvaza.ridebook.login.criterias.impl;

import android.support.annotation.NonNull;

import com.calvaza.ridebook.login.criterias.AskLoginCriteria;

public class FirstFavoriteCriteria implements AskLoginCriteria {

    private FirstFavoriteCriteria() {
    }

    @Override
    public boolean shouldAskLogin(@NonNull Entry favoriteEntry, @NonNull Entry readStateEntry, @NonNull Entry scoreEntry, @NonNull Entry noteEntry) {
        // Needs exactly one favorite, last changed less than 500 ms before now. Evaluating later
        // with that same single favorite returns false.
        return favoriteEntry.getCount() == 1 && (System.currentTimeMillis()-favoriteEntry.getLastModification() < 500);
    }

    public static AskLoginCriteria newInstance() {
        return new FirstFavoriteCriteria();
    }
}
