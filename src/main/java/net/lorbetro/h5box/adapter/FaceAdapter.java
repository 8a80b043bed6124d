/*
 * Supplies item views of face images from a list of Tag entries, each a single ImageView reused
 * through a holder kept as the view's tag. An entry whose resource id is face_del_icon shows the
 * delete icon with no background. An entry with an empty name gives an empty cell, and any other
 * entry shows its image and stores its Tag on the icon.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Tag;

public class FaceAdapter extends BaseAdapter {
	private List<Tag> faces;
	private LayoutInflater inflater;
	/**
	 * Taken from faces.size() in the constructor, so getCount keeps that size even if the list
	 * changes later.
	 */
	private int count = 0;

	class FaceHolder {
		public ImageView icon;
	}

	public FaceAdapter(Context ctx, List<Tag> faces) {
		inflater = LayoutInflater.from(ctx);
	    this.faces = faces;
	    count = faces.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceHolder holder;
		Tag faceTag = faces.get(position);

		if (convertView == null) {
			holder = new FaceHolder();
			convertView = inflater.inflate(R.layout.listview_item_face, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (FaceHolder) convertView.getTag();
		}

		// The delete entry is tested first, so it shows its icon even when its name is empty.
		if (faceTag.getResId() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(faceTag.getResId());

		} else if (TextUtils.isEmpty(faceTag.getName())) {
			// Clearing the image matters for recycled cells, which would otherwise keep a previous
			// face.
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);

		} else {
			holder.icon.setTag(faceTag);
			holder.icon.setImageResource(faceTag.getResId());
		}
		return convertView;
	}

}
