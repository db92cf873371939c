package com.wellaza.apzone.singleting.util;

import com.wellaza.apzone.singleting.model.sound.SoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A play list made from the finished downloads, with the index of the sound to start; index is -1
 * when that sound is not in the list.
 */
public class PlaylistFromDownload {
	public List<SoundInfo> soundsList = new ArrayList<SoundInfo>();
	/**
	 * Stays -1 unless the chosen task is found among the finished ones.
	 */
	public int index = -1;
}
