/*
 * Runnable whose run does nothing. It holds an arbitrary object, an audio path, a percentage and a
 * recording, which ExFileBody fills before starting it on a new thread, so a subclass must
 * override run to act on them.
 */
package com.wellaza.apzone.singleting.model.upload;

import com.wellaza.apzone.singleting.model.sound.RecordingModel;

public class GenericRunnable implements Runnable {
	
	private Object o;
	private String audioPath;
	public int percentage;
	public RecordingModel rm;
	
	public GenericRunnable(){
		
	}
	@Override
	public void run() {
	}
	
	public void setObject(Object o){
		this.o = o;
	}
	
	public Object getObject(){
		return o;
	}
	
	public void setAudioPath(String str){
		audioPath = str;
	}
	
	public String getAudioPath(){
		return audioPath;
	}
	
	public void setPercentage(int percent){
		this.percentage = percent;
	}
	
	public int getPercentage(){
		return percentage;
	}
}
