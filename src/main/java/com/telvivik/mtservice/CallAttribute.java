/*
 * Carries the audio and video media parameters of a call through an Android Parcel. The nested
 * Audio and Video holders have private constructors, so they are created only by the outer class's
 * private setters or by Java deserialization. writeToParcel stores each holder as a Serializable,
 * audio first, and the Parcel constructor reads them back in that order. Either holder may be
 * null.
 */
package com.telvivik.mtservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CallAttribute implements Parcelable {
	
	public static class Audio implements Serializable {
		/**
		 * Java serialization compares this value when reading, so changing it makes
		 * readSerializable fail on data written with the old value.
		 */
		private static final long serialVersionUID = -2553837434038024492L;
		
		public String codec;
		
		public int decBps;
		
		public int encBps;
		
		private Audio() {
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer("Audio[codec=")
				.append(codec)
				.append(",encBps=")
				.append(encBps)
				.append(",decBps=")
				.append(decBps)
				.append("]");
			return sb.toString();
		}
	}
	
	public static class Video implements Serializable {
		private static final long serialVersionUID = -2352752385100289157L;
		
		public String codec;
		
		public String encRes;
		public int encFrameW;
		public int encFrameH;
		public int encBps;
		public int encFps;
		
		public String decRes;
		public int decFrameW;
		public int decFrameH;
		public int decBps;
		public int decFps;
		
		private Video() {
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer("Video[codec=")
				.append(codec)
				.append(",encRes=")
				.append(encRes)
				.append(",enc(")
				.append(encFrameW)
				.append("*")
				.append(encFrameH)
				.append(")")
				.append(",encBps=")
				.append(encBps)
				.append(",encFps=")
				.append(encFps)
				.append("; decRes=")
				.append(decRes)
				.append(",dec(")
				.append(decFrameW)
				.append("*")
				.append(decFrameH)
				.append(")")
				.append(",decBps=")
				.append(decBps)
				.append(",decFps=")
				.append(decFps)
				.append("]");
			return sb.toString();
		}
	}
	
	private Audio mAudio;
	private Video mVideo;
	
	/**
	 * Audio is replaced whole on each call, while the video setters create one Video lazily and
	 * fill only their own part of it, so codec, encode and decode values can arrive in any order
	 * without erasing each other.
	 */
	private void setAudio(String codec, int encBps, int decBps) {
		mAudio = new Audio();
		mAudio.codec = codec;
		mAudio.encBps = encBps;
		mAudio.decBps = decBps;
	}
	
	private void setVideoCodec(String codec) {
		if (mVideo == null) mVideo = new Video();
		mVideo.codec = codec;
	}
	
	private void setVideoEncode(String res, int width, int height, int encBps, int encFps) {
		if (mVideo == null) mVideo = new Video();
		mVideo.encRes = res;
		mVideo.encFrameW = width;
		mVideo.encFrameH = height;
		mVideo.encBps = encBps;
		mVideo.encFps = encFps;
	}
	
	private void setVideoDecode(String res, int width, int height, int decBps, int decFps) {
		if (mVideo == null) mVideo = new Video();
		mVideo.decRes = res;
		mVideo.decFrameW = width;
		mVideo.decFrameH = height;
		mVideo.decBps = decBps;
		mVideo.decFps = decFps;
	}
	
	public Audio getAudio() {
		return mAudio;
	}
	
	public Video getVideo() {
		return mVideo;
	}
	
	private CallAttribute() {
	}
	
	@Override
	public String toString() {
		// A missing holder is appended as the text null.
		return new StringBuffer()
			.append(mAudio)
			.append("\n\t")
			.append(mVideo)
			.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the same order as the reads in the Parcel constructor.
		dest.writeSerializable(mAudio);
		dest.writeSerializable(mVideo);
	}

	private CallAttribute(Parcel p) {
		mAudio = (Audio)p.readSerializable();
		mVideo = (Video)p.readSerializable();
	}

	public static final Parcelable.Creator<CallAttribute> CREATOR = new Parcelable.Creator<CallAttribute>() {
		public CallAttribute[] newArray(int size) {
			return new CallAttribute[size];
		}
		
		// The framework uses CREATOR to rebuild the object from a Parcel, through the private
		// Parcel constructor.
		public CallAttribute createFromParcel(Parcel p) {
			return new CallAttribute(p);
		}
	};
}
