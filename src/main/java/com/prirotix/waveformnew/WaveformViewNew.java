/*
 * A custom View that hands drawing, audio source, listener, colors, position and closing to a
 * Waveform object it creates in its constructor. The one-argument constructor chains to the
 * two-argument one, so m_Waveform is set before any forwarded call. The view itself only sizes
 * itself in onMeasure, from the parent's constraints and a desired size, and invalidates after
 * setPosition so onDraw runs again.
 */
package com.prirotix.waveformnew;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class WaveformViewNew extends View {

	@SuppressWarnings("unused")
	private static final String LOGTAG = "WaveformView.java";
	
	private Waveform m_Waveform;
	
	/**
	 * These are static, so the desired size is shared by every instance: setDesiredSize on one
	 * view changes it for all of them, and it is read only in onMeasure.
	 */
	private static int m_DesiredWidth  = 400;
	private static int m_DesiredHeight = 200;
	
	public WaveformViewNew(Context context) {
		this(context, (AttributeSet)null);
	}
	
	public WaveformViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Waveform = new Waveform(context, this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		m_Waveform.draw(canvas);
	}
	
	public void close() {
		m_Waveform.close();
	}
	
	/*
	 * Set listener notified when the audio graph is prepared
	 */
	public void setWaveformListener(Waveform.WaveformListener listener) {
		m_Waveform.setWaveformListener(listener);
	}	
	
	/*
	 * Pass a uri to the audio file to be displayed. 
	 */
	public void setAudioUri(Uri uri) {
		m_Waveform.setAudioUri(uri);
	}
	
	/*
	 * Same as setAudioUri, but using file path.
	 */
	public void setAudioFilePath(String path) {
		m_Waveform.setAudioFilePath(path);
	}
	
	/*
	 * Set the current position. 
	 */
	public void setPosition(int position) {
		m_Waveform.setPosition(position);
		// and make it get updated
		invalidate();
	}
	
	public void setColors(int bg, int fg, int pos) {
		m_Waveform.setColors(bg, fg, pos);
	}
	
	public void setDesiredSize(int width, int height) {
		m_DesiredWidth = width;
		m_DesiredHeight = height;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // EXACTLY takes the parent's size, AT_MOST caps the desired size by it, and any other mode
        // uses the desired size; for example AT_MOST 300 with a desired width of 400 gives 300.
        if (widthMode ==  MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(m_DesiredWidth, widthSize);
        } else {
            width = m_DesiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(m_DesiredHeight, heightSize);
        } else {
            height = m_DesiredHeight;
        }

        setMeasuredDimension(width, height);
    }
	
    
}
