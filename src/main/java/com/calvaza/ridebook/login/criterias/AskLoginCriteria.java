/*
 * Policy that decides whether to prompt for login. It gets one count-and-last-modification
 * snapshot each for favorites, read states, scores and notes.
 */
package com.calvaza.ridebook.login.criterias;

import android.support.annotation.NonNull;

public interface AskLoginCriteria {

    boolean shouldAskLogin(@NonNull Entry favoriteEntry, @NonNull Entry readStateEntry, @NonNull Entry scoreEntry, @NonNull Entry noteEntry);

    /**
     * Mutable snapshot whose fields stay 0 unless set, which is what the managers leave when there
     * is no current user.
     */
    class Entry {
        private int count;
        private long lastModification;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLastModification(long lastModification) {
            this.lastModification = lastModification;
        }

        public long getLastModification() {
            return lastModification;
        }
    }
}
