/*
 * Carries the content of one tutorial page and can pass between Android components as a
 * Parcelable. It holds drawable ids for title, image and background, a title, a description kept
 * either as plain text or as a Spannable, and a template type. Constructors without templateType
 * use 0. Only the plain fields travel through a Parcel: writeToParcel and the private Parcel
 * constructor use the same fixed order, so a copy rebuilt by CREATOR has no Spannable description.
 */
package de.briredex.videoplayer.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

public class TutorialData implements Parcelable
{

    private int imageBackgroundId;
    private int drawableId;
    private String title;
    private String description;
    private int titleDrawableId;
    private int templateType;


    /**
     * Set only by the Spannable constructors, which leave description null; the String
     * constructors leave this null, so a reader may need to check both getters.
     */
    private Spannable spannableDescription;

    public TutorialData(int titleDrawableId, int drawableId, int imageBackgroundId, String title, String description)
    {
        this(titleDrawableId, drawableId, imageBackgroundId, title, description, 0);
    }

    public TutorialData(int titleDrawableId, int drawableId, int imageBackgroundId, String title, String description, int templateType)
    {
        this.drawableId = drawableId;
        this.title = title;
        this.imageBackgroundId = imageBackgroundId;
        this.description = description;
        this.titleDrawableId = titleDrawableId;
        this.templateType = templateType;
    }

    public TutorialData(int titleDrawableId, int drawableId, int imageBackgroundId, String title, Spannable description)
    {
        this(titleDrawableId, drawableId, imageBackgroundId, title, description, 0);
    }

    public TutorialData(int titleDrawableId, int drawableId, int imageBackgroundId, String title, Spannable description, int templateType)
    {
        this.drawableId = drawableId;
        this.title = title;
        this.imageBackgroundId = imageBackgroundId;
        this.titleDrawableId = titleDrawableId;
        this.templateType = templateType;
        this.spannableDescription = description;
    }

    /**
     * Reads in exactly the order writeToParcel writes: drawableId, titleDrawableId,
     * imageBackgroundId, title, description, templateType. Changing one side without the other
     * shifts every later value.
     */
    private TutorialData(Parcel parcel)
    {
        drawableId = parcel.readInt();
        titleDrawableId = parcel.readInt();
        imageBackgroundId = parcel.readInt();
        title = parcel.readString();
        description = parcel.readString();
        templateType = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getDescription()
    {
        return description;
    }

    public int getDrawableId()
    {
        return drawableId;
    }

    public int getImageBackgroundId()
    {
        return imageBackgroundId;
    }

    public Spannable getSpannableDescription()
    {
        return spannableDescription;
    }

    public int getTemplateType()
    {
        return templateType;
    }

    public String getTitle()
    {
        return title;
    }

    public int getTitleDrawableId()
    {
        return titleDrawableId;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDrawableId(int drawableId)
    {
        this.drawableId = drawableId;
    }

    public void setImageBackgroundId(int imageBackgroundId)
    {
        this.imageBackgroundId = imageBackgroundId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTitleDrawableId(int titleDrawableId)
    {
        this.titleDrawableId = titleDrawableId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // drawableId comes before titleDrawableId here, unlike in the constructor parameters;
        // spannableDescription is not written.
        dest.writeInt(drawableId);
        dest.writeInt(titleDrawableId);
        dest.writeInt(imageBackgroundId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(templateType);
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to allocate typed arrays of the
     * requested size.
     */
    public static final Parcelable.Creator<TutorialData> CREATOR = new Parcelable.Creator<TutorialData>()
    {
        @Override
        public TutorialData createFromParcel(Parcel parcel)
        {
            return new TutorialData(parcel);
        }

        @Override
        public TutorialData[] newArray(int size)
        {
            return new TutorialData[size];
        }
    };

}
