/*
 * Fetches ICY stream metadata on a background thread. It connects with the Icy-MetaData request
 * header, takes the station name from icy-name, and takes the metadata interval from icy-metaint;
 * when the header map lacks icy-metaint, it reads header lines from the body instead. It then
 * skips that many audio bytes, reads the length byte and the metadata block, and parses
 * StreamTitle. onPostExecute hands the title and name to the listener unless the task was
 * cancelled or the listener cleared. Give-up paths and caught I/O errors return a StreamMetadata
 * holding whatever was found so far.
 */
package com.mivorio.dev294540.app280451;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> {
    private String url;
    private long startTime;
    private long dataStartTime;
    private long timeoutMillis;
    private MetadataListener listener;
    /**
     * Set when the fetch gives up: the connection matches a playlist type, the header read times
     * out, or no metadata interval is found.
     */
    private boolean failed;

    public StreamMetadataTask(MetadataListener listener, long timeoutMillis) {
        failed = false;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        return fetchMetadata(urls);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener on cancel also makes the listener check in onPostExecute fail.
        listener = null;
        url = "";
        dataStartTime = 0;
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        // Cancellation and clearListener both suppress delivery; a null result is still reported
        // as two empty strings.
        if(!isCancelled() && listener != null) {
            if(result != null) {
                listener.onMetadata(result.title, result.stationName);
            }
            else {
                listener.onMetadata("", "");
            }
        }
    }

    private StreamMetadata fetchMetadata(String... urls) {
        int i=0;
        StreamMetadata metadata = new StreamMetadata();
        InputStream inputStream = null;
		try{
        	// Only urls[0] is read; with no arguments this throws, and that exception propagates.
        	this.url = urls[0];
			startTime = System.currentTimeMillis();
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			// Icy-MetaData set to 1 asks the server to interleave metadata blocks into the audio
			// bytes.
			conn.setRequestProperty("Icy-MetaData","1");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Accept", "*/*");
			conn.connect();
			Map<String, List<String>> headers = conn.getHeaderFields();
			inputStream = new BufferedInputStream(conn.getInputStream());
			int metaDataOffset=0;
			if(headers.containsKey("icy-name")) {
            	metadata.stationName = headers.get("icy-name").get(0);
            }
			if(!headers.containsKey("icy-metaint")) {
                // The ICY headers arrive in the stream body
                int playlistTypeCount = M3uPlaylist.CONTENT_TYPES.size() + PlsPlaylist.CONTENT_TYPES.size() + AsxPlaylist.CONTENT_TYPES.size() + XspfPlaylist.CONTENT_TYPES.size();
                List<String> playlistTypes = new ArrayList<>(playlistTypeCount);
                playlistTypes.addAll(M3uPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(PlsPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(AsxPlaylist.CONTENT_TYPES);
                playlistTypes.addAll(XspfPlaylist.CONTENT_TYPES);
                // Give up on connections that match one of the playlist types

                if (ConnectionFilter.matches(conn, playlistTypes)) {
                    failed = true;
                    return metadata;
                }

                // Read the headers from the stream body
                HeaderBuffer headerString = new HeaderBuffer(4096);
                // Bytes read since the last clock check; the clock is read only about once every
                // 32K bytes, so the per-byte loop stays cheap.
                int count = 0;
                long headerStartTime = System.currentTimeMillis();
                while ((i = inputStream.read()) != -1) {
                    headerString.append((char) i);
                    // A blank line ends the header block, so the next byte read is the first audio
                    // byte, and the offset count below starts there.
                    if(headerString.endsWith("\r\n\r\n")) {
                    	// Found headers!
                        break;
                    }
					else {
						// Error out of loop if we've tied up for too long
						if(this.isCancelled()) {
							// Cancelled mid-read: whatever was found so far is returned, and
							// failed is not set.
							return metadata;
						}
						// Every 32K, check if we need to time out
						if (count++ > 32768){
							count = 0;
							long now = System.currentTimeMillis();
							long span = now - headerStartTime;

							// Apparently times have moved backwards!
							if(span < 0 || span >= timeoutMillis){
								failed = true;
								return metadata;
							}
						}							
					}
                }
                // Look for icy-metaint in what was read, also when the stream ended early
                Pattern metaintPattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                // Group 2 takes the value up to the closing CRLF; for example, a header line
                // "icy-metaint: 16000" preceded by CRLF gives 16000. A non-numeric value throws
                // NumberFormatException, which the catch clauses here do not handle.
                Matcher metaintMatcher = metaintPattern.matcher(headerString.toString());
                if (metaintMatcher.find()) {
                    metaDataOffset = Integer.parseInt(metaintMatcher.group(2));
                }
                else {
                    // -1 means no interval was found, and the check below ends the fetch.
                    metaDataOffset = -1;
                }
            }
			else {
				metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
			}

			if(metaDataOffset == -1) {
				failed = true;
				return metadata;
			}
			// Skip metaint bytes of audio, then read the length byte and the metadata block
			dataStartTime = System.currentTimeMillis();
			// 16*255 = 4080 is the largest block a single length byte can describe.
			StringBuilder metaData = new StringBuilder(16*255);
			// Starts at that maximum until the length byte arrives, so the stop test below cannot
			// fire while audio bytes are still being skipped.
			int metadataByteCount = 16*255;
            int byteCount = 0;
			while((i = inputStream.read()) != -1) {
                byteCount++;
                // Byte number metaint+1 is the length byte, and its value times 16 is the block
                // size. For example, with metaint 8192, bytes 1 to 8192 are audio; if byte 8193
                // holds 3, bytes 8194 to 8241 are the 48 metadata bytes.
                if(byteCount == metaDataOffset + 1) {
                    metadataByteCount = i * 16;
                }

				boolean inMetadata = byteCount > metaDataOffset + 1 && byteCount <= (metaDataOffset + 1 + metadataByteCount);
				// Zero bytes that pad the block to a multiple of 16 are dropped.
				if(inMetadata && i != 0) {
					metaData.append((char)i);
				}
				// With the example above, the loop breaks at byte 8241, after that byte is
				// appended; a length of 0 ends the loop on the length byte itself.
				if(byteCount > (metaDataOffset + metadataByteCount) || this.isCancelled() ) {
					break;
				}
			}
			
			Map<String, String> streamMeta = parseMetadata(metaData.toString());
			if(streamMeta.containsKey("StreamTitle")) {
				metadata.title = streamMeta.get("StreamTitle");
                metadata.title = metadata.title.trim();
			}
		}
        catch(MalformedURLException ex) {

        }
        catch(IOException ex) {
			
        }
        finally {
        	// Runs on every exit, including the early returns above, so the stream is always
        	// closed once opened.
        	try {
            	if(inputStream != null) {
                	inputStream.close();
                }
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        return metadata;
    }

    /**
     * Lets a caller detach before the task finishes; onPostExecute then delivers nothing.
     */
    public final void clearListener() {
        this.listener = null;
    }    
    
	/**
	 * Splits on semicolons and keeps each part shaped as key='value' with a letters-only key. For
	 * example, "StreamTitle='A - B';StreamUrl='';" yields StreamTitle mapped to "A - B" and
	 * StreamUrl mapped to an empty string. Parts that don't fit are skipped, and a repeated key
	 * keeps its last value.
	 */
	private static Map<String, String> parseMetadata(String metaString) {
	   Map<String, String> metaData = new HashMap<String, String>();
	   String[] metaParts = metaString.split(";");
	   Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
	   Matcher m;
	   for (int i = 0; i < metaParts.length; i++) {
		  m = p.matcher(metaParts[i]);
		  if (m.find()) {
			 metaData.put(m.group(1), m.group(2));
		  }
	   }
	   return metaData;
	}
    
    public final String getUrl() {
        // A null url, before the task has run, comes back as an empty string.
        return url != null ? url : "";
    }
}
