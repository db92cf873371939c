package com.wellaza.apzone.singleting.util;

import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.model.album.AlbumModel;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.sound.AlbumSoundModel;
import com.wellaza.apzone.singleting.model.sound.SoundDetailModel;
import com.wellaza.apzone.singleting.model.sound.SoundDetails;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the models the server sends into the SoundInfo family the player and the downloads use.
 */
public final class ModelHelper {

	/**
	 * An album track as a SoundInfo; the album (may be null) gives the album and owner fields.
	 */
	public static SoundInfo toSoundInfo(AlbumSoundModel sound, AlbumModel album) {
		SoundInfo info = new SoundInfo();
		info.trackId = sound.trackId;
		info.title = sound.title;
		info.duration = sound.duration;
		info.coverSmall = sound.coverSmall;
		info.create_at = sound.createdAt;
		info.albumId = sound.albumId;
		info.uid = sound.albumUid;
		info.playUrl32 = sound.playUrl32;
		info.playUrl64 = sound.playUrl64;
		// downloads fetch playUrl64, so its size is the file size
		info.filesize = sound.mp3size_64;
		info.plays_counts = sound.playtimes;
		if (album != null) {
			// The track's own album and owner ids win; the album fills them in only when the track
			// leaves them 0.
			if (info.albumId == 0) info.albumId = album.albumId;
			if (info.uid == 0) info.uid = album.uid;
			info.albumName = album.title;
			info.albumCoverPath = album.coverSmall;
			info.nickname = album.nickname;
			info.userCoverPath = album.avatarPath;
		}
		return info;
	}

	/**
	 * The album page's tracks as a play list, in the order shown.
	 */
	public static List<SoundInfo> albumSoundlistToSoundInfoList(ArrayList<AlbumSoundModel> list, AlbumModel album) {
		List<SoundInfo> result = new ArrayList<SoundInfo>();
		if (list != null) {
			for (AlbumSoundModel sound : list) {
				// One SoundInfo per track, in the same order; a null list gives an empty list.
				result.add(toSoundInfo(sound, album));
			}
		}
		return result;
	}

	/**
	 * The whole album (fetched from page 1 in album order) for downloading: the batch download
	 * does not look up each track's order number, so each gets its place in the album, from 1.
	 */
	public static List<SoundInfo> toSoundInfoforAlbum(List<AlbumSoundModel> list, AlbumModel album) {
		List<SoundInfo> result = new ArrayList<SoundInfo>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SoundInfo info = toSoundInfo(list.get(i), album);
				// orderNum is the position in this list, so the list must start at the album's
				// first track: the third entry gets 3.
				info.orderNum = i + 1;
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * The track detail response as SoundDetails.
	 */
	public static SoundDetails toSoundDetail(SoundDetailModel model) {
		// model must not be null; smallLogo becomes the owner's cover path and likes the favourite
		// count.
		SoundDetails detail = new SoundDetails();
		detail.trackId = model.trackId;
		detail.uid = model.uid;
		detail.nickname = model.nickname;
		detail.userCoverPath = model.smallLogo;
		detail.title = model.title;
		detail.coverSmall = model.coverSmall;
		detail.coverLarge = model.coverLarge;
		detail.duration = model.duration;
		detail.create_at = model.createdAt;
		detail.plays_counts = model.playtimes;
		detail.favorites_counts = model.likes;
		detail.comments_counts = model.comments;
		detail.is_favorited = model.isLike;
		detail.orderNum = model.orderNum;
		detail.albumId = model.albumId;
		detail.albumName = model.albumTitle;
		detail.albumCoverPath = model.albumImage;
		detail.playUrl32 = model.playUrl32;
		detail.playUrl64 = model.playUrl64;
		detail.tags = model.tags;
		detail.categoryId = model.categoryId;
		detail.categoryName = model.categoryName;
		detail.intro = model.intro;
		detail.processState = model.processState;
		detail.isPublic = model.isPublic;
		detail.opType = model.opType;
		detail.trackBlocks = model.trackBlocks;
		detail.refUid = model.refUid;
		detail.refNickname = model.refNickname;
		detail.refSmallLogo = model.refSmallLogo;
		detail.commentContent = model.commentContent;
		detail.commentId = model.commentId;
		return detail;
	}

	/**
	 * The finished downloads of the list, as plain SoundInfo copies, with the index of the
	 * chosen task among them (-1 when it is not finished or not in the list).
	 */
	public static PlaylistFromDownload downloadlistToPlayList(DownloadTask chosen, List<DownloadTask> tasks) {
		PlaylistFromDownload playlist = new PlaylistFromDownload();
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				// Unfinished tasks are skipped entirely, so index counts finished tasks only.
				if (task.downloadStatus != DownloadConstants.DOWNLOAD_FINISH) continue;
				// Matches by identity, or by trackId when the chosen trackId is nonzero; a trackId
				// of 0 matches by identity only. If several match, the last one wins.
				if (task == chosen || (chosen != null && chosen.trackId != 0 && task.trackId == chosen.trackId)) {
					// The size before adding is the index the copy is about to take.
					playlist.index = playlist.soundsList.size();
				}
				playlist.soundsList.add(new SoundInfo(task));
			}
		}
		return playlist;
	}
}
