/*
 * Commands that PlaybackService.handleAction carries out on its current queue.
 */
package com.lanlevan.musicplayer;

public enum PlaybackAction {
	PreviousTrack, PlayPause, NextTrack, SwitchCycleMode, ShiftToTrack
}
