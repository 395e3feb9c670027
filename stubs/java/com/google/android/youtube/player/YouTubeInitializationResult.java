/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is not
 * served). Initialization always succeeds here, so no failure result exists.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
