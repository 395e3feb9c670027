package com.obterio.module.download;

/**
 * One job handed to Android's DownloadManager: key names it for the caller (a tour id, the
 * collection), url is fetched, nameNotif is shown in the notification and nameFile is the file
 * written in the external files folder. downloadId is the DownloadManager's id once enqueued.
 */
public class Download {

	private String id;
	private String url;
	private String nameNotif;
	private String nameFile;
	private Long downloadId = null;

	public Download(String key, String url, String nameNotif, String nameFile) {
		this.id = key;
		this.url = url;
		this.nameNotif = nameNotif;
		this.nameFile = nameFile;
	}

	public String getId() {
		return id;
	}

	public String getNameNotif() {
		return nameNotif;
	}

	public String getNameFile() {
		return nameFile;
	}

	public Long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
}
