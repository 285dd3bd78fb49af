/*
 * Sizes and places the children of a video call screen on a fixed 800x480 area: a remote and a
 * local SurfaceView, a waiting indicator for the remote stream, a call info panel, an action
 * container and an fps control. The current layout is a bit mask taken from MODES, either a small
 * picture or full-screen presentation with remote or local as the primary picture.
 * updateVideoLayout picks the mask and updateMode reorders the surfaces, onMeasure turns mask and
 * stored video sizes into child sizes, and onLayout places children from those measured sizes.
 * onFinishInflate must run first, since it resolves every child field and hooks the surface
 * callbacks. setVideoSize has to supply sizes before the first measure, because the surface size
 * computations read the ratio of mRemoteSize and mLocalSize.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class VideoGroupLayout extends ViewGroup {
	@SuppressWarnings("unused")
	private static final String TAG = "VideoGroupLayout";

	/**
	 * split speak with video
	 */
	private static final int MASK_SPLIT = 1;
	/**
	 * mode with pip
	 */
	private static final int MASK_PIP = 1 << 1;
	/**
	 * full screen mode
	 */
	private static final int MASK_FULL = 1 << 2;
	/**
	 * primary is remote
	 */
	private static final int MASK_PRIMARY_REMOTE = 1 << 4;
	/**
	 * primary is local
	 */
	private static final int MASK_PRIMARY_LOCAL = 1 << 5;

	/**
	 * Replaces any reported size with a zero width or height, so the ratio used for sizing never
	 * comes from a zero side.
	 */
	public static final Size DEFAULT_SIZE = new Size(640, 480);
	/**
	 * Serves as the group's measured size, the surface size while spreading is off, and the
	 * replacement for 1280x720 video.
	 */
	private static final Size SCREEN_SIZE = new Size(800, 480);
	/**
	 * Entries by index: 0 has remote full-width with local as a small top-right picture, 1 has
	 * remote alone, 2 and 3 are the same with local as primary.
	 */
	private static final int[] MODES = new int[] { MASK_PIP | MASK_PRIMARY_REMOTE, MASK_FULL | MASK_PRIMARY_REMOTE,
			MASK_PIP | MASK_PRIMARY_LOCAL, MASK_FULL | MASK_PRIMARY_LOCAL, };
	/**
	 * Four entries; indices passed to updateVideoLayout are reduced modulo this count.
	 */
	public static final int MAX_MODE = MODES.length;

	private static final boolean DEBUG_LAYOUT = false;

	private View mInfoView;
	private View mActionView;
	private View mVideoFpsView;
	private SurfaceView mRemoteSurface;
	private SurfaceView mLocalSurface;

	/**
	 * Holds the group's own measured size and the width a spread full-screen surface is stretched
	 * to.
	 */
	private Size mSize;
	private Size mRemoteSize;
	private Size mLocalSize;
	/**
	 * Starts as MODES[0], so remote is primary until updateVideoLayout chooses otherwise;
	 * updateMode compares against this value to decide whether children must be reordered.
	 */
	private int mMode = MODES[0];
	/**
	 * When true, a full-screen surface is 800 wide with a height from the video's ratio; when
	 * false it is fixed at 800x480. It applies to whichever surface is primary.
	 */
	private boolean mRemoteSpread = true;

	private View mRemoteWaitingView;
	/**
	 * Only the widths of the two suggested sizes are read, 640 for the big and 200 for the small
	 * picture, because heights come from the video's ratio; the padding is the 10 px gap kept
	 * between corner-placed children and the edges.
	 */
	private Size mSuggestedBigSize;
	private Size mSuggestedSmallSize;
	private int mSuggestedSmallPadding;

	public VideoGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The group takes focus only when no descendant wants it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mSize = new Size(SCREEN_SIZE.width, SCREEN_SIZE.height);
		mSuggestedBigSize = new Size(640, 480);
		mSuggestedSmallSize = new Size(200, 160);
		mSuggestedSmallPadding = 10;
	}

	/**
	 * Normalizes both sizes, then requests layout only when either differs by value, so repeated
	 * identical reports cause no layout pass; a null argument throws in checkSizeSupported.
	 */
	public void setVideoSize(Size remote, Size local) {
		remote = checkSizeSupported(remote);
		local = checkSizeSupported(local);
		boolean needRequestLayout = false;
		if (mRemoteSize == null || !mRemoteSize.equals(remote)) {
			mRemoteSize = remote;
			needRequestLayout = true;
		}

		if (mLocalSize == null || !mLocalSize.equals(local)) {
			mLocalSize = local;
			needRequestLayout = true;
		}

		if (needRequestLayout) {
			requestLayout();
		}
	}

	/**
	 * Same as setVideoSize for the remote side only, leaving mLocalSize untouched.
	 */
	public void updateRemoteVideoSize(Size remote) {
		remote = checkSizeSupported(remote);
		boolean needRequestLayout = false;
		if (mRemoteSize == null || !mRemoteSize.equals(remote)) {
			mRemoteSize = remote;
			needRequestLayout = true;
		}

		if (needRequestLayout) {
			requestLayout();
		}
	}

	public void setRemoteSpreadMode(boolean spread) {
		boolean needRequestLayout = (mRemoteSpread != spread);
		mRemoteSpread = spread;
		if (needRequestLayout) {
			requestLayout();
		}
	}

	public void updateVideoLayout(int modeIndex) {
		Log.i(TAG, "updateVideoLayout index = " + modeIndex);
		// Java's % keeps the sign, so the index must not be negative; for example 5 becomes 1,
		// which selects full-screen with remote primary.
		modeIndex = modeIndex % MODES.length;
		int mode = MODES[modeIndex];
		// The mask is updated before requestLayout so the coming measure pass uses it.
		updateMode(mode);
		requestLayout();

		// The spread toggle is visible only while remote is primary; findViewById searches this
		// group's descendants, so the button must be inside it.
		View view = findViewById(R.id.image_action_spread);
		if ((mMode & MASK_PRIMARY_LOCAL) != 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRemoteSurface = (SurfaceView) findViewById(R.id.video_remote);
		mLocalSurface = (SurfaceView) findViewById(R.id.video_local);
		mInfoView = findViewById(R.id.video_panel_call_info);
		mActionView = findViewById(R.id.video_frame_actions_container);
		mVideoFpsView = findViewById(R.id.video_local_fps_seek);
		mRemoteWaitingView = findViewById(R.id.video_waiting_remote);
		// Remote stays below and local becomes the media overlay on top, matching the
		// remote-primary MODES[0]; updateMode swaps these flags when the primary changes.
		mRemoteSurface.setZOrderMediaOverlay(false);
		mLocalSurface.setZOrderMediaOverlay(true);
		initRemoteSurface();
		initLocalSurface();
	}

	@Override
	public void setVisibility(int visibility) {
		// Both surfaces get the same visibility as the group, which needs onFinishInflate to have
		// set the fields.
		mRemoteSurface.setVisibility(visibility);
		mLocalSurface.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The primary surface maps to drawing position 0, drawn underneath, and the other surface
		// to 1; every other child keeps its own index.
		int result = i;
		View view = getChildAt(i);
		if (view == mRemoteSurface) {
			if ((mMode & MASK_PRIMARY_REMOTE) != 0) {// remote is primary
				result = 0;
			} else {
				result = 1;
			}
		} else if (view == mLocalSurface) {
			if ((mMode & MASK_PRIMARY_LOCAL) != 0) {// local is primary
				result = 0;
			} else {
				result = 1;
			}
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent specs are ignored: each child gets an exact size from its compute method,
		// negative values become UNSPECIFIED, and zero collapses hidden children; the group always
		// reports mSize.
		Size size = computeRemoteWaitingSize();
		int childWidthMeasureSpec = computeMeasureSpec(size.width);
		int childHeightMeasureSpec = computeMeasureSpec(size.height);
		mRemoteWaitingView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		size = computeRemoteSize();
		childWidthMeasureSpec = computeMeasureSpec(size.width);
		childHeightMeasureSpec = computeMeasureSpec(size.height);
		mRemoteSurface.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		size = computeLocalSize();
		childWidthMeasureSpec = computeMeasureSpec(size.width);
		childHeightMeasureSpec = computeMeasureSpec(size.height);
		mLocalSurface.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		size = computeInfoViewSize();
		childWidthMeasureSpec = computeMeasureSpec(size.width);
		childHeightMeasureSpec = computeMeasureSpec(size.height);
		mInfoView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		size = computeActionViewSize();
		childWidthMeasureSpec = computeMeasureSpec(size.width);
		childHeightMeasureSpec = computeMeasureSpec(size.height);
		mActionView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		size = computeVideoFpsViewSize();
		childWidthMeasureSpec = computeMeasureSpec(size.width);
		childHeightMeasureSpec = computeMeasureSpec(size.height);
		mVideoFpsView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		setMeasuredDimension(mSize.width, mSize.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed purely from their measured sizes, so the measure pass must reflect
		// the current mask.
		int width = r - l;
		int height = b - t;
		// child view layout
		layoutRemoteWaiting(width, height);
		layoutRemoteSurface(width, height);
		layoutLocalSurface(width, height);
		layoutInfoView(width, height);
		layoutActionView(width, height);
		layoutVideoFpsView(width, height);
	}

	private void layoutRemoteWaiting(int width, int height) {
		int childWidth = mRemoteWaitingView.getMeasuredWidth();
		int childHeight = mRemoteWaitingView.getMeasuredHeight();
		// Centered; for example 120x120 in 800x480 gives left 340, top 180, right 460, bottom 300.
		int childL = (width - childWidth) / 2;
		int childR = childL + childWidth;
		int childT = (height - childHeight) / 2;
		int childB = childT + childHeight;
		mRemoteWaitingView.layout(childL, childT, childR, childB);
	}

	private void layoutRemoteSurface(int width, int height) {
		int childWidth = mRemoteSurface.getMeasuredWidth();
		int childHeight = mRemoteSurface.getMeasuredHeight();
		int childL;
		int childR;
		int childT;
		int childB;
		// The primary surface in either presentation spans the full width and is centered
		// vertically; with spread on, a 640x480 source measures 800x600, so top is (480-600)/2 =
		// -60 and it extends 60 px past both top and bottom.
		if (((mMode & MASK_FULL) != 0 || (mMode & MASK_PIP) != 0) && (mMode & MASK_PRIMARY_REMOTE) != 0) {// full
																											// screen
			childL = 0;
			childR = width;
			childT = (height - childHeight) / 2;
			childB = childT + childHeight;
		} else {
			// Reached only by a mask with neither MASK_FULL nor MASK_PIP: left-aligned and
			// vertically centered.
			if ((mMode & MASK_PRIMARY_REMOTE) != 0) {// split
				childL = 0;
				childR = childL + childWidth;
				childT = (height - childHeight) / 2;
				childB = childT + childHeight;
			} else {// pip
				// The secondary surface in small-picture mode sits top-right inside the padding; a
				// 200x150 picture in 800x480 gives left 590, top 10, right 790, bottom 160.
				if ((mMode & MASK_PIP) != 0) {// pip top
					childL = width - childWidth - mSuggestedSmallPadding;
					childR = childL + childWidth;
					childT = mSuggestedSmallPadding;
					childB = childT + childHeight;
				} else {
					// Secondary in full-screen mode is measured 0x0, so this is an empty rectangle
					// at the bottom-right inset.
					childL = width - childWidth - mSuggestedSmallPadding;
					childR = childL + childWidth;
					childT = height - childHeight - mSuggestedSmallPadding;
					childB = childT + childHeight;
				}
			}
		}
		mRemoteSurface.layout(childL, childT, childR, childB);
	}

	private void layoutLocalSurface(int width, int height) {
		int childWidth = mLocalSurface.getMeasuredWidth();
		int childHeight = mLocalSurface.getMeasuredHeight();
		int childL;
		int childR;
		int childT;
		int childB;
		// Same positioning as layoutRemoteSurface with the roles of the two primary bits swapped.
		if (((mMode & MASK_FULL) != 0 || (mMode & MASK_PIP) != 0) && (mMode & MASK_PRIMARY_LOCAL) != 0) {// full
																											// screen
			childL = 0;
			childR = width;
			childT = (height - childHeight) / 2;
			childB = childT + childHeight;
		} else {
			if ((mMode & MASK_PRIMARY_LOCAL) != 0) {// split
				childL = 0;
				childR = childL + childWidth;
				childT = (height - childHeight) / 2;
				childB = childT + childHeight;
			} else {// pip
				if ((mMode & MASK_PIP) != 0) {// pip top
					childL = width - childWidth - mSuggestedSmallPadding;
					childR = childL + childWidth;
					childT = mSuggestedSmallPadding;
					childB = childT + childHeight;
				} else {
					childL = width - childWidth - mSuggestedSmallPadding;
					childR = childL + childWidth;
					childT = height - childHeight - mSuggestedSmallPadding;
					childB = childT + childHeight;
				}
			}
		}

		mLocalSurface.layout(childL, childT, childR, childB);
	}

	private void layoutInfoView(int width, int height) {
		int childWidth = mInfoView.getMeasuredWidth();
		int childHeight = mInfoView.getMeasuredHeight();
		// Left and top sit at the padding but right and bottom equal the measured size, so a
		// 400x200 measure gives bounds (10,10)-(400,200).
		int childL = mSuggestedSmallPadding;
		int childR = childWidth;
		int childT = mSuggestedSmallPadding;
		int childB = childHeight;
		mInfoView.layout(childL, childT, childR, childB);
	}

	private void layoutActionView(int width, int height) {
		int childWidth = mActionView.getMeasuredWidth();
		int childHeight = mActionView.getMeasuredHeight();
		// Bottom-right, 10 px from the right edge and 20 px from the bottom.
		int childL = width - childWidth - mSuggestedSmallPadding;
		int childT = height - childHeight - mSuggestedSmallPadding * 2;
		int childR = childL + childWidth;
		int childB = childT + childHeight;
		mActionView.layout(childL, childT, childR, childB);
	}

	private void layoutVideoFpsView(int width, int height) {
		int childWidth = mVideoFpsView.getMeasuredWidth();
		int childHeight = mVideoFpsView.getMeasuredHeight();
		// Flush with the bottom-right corner, with no padding.
		int childL = width - childWidth;
		int childT = height - childHeight;
		int childR = childL + childWidth;
		int childB = childT + childHeight;
		mVideoFpsView.layout(childL, childT, childR, childB);
	}

	private Size computeRemoteWaitingSize() {
		// Collapses to 0x0 when hidden or when local is primary; otherwise a fixed 120x120.
		if (mRemoteWaitingView.getVisibility() != View.VISIBLE) {
			return new Size(0, 0);
		} else if ((mMode & MASK_PRIMARY_LOCAL) != 0) {
			return new Size(0, 0);
		} else {
			return new Size(120, 120);
		}
	}

	private Size computeRemoteSize() {
		Size size;
		// Remote takes the full-screen size whenever it is primary, 0x0 when local is primary in
		// full-screen mode, and the small picture size when local is primary in small-picture
		// mode.
		if (((mMode & MASK_FULL) != 0 || (mMode & MASK_PIP) != 0) && (mMode & MASK_PRIMARY_REMOTE) != 0) {// full
			size = computeFullSurfaceSize(mRemoteSize);
		} else {
			if ((mMode & MASK_FULL) != 0 && (mMode & MASK_PRIMARY_LOCAL) != 0) {// full+local primary
				size = new Size(0, 0);
			} else if ((mMode & MASK_PRIMARY_REMOTE) != 0) {// split
				size = computeBigSurfaceSize(mRemoteSize);
			} else {// pip
				size = computeSmallSurfaceSize(mRemoteSize);
			}
		}
		return size;
	}

	private Size computeLocalSize() {
		Size size;
		// Mirrors computeRemoteSize with remote and local exchanged.
		if (((mMode & MASK_FULL) != 0 || (mMode & MASK_PIP) != 0) && (mMode & MASK_PRIMARY_LOCAL) != 0) {// full
			size = computeFullSurfaceSize(mLocalSize);
		} else {
			if ((mMode & MASK_FULL) != 0 && (mMode & MASK_PRIMARY_REMOTE) != 0) {// full+remote primary
				size = new Size(0, 0);
			} else if ((mMode & MASK_PRIMARY_LOCAL) != 0) {// split
				size = computeBigSurfaceSize(mLocalSize);
			} else {// pip
				size = computeSmallSurfaceSize(mLocalSize);
			}
		}
		return size;
	}

	private Size computeFullSurfaceSize(Size source) {
		Size size;
		// The cast truncates: a 1280x720 report is normalized to 800x480, ratio 0.6, giving
		// 800x480 when spread.
		if (!mRemoteSpread) {
			size = new Size(SCREEN_SIZE.width, SCREEN_SIZE.height);
		} else {
			int w = mSize.width;
			int h = (int) (w * source.ratio);
			size = new Size(w, h);
		}
		return size;
	}

	private Size computeBigSurfaceSize(Size source) {
		int w = mSuggestedBigSize.width;
		// Fixed width 640; a 640x480 source gives 640x480.
		int h = (int) (w * source.ratio);
		return new Size(w, h);
	}

	private Size computeSmallSurfaceSize(Size source) {
		int w = mSuggestedSmallSize.width;
		// Fixed width 200; 640x480 gives 200x150, and 352x288 gives 200 x 0.818 = 163 after
		// truncation.
		int h = (int) (w * source.ratio);
		return new Size(w, h);
	}

	private Size computeInfoViewSize() {
		// The info panel is 400x200 except in full-screen mode, where it collapses.
		if ((mMode & MASK_FULL) == 0) {// call info is hidden in full mode
			return new Size(400, 200);
		} else {// remove call info
			return new Size(0, 0);
		}
	}

	private Size computeActionViewSize() {
		// Both -1, so computeMeasureSpec makes them UNSPECIFIED and the action container sizes
		// itself.
		return new Size(-1, -1);
	}

	private Size computeVideoFpsViewSize() {
		if (mVideoFpsView.getVisibility() == View.VISIBLE) {
			// 200 wide with unspecified height while visible, collapsed otherwise.
			return new Size(200, -1);
		} else {
			return new Size(0, 0);
		}
	}

	private int resolveMeasureSpec(int size) {
		if (size == ViewGroup.LayoutParams.FILL_PARENT) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	private void initRemoteSurface() {
		// Every lifecycle event of the remote surface is forwarded with its Surface to the
		// SurfaceManager obtained for index 0.
		final SurfaceManager manager = SurfaceManager.get(0);
		mRemoteSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i(TAG, "surfaceCreated");
				manager.surfaceCreated(holder.getSurface());
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i(TAG, "surfaceDestroyed");
				manager.surfaceDestroyed(holder.getSurface());
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i(TAG, "surfaceChanged");
				manager.surfaceChanged(holder.getSurface());
			}
		});
	}

	private void initLocalSurface() {
		// The local Surface is published to UIManager on creation and on every change, and
		// replaced with null once destroyed.
		mLocalSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				UIManager.getDefault().setLocalSurface(holder.getSurface());
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				UIManager.getDefault().setLocalSurface(null);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				UIManager.getDefault().setLocalSurface(holder.getSurface());
			}
		});
	}

	private void updateMode(int mode) {
		// Only the remote-primary bit is compared, so switching between presentations with the
		// same primary leaves child order and overlay flags untouched.
		int primaryMaskBefore = mMode & MASK_PRIMARY_REMOTE;
		int primaryMaskAfter = mode & MASK_PRIMARY_REMOTE;
		if (primaryMaskBefore != primaryMaskAfter) {// reorder child view
			removeView(mLocalSurface);
			removeView(mRemoteSurface);
			removeView(mRemoteWaitingView);
			// Each view re-added at index 0 ends before the previous ones: remote primary gives
			// remote, waiting view, local; local primary gives local, remote, waiting view. The
			// primary surface comes first and the secondary becomes the media overlay, so it shows
			// on top.
			if ((mode & MASK_PRIMARY_REMOTE) != 0) {
				addView(mLocalSurface, 0);
				addView(mRemoteWaitingView, 0);
				addView(mRemoteSurface, 0);
				mRemoteSurface.setZOrderMediaOverlay(false);
				mLocalSurface.setZOrderMediaOverlay(true);
			} else {
				addView(mRemoteWaitingView, 0);
				addView(mRemoteSurface, 0);
				addView(mLocalSurface, 0);
				mLocalSurface.setZOrderMediaOverlay(false);
				mRemoteSurface.setZOrderMediaOverlay(true);
			}
		}
		mMode = mode;
	}

	private void updateActionViewOrientation() {
		// Vertical in any mask with MASK_FULL or MASK_PIP, horizontal otherwise; the view with
		// that id must be a LinearLayout for the cast.
		LinearLayout container = (LinearLayout) findViewById(R.id.video_group_image_action_container);
		if ((mMode & MASK_FULL) != 0 || (mMode & MASK_PIP) != 0) {
			container.setOrientation(LinearLayout.VERTICAL);
		} else {
			container.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	private Size checkSizeSupported(Size size) {
		// Returns the shared static instances for the replaced cases, which nothing here modifies.
		if (size.width == 1280 && size.height == 720) {
			return SCREEN_SIZE;
		} else if (size.width == 0 || size.height == 0) {
			return DEFAULT_SIZE;
		}
		return size;
	}

	private int computeMeasureSpec(int dimen) {
		// Zero yields an EXACTLY 0 spec that collapses the child; negative values yield
		// UNSPECIFIED.
		if (dimen >= 0) {
			return MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Width and height pair with the height/width ratio cached at construction; float division
	 * never throws, so Size(0,0) holds NaN and a zero width with positive height holds Infinity.
	 */
	public static class Size {
		private int width;
		private int height;
		private float ratio;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
			this.ratio = (float) height / width;
		}

		@Override
		public Object clone() {
			return new Size(this.width, this.height);
		};

		public String toString() {
			return "width=" + width + ";height = " + height;
		};

		/**
		 * Compares width and height only, since ratio is derived from them; hashCode uses the same
		 * two fields.
		 */
		public boolean equals(Object object) {
			if (this != object) {
				if (!(object instanceof Size)) {
					return false;
				}
				Size temp = (Size) object;
				return this.width == temp.width && this.height == temp.height;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + width;
			return 31 * result + height;
		}
	}

}
