/*
 * Package-private data holder for one comment on a track, with author, content and timestamps; it
 * has no accessors.
 */
package com.wellaza.apzone.singleting.model.sound;

public class Comment{
    long id ;
    long uid ;
    String nickname ;
    String smallHeader ;
    long track_id ;
    String content ;
    long second ;
    long createdAt ;
    long updatedAt ;
};
