/*
 * Live camera preview with neural style transfer. Each preview frame is drawn into a 512 by 512
 * bitmap, then copied in a background task for an overlay to draw. A grid of style thumbnails sets
 * the per-style weights, and the shutter freezes a snapshot. Dialog results 0 and 1 first show a
 * loading dialog and then run the TensorFlow graph on a copy of that snapshot. The processing flag
 * lets only one frame through at a time. onPreviewSizeChosen must run before frames and touches
 * arrive, because it creates the adapter, the inference interface and the sizes.
 */
package com.syvenia.picturecamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvenia.mdlExtension.ExtensionApplication;
import com.syvenia.mdlutility.tensorflow.CameraActivity;
import com.syvenia.mdlutility.tensorflow.env.mdlImageUtils;

import app.ads.BitmapUtils;
import app.ads.ColorPalette;
import app.ads.PermissionUtils;

import app.util.CountdownTimer;
import app.util.DateFormatter;
import app.util.Logger;
import app.util.MediaSaver;

import dialog.SaveImageDialog;

import inference.InferenceInterface;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ActivityStylize extends CameraActivity implements PermissionUtils.PermissionCallback {

	/**
	 * Built with id 0 and started on shutter and on touch release; stylizeTimer uses 1. Both are
	 * the same numbers as the ids handled in onDialogResult.
	 */
	private CountdownTimer cameraTimer;
	private CountdownTimer stylizeTimer;
	/**
	 * What the overlay draws: a copy of each live frame, or the stylized result once a photo is
	 * taken.
	 */
	private Bitmap currentBitmap;
	/**
	 * Unstyled copy of the frame at shutter time, kept so that every restyle starts from the
	 * original pixels.
	 */
	private Bitmap snapshotBitmap;
	private Bitmap stylizedBitmap;
	/**
	 * The 512 by 512 target every preview frame is drawn into; it stays null until the first
	 * frame, which the shutter checks.
	 */
	private Bitmap frameBitmap = null;
	private Matrix frameTransform;
	/**
	 * While true, finishFrame stops replacing currentBitmap, so the snapshot or its stylized copy
	 * stays on screen.
	 */
	boolean photoTaken = false;
	/**
	 * Side length the frame buffers were built for; 0 means they are not yet allocated.
	 */
	private int stylizedFrameSize = 0;
	private int cameraFacing;

	private int previewWidth = 0;
	private int previewHeight = 0;

	/**
	 * Camera rotation plus the display's rotation constant, passed to the frame transform.
	 */
	private Integer displayRotation;

	/**
	 * Three floats per pixel, RGB in 0 to 1; it holds the model input and is then overwritten with
	 * the output.
	 */
	private float[] floatBuffer;

	private int[] pixels;

	private static final Size previewSize = new Size(1280, 720);



	/**
	 * One weight per style, 26 in all, fed to the model as style_num; the 27th thumbnail
	 * (style_none) has no slot here.
	 */
	private final float[] styleWeights = new float[26];
	/**
	 * Index of the last thumbnail hit on touch down; the value 26 makes stylizeBitmap skip the
	 * model.
	 */
	int lastSelectedIndex = -1;
	/**
	 * Set when a frame is accepted and cleared by finishFrame, so frames arriving in between are
	 * dropped.
	 */
	private boolean processing = false;
	private int selectedStyle = 1;

	/**
	 * When true every style gets an equal weight, and thumbnails are drawn without dimming.
	 */
	private boolean useEqualWeights = false;

	/**
	 * Runs in the background after a frame is drawn. The copy keeps the shown bitmap from changing
	 * while the next frame redraws frameBitmap.
	 */
	private void finishFrame(){
		if(!photoTaken){
			setCurrentBitmap(Bitmap.createBitmap(frameBitmap));
		}

		invalidateOverlay(R.id.debug_overlay);


		// Cleared last, so that onImageAvailable accepts the next frame only after the overlay was
		// invalidated.
		processing = false;

	}
	/**
	 * Overlay callback registered in onPreviewSizeChosen; it draws whatever currentBitmap holds.
	 */
	private void drawPreview(Canvas canvas)
	{
		renderBitmap(canvas,getCurrentBitmap());
	}

	/**
	 * Thumbnail whose progress, from 0 to 1, is its share of the style weight; the share is shown
	 * by dimming the part of the image above it.
	 */
	private class StyleThumbnailView extends AppCompatImageView
	{
		private boolean highlighted = false;
		private float progress = 0;
		private final Paint overlayPaint;
		private final Paint highlightPaint;
		private final Bitmap bitmap;

		public StyleThumbnailView(Context context,Bitmap bitmap)
		{
			super(context);

			overlayPaint = new Paint();
			overlayPaint.setColor(Color.BLACK);
			overlayPaint.setAlpha(128);

			highlightPaint = new Paint();
			highlightPaint.setColor(Color.WHITE);
			highlightPaint.setStrokeWidth(10);
			highlightPaint.setStyle(Paint.Style.STROKE);


			this.bitmap = bitmap;
		}

		public void setHighlighted(boolean value){
			highlighted = value;
			postInvalidate();
		}

		public void setProgress(float pct)
		{
			Logger.info();
			progress = pct;
			postInvalidate();
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			Logger.info();
			super.onDraw(canvas);

			// Height of the dimmed band from the top: progress 0.25 on a 200 px view dims the top
			// 150 px, and progress 1 dims nothing.
			final float height = (1.0f - progress) * getHeight();
			final float width = getWidth();

			// Dim the part of the thumbnail above the current weight
			if(!useEqualWeights) {
				canvas.drawRect(0, 0, width, height, overlayPaint);
			}
			if(highlighted){
				canvas.drawRect(0,0,getWidth(),getHeight(),highlightPaint);
			}

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			Logger.info();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Keep the thumbnail's aspect ratio
			final int d = getMeasuredWidth();

			// The height follows the bitmap's ratio: a 100 px wide view with an 80 by 60 bitmap
			// measures 100 by 75.
			setMeasuredDimension(d, (int)(d * ((float)bitmap.getHeight()/bitmap.getWidth())));
		}
	}

	private class StyleAdapter extends BaseAdapter
	{
		/**
		 * All 27 views are created up front, each asset scaled to a fifth of its width. getView
		 * hands back these same instances, so a recycled convertView is returned only at its own
		 * position.
		 */
		final StyleThumbnailView[] thumbnails = new StyleThumbnailView[27];

		/**
		 * Index 26, the last, loads style_none.jpg, and the others load style0 to style25. Loading
		 * needs the root view's context, and the adapter is built in onPreviewSizeChosen.
		 */
		private StyleAdapter()
		{
			for (int i = 0; i < thumbnails.length; ++i) {
				if (thumbnails[i] == null) {
					Bitmap bitmap;

					String fName = "thumbnails/style" + i + ".jpg";

					if (i + 1 == thumbnails.length) {
						fName = "thumbnails/style_none.jpg";
					}


					bitmap = BitmapUtils.loadAssetBitmap(getRootView().getContext(), fName);
					// convert size
					bitmap = BitmapUtils.scaleBitmap(bitmap,bitmap.getWidth()/5);

					final StyleThumbnailView curThumb = new StyleThumbnailView(getRootView().getContext(),bitmap);

					curThumb.setImageBitmap(bitmap);

					thumbnails[i] = curThumb;
				}
			}
		}

		@Override
		public int getCount() {
			return thumbnails.length;
		}

		@Override
		public Object getItem(final int position) {
			return thumbnails[position];
		}

		@Override
		public long getItemId(final int position) {
			// Ids come from the view's hashCode, so each position keeps the same id for the life
			// of the adapter.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Each position maps to its own prebuilt view, whether or not convertView matches.
			if (convertView == getItem(position)) {
				return convertView;
			}
			return(View)getItem(position);
		}
	}

	/**
	 * Touches on the grid pick styles by hit-testing each thumbnail rather than through item
	 * clicks.
	 */
	private final View.OnTouchListener touchListener =
			new View.OnTouchListener() {
				// Kept between events so that ACTION_UP can clear the highlight set on
				// ACTION_DOWN.
				StyleThumbnailView selected = null;

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {

					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							// Hit rects are in the grid's coordinates, like the event's
							// coordinates; if rects overlap, the last matching thumbnail wins.
							for (int i = 0; i < thumbnailAdapter.thumbnails.length; ++i) {
								final StyleThumbnailView curSelect = thumbnailAdapter.thumbnails[i];
								final Rect rect = new Rect();
								curSelect.getHitRect(rect);
								if (rect.contains((int) event.getX(), (int) event.getY())) {
									selected = curSelect;
									curSelect.setHighlighted(true);
									lastSelectedIndex = i;
								}
							}

							if (selected != null) {
								selectStyle(selected);
							}
							break;
						case MotionEvent.ACTION_UP:
							if (selected != null) {
								selected.setHighlighted(false);
								selected = null;
							}
							// A touch release restyles the taken photo through camera timer 0;
							// before a photo is taken there is nothing to restyle.
							if (photoTaken) {
								cameraTimer.start(0);
							}
					}
					// Returning true consumes every event, so the GridView's own touch handling
					// does not run.
					return true;
				}
			};

	/**
	 * The touched thumbnail's progress becomes 1. If any other thumbnail had weight, all the
	 * others drop to 0, which makes it the only style. Each weight is then that thumbnail's
	 * progress divided by the total. Worked: the first call, on thumbnail 0 with all at 0, gives a
	 * sum of 1 and styleWeights[0] = 1. Touching thumbnail 26 afterwards resets thumbnail 0, so
	 * the sum is 1 but all 26 weights are 0.
	 */
	private void selectStyle(StyleThumbnailView sTV) {
		Logger.info();
		boolean equalBefore = useEqualWeights;

		sTV.setProgress(1.0f);


		float progressCum = 0;
		float maxProgressOther = 0;

		for(int i=0;i<thumbnailAdapter.thumbnails.length;++i){
			if(thumbnailAdapter.thumbnails[i] == sTV) continue;
			progressCum += thumbnailAdapter.thumbnails[i].progress;
		}


		if(progressCum>0){
			for(int i=0;i<thumbnailAdapter.thumbnails.length;++i){
				if(thumbnailAdapter.thumbnails[i] != sTV){
					thumbnailAdapter.thumbnails[i].setProgress(0);
					if(thumbnailAdapter.thumbnails[i].progress > maxProgressOther){
						selectedStyle = i;
						maxProgressOther = thumbnailAdapter.thumbnails[i].progress;
					}
				}
			}
		}else{
			if(	thumbnailAdapter.thumbnails[selectedStyle] == sTV){
				// Wraps around the 26 weighted styles, so 25 becomes 0.
				selectedStyle = (selectedStyle+1)%26;
			}
		}


		float sum = 0;
		for(int i=0;i<thumbnailAdapter.thumbnails.length;++i){
			sum += thumbnailAdapter.thumbnails[i].progress;
		}


		// Compared with equalBefore below to decide whether the thumbnails need a redraw.
		useEqualWeights = sum == 0;



		for(int i=0;i<styleWeights.length;++i) {

			styleWeights[i] = useEqualWeights ? 1.0f / styleWeights.length : thumbnailAdapter.thumbnails[i].progress / sum;
			if(equalBefore != useEqualWeights) {
				// Thumbnails redraw only when the equal-weight mode flips, since onDraw's dimming
				// depends on it.
				thumbnailAdapter.thumbnails[i].postInvalidate();
			}

		}

	}

	private StyleAdapter thumbnailAdapter;
	private int stylizeCount = 0;
	private InferenceInterface inferenceInterface;
	/**
	 * bmp must match intValues in pixel count, and floatBuffer must hold three floats per pixel;
	 * both come from the 512 by 512 buffers. The weights and lastSelectedIndex are read as they
	 * stand at call time.
	 */
	private void stylizeBitmap(Bitmap bmp, int[] intValues){
		Logger.info();
		stylizeCount++;

		bmp.getPixels(intValues, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i = 0; i < intValues.length; ++i) {
			final int val = intValues[i];
			// Unpacks each channel to 0 to 1: a pixel of 0xFF336699 gives 0.2, 0.4 and 0.6.
			floatBuffer[i * 3 + 0] = (((val >> 16) & 0xFF)) / 255.0f;
			floatBuffer[i * 3 + 1] = (((val >> 8) & 0xFF)) / 255.0f;
			floatBuffer[i * 3 + 2] = ((val & 0xFF)) / 255.0f;
		}

		// Copy the input data into TensorFlow.
		if(26!= lastSelectedIndex) {
			// This block is skipped when the last touched thumbnail is index 26, style_none. The
			// float buffer then still holds the input, and the pixels only round-trip through the
			// float conversion. On any exception the method returns before setPixels, leaving bmp
			// unstyled.
			try{
				inferenceInterface.feed(
						"input", floatBuffer, 1, bmp.getWidth(), bmp.getHeight(), 3);
				inferenceInterface.feed("style_num", styleWeights, styleWeights.length);
				inferenceInterface.run(new String[]{"transformer/expand/conv3/conv/Sigmoid"}, false);
				inferenceInterface.fetch("transformer/expand/conv3/conv/Sigmoid", floatBuffer);
			}catch(Exception e){
				return;
			}
		}

		// Repacks with opaque alpha, truncating each channel's value times 255.
		for (int i = 0; i < intValues.length; ++i) {
			intValues[i] =
					0xFF000000
							| (((int) (floatBuffer[i * 3 + 0] * 255)) << 16)
							| (((int) (floatBuffer[i * 3 + 1] * 255)) << 8)
							| ((int) (floatBuffer[i * 3 + 2] * 255));
		}

		bmp.setPixels(intValues, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

	}

	@Override
	protected Size getDesiredPreviewFrameSize() {
		return previewSize;
	}

	@Override
	public void onPreviewSizeChosen(final Size size, final int rotation) {
		Logger.info();

		final float textSizePx =
				TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 12, getRootView().getContext().getResources().getDisplayMetrics());

		previewWidth = size.getWidth();
		previewHeight = size.getHeight();

		// With display rotation 0 this equals the camera rotation.
		displayRotation = rotation + getActivityWindowManager().getDefaultDisplay().getRotation();


		addOverlayCallback(this::drawPreview,R.id.debug_overlay);

		// The adapter and the touch listener are set up here rather than in onCreate, so
		// thumbnails exist only after a preview size is chosen.
		thumbnailAdapter = new StyleAdapter();
		GridView grid = (GridView) findView(R.id.grid_layout);
		grid.setAdapter(thumbnailAdapter);

		findView(R.id.grid_layout).setOnTouchListener(touchListener);
		// Gives style 0 the full weight before any touch.
		selectStyle(thumbnailAdapter.thumbnails[0]);

		// Created after the grid. stylizeBitmap needs it, so stylizing must not happen before this
		// has run.
		inferenceInterface = new InferenceInterface(getAssetManager(), "file:///android_asset/stylize_quantized.pb");

	}

	public Bitmap getCurrentBitmap(){
		return currentBitmap;
	}

	/**
	 * Code 1 opens the gallery, 3 may ask for a review from the third launch on, and 4 and 5 show
	 * the camera and storage warnings.
	 */
	@Override
	public void onPermissionResult(int code) {

		switch (code) {

			case 1:
				startActivityOf(ActivityGallery.class);
				break;

			case 3:
				// レビュー可能になったらダイアログを表示する
				if (ExtensionApplication.getInstance().getLaunchCount() >= 3) {
					requestReviewFlow();
				}
				break;

			case 4:
				showAlert(R.string.str_app_name, R.string.str_msg_war_camera, R.string.str_btn_name_end,1);
				break;

			case 5:
				showAlert(R.string.str_app_name, R.string.str_msg_war_storage, R.string.str_btn_name_end,1);
				break;
		}
	}

	public void setCurrentBitmap(Bitmap bitmap){
		currentBitmap = bitmap;
	}

	@Override
	public void onClick(View v)
	{

		// Before the first camera frame there is nothing to take.
		if(v == findView(R.id.btn_camera_shutter) && frameBitmap != null){
			playSound(R.raw.shutter);
			// Stops finishFrame from overwriting the shown bitmap.
			photoTaken = true;

			// A copy, because later frames keep redrawing frameBitmap.
			snapshotBitmap = Bitmap.createBitmap(frameBitmap);
			cameraTimer.start(0);
		}
		if(v == findView(R.id.btn_camera_change) ){
			// Toggles the stored direction between 0 and 1, then restarts this activity so the
			// camera is set up again with the new value.
			AppMain.setCameraDirection(this,AppMain.getCameraDirection(this) == 0 ? 1 : 0);
			startActivityOf(ActivityStylize.class);

		}

		if( findView(R.id.btn_camera_gallery_or_save) == v ){

			// Before a photo is taken this button acts as the gallery button; 180 is passed to
			// tryShowInterstitial.
			if(photoTaken == false){
				tryShowInterstitial(this,180);
			} else {
				if(stylizedBitmap == null){


				} else {

					String baseDirectory = getStringResource(R.string.str_save_sub_directory);
					String fileExtension = getStringResource(R.string.str_file_extension);

					// The file name is the current time, formatted by a resource pattern, plus the
					// extension resource.
					String localFileName = DateFormatter.formatNow(getStringResource(R.string.str_filename_format)) + fileExtension;

					String msgStr = "";
					Context ctx = ExtensionApplication.getAppContext();

					// Saved through the application context; a null URI means the save failed and
					// selects the error message.
					Uri result = MediaSaver.saveImage(ctx,baseDirectory,0,stylizedBitmap,0,localFileName);
					String dir_path = null;

					if (result == null) {
						msgStr += getStringResource(R.string.str_msg_err_save_image);
					} else {
						dir_path = MediaSaver.getDirectory(0) + File.separator + getStringResource(R.string.str_save_sub_directory);
						msgStr += getStringResource(R.string.str_label_destination) + "\n"; // "保存先: "
						msgStr += dir_path + "\n\n";
						msgStr += getStringResource(R.string.str_label_filename) + "\n";
						msgStr += localFileName;
					}


					SaveImageDialog dlg = new SaveImageDialog();

					// The message is passed when showing and set again afterwards, along with the
					// title.
					dlg.showDialog( getFragmentHost(), msgStr);
					dlg.setTitle(getStringResource(R.string.str_label_save_image));
					dlg.setMessage(msgStr);
				}
			}
		}

		if( findView(R.id.btn_camera_back) == v ){
			// Returns to the live preview.
			photoTaken = false;

			// Restores the capture footer and hides back, and the save button gets its gallery
			// image again.
			findView(R.id.rlyt_camera_footer).setVisibility(View.VISIBLE);
			findView(R.id.btn_camera_back).setVisibility(View.INVISIBLE);
			((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_gallery_or_save)).setImage(R.drawable.img_btn_gallery, 10);
			findView(R.id.btn_camera_gallery_or_save).invalidate();
		}



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_camera);

		// Read once. onImageAvailable uses it to decide on the extra rotateBitmap step, so a
		// direction change needs the restart done in onClick.
		cameraFacing = AppMain.getCameraDirection(this);

		findView(R.id.btn_camera_back).setOnClickListener(this);
		findView(R.id.btn_camera_gallery_or_save).setOnClickListener(this);
		findView(R.id.btn_camera_back).setVisibility(View.INVISIBLE);

		((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_gallery_or_save)).setButtonType(2);
		((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_gallery_or_save)).setImage(R.drawable.img_btn_gallery, 10);

		findView(R.id.btn_camera_shutter).setBackgroundColor(ColorPalette.black);
		((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_shutter)).setButtonType(1);
		findView(R.id.btn_camera_shutter).setOnClickListener(this);
		findView(R.id.btn_camera_change).setOnClickListener(this);
		((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_change)).setButtonType(2);
		((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_change)).setImage(R.drawable.img_btn_change, 10);

		cameraTimer = new CountdownTimer(this,0);
		stylizeTimer = new CountdownTimer(this,1);


		setupCameraFragment(AppMain.getCameraDirection(this),R.layout.camera_connection_fragment_stylize,
				R.id.texture,
				R.id.flyt_camera_container);


		showInterstitial(this,R.string.str_admobid_interstitial);
		addBannerAd(R.id.flyt_camera_addmob,R.string.str_admobid_banner);
		requestPermissions(this);


		// Keeps the screen on while this activity's window is shown.
		getRootView().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}


	/**
	 * The buffers are built on the first frame from the preview size and rotation set in
	 * onPreviewSizeChosen. Worked: a 1280 by 720 preview at rotation 0 gives factors 0.4 and
	 * 0.711, and aspect is kept with 0.711. The image then fills the 512 square, and its right
	 * part falls off the edge.
	 */
	@Override
	public void onImageAvailable(final ImageReader reader) {
		// Allocate the frame buffers once
		if (stylizedFrameSize != 512) {
			final int size = 512;
			frameBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			frameTransform =
					mdlImageUtils.createTransformationMatrix(
							previewWidth,
							previewHeight,
							size,
							size,
							displayRotation,
							true);

			pixels = new int[size * size];

			floatBuffer = new float[size * size * 3];

			stylizedFrameSize = size;
		}



		// Each acquired image is closed on every path, including when busy; the reader needs this
		// to hand out later frames.
		Image image = reader.acquireLatestImage();

		if (image == null) {
			return;
		}

		if (processing) {
			image.close();
			return;
		}
		processing = true;




		// Converted at the preview size. A null result clears processing here, because finishFrame
		// will not run.
		Bitmap rgbBitmap = BitmapUtils.imageToBitmap(image,previewWidth,previewHeight);
		image.close();

		if(rgbBitmap == null){
			processing = false;
			return;
		}

		Bitmap offsettedBitmap;

		if(cameraFacing == 1){
			offsettedBitmap = BitmapUtils.rotateBitmap(rgbBitmap,0);
		} else {
			offsettedBitmap = rgbBitmap;
		}

		// Drawn on this thread into the shared frameBitmap; finishFrame then copies it in the
		// background.
		final Canvas canvas = new Canvas(frameBitmap);
		canvas.drawBitmap(offsettedBitmap, frameTransform, null);

		runInBackground(this::finishFrame);

	}

	/**
	 * Dialog 0 with choice 0 shows the converting dialog and starts stylizeTimer. Dialog 1 with
	 * choice 0 stylizes a fresh copy of the snapshot and switches the footer to save mode.
	 */
	@Override
	public void onDialogResult(int id,int choice){
		super.onDialogResult(id,choice);

		switch (id) {
			case 0:
				if(choice == 0){
					showLoadingDialog(getStringResource(R.string.str_label_converting),0);
					stylizeTimer.start(1);
				}
				break;
			case 1:
				if(choice == 0) {
					// The copy keeps snapshotBitmap unstyled, so a later touch release can restyle
					// it with new weights.
					stylizedBitmap = Bitmap.createBitmap(snapshotBitmap);
					// Reuses pixels and floatBuffer, the buffers allocated during the 512 frame
					// setup.
					stylizeBitmap(stylizedBitmap, pixels);
					setCurrentBitmap(stylizedBitmap);

					findView(R.id.rlyt_camera_footer).setVisibility(View.INVISIBLE);
					findView(R.id.btn_camera_back).setVisibility(View.VISIBLE);
					((com.syvenia.mdlExtension.mdlButton) findView(R.id.btn_camera_gallery_or_save)).setImage(R.drawable.img_btn_save, 10);
					findView(R.id.btn_camera_gallery_or_save).invalidate();

					showAd();
				}
				break;
		}

	}

}
