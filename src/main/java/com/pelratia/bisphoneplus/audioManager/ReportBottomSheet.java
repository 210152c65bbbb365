/*
 * Bottom sheet that lists the reasons for reporting a channel. The channel id comes from the
 * fragment arguments under REPORT_FRAG_KEY and stays 0 when that key is absent. Each reason button
 * maps to a SpamType, which is sent through BoardManager.reportSpam. "Other" sends nothing and
 * instead notifies an OtherReasonListener if one was found in onAttach. Every click dismisses the
 * sheet.
 */
package com.pelratia.bisphoneplus.audioManager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;

import core.misc.type.SpamType;

public final class ReportBottomSheet extends android.support.design.widget.BottomSheetDialogFragment implements View.OnClickListener {
	/**
	 * Argument key under which callers store the channel id as a long.
	 */
	private static final String REPORT_FRAG_KEY = "ReportFragmentKey";

	public interface OtherReasonListener {
		void onOtherSelected();
	}

	private OtherReasonListener listener;
	/**
	 * Stays 0 unless onCreate finds REPORT_FRAG_KEY in the arguments.
	 */
	private long channelId;

	public ReportBottomSheet() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey(REPORT_FRAG_KEY)) {
			channelId = arguments.getLong(REPORT_FRAG_KEY);
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The listener is the parent fragment, else the host context, when it implements
		// OtherReasonListener. Otherwise "other" triggers no callback.
		if (getParentFragment() instanceof OtherReasonListener) {
			listener = (OtherReasonListener) getParentFragment();
		} else if (context instanceof OtherReasonListener) {
			listener = (OtherReasonListener) context;
		}
	}

	@Override
	public final void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		View view = View.inflate(getContext(), R.layout.channel_report_bottom_sheet, null);
		dialog.setContentView(view);

		// This fires after each layout pass of the content view, so the sheet is set expanded
		// again whenever it re-lays out.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						// design_bottom_sheet is the support library's own container view; the
						// behavior is attached to it, not to the inflated content.
						FrameLayout bottomSheet =
								(FrameLayout) ((android.support.design.widget.BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);

						if (bottomSheet != null) {
							BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
							// 3 expands the sheet
							behavior.setState(3);
						}
					}
				}
		);

		view.findViewById(R.id.report_spam).setOnClickListener(this);
		view.findViewById(R.id.report_self_harm).setOnClickListener(this);
		view.findViewById(R.id.report_copy_right).setOnClickListener(this);
		view.findViewById(R.id.report_violence).setOnClickListener(this);
		view.findViewById(R.id.report_adult_content).setOnClickListener(this);
		view.findViewById(R.id.report_other).setOnClickListener(this);
	}

	/**
	 * type stays null for report_other and for any unmatched id, so no report is sent in those
	 * cases, while dismiss still runs. report_other is the last case, so its missing break has no
	 * effect.
	 */
	@Override
	public final void onClick(View v) {
		SpamType type = null;
		switch (v.getId()) {
			case R.id.report_spam: {
				type = SpamType.SPAM;
				break;
			}
			case R.id.report_self_harm: {
				type = SpamType.SELF_HARM;
				break;
			}
			case R.id.report_copy_right: {
				type = SpamType.COPY_RIGHT;
				break;
			}
			case R.id.report_violence: {
				type = SpamType.VIOLENCE;
				break;
			}
			case R.id.report_adult_content: {
				type = SpamType.ADULT_CONTENT;
				break;
			}
			case R.id.report_other: {
				if (listener != null) {
					listener.onOtherSelected();
				}
			}
		}

		if (type != null) {
			BoardManager.getInstance().reportSpam(channelId, type, null);
		}

		dismiss();
	}
}
