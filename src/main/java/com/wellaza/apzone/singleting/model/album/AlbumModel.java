package com.wellaza.apzone.singleting.model.album;

/**
 * An album as the album page ("album" of the response) and AlbumCollection list it; all fields
 * (albumId, uid, title, intro, covers, nickname, tracks ...) come from BaseAlbumModel.
 */
public class AlbumModel extends BaseAlbumModel {
}
