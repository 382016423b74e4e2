/*
 * Supplies the image grid for the built-in image picker: each position shows one drawable resource
 * from an int array, and the one position equal to selected_index gets a gray background. The
 * adapter is Parcelable, so its activity can save it in onSaveInstanceState and rebuild it through
 * CREATOR. Only the images array and selected_index go into the parcel, written and read in the
 * same order.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class Build_in_images_adapter extends BaseAdapter implements Parcelable {
    /**
     * Set only by the public constructor; the parcel constructor leaves it null, so getView takes
     * its context from the parent instead.
     */
    private Context mContext;
    /**
     * Resource ids in grid order; position i in the grid shows images[i], so getCount is its
     * length.
     */
    private int[] images = null;
    /**
     * Position drawn with the gray background; -1 matches no position, so every cell is
     * transparent.
     */
    private int selected_index = -1;

    // Копирует переданный список ресурсов изображений
    public Build_in_images_adapter(Context c, int[] i, int selected_index) {
        mContext = c;
        // Element-by-element copy, so later changes to the caller's array do not change the grid;
        // a null array throws at i.length.
        images = new int[i.length];
        for(int idx=0; idx < images.length; idx++)
            images[idx] = i[idx];
        this.selected_index = selected_index;
    }
    // Parcelable
    protected Build_in_images_adapter(Parcel in) {
        // Must read in the same order writeToParcel writes: the int array first, then the index.
        images = in.createIntArray();
        selected_index = in.readInt();
    }
    // Parcelable
    public static final Creator<Build_in_images_adapter> CREATOR = new Creator<Build_in_images_adapter>() {
        @Override
        public Build_in_images_adapter createFromParcel(Parcel in) {
            return new Build_in_images_adapter(in);
        }
        @Override
        public Build_in_images_adapter[] newArray(int size) {
            return new Build_in_images_adapter[size];
        }
    };
    // view Built_in_images_selector_Activity
    public int getCount() {
        return images.length;
    }
    // view Built_in_images_selector_Activity
    public Object getItem(int position) {
        return null;
    }
    // view Built_in_images_selector_Activity
    public long getItemId(int position) {
        return 0;
    }
    // view Built_in_images_selector_Activity
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled convertView already has its size, scale type and padding, so only new views
        // need them.
        if (convertView == null) {
            // The grid's own context: an adapter restored from a parcel has no mContext.
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        }
        else
        {
            imageView = (ImageView) convertView;
        }
        // Both branches set the background because a recycled view may still carry the gray from
        // an earlier selected position.
        if(selected_index == position)
            imageView.setBackgroundColor(Color.GRAY);
        else
            imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageResource(images[position]);
        return imageView;
    }
    // view Parcelable
    @Override
    public int describeContents() {
        return 0;
    }
    // view Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor; reordering one side
        // without the other swaps the values.
        dest.writeIntArray(images);
        dest.writeInt(selected_index);
    }
    // view Built_in_images_selector_Activity
    public void set_select_index(int index)
    {
        selected_index = index;
    }
}
