/*
 * Shows one tutorial page whose content comes from a TutorialData passed in the fragment
 * arguments. onCreate reads the data, its template type and optional typeface asset paths.
 * onCreateView then inflates one of three layouts by that type, binds the view fields, applies the
 * phone-landscape image rule and sets the typefaces. populateData copies the image, title,
 * description and title drawable into whichever views exist; it runs from onResume and whenever
 * setUserVisibleHint reports the page visible. The view fields stay null until onCreateView, so
 * every method that touches them checks for null.
 */
package de.briredex.videoplayer.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.model.TutorialData;

import mivevan.kh;

/**
 * Tutorial Fragment class for template call
 */
public class TutorialFragment extends kh {
    /**
     * Type Illustration template.
     */
    public static final int TEMPLATE_TYPE_ILLUSTRATION = 1;

    /**
     * Type Photographic template.
     */
    public static final int TEMPLATE_TYPE_PHOTOGRAPHIC = 2;

    /**
     * Type Logo template.
     */
    public static final int TEMPLATE_LOGO = 3;

    public static String FRAGMENT_TYPE_KEY = "fragment_type_key";

    ImageView ivImage;
    TextView tvTitle, tvDescription;
    ImageView ivTitleImage;
    LinearLayout backgroundImage;
    TutorialData tutorialData;
    /**
     * Copied from the tutorial data in onCreate; it picks the layout in onCreateView and limits
     * the landscape hiding rule to the illustration template.
     */
    int type;
    private Context context;

    private String titleTypeface;
    private String descTypeface;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the two-argument setTextViewTypeface, so that method must only be called after
        // the fragment is attached.
        this.context = context;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setImageVisibilityOnLandscapeOrientation(newConfig);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must hold a parcelable under "tutorial_data_key"; if it is absent,
        // tutorialData is null and the next line throws.
        tutorialData = bundle.getParcelable("tutorial_data_key");
        type = tutorialData.getTemplateType();
        // Both typeface paths are optional, but onCreateView applies them only when both are
        // present.
        titleTypeface = bundle.getString("titleTypeface");
        descTypeface = bundle.getString("descTypeface");
    }

    @Override public void onResume() {
        super.onResume();
        populateData();
    }

    @SuppressWarnings("deprecation")
    public void populateData() {
        // populateData can run through setUserVisibleHint before onCreateView has bound any views,
        // hence the per-view null checks.
        if (tutorialData != null) {
            if (ivImage != null) {
                // A drawable id of -1 means the page has no image, so the image view is hidden.
                if (tutorialData.getDrawableId() != -1) {
                    // The condition reduces to "tablet or portrait". For a phone in landscape the
                    // view is left as it is, which is hidden for the illustration template by
                    // setImageVisibilityOnLandscapeOrientation.
                    if (getResources().getBoolean(R.bool.isTablet) ||
                            (!getResources().getBoolean(R.bool.isTablet) &&
                                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        ivImage.setVisibility(View.VISIBLE);
                        ivImage.setImageResource(tutorialData.getDrawableId());
                    }
                } else {
                    ivImage.setVisibility(View.GONE);
                }
            }

            final String title = tutorialData.getTitle();
            if (tvTitle != null) {
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }

            if (tvDescription != null) {
                // A spannable description is preferred and set with BufferType.SPANNABLE so its
                // spans are kept; otherwise the plain description is used.
                if (tutorialData.getSpannableDescription() != null) {
                    tvDescription.setText(tutorialData.getSpannableDescription(), TextView.BufferType.SPANNABLE);
                } else {
                    tvDescription.setText(tutorialData.getDescription());
                }
            }

            Drawable drawable = null;
            if (tutorialData.getTitleDrawableId() != -1) {
                // Below Lollipop only the deprecated one-argument getDrawable exists, which the
                // SuppressWarnings on this method covers; from Lollipop on, the themed overload is
                // called with a null theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(tutorialData.getTitleDrawableId());
                } else {
                    drawable = getResources().getDrawable(tutorialData.getTitleDrawableId(), null);
                }
            }

            // The title image is replaced only when a drawable was resolved; otherwise the
            // layout's own image stays.
            if (ivTitleImage != null && drawable != null) {
                ivTitleImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Acts only on phones showing the illustration template. Tablets and the other templates keep
     * the image visible in either orientation.
     */
    public void setImageVisibilityOnLandscapeOrientation(Configuration newConfig) {
        // Checks the orientation of the screen
        if (ivImage != null && !getResources().getBoolean(R.bool.isTablet)
                && type == TEMPLATE_TYPE_ILLUSTRATION) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ivImage.setVisibility(View.GONE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the content each time the page becomes visible to the user, not only on
        // resume.
        if (isVisibleToUser) {
            populateData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // type must be one of the three template constants; for any other value view stays null.
        switch (type) {
            case TEMPLATE_TYPE_ILLUSTRATION:
                view = inflater.inflate(R.layout.illustration_template, null);
                break;
            case TEMPLATE_TYPE_PHOTOGRAPHIC:
                view = inflater.inflate(R.layout.photographic_template, null);
                break;
            case TEMPLATE_LOGO:
                view = inflater.inflate(R.layout.logo_template, null);
                break;
        }

        // findViewById returns null for any id missing from the chosen layout, which populateData
        // and setTextViewTypeface tolerate.
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        ivTitleImage = (ImageView) view.findViewById(R.id.iv_title_image);
        backgroundImage = (LinearLayout) view.findViewById(R.id.image_holder);

        // Applies the orientation rule for the current configuration at creation, because
        // onConfigurationChanged only covers later changes.
        setImageVisibilityOnLandscapeOrientation(getResources().getConfiguration());

        if (titleTypeface != null && descTypeface != null) {
            // These locals shadow the path fields, so the fields are read through this; both fonts
            // are loaded from the activity's assets.
            Typeface titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), this.titleTypeface);
            Typeface descTypeface = Typeface.createFromAsset(getActivity().getAssets(), this.descTypeface);

            tvTitle.setTypeface(titleTypeface);
            tvDescription.setTypeface(descTypeface);
        }

        return view;
    }

    /**
     * Replaces the title image's layout params with new RelativeLayout params sized in pixels,
     * dropping any rules and margins it had. Its parent must therefore be a RelativeLayout, and
     * this must only run after onCreateView.
     */
    public void setLogoImageDimension(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        ivTitleImage.setLayoutParams(params);
    }

    public void setTextViewTypeface(String title, String description) {
        // Each typeface is loaded from assets even when its view is null, so a wrong path still
        // fails here.
        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), title);
        if (tvTitle != null) {
            tvTitle.setTypeface(titleTypeface);
        }
        Typeface descriptionTypeface = Typeface.createFromAsset(context.getAssets(), description);
        if (tvDescription != null) {
            tvDescription.setTypeface(descriptionTypeface);
        }
    }

    /**
     * Same as the two-argument version, but it reads assets from the given activity instead of the
     * context stored in onAttach.
     */
    public void setTextViewTypeface(String title, String desc, Activity activity) {
        Typeface titleTypeface = Typeface.createFromAsset(activity.getAssets(), title);
        if (tvTitle != null) {
            tvTitle.setTypeface(titleTypeface);
        }
        Typeface descriptionTypeface = Typeface.createFromAsset(activity.getAssets(), desc);
        if (tvDescription != null) {
            tvDescription.setTypeface(descriptionTypeface);
        }
    }
}
