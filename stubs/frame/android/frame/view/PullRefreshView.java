// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新: startRefresh only shows the header, a released pull calls the listener.
 */
public class PullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullRefreshView view);
	}

	private final LinearLayout header;

	private final ImageView headerImage;

	private final TextView headerText;

	private final int pullDistance;

	private final int touchSlop;

	private RefreshListener listener;

	private AnimationDrawable animation;

	private boolean refreshing = false;

	private boolean pulling = false;

	private float downY;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		pullDistance = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (8 * density);
		header.setPadding(padding, padding, padding, padding);
		headerImage = new ImageView(context);
		header.addView(headerImage);
		headerText = new TextView(context);
		headerText.setPadding(padding, 0, 0, 0);
		header.addView(headerText);
		header.setVisibility(View.GONE);
		// The header is the first child; the list of the layout follows it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener, AnimationDrawable animation) {
		this.listener = listener;
		this.animation = animation;
		headerImage.setImageDrawable(animation);
	}

	/** Shows the refresh header with its animation. */
	public void startRefresh() {
		refreshing = true;
		pulling = false;
		headerText.setText("正在刷新...");
		header.setVisibility(View.VISIBLE);
		if (animation != null) {
			animation.start();
		}
	}

	/** Hides the refresh header. */
	public void finishRefresh() {
		refreshing = false;
		if (animation != null) {
			animation.stop();
		}
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (listener == null || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && contentAtTop()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener == null || refreshing) {
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && distance > touchSlop && contentAtTop()) {
				pulling = true;
			}
			if (pulling) {
				headerText.setText(distance >= pullDistance ? "松开刷新" : "下拉刷新");
				header.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling && distance >= pullDistance) {
				startRefresh();
				listener.onRefresh(this);
			} else {
				header.setVisibility(View.GONE);
			}
			pulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(View.GONE);
			pulling = false;
			return true;
		default:
			return true;
		}
	}

	/** Whether the hosted list shows its first row at the top. */
	private boolean contentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header) {
				return !child.canScrollVertically(-1);
			}
		}
		return true;
	}
}
