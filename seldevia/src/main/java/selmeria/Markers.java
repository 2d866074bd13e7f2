/*
 * Keeps Marker objects in a Vector sorted by sample position, with equal positions kept in
 * insertion order. It also caches the position and name of the marker last found by
 * getNextMarkerPosition, with -1 and an empty name meaning none; clear, reset and removeMarker can
 * reset that cache. Most accessors are synchronized; dispose, clear and reset are not.
 */
package selmeria;

import java.util.Vector;

public final class Markers {
	
	private Vector mMarkerList;
	private Controller mController;
	private int mMarkerPosition;
	private String mMarkerName;
	
	//constructeur
	public Markers (Controller controller) {
		mMarkerList = new Vector();
		mController = controller;
    	clear();
	}
	
	public void dispose() {
		// Walks backward so each removal leaves the indices still to visit unshifted.
		for (int i = mMarkerList.size() - 1; i >= 0; i--)  {
			Marker marker = (Marker)mMarkerList.elementAt(i);
			marker.dispose();
			mMarkerList.removeElement(mMarkerList.elementAt(i));
    	}
    	mMarkerList = null;
    	mController = null;
    	mMarkerName = null;
	} 
	
	public final synchronized int getNumberOfMarkers() {return mMarkerList.size();}
    
	public final synchronized Marker getMarkerAt (int index) {
		return (Marker)mMarkerList.elementAt(index);
	}

	public final synchronized int getMarkerPosition() {return mMarkerPosition;}
    
	public final synchronized String getMarkerName() {return mMarkerName;}
    
	/**
	 * Returns the first marker strictly after sampleNumber, which is the nearest one because the
	 * list is sorted. For example, with positions 100, 200, 200, asking for 100 gives 200 and
	 * asking for 200 gives -1.
	 */
	public final synchronized int getNextMarkerPosition(int sampleNumber) {
		if (mMarkerList.size() > 0) {
	    	for (int i = 0; i < mMarkerList.size(); i++) {
	    		int num = ((Marker)mMarkerList.elementAt(i)).getMarkerPosition();
	    		if (num > sampleNumber) {
	    			mMarkerPosition = num;
	    			mMarkerName = ((Marker)mMarkerList.elementAt(i)).getMarkerName();
	    			return num;
	    		}
			}
		}
		mMarkerPosition = -1;
		mMarkerName = "";
		return -1;
	}
    
	public final void clear() {
		mMarkerPosition = -1;
		mMarkerName = "";
		mMarkerList.clear();
	}
    
	public final void reset() {
		mMarkerPosition = -1;
		mMarkerName = "";
	}
    
	public final synchronized Marker addMarker (int sampleNumber, int sampleRate, String  name) {
		int position = 0;
    		
		Marker marker = new Marker (sampleNumber, 
				    				mController.sample2Time(sampleNumber, sampleRate), 
				    				name);
    		
		if (mMarkerList.size() == 0)
			mMarkerList.add(0, marker);
		else {
			// insert after all markers at or before this position
	    	for (int i = 0; i < mMarkerList.size() && sampleNumber >= ((Marker)mMarkerList.elementAt(i)).getMarkerPosition(); i++) {
	    		position++;
			}
			mMarkerList.add(position, marker);
		}
    	return marker;    			           		
	} 
 
	public final synchronized void removeMarker(Marker marker) {
		// Matches by position, so removing any marker at the cached position clears the cache.
		if (marker.getMarkerPosition() == mMarkerPosition) {
			mMarkerPosition = -1;
			mMarkerName = "";
		}
		marker.dispose();
		mMarkerList.remove(marker);
	}
}
