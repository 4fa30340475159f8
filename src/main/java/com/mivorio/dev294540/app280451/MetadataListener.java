package com.mivorio.dev294540.app280451;

// Callback invoked once stream metadata has been received
public interface MetadataListener {
	   /**
	    * stationTitle is the stream title, empty when none was found.
	    */
	   void onMetadata(String stationTitle, String stationName);
 }
