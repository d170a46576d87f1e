package com.garlatro.exigo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// ----------------------------------------------------------------------

class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Preview";

	SurfaceView mSurfaceView;
    SurfaceHolder   mHolder;
    public Camera   mCamera;
    Preview         mPreview = null;
        
    public Boolean bSupportsAutoFocus = false;
    public Boolean mPreviewRunning = false;
    public AutoFocusCallback myAutoFocusCallback;
        
    Preview(Context context) {
    	
        super(context);
    
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers are needed for camera preview on platforms before Android 3.0. Later
        // platforms ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Kept so releaseCameraAndPreview can route through setCamera.
        mPreview = this;
    }
   
    private void SetCameraParameters(Camera camera)
    {
    	if (camera != null){
            Parameters params = camera.getParameters();

            List<String> cf = params.getSupportedFocusModes();
            List<Integer> picfmts = params.getSupportedPictureFormats();

            int jpegqual = params.getJpegQuality();
            List<Size> picsizes = params.getSupportedPictureSizes();
            List<Integer> prefmts = params.getSupportedPreviewFormats();
            List<Size> presizes = params.getSupportedPreviewSizes();
            
            
            // JPEG is requested only when the device lists it; otherwise the current format stays.
            if (picfmts.contains(ImageFormat.JPEG)){
                    params.setPictureFormat(ImageFormat.JPEG);
            }              
            
            // Returns null when no supported size fits within 1600 x 1200.
            Size biggestPicSize = getOptimalPictureSize(picsizes);
            params.setPictureSize(biggestPicSize.width, biggestPicSize.height);
            
            if (cf.contains(Parameters.FOCUS_MODE_AUTO)){ 
                    params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    // The flag is only ever raised here, never cleared, so it reflects the last
                    // camera that offered auto focus.
                    bSupportsAutoFocus = true;
            }

            try{
                    this.requestLayout();
                    // If the camera rejects the parameters, the error is logged and the camera
                    // keeps its previous settings.
                    camera.setParameters(params);
            }catch (Exception e) {
					 Log.d(TAG, "SetupCamera - exception:  "+e.getMessage());
	           	  Crashlytics.logException(e);
	        }
        } 
    }
    
    // Picks the largest picture size that fits within 1600 x 1200.
    private Size getOptimalPictureSize(List<Size> picsizes)
    {
    	Size optimalSize = null;
    	int optWidthThreshold = 1600;
    	int optHeightThreshold = 1200;
    	
    	// This sorts the caller's list in place, largest first, so the first size that fits is the
    	// largest allowed. For example, from 2048x1536, 1600x1200 and 1280x960 it picks 1600x1200.
    	// A size of 1600x1536 is skipped because of its height.
    	Collections.sort(picsizes, new SizeComparator());
    	
    	if (picsizes != null)
        {
            for (int i = 0; i < picsizes.size(); i++)
            {
                Size curSize = picsizes.get(i);
                if ((curSize.width <= optWidthThreshold) && (curSize.height <= optHeightThreshold))
                {
                    optimalSize = curSize;
                    break;
                }
            }
        }
    	
    	return optimalSize;
    }
    
    // Orders sizes from largest to smallest, by width and then by height.
    final class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Size src, Size dst) {


                if (src.width < dst.width) {
                    return 1;
                } else if (src.width > dst.width) {
                    return -1;
                } else {
                    if (src.height >= dst.height) {
                        return src.height > dst.height ? -1 : 0;
                    } else {
                        return 1;
                    }
                }
            }
        }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
    	safeCameraOpen();
    }

    /**
     * The preview is stopped, but the camera stays open here.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	// Now that the size is known, set up the camera parameters and begin
        // the preview.
    	if (holder.getSurface() == null){
			      // preview surface does not exist
			      return;
    	}
    	        
        
        // The preview is stopped before parameters change, because the camera does not accept new
        // preview settings while previewing.
        if(mPreviewRunning){
                try {
                    if (mCamera != null)
                    {
                    	mCamera.stopPreview();
                    }
                } catch (Exception e){
                        // ignore: tried to stop a non-existent preview
                }
        }
        
        SetCameraParameters(mCamera);

	
        try {
            if (mCamera != null)
            {
            	mCamera.setPreviewDisplay(holder);
            	mCamera.startPreview();
            }
            // Auto focus is requested only when the camera reported FOCUS_MODE_AUTO and a callback
            // has been supplied by the owner. The camera focuses only while its preview runs.
            if (bSupportsAutoFocus && (mCamera != null)) mCamera.autoFocus(myAutoFocusCallback);

	} catch (Exception e){
		Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        	  Crashlytics.logException(e);
	}
	
	// This is set whenever the surface changes, so the next change always stops the preview first.
	mPreviewRunning = true;
    
        // Important: Call startPreview() to start updating the preview surface.
        // Preview must be started before you can take a picture.
    }
    
    
    /**	   
     * Here's an example of how to safely open the camera and handle the case where the camera is already in use. 
     */
    
    private boolean  safeCameraOpen() {
    	boolean qOpened = false;
	
    	try {
    	        // Only one client may hold the camera, so any camera this view already holds is
    	        // released before a new one is opened.
    	        releaseCameraAndPreview();
    	        // This opens the first back-facing camera and returns null if there is none. It
    	        // throws if another client holds the camera, and that is caught below as false.
    	        mCamera = Camera.open();
    	        qOpened = (mCamera != null);
    	    } catch (Exception e) {
    	        Log.e("safeCameraOpen", "failed to open Camera");
    	        e.printStackTrace();
	        Crashlytics.logException(e);
    	    }
    	    return qOpened;    
    }
    

    /* Set the camera */
    public void setCamera(Camera camera) {
        // The same instance returns early, so a camera is never released while it is being
        // reassigned.
        if (mCamera == camera) { return; }

        stopPreviewAndFreeCamera();

        mCamera = camera;

        if (mCamera != null) {
                SetCameraParameters(mCamera);
                try {
                        mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                        e.printStackTrace();
	        	Crashlytics.logException(e);
                }
                // The preview starts only after the display is set, even if setting the display
                // failed.
                mCamera.startPreview();
        }
    }
    
    private void stopPreviewAndFreeCamera() {
        if (mCamera != null) {
            // Call stopPreview() to stop updating the preview surface.
        	mCamera.stopPreview();
        	mPreviewRunning = false;

            // Important: Call release() to release the camera for use by other
            // applications. Applications should release the camera immediately
            // during onPause() and re-open() it during onResume()).
            mCamera.release();
            
            // Cleared after release so that later calls never touch a released camera.
            mCamera = null;
        }
    }
   
    
    private void releaseCameraAndPreview() {
    	// This normally frees the camera and sets mCamera to null. The check below only runs if
    	// that left a camera behind.
    	mPreview.setCamera(null);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
      }
     
}
