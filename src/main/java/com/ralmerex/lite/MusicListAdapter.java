/*
 * Supplies one TextView row per MusicFile showing its name and paints the row chosen through
 * selectItem red. The list is held by reference, so clear empties the caller's list as well.
 * Neither selectItem nor clear calls notifyDataSetChanged, so callers must refresh the list
 * themselves.
 */
package com.ralmerex.lite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.lite.media.MusicFile;

import java.util.List;

/**
 * music list adapter
 *
 */
public class MusicListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MusicFile> mMusicFiles;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int mPosition;
	
	public MusicListAdapter(Context context, List<MusicFile> musicFiles) {
		mContext = context;
		mMusicFiles = musicFiles;
		mInflater = LayoutInflater.from(mContext);
		mPosition = -1;
	}
	
	@Override
	public int getCount() {
		return mMusicFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// The inflated root is cast to TextView and cached in the view's tag, so the row layout's
		// root must be a TextView.
		if (convertView == null) { 
			viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.music_list_item, null);
            viewHolder.textView = (TextView) view;
            view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		viewHolder.textView.setText(mMusicFiles.get(position).getName());
		// Both branches set a background so that a recycled row does not keep the red highlight.
		if (mPosition == position) {
			view.setBackgroundColor(Color.RED);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
	
	public void selectItem(int position) {
		mPosition = position;
	}
	
	public void clear() {
		mMusicFiles.clear();
	}
		
	private class ViewHolder {
		TextView textView;
	}

}
