package com.prirotix.waveformnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import java.io.File;

public class Waveform {

	private static final String LOGTAG    = "Waveform.java";
    private static final int GRAPH_LINE_W = 1;
	
    private AudioGraph    m_Graph;
    private AudioGraphFactory m_GraphFactory;
    
    private Uri 		  m_AudioUri = null;
	private int           m_AudioDuration = 0;
	
	private Context           m_Context;
	private View 			  m_View;

	// working bitmap and canvas
	protected Bitmap m_BmpWork = null;
	protected Canvas m_CanvasWork = null;
	
	/**
	 * Once a graph loads, time values are in milliseconds, because range and shuttle range are set
	 * to the duration.
	 */
	int m_ShuttleRange  	= 300;
	int m_Range				= m_ShuttleRange;	// time window currently being displayed
	int	m_Offset			= 0;				// offset of time window currently being displayed
	int	m_Position			= 0;				// current position
	
	private int m_ColorBg;
	private int m_ColorPos;
	private int m_ColorGraph;

	private Paint m_PaintLine; 
	
	private WaveformListener m_Listener = null;
	
	public interface WaveformListener {
		public void onPrepared(int duration);
	}
	
	public Waveform(Context context, View view) {

		// save context & view
		m_Context = context;
		m_View = view;

		// init 
		init();
		setGraphFactory();

	}

	private void init() {

		m_ColorBg 	= 0xff80ffff;
		m_ColorPos	= 0xffff00ff;
		m_ColorGraph= 0xff0000ff;
		
		m_PaintLine = new Paint();
		m_PaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// add this line to increase speed
		m_View.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
	}

	public void close() {
		// Stopping first causes a graph still being decoded to be dropped rather than delivered to
		// this view.
		m_GraphFactory.stop();
		destroyWork();
	}
	
	/*
	 * Set listener notified when the audio graph is prepared
	 */
	public void setWaveformListener(WaveformListener listener) {
		m_Listener = listener; 
	}
	
	/*
	 * Get length of audio in milliseconds
	 */
	public int getDuration() {
		return m_AudioDuration;
	}
	
	private void setGraphFactory() {
		m_GraphFactory = new AudioGraphFactory(m_Context);
		m_GraphFactory.setOnDoneListener(new AudioGraphFactory.OnDoneListener() {
			@Override
			public void OnDone(AudioGraph graph) {
				// Runs on the thread that built this Waveform, through the factory's handler. The
				// whole duration becomes the visible window, starting at offset 0.
				m_Graph = graph;
				m_AudioDuration = (int)m_Graph.m_Duration;
				Waveform.this.setRange(m_AudioDuration);
				Waveform.this.setShuttleRange(m_AudioDuration);
				Waveform.this.setOffset(0);
				Waveform.this.setPosition(0);
				Waveform.this.m_View.invalidate();
				if(m_Listener != null)
					m_Listener.onPrepared((int)graph.m_Duration);
			}
		});
		
	}
	
	/*
	 * Pass a uri to the audio file to be displayed. 
	 */
	public void setAudioUri(Uri uri) {
		m_AudioUri = uri;
		m_GraphFactory.getAudioGraphAsync(m_AudioUri);
	}
	
	/*
	 * Same as setAudioUri, but using file path.
	 */
	public void setAudioFilePath(String path) {
		Uri uri = Uri.fromFile(new File(path));
		setAudioUri(uri);
	}
	
	/*
	 * Set the current position. 
	 */
	public void setPosition(int position) {
		m_Position = position;
	}
	
	public void setColors(int bg, int fg, int pos) {
		m_ColorBg = bg;
		m_ColorPos = pos;
		m_ColorGraph = fg;
	}

	/**
	 * Draw all that stuff on canvas.
	 * @param canvas on which to draw
	 */
	public void draw(Canvas canvas) {

		if(canvas == null) {
			return;
		}
		
		int viewHeight = canvas.getHeight();

		// calculate position of cursor
		float posX = posOffToX(m_Position);
		
		if(createWork(canvas)) {
			
			// clear pixelmap.
			m_CanvasWork.drawColor(m_ColorBg);
			
			// draw audio graph
			if(null != m_Graph && m_Graph.m_IsReady) {
				drawGraph(0);
			}

			m_PaintLine.setColor(m_ColorPos);
			// draw position
			m_CanvasWork.drawLine(posX, 0, posX, viewHeight, m_PaintLine);			

			// draw pixelmap on canvas.
			canvas.drawBitmap(m_BmpWork, 0, 0, null);
			
		}
	}

	// draw audio graph on CanvasWork
	private void drawGraph(int graphY) {
		
		int viewWidth  = m_CanvasWork.getWidth();
		int viewHeight = m_CanvasWork.getHeight();
		int y = graphY;
		int h = viewHeight - graphY;

		// Peaks are requested scaled to 130 percent of the drawing height, for example 260 when h
		// = 200.
		int[] peaks = m_Graph.getPeaks(viewWidth / GRAPH_LINE_W, h * 130 / 100, m_ShuttleRange, m_Offset);
		
		m_PaintLine.setColor(m_ColorGraph);
		m_PaintLine.setStrokeWidth(GRAPH_LINE_W);
		
		// draw horizontal line
		m_CanvasWork.drawLine(0, y + (h >> 1), viewWidth, y + (h >> 1), m_PaintLine);
		
		// nothing to draw for an empty graph
		if(peaks == null) {
			return;
		}
		
		// draw vertical lines
		int p = 0;
		// Draws one peak per pixel column; with GRAPH_LINE_W of 1, the requested peak count equals
		// the width.
		for(int i = 0; i < viewWidth; i++) {

			// draw peaks
			int py = y + ((h - peaks[p]) >> 1);
			m_CanvasWork.drawLine(i, py, i, py + peaks[p], m_PaintLine);						

			// advance peak
			p += 1;
		}
		
	}
	
	// create working canvas/bitmap
	protected boolean createWork(Canvas canvas) {

		if(canvas != null) {
			int canvasWidth  = canvas.getWidth();
			int canvasHeight = canvas.getHeight();
			// reuse previous if it is same size
			if(m_BmpWork == null || m_BmpWork.getWidth() != canvasWidth || m_BmpWork.getHeight() != canvasHeight) {
				// fail is useless
				if(canvasWidth > 0 && canvasHeight > 0) {
					m_BmpWork = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					m_CanvasWork = new Canvas(m_BmpWork);				
				} else {
					return false;
				}
			}
			
			return true;
			
		} else {
			return false;
		}

	}
	
	// destroy working canvas/bitmap
	protected void destroyWork() {
		
		// The next draw() rebuilds both at the canvas size.
		m_BmpWork = null;
		m_CanvasWork = null;
	}

	///////////////
	// 				X
	// time			&
	// position		coordinate
	///////////////
	
	// convert x coordinate to shuttle/range time domain position
	protected int xToPos(float x) {
		// Maps x across the view width onto the shuttle range: x = 150 on a 600 px view with a
		// 3000 ms range gives 750.
		return (int)(x * m_ShuttleRange / m_View.getWidth());
	}

	// convert shuttle/range time domain position to x coordinate
	protected float posToX(int pos) {
		// The long product keeps pos * width from overflowing int; 3,600,000 ms at 1080 px is
		// about 3.9 billion. The division is done in float, so a zero shuttle range yields
		// infinity or NaN rather than an exception.
		return (float)((long)pos * m_View.getWidth()) / (long)m_ShuttleRange;
	}
	
	// convert x coordinate to offset time domain position
	protected int xToPosOff(float x) {
		return xToPos(x) + m_Offset;
	}

	// convert offset time domain position to x coordinate
	protected float posOffToX(int pos) {
		return posToX(pos - m_Offset);
	}

	public void setOffset(int offset) {
		m_Offset = offset;
	}
	
	public void setRange(int range) {
		m_Range = range;
	}
	
	public void setShuttleRange(int shuttleRange) {
		m_ShuttleRange = shuttleRange;
	}
}
