/*
 * Fragment base with the same three setup hooks as the activity base. Its dialog calls go to the
 * activity base's static dialog, so a fragment and its activity share one dialog.
 */
package com.ixtalix.healthCarePlatform.commontools;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Fragment 基类，子类在 onCreateView 中调用 initView / onCreateTitleBar / initEvents
 */
public abstract class BaseFragment extends Fragment {

	protected abstract void initView();

	protected abstract void onCreateTitleBar();

	protected abstract void initEvents();

	public void showShortToast(String text) {
		// getActivity is null once the fragment is detached, and in that case the toast is
		// skipped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showUnClickableProcessDialog(Context context) {
		BaseActivityNoSwipe.showUnClickableProcessDialog(context);
	}

	public void closeProcessDialog() {
		BaseActivityNoSwipe.closeProcessDialog();
	}

	public void endProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}
}
