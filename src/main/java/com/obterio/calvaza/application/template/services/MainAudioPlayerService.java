/*
 * Runs the library AudioPlayerService with a new BroadcastingPlayerServiceListener, passed in from
 * the no-argument constructor the platform uses to create services.
 */
package com.obterio.calvaza.application.template.services;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.listener.BroadcastingPlayerServiceListener;

public class MainAudioPlayerService extends AudioPlayerService {

    public MainAudioPlayerService() {
        super(new BroadcastingPlayerServiceListener());
    }
}
