/*
 * Data holder for an upload result: id, uid, ip, file size, content type and file name.
 */
package com.wellaza.apzone.singleting.model.upload;

public class UploadSoundOK {

	public Long   id;
	public Long   uid;
	public String ip;
	public Double fileSize;
	public String contentType; 
	public String fileName;
}
