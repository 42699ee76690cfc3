/*
 * Shows a non-cancelable waiting dialog with a fixed wait message and a progress view that
 * animates only between show() and dismiss(). An explicit cancel() also cancels the attached
 * AsyncTask, with interruption allowed.
 */
package com.norvano.calnovel.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvano.calnovel.R;

public class LoadingDialog extends Dialog {
	private final OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (task != null) {
				task.cancel(true);
			}
		}
	};
	private TextView textView;
	private View progressView;

	/**
	 * Package-private and null by default; the cancel listener does nothing while it stays null.
	 */
	AsyncTask task = null;

	public LoadingDialog(Context context) {
		super(context, R.style.Theme_Dialog_ProgressDialog);
		// Back presses and outside touches no longer cancel, so the listener runs only on an
		// explicit cancel() call.
		setCancelable(false);
		setContentView(R.layout.common_dialog_loading);
		textView = findViewById(R.id.tv_text);

		textView.setText(R.string.common_wait);

		progressView = findViewById(R.id.iv_progress);

		setOnCancelListener(cancelListener);
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		progressView.clearAnimation();
	}

	@Override
	public final void show() {
		super.show();
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading);
		progressView.startAnimation(anim);
	}
}
