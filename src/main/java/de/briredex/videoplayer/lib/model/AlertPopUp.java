/*
 * Builds a themed alert view from the alert_pop_up layout and offers chained setters for the
 * title, the message and up to two buttons. The constructor inflates the view, colors it from
 * ThemeResource values, and saves the buttons' layout params. The isButtonSet flag links the two
 * button setters: the first call centers its button and hides the other, and the next call
 * restores the saved side-by-side layout. Callers take the finished view from getPopUpView.
 */
package de.briredex.videoplayer.lib.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.utils.DrawableUtils;

public class AlertPopUp {

	/**
	 * All view lookups go through this root. The getters return null if it is null, while the
	 * button setters and hideButtons would throw.
	 */
	private View popUpView;
	private RelativeLayout.LayoutParams layoutParamsPositiveButton;
	private RelativeLayout.LayoutParams layoutParamsNegativeButton;
	private RelativeLayout.LayoutParams centerLayout;
	private boolean isButtonSet;

	public AlertPopUp(Context context) {
		// popUpView has to exist before initViewTheme runs, because the theme code reaches the
		// views through getters that return null without it.
		popUpView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_pop_up, null);
		initViewTheme(context);

		// Captured before any button setter runs, so these hold the layout's own positions, which
		// are restored once a second button is added.
		layoutParamsNegativeButton = (RelativeLayout.LayoutParams) popUpView.findViewById(R.id.negative_button).getLayoutParams();
		layoutParamsPositiveButton = (RelativeLayout.LayoutParams) popUpView.findViewById(R.id.positive_button).getLayoutParams();
		centerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		centerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * A null text or listener leaves what the button already had, so a caller can change only one
	 * of the two.
	 */
	private void setButtonValues(Button button, String text, View.OnClickListener onClickListener) {
		if (text != null) {
			button.setText(text);
		}

		if (onClickListener != null) {
			button.setOnClickListener(onClickListener);
		}
	}

	public TextView getMessageView() {
		if (popUpView != null) {
			return (TextView) popUpView.findViewById(R.id.message);
		}
		return null;
	}

	public Button getNegativeButton() {
		if (popUpView != null) {
			return (Button) popUpView.findViewById(R.id.negative_button);
		}
		return null;
	}

	public View getPopUpView() {
		return popUpView;
	}

	public Button getPositiveButton() {
		if (popUpView != null) {
			return (Button) popUpView.findViewById(R.id.positive_button);
		}
		return null;
	}

	public TextView getTitleView() {
		if (popUpView != null) {
			return (TextView) popUpView.findViewById(R.id.title);
		}
		return null;
	}

	/**
	 * Does not reset isButtonSet, so a later setPositiveButton takes the two-button branch and
	 * shows the positive button, while the negative one stays gone.
	 */
	public void hideButtons() {
		Button positiveButton = (Button) popUpView.findViewById(R.id.positive_button);
		Button negativeButton = (Button) popUpView.findViewById(R.id.negative_button);
		View divider = popUpView.findViewById(R.id.divider);

		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	/**
	 * Each color is read by theme key and turned into an int by DrawableUtils.getColor. The
	 * negative button's background uses the title background key and the positive button's uses
	 * the theme background key; both buttons share the Video.Player.Button.TextColor text color.
	 */
	public void initViewTheme(Context context) {
		String titleBackgroundColor = ThemeResource.getInstance(context).getValue("Video.Player.Popup.Title.BGColor");
		String titleTextColor = ThemeResource.getInstance(context).getValue("Video.Player.Popup.Title.TextColor");

		int titleBackground = DrawableUtils.getColor(titleBackgroundColor);
		int titleRed = DrawableUtils.getColor(titleTextColor);

		getTitleView().setBackgroundColor(titleBackground);
		getTitleView().setTextColor(titleRed);

		String bodyBackgroundColor = ThemeResource.getInstance(context).getValue("Video.Player.Popup.Body.BGColor");
		int bodyBackgroundColorValue = DrawableUtils.getColor(bodyBackgroundColor);
		String bodyTextColor = ThemeResource.getInstance(context).getValue("Video.Player.Popup.Body.TextColor");
		int bodyTextColorValue = DrawableUtils.getColor(bodyTextColor);

		popUpView.findViewById(R.id.ll_body_and_buttons).setBackgroundColor(bodyBackgroundColorValue);
		getMessageView().setTextColor(bodyTextColorValue);

		String negativeButtonBgColorString = ThemeResource.getInstance(context).getValue("Video.Player.Popup.Title.BGColor");
		int negativeButtonTextColorValue = DrawableUtils.getColor(ThemeResource.getInstance(context).getValue("Video.Player.Button.TextColor"));

		int negativeButtonBgColorValue = DrawableUtils.getColor(negativeButtonBgColorString);


		getNegativeButton().setBackgroundColor(negativeButtonBgColorValue);
		getNegativeButton().setTextColor(negativeButtonTextColorValue);

		String positiveButtonTextColorString = ThemeResource.getInstance(context).getValue("Video.Player.Theme.BGColor");

		getPositiveButton().setBackgroundColor(DrawableUtils.getColor(positiveButtonTextColorString));

		getPositiveButton().setTextColor(negativeButtonTextColorValue);

	}

	public AlertPopUp setMessage(String message) {
		if (popUpView != null && message != null) {
			final TextView messageTextView = (TextView) popUpView.findViewById(R.id.message);
			messageTextView.setText(message);
			// A message of 100 characters or more gets a taller fixed scroll area; at 99
			// characters nothing changes. The resize is posted to the view's queue and is not
			// undone by a later, shorter message.
			if (message.length() >= 100) {
				messageTextView.post(new Runnable() {
					@Override
					public void run() {
						int height = messageTextView.getContext().getResources().getDimensionPixelSize(R.dimen.alert_pop_up_message_height_more);
						messageTextView.setMinHeight(height);
						LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
						popUpView.findViewById(R.id.scrollview).setLayoutParams(scrollLayoutParams);
					}
				});
			}

		}
		return this;
	}

	/**
	 * With no button set yet, this button is centered and the positive one hidden; otherwise both
	 * get their saved params back and this one is shown. For example, calling setPositiveButton
	 * and then setNegativeButton leaves both buttons visible side by side.
	 */
	public AlertPopUp setNegativeButton(String negativeButtonText, View.OnClickListener onClickListener) {
		Button negativeButton = (Button) popUpView.findViewById(R.id.negative_button);
		setButtonValues(negativeButton, negativeButtonText, onClickListener);
		Button positiveButton = (Button) popUpView.findViewById(R.id.positive_button);

		if (isButtonSet) {
			positiveButton.setLayoutParams(layoutParamsPositiveButton);
			negativeButton.setLayoutParams(layoutParamsNegativeButton);
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			negativeButton.setLayoutParams(centerLayout);
			positiveButton.setVisibility(View.GONE);
		}

		isButtonSet = true;
		return this;
	}

	public void setPopUpView(View popUpView) {
		this.popUpView = popUpView;
	}

	/**
	 * Mirrors setNegativeButton. Called twice in a row, the second call shows the positive button
	 * with its saved params, but the negative button stays gone.
	 */
	public AlertPopUp setPositiveButton(String positiveButtonText, View.OnClickListener onClickListener) {
		Button positiveButton = (Button) popUpView.findViewById(R.id.positive_button);
		setButtonValues(positiveButton, positiveButtonText, onClickListener);
		Button negativeButton = (Button) popUpView.findViewById(R.id.negative_button);

		if (isButtonSet) {
			positiveButton.setLayoutParams(layoutParamsPositiveButton);
			negativeButton.setLayoutParams(layoutParamsNegativeButton);
			positiveButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setLayoutParams(centerLayout);
			negativeButton.setVisibility(View.GONE);
		}
		isButtonSet = true;

		return this;
	}

	/**
	 * A null title keeps the text from the layout or from an earlier call.
	 */
	public AlertPopUp setTitle(String title) {
		if (popUpView != null && title != null) {
			TextView titleView = (TextView) popUpView.findViewById(R.id.title);
			titleView.setText(title);
		}
		return this;
	}
}
