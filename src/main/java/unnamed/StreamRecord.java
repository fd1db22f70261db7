/*
 * Holds one row of the streams table as StreamDatabase reads it, one public field per selected
 * column; it is Serializable so instances can be written through Java object serialization.
 */
package unnamed;

import java.io.Serializable;

public final class StreamRecord implements Serializable {
	public String productId;
	public int mediaPackId, optionId;
	public String manifest;	
	public String title, subtitle, summary, realisators, actors;
	public int episode, season;
	/**
	 * Set true only when the stored integer is 1, as is readyToPlay.
	 */
	public boolean vost;
	public int csa;
	public float downloadProgress, playbackProgress;
	public String locationEndDate;
	public int locationTime;
	public byte[] bitmap34, bitmap169;
	public int quality, videoBitrate;
	public int duration;
	public String keySetId;
	public String keySetIdDate;
	public String storagePath;
	public boolean readyToPlay;
	
	public StreamRecord() {
		
	}
}
