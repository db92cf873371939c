/*
 * Extends SoundModel with upload state for a local recording: file name parts, byte progress,
 * upload flags, an audio id, a share list and an image. getUploadPercent turns uploadedBytes,
 * which ExFileBody updates while sending, into a percentage of the inherited audioFileLen. equals
 * matches recordings by local id and track id.
 */
package com.wellaza.apzone.singleting.model.sound;

import android.graphics.Bitmap;

public class RecordingModel extends SoundModel {

    public long _id ;
    public String fileName ;
    public String fileExtName;
    public int uploadPercent;
    public boolean isAudioUploaded = false ;
    public boolean isFormUploaded = false;
    public boolean isNeedUpload = false ;
    public long uploadedBytes ;
    public long audioId;
    public String shareList ;
    public Bitmap image;

    public RecordingModel(){

    }

    /**
     * Recomputes and stores the value on every call, with integer truncation; e.g. 512 of 2048
     * bytes gives 25. A zero or negative length gives 0 instead of dividing by zero.
     */
    public int getUploadPercent(){
        if(audioFileLen>0){
            uploadPercent = (int)(uploadedBytes * 100 /audioFileLen) ;
        }else{
            uploadPercent = 0;
        }
        return uploadPercent ;
    }

    @Override
    public boolean equals(Object object) {
        if ((object == null)) {
            return false ;
        } else if (this == object) {
            return true ;
        } else if (object instanceof RecordingModel) {
            // Both ids equal means the same recording, including two unsaved ones whose ids are
            // both zero.
            if ((((RecordingModel)object)._id == this._id)&&(((RecordingModel)object).trackId == this.trackId)) {
                return true ;
            } else {
                // Different local ids still match when they share a nonzero track id; a zero track
                // id never matches across different local ids.
                if((((RecordingModel)object)._id != this._id)&&(((RecordingModel)object).trackId == this.trackId)&&(this.trackId!=0)){
                    return true ;
                }else{
                    return false ;
                }
            }
        } else {
            return false ;
        }
    }
}
