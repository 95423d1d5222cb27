/*
 * Groups the plain data and view-holder types behind the playback file lists. The holder classes
 * only cache widget references for adapter rows, while the item classes carry display text,
 * selection flags and file names. The comparable ones sort in descending order: MediaItem by
 * title, MultiKeyItem and NumberSortKey by numeric value.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PlaybackListModels {
    /**
     * A MediaItem that also carries start and end time strings; its sort order is inherited, by
     * title only.
     */
    public static class ExtendedMediaItem extends MediaItem {
        public String endTime = "";
        public String startTime = "";

        public ExtendedMediaItem(String startTime, String endTime, String title, String date, String fileName) {
            super(title, date, fileName);
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public static final class GridViewHolder {
        public TextView subtitleView;
        public TextView titleView;
        public CheckBox checkBox;
        public ImageView thumbnailView;
        public ProgressBar progressBar;
    }

    public static final class IndexedString {
        public int index = 0;
        public String label = "";
        public int sortOrder = 1;

        public IndexedString(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }

    public static final class ListViewHolder {
        public TextView labelView;
        public CheckBox checkBox;
    }

    public static class MediaItem implements Comparable<Object> {
        public Bitmap thumbnail;
        public String title = "";
        public String date = "";
        public String fileName = "";
        public String thumbnailFileName = "";
        public boolean selected = false;
        public boolean highlighted = false;

        public MediaItem(String title, String date, String fileName) {
            this.title = title;
            this.date = date;
            this.fileName = fileName;
            // Every occurrence of mp4 is replaced, not just the extension: clip.mp4 gives
            // clip.jpg, and mp4_a.mp4 gives jpg_a.jpg.
            this.thumbnailFileName = fileName.replace("mp4", "jpg");
        }

        @Override
        public int compareTo(Object object) {
            // Comparing the other title against this one reverses the order, so sorting runs Z to
            // A, ignoring case; the argument must be a MediaItem.
            return ((MediaItem) object).title.compareToIgnoreCase(this.title);
        }
    }

    public static final class MultiKeyItem implements Comparable<Object> {
        public String first = "";
        public String second = "";
        public String third = "";
        public boolean checked = false;

        public MultiKeyItem(String key1, String key2, String key3) {
            this.first = key1;
            this.second = key2;
            this.third = key3;
        }

        @Override
        public final int compareTo(Object obj) {
            MultiKeyItem another = (MultiKeyItem) obj;
            // Keys are compared in turn and parsed only when they differ, so equal keys need not
            // be numeric while differing ones must parse as ints. With first keys 3 and 5 the
            // result is 5 - 3 = 2, so 3 sorts after 5.
            if (!this.first.equals(another.first)) {
                return Integer.parseInt(another.first) - Integer.parseInt(this.first);
            }
            if (!this.second.equals(another.second)) {
                return Integer.parseInt(another.second) - Integer.parseInt(this.second);
            }
            return !this.third.equals(another.third) ? Integer.parseInt(another.third) - Integer.parseInt(this.third) : 0;
        }
    }

    public static final class NumberSortKey implements Comparable<Object> {
        public String value = "";
        public boolean selected = false;

        public NumberSortKey(String key) {
            this.value = key;
        }

        @Override
        public final int compareTo(Object object) {
            // Descending numeric order: comparing 2 with 10 returns 10 - 2 = 8, so 10 sorts before
            // 2, unlike plain string order.
            return Integer.parseInt(((NumberSortKey) object).value) - Integer.parseInt(this.value);
        }
    }

    public static final class RowViewHolder {
        public TextView labelView;
        public CheckBox checkBox;
    }
}
