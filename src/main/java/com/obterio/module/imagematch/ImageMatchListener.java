package com.obterio.module.imagematch;

/**
 * Receives match distances for candidates and a notice once detected.
 */
public interface ImageMatchListener {
	
	/**
	 * Notify that a new distance is calculated between match image and potential candidate.
	 *
	 * @param distance image match distance
     */
    void imageDistanceChanged(float distance);

    /**
     * Match image has been detected.
     */
    void imageDetected();
    
}
