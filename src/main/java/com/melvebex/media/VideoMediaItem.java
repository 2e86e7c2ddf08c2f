package com.melvebex.media;

/**
 * Description: This is a Media Item object of Video type.
 */
public class VideoMediaItem {

    /**
     * Fields are boxed and stay null until assigned.
     */
    public Integer id;
	public Long dateTakenInMsecs;
    public Long fileSizeInBytes;

    public String fileSize;
	public String dateTaken;

	public String filePath;
    public String mimeType;
    public String thumbPath;
    public String title;

}
