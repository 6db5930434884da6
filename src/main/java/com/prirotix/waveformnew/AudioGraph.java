package com.prirotix.waveformnew;

import android.net.Uri;

/*
 * AudioGraph : data storage for the uri of an audio clip, its mime type, sample rate, number of channels, 
 * length, duration, audio graph data, and whether the graph is ready.
 * 
 * The audio graph data (m_Data) is one dimensional.  One byte-sized integer for each segment of decoded frames.
 * The value of each entry is the average absolute value of the high bytes of the samples in that segment, capped at 127.
 * m_Length is the number of elements in m_Data.
 * m_Duration is the duration in milliseconds.
 * 
 */

public class AudioGraph {
	public static final int	VERSION				= 100;
	public static final int	VERSION_100			= 100;  
	
	public long 	m_Length				= 0;	// length of m_Data
	public long 	m_Duration				= 0;	// length in milliseconds
	public byte[]	m_Data					= null;	// audio graph data
	public Uri		m_Uri					= null;	// uri of audio clip
	public int 		m_SampleRate;				  	// samples per second
	public int		m_Channels;					  	// audio channels
	public String 	m_MimeType				= null;	// mime type of audio
	public boolean	m_IsReady				= false;// is audio graph ready?
	
	// constructor
	public AudioGraph() {
	}
	
	@Override
	public String toString() {
		return "length: " + m_Length + "\ndata length: " + ((null == m_Data) ? "null" : m_Data.length) + "\nduration: " + m_Duration + "\nuri: " + m_Uri;
	}
	
	// returns an array of peak heights from the audio graph, scaled to height.
	public int [] getPeaks(int width, int height, int range, int offset) {
		// do we have anything?
		if(m_Length <= 0 || m_Duration <= 0 || range <= 0 || width <= 0 || null == m_Data) {
			return null;
		}
		
		int[] peaks = new int[width];
		
		// convert position/range of real time to fraction of m_Length as index into m_Data
		int pos = (int)(offset * m_Length / m_Duration);
		int len = (int)(range  * m_Length / m_Duration);

		// choose a quadrant
		if(len > width) {
			getQuadrant2Max(peaks, len, pos, width, height);
		} else {
			getQuadrant1(peaks, len, pos, width, height);
		}
		
		return peaks;
	}

	// quadrant1: linear interpolation of m_Data
	private void getQuadrant1(int[] peaks, int len, int pos, int width, int height) {
		
		int i = 0, p = pos;

		// start with first element
		int peak = m_Data[p] * height / 128;
		
		// algorithm is a bit like Bresenham
		int error = width >> 1;
		
		for(i = 0, p = pos; i <= width && p < m_Length - 1 && i < width; i++) {

			// store current peak in peaks array
			peaks[i] = peak;
			
			// each round through the i loop, error increases by len
			error += len;
			
			// when error is bigger than width, increment p and set peak = that element.
			if(error >= width) {
				error -= width;
				peak = m_Data[++p] * height / 128;
			}
		}
	}
	
	// quadrant2: looking for maximum of m_Data
	private void getQuadrant2Max(int[] peaks, int len, int pos, int width, int height) {
		int i = 0, p = 0, k = 0;
		byte max = 0;
		
		int error = len >> 1;
		
		for(i = 0, p = pos; i <= len && p < m_Length && k < width; p++, i++) {

			if(m_Data[p] > max) {
				max = m_Data[p];
			}
			
			error += width;
			
			if(error >= len) {
				error -= len;
				peaks[k++] = max * height / 128;
				max = 0;
			}
		}
	}
	
	// quadrant2: looking for average of m_Data
	@SuppressWarnings("unused")
	private void getQuadrant2Avg(int[] peaks, int len, int pos, int width, int height) {
		int i = 0, p = 0, k = 0;
		int avg = 0;
		int sum = 0;
		
		int error = len >> 1;
		
		for(i = 0, p = pos; i <= len && p < m_Length && k < width; p++, i++) {
			
			sum += m_Data[p];
			
			avg++;
			
			error += width;
			
			if(error >= len) {
				error -= len;
				peaks[k++] = sum / avg * height / 128;
				sum = avg = 0;
			}
		}
	}
	
}
