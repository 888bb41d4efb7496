// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment: lazyLoad runs each time it is shown until setOnceLoadComplete.
 */
public abstract class BaseFragment extends Fragment {

	private final int layoutId;

	private View rootView;

	private boolean loadComplete = false;

	public BaseFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutId, container, false);
		initFragment(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadIfShown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadIfShown();
		}
	}

	private void loadIfShown() {
		if (!loadComplete && rootView != null && !isHidden()) {
			lazyLoad();
		}
	}

	/** 加载完成, lazyLoad is not called again */
	protected void setOnceLoadComplete() {
		loadComplete = true;
	}

	protected abstract void initFragment(View view);

	protected abstract void lazyLoad();
}
