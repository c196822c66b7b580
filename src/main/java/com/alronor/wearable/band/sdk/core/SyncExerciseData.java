/*
 * Plain mutable holder for transfer counters (buffer and data lengths, packet and send counts), a
 * byte buffer and two long timestamps, with no logic beyond the startTime getter and setter.
 */
package com.alronor.wearable.band.sdk.core;

class SyncExerciseData {

	public int bufferLength = 0;
	public int totalDataLen = 0;
	public int packetCnt = 0;
	public int remainDataLen = 0;
	public int sendCnt = 0;
	public long latestTime = 0;
	
	
	public byte buffer[] = null;
	
	public long startTime = 0;
	
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long time) {
		this.startTime = time;
	}
	

	public SyncExerciseData() {
		
	}
	
}
