/*
 * Backs the gallery list with its own copy of the video items, binding each item to a row that
 * shows its thumbnail, title, date, MIME type, path and size. The current sort mode is stored in
 * mSorting. sort reorders the copy in place, and updateData replaces the copy and applies the
 * stored mode again, so the user's choice survives each reload. The sortBy methods toggle between
 * ascending and reversed order of their key and notify the list view to redraw. Item ids are
 * simply positions.
 */
package com.melvebex.videomatic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.media.VideoMediaItem;
import com.melvebex.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VideomaticGalleryListAdapter extends BaseAdapter
{
	// ########## Defines ##########
	private enum SORTING
	{
		NONE,
		DATE,
		DATE_INV,
		NAME,
		NAME_INV,
		SIZE,
		SIZE_INV
	}
	
	// ########## Vars & Objects ##########
    private Context mContext;
    private LayoutInflater mInflater;
    private SORTING mSorting = SORTING.NONE;
    
    private List<VideoMediaItem> mItems;
    
    // ########## Methods ##########
    public VideomaticGalleryListAdapter(Context context, List<VideoMediaItem> videos)
    {
    	Log.v(this, "VideomaticGalleryListAdapter()");
    	
    	mContext = context;
    	// Copies the list so that sort can reorder it and later changes to the caller's list do
    	// not reach the adapter.
    	mItems = Lists.newArrayList(videos);
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public void clear()
	{
		Log.v(this, "clear()");
		
		if (mItems != null)
		{
			mItems.clear();
		}
		notifyDataSetChanged();
	}
	
	public void reload()
	{
	}
    
    @Override
    public int getCount()
    {
        return mItems.size();
    }
    
	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Row views are recycled, so every field, including the thumbnail, is set on each call to
	 * overwrite data left by the previous item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// When convertView is not null, we can reuse it directly, there is no need to
		// re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.video_item_row, null);
		}
		
		ImageView thumb = (ImageView) convertView.findViewById(R.id.image);
		// The thumbnail source falls back in order: a stored thumbnail path loaded as a URI, then
		// a mini thumbnail looked up by the media id, then one extracted from the video file
		// itself.
		if (mItems.get(position).thumbPath != null)
		{
			Log.d(this, "Decoding from thumb path: " + mItems.get(position).thumbPath);
			thumb.setImageURI(Uri.parse(mItems.get(position).thumbPath));
		}
		else
		{
			Log.d(this, "Decoding from video id: " + mItems.get(position).id);
			Bitmap bitmap = VideoMediaHelper.GetMiniThumbFromVideo(mContext, mItems.get(position).id);
			if (bitmap == null)
			{
				Log.d(this, "Extracting from file path: " + mItems.get(position).filePath);
				bitmap = VideoMediaHelper.GetMiniThumbFromVideo(mItems.get(position).filePath);
			}
			// If both lookups return null, setImageBitmap(null) clears any image left from a
			// recycled row.
			thumb.setImageBitmap(bitmap);
		}
		
		TextView title = (TextView)convertView.findViewById(R.id.title);
		title.setText(mItems.get(position).title);
		
		TextView dateTaken = (TextView)convertView.findViewById(R.id.date_taken);
		dateTaken.setText(mItems.get(position).dateTaken);
		
		TextView mimeType = (TextView)convertView.findViewById(R.id.mime_type);
		mimeType.setText(mItems.get(position).mimeType);
		
		TextView filePath = (TextView)convertView.findViewById(R.id.file_path);
		filePath.setText(mItems.get(position).filePath);
		
		TextView fileSize = (TextView)convertView.findViewById(R.id.file_size);
		fileSize.setText(mItems.get(position).fileSize);
		
		return convertView;
	}
	
	public void sortByDate()
	{
		Log.v(this, "sortByDate()");
		
		// Toggles direction: from DATE, a second tap gives DATE_INV, and from any other mode,
		// including DATE_INV or NAME, it gives DATE.
		sort((mSorting == SORTING.DATE) ? SORTING.DATE_INV : SORTING.DATE);
		notifyDataSetChanged();
	}
	
	public void sortBySize()
	{
		Log.v(this, "sortBySize()");
		
		sort((mSorting == SORTING.SIZE) ? SORTING.SIZE_INV : SORTING.SIZE);
		notifyDataSetChanged();
	}
	
	public void sortByName()
	{
		Log.v(this, "sortByName()");
		
		sort((mSorting == SORTING.NAME) ? SORTING.NAME_INV : SORTING.NAME);
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the mode before sorting so updateData can apply it again; callers must call
	 * notifyDataSetChanged themselves. Collections.sort is stable, so items that compare equal
	 * keep their previous relative order.
	 */
	public void sort(SORTING sorting)
	{
		mSorting = sorting;
		
		switch (mSorting)
		{
			case DATE:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						// Items with a date come before items without one, e.g. dates [2, null, 5]
						// sort to [2, 5, null]; two undated items compare equal.
						return (lhs.dateTakenInMsecs != null) &&
				               (rhs.dateTakenInMsecs != null) ?
				            	lhs.dateTakenInMsecs.compareTo(rhs.dateTakenInMsecs) : 
				            		(lhs.dateTakenInMsecs != null) ? -1 : (rhs.dateTakenInMsecs != null) ? 1 : 0;
					}
				});
				break;
			case DATE_INV:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						// Exact reverse of DATE, so undated items come first, e.g. [2, null, 5]
						// becomes [null, 5, 2].
						return (rhs.dateTakenInMsecs != null) &&
				               (lhs.dateTakenInMsecs != null) ?
				            	rhs.dateTakenInMsecs.compareTo(lhs.dateTakenInMsecs) : 
				            		(rhs.dateTakenInMsecs != null) ? -1 : (lhs.dateTakenInMsecs != null) ? 1 : 0;
					}
				});
				break;
			case NAME:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						return lhs.title.compareTo(rhs.title);
					}
				});
				break;
			case NAME_INV:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						return rhs.title.compareTo(lhs.title);
					}
				});
				break;
			case SIZE:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						return lhs.fileSizeInBytes.compareTo(rhs.fileSizeInBytes);
					}
				});
				break;
			case SIZE_INV:
				Collections.sort(mItems, new Comparator<VideoMediaItem>()
				{
					@Override
					public int compare(VideoMediaItem lhs, VideoMediaItem rhs)
					{
						return rhs.fileSizeInBytes.compareTo(lhs.fileSizeInBytes);
					}
				});
				break;
			// NONE leaves the list in the order it was supplied.
			default:
				break;
		}
	}
	
	public void updateData(List<VideoMediaItem> videos)
	{
		Log.v(this, "updateData()");
		
		// A fresh copy replaces the old list, then the stored mode is applied. For example, after
		// sortBySize, newly loaded items appear already ordered by size.
		mItems = Lists.newArrayList(videos);
		sort(mSorting);
		notifyDataSetChanged();
	}
}
