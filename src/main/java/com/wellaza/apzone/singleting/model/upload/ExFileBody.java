/*
 * Multipart file body that streams a file in 4096-byte chunks and records the running byte count
 * on its RecordingModel. Each time about a twentieth of the audio length has gone out, it fills
 * the GenericRunnable given to setPercentChangedCallback with the audio path, percent and model,
 * and starts it on a new thread. The callback must be set before writeTo runs to get progress. The
 * reported content length is the file's size at call time.
 */
package com.wellaza.apzone.singleting.model.upload;

import com.wellaza.apzone.singleting.model.sound.RecordingModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class ExFileBody extends AbstractContentBody {

	private final File file;
	private final String charset;
	private final String filename;
	/**
	 * A running total that writeTo never resets, so writing the same body twice keeps counting
	 * from the earlier total.
	 */
	private long bytesSendOut;
	private RecordingModel mRecordingModel;
	private GenericRunnable runInUIThread;
	
	public interface percentChangedCallback{
		void execute(String audioPath,int percentage);
	};

	/**
	 * A null filename falls back to the file's own name. rm is not checked here, but writeTo reads
	 * it on every chunk.
	 */
	public ExFileBody(RecordingModel rm,final File file,String filename, final String mimeType, final String charset) {
		super(mimeType);
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		if(filename!= null){
			this.filename = filename;
		}else{
			this.filename = file.getName();
		}
		this.charset = charset;
		this.bytesSendOut = 0;
		this.mRecordingModel = rm;
		this.runInUIThread = null;
	}

	public ExFileBody(RecordingModel rm,final File file, final String mimeType, final String charset) {
		this(rm,file,null, mimeType, charset);
	}

	public ExFileBody(RecordingModel rm,final File file, final String mimeType) {
		// A null charset means getCharset reports none.
		this(rm,file, mimeType, null);
	}

	public ExFileBody(RecordingModel rm,final File file) {
		// Without a MIME type the body is sent as generic binary.
		this(rm, file, "application/octet-stream");
	}
	
	public InputStream getInputStream() throws IOException {
        return new FileInputStream(this.file);
    }
	
	public void writeTo(final OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		
		InputStream in = new FileInputStream(this.file);		
		try {
			byte [] tmp = new byte[4096];
			int l;
			int sendBytesSinceLastCallback = 0;			
			while ((l = in.read(tmp)) != -1) {
				out.write(tmp, 0, l);
				bytesSendOut += l;
				sendBytesSinceLastCallback += l;
				// Publishes progress on the model so getUploadPercent can read it from other
				// threads.
				mRecordingModel.uploadedBytes = bytesSendOut;
				// here for percentage calculation
				if((sendBytesSinceLastCallback*20)>=(mRecordingModel.audioFileLen)){
					// call callback method.
					if(runInUIThread!=null){
						runInUIThread.setAudioPath(mRecordingModel.getAudioPath());
						runInUIThread.setPercentage(mRecordingModel.getUploadPercent());
						runInUIThread.rm = mRecordingModel ;
						// Each update starts a new Thread on the same runnable, so overlapping
						// runs see whichever fields were set last.
						new Thread(runInUIThread).start();
					}
					// The counter resets even without a callback, so the interval stays the same.
					sendBytesSinceLastCallback = 0;
				}
			}
			out.flush();
		} finally {
			// Closes the file even when a write throws.
			in.close();
		}
	}

	public String getTransferEncoding() {
		return "binary";
	}
	
	public String getCharset() {
		return charset;
	}

	/**
	 * Reads the file length when called, not when the body is built.
	 */
	public long getContentLength() {
		return this.file.length();
	}
	
	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return this.file;
	}
	
	public long getBytesSendOut(){
		return bytesSendOut ;
	}

	public void setPercentChangedCallback(GenericRunnable runInUIThread){
		this.runInUIThread = runInUIThread;
	}
}
