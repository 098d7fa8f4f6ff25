/*
 * Feeds a list of photo strings into list rows: each row inflates instagram_image_view and passes
 * the string at its position, the row's ImageView and an AnimateFirstDisplayListener to
 * mImageLoader. The constructor prepares mImageLoader once, and setData swaps the backing list.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.b.f_2;
import com.b.a.b.g_2;
import com.b.a.b.i;
import com.belrorio.login.InstagramActivity.AnimateFirstDisplayListener;
import com.belrorio.login.R;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter{

	private ArrayList<String> mPhotoList;
	private Context mContext;
	private f_2 mImageLoader;
	private AnimateFirstDisplayListener mAnimator;
	private final LayoutInflater mInflater;
	
	public PhotoListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		d_2 options = new e_2()
			.a(R.drawable.cancel)
			.b(R.drawable.cancel)
			.c(R.drawable.cancel)
			.a()
			.b()
			.d()
			.e();
		
		g_2 loaderConfig = new i(mContext)
			.a()
			.a(options)
			.b();
		
		// The options and loaderConfig built above are applied to the object f_2.a() returns
		// before any row is bound.
		mImageLoader = f_2.a();
		mImageLoader.a(loaderConfig);
		
		mAnimator = new AnimateFirstDisplayListener();
	}
	
	public void setData(ArrayList<String> photoList){
		mPhotoList = photoList;
	}
	@Override
	public int getCount() {
		// Before setData is called the list is null, and it counts as zero rows rather than
		// throwing.
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.instagram_image_view, parent,false);
			// The ImageView is kept as a tag under R.id.owned_image, so recycled rows reuse it
			// without another findViewById.
			convertView.setTag(R.id.owned_image,convertView.findViewById(R.id.owned_image));
		}
		
		ImageView photoImageView = (ImageView) convertView.getTag(R.id.owned_image);
		mImageLoader.a(mPhotoList.get(position), photoImageView, mAnimator);
			
		return convertView;
	}

}
