package com.prirotix.waveformnew;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioGraphFactory {

	private static final String LOGTAG      		= "AudioGraphFactory.java";
	/**
	 * Microseconds, as the dequeue calls expect, so each wait lasts up to one second.
	 */
	private static final long	CODEC_TIMEOUT 		= 1000000;
	/**
	 * Number of frames averaged into one graph byte; at 44100 Hz that gives 147 bytes per second.
	 */
	private static final int 	SEG_LEN       		= 300;
	private static final int	MS_SECOND     		= 1000;
	private static final long	US_SECOND  	 		= MS_SECOND * MS_SECOND; // micro
	public static final int 	INVALID_INFO		= -1;	
	
	public interface OnDoneListener {
		public void OnDone(AudioGraph graph);
	}
	
	private List<Byte>		m_SegList;
	private AudioGraph		m_Graph;
	private Context 		m_Context;
	private Uri				m_AudioUri;
	public String 			m_MimeType = null;
	private int				m_SampleRate;
	private int				m_Channels;
	private int				m_FrameSize; 
	private int				m_FramesReadCnt;
	private int				m_Sum;
	private int				m_Div;
	/**
	 * Starts true so that no done message is delivered before a run has begun. It is volatile
	 * because stop() and the decode loop run on different threads.
	 */
	private volatile boolean m_Stop = true;
	
	private final int		MSG_DONE					= 1;
	
	private Handler 		m_Handler;
	private OnDoneListener 	m_Listener  		= null;
	
	// constructor
	public AudioGraphFactory(Context context) {
		m_Context = context;

		// handle done
		m_Handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				
					case MSG_DONE:
						// A stop() issued after decoding has finished still suppresses delivery.
						if(m_Listener != null && !m_Stop) {
							AudioGraph graph = (AudioGraph)msg.obj;
							m_Listener.OnDone(graph);
						}
						break;
						
					default:
						super.handleMessage(msg);
				}
			}
		};		
	}

	public void getAudioGraphAsync(Uri uri) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AudioGraph graph = getAudioGraph(uri, true);
				if(null != graph) {
					sendGraphDone(graph);
				}
			}
		}).start();
	}
	
	public void stop() {
		m_Stop = true;
	}
	
	// the listener received when done processing
	public void setOnDoneListener(OnDoneListener listener) {
		m_Listener = listener;
	}

    public AudioGraph getAudioGraph(Uri audioUri, boolean async) {

		Log.d(LOGTAG, "getAudioGraph() start");

		if(null == audioUri) {
			return null;
		}
		
		int duration = 0;
		m_AudioUri = audioUri;
		m_Stop = false;
		
		MediaExtractor extractor;
		MediaCodec codec;
		
		// create and init extractor
		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(m_Context, audioUri, null);
		} catch(Exception e) {
			extractor.release();
			Log.w(LOGTAG, "extractor setDataSource() failed", e);
			return null;
		}
		extractor.selectTrack(0); // fixme 0 or audio track?
		
		// get track format
		MediaFormat format = extractor.getTrackFormat(0); // fixme 0?
		// get mime type
		String mime = format.getString(MediaFormat.KEY_MIME);
		
		// create and init decoder
		try {
			codec = MediaCodec.createDecoderByType(mime);
		} catch(Exception e) {
			extractor.release();
			Log.w(LOGTAG, "create decoder failed", e);
			return null;
		}
		codec.configure(format, null, null, 0);
		
		// handle format change
		if(!setFormat(format)) {
			codec.release();
			extractor.release();
			return null;
		}
		
		// initialize graph
		initGraph();

		// start the decoder
		codec.start();
		ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
		ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
		
		// buffers and stuff
		MediaCodec.BufferInfo info = null;
		int bufferIndex = 0;
		int sampleSize = 0;
		long presentationTimeUs = 0;
		ByteBuffer sbuf = null;
		ByteBuffer dbuf = null;
		boolean inputDone = false;
		boolean decoderDone = false;
		byte[] buf = null;
		
		// decode loop
		m_Stop = false;
		for(;;) {
			// Checked once per iteration, so stop() takes effect after at most two codec waits,
			// about two seconds.
			if(m_Stop) {
				codec.stop();
				codec.release();
				extractor.release();
				return null;
			}
			
			// load buffer with chunk of Data
			bufferIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT);
			if(bufferIndex >= 0) {
				sbuf = codecInputBuffers[bufferIndex];
				sampleSize = extractor.readSampleData(sbuf, 0);
				// A negative size means the extractor has no more samples, so an empty buffer
				// flagged end-of-stream is queued instead.
				if(sampleSize < 0) {
					sampleSize 			= 0;
					presentationTimeUs	= 0;
					inputDone = true;
				} else {
					presentationTimeUs = extractor.getSampleTime();
				}
				
				// record duration
				if(presentationTimeUs > 0) {
					// The int cast applies before the division; a last sample at 2,500,000 us
					// records 2500 ms.
					duration = (int)presentationTimeUs / MS_SECOND;
				}
				
				// push the chunk
				codec.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				
				// advance to next chunk
				if(!inputDone) {
					extractor.advance();
				}
			}

			// read buffers and process data
			info = new MediaCodec.BufferInfo();			
			bufferIndex = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT);
			
			if(bufferIndex >= 0) {
				// copy decoded data to buf for processing
				dbuf = codecOutputBuffers[bufferIndex];
				buf = new byte[info.size];
				dbuf.get(buf);
				dbuf.clear();
				
				// process buf, if not empty
				if(buf.length > 0) {
					processChunkAvg(buf);
				}
				
				// release
				codec.releaseOutputBuffer(bufferIndex, false);
				
				// The loop ends only when the decoder echoes the end-of-stream flag, after all
				// queued input has been drained.
				if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					decoderDone = true;
				}
				
			} else if(bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// refresh output buffers
				codecOutputBuffers = codec.getOutputBuffers();
				
			} else if(bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// get new format
				format = codec.getOutputFormat();
				
				// handle new format
				setFormat(format);
			}
			
			if(decoderDone) {
				break;
			}
		}
		
		// free stuff
		codec.stop();
		codec.release();
		extractor.release();
		
		// summarize and done
		finalizeGraph(duration);
		
		// The same m_Graph field is reused, so a later call replaces it.
		return m_Graph;
    }
    
    private boolean setFormat(MediaFormat format) {
    	// get sample rate
  		m_SampleRate =  getFormatInt(format, MediaFormat.KEY_SAMPLE_RATE);
  		if(m_SampleRate == INVALID_INFO) {
  			Log.w(LOGTAG, "setFormat() failed");
  			return false;
  		}
  		
  		// get number of channels
  		m_Channels = getFormatInt(format, MediaFormat.KEY_CHANNEL_COUNT);
  		if(m_Channels == INVALID_INFO) {
  			Log.w(LOGTAG, "setFormat() failed");
  			return false;
  		}
  		
  		// get mime type
  		m_MimeType = getFormatString(format, MediaFormat.KEY_MIME);
  		if(m_MimeType == null) {
  			Log.w(LOGTAG, "setFormat() failed");
  			return false;
  		}

  		// calculate frame size
		m_FrameSize = m_Channels * 2;
		
		return true;
    }
    
    private void initGraph() {
		// init graph
		m_Graph = new AudioGraph();
		m_Graph.m_Uri			= m_AudioUri;
		m_Graph.m_MimeType		= m_MimeType;
		m_Graph.m_SampleRate	= m_SampleRate;
		m_Graph.m_Channels		= m_Channels;
		m_Graph.m_IsReady		= false;
		m_Graph.m_Duration 		= 0;
		
		m_SegList 		 = new ArrayList<Byte>();
		
		// init counter for process chunk
		m_FramesReadCnt = 0;
		m_Div			    = 0;
		m_Sum				= 0;
		
	}
    
    private void finalizeGraph(int duration) {
    	// convert the m_SegList (ArrayList) into a fixed-size array (byte[])
		m_Graph.m_Duration = duration;
		m_Graph.m_Length = m_SegList.size();
		m_Graph.m_Data = new byte[(int)m_Graph.m_Length];
		for(int i = 0; i < m_Graph.m_Length; i++) {
			m_Graph.m_Data[i] = m_SegList.get(i);
		}

		// mark as ready
		m_Graph.m_IsReady = true;
    }
	
	private void sendGraphDone(AudioGraph graph) {
		sendGraph(graph, MSG_DONE);
	}

	// send the graph data back to the main thread
	private void sendGraph(AudioGraph graph, int what) {
		if(m_Graph != null) {
			m_Handler.obtainMessage(what, graph).sendToTarget();
		}
	}

	// process chunk: calculate average of absolute value
	private void  processChunkAvg(byte[] dbuf) {
		// segLen is the number of frames still needed to close the segment left open by earlier
		// chunks. After 1000 frames, 1000 % 300 = 100, so 200 more frames finish it.
		int  i = 0, j = 0, s = 0, segLen = SEG_LEN - (m_FramesReadCnt % SEG_LEN);
		
		// for each frame index (i), calculate average of abs of each sample and any previous leftovers
		for(i = 0; i < dbuf.length; i += m_FrameSize) {	
			
			// one channel
			for(j = i + 1; j < i + m_FrameSize; j+=2) { // see ByteBuffer "little-endian"
				// A high byte's magnitude lies in 0..128, and -128 yields 128. The segment value
				// is therefore clamped to 0x7f so it fits a signed byte.
				m_Sum += (dbuf[j] < 0) ? -dbuf[j] : dbuf[j];
				m_Div++;
			}

			// Frames of a final partial segment stay in m_Sum and m_Div and never reach the graph.
			s++; m_FramesReadCnt++; if(s >= segLen) {
				int seg = m_Sum / m_Div; if(seg > 0x7f) {seg = 0x7f;}
				m_SegList.add((byte)seg);
				m_Sum = m_Div = 0;
				segLen = SEG_LEN;
				s = 0;
			}
		}
	}
	
	// return info from format
	public static int getFormatInt(MediaFormat format, String name) {
		// INVALID_INFO (-1) signals a missing key.
		if(format.containsKey(name)) {
			return format.getInteger(name);
		} else {
			return INVALID_INFO;
		}
	}
	
	public static String getFormatString(MediaFormat format, String name) {
		if(format.containsKey(name)) {
			return format.getString(name);
		} else {
			return null;
		}
	}

}
