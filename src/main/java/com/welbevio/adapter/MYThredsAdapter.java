/*
 * Renders posts as feed rows with author, date, text, optional address, share and comment counts,
 * an image grid and the post's comments inline. getView collects every ImageView it fills, with
 * its URL, into one list (author avatar, post images, comment avatars) and submits that list as a
 * single MyGetImageThread task on a one-thread pool. Post images come from a shared pool of reused
 * ImageViews. Several views take the post's baskId, parsed to an int, as their view id, and the
 * shared click listeners read that id to know which post was tapped. A context that is an
 * AndIRelated gets a different layout with an extra comment button.
 */
package com.welbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.serchwobian.SendCommentsActivity;
import com.welbevio.activity.showimage.ShowImage;
import com.welbevio.activity.tabs.AndIRelated;
import com.welbevio.bean.Comment;
import com.welbevio.bean.PYOGA;
import com.welbevio.service.impl.MyTrendsServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MYThredsAdapter extends BaseAdapter {
	ExecutorService threadPool = Executors.newFixedThreadPool(1);
	private List<PYOGA> list;
	private LayoutInflater mInflater;
	/**
	 * The pool cycles through a fixed set of views, so a view handed out here may be pulled from a
	 * row drawn earlier.
	 */
	MyImageViewsPool imageViewsPool;
	/**
	 * The three listeners are built once and shared by every row; they keep no row state and take
	 * the post id from the clicked view.
	 */
	OnCommentLLClick onCommentLLClick;
	OnCommentClick onCommentClick;
	onShareClickListener onShareClickListener;
	private Context context;
	MyTrendsServiceImpl mtsi;
	/**
	 * Filled in getView, keyed by the baskId string, holding that post's image URL list.
	 */
	HashMap<String, Object> hmImages = new HashMap<String, Object>();



	@Override
	public int getCount() {
		return list.size();
	}

	public Object getItem(int postion) {
		return list.get(postion);
	}

	public long getItemId(int postion) {
		return postion;
	}

	public MYThredsAdapter(Context context, List<PYOGA> list) {
		super();
		this.context = context;
		mtsi = new MyTrendsServiceImpl(context);
		imageViewsPool = new MyImageViewsPool(context);
		this.list = list;
		mInflater = LayoutInflater.from(context);
		onCommentClick = new OnCommentClick();
		onShareClickListener = new onShareClickListener();
		onCommentLLClick=new OnCommentLLClick();
	}

	/**
	 * button is looked up only when the AndIRelated layout is inflated, so it stays null in
	 * holders from the other layout.
	 */
	static class ViewHolder {
		public TextView adress,commentCount,shareTimes;
		public LinearLayout adressf;
		public ImageView adressi;
		public Button button;
		public TextView transmit, transmitMsg, name, createDate, info;
		public ImageView tx1;
		public RelativeLayout images;
		public RelativeLayout comments;
		public LinearLayout transmitLayout;
	}
	
	/**
	 * Adds one entry under the keys "iv" and "url", the shape MyGetImageThread is given.
	 */
	private void addImageTolist(List<HashMap<String, Object>> list,
			ImageView iv, String url) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("iv", iv);
		hm.put("url", url);
		list.add(hm);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Gathers every view and URL this row needs, so one background task loads them all at the
		// end.
		List<HashMap<String, Object>> listTp = new ArrayList<HashMap<String, Object>>();

		// Any exception while binding is printed and the view is returned as bound so far; a
		// failure before inflation returns null.
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// The layout is chosen by the context's type, and only that layout's button is
				// looked up.
				if (context instanceof AndIRelated) {
					convertView = mInflater.inflate(
							R.layout.tabsitem_and_i_related_item, null);
					viewHolder.button= (Button) convertView.findViewById(R.id.button);
				} else {
					convertView = mInflater.inflate(R.layout.my_trends_item,
							null);
				}
				viewHolder.transmit = (TextView) convertView
						.findViewById(R.id.transmit);
				viewHolder.transmitMsg = (TextView) convertView
						.findViewById(R.id.transmitMsg);
				viewHolder.transmitLayout = (LinearLayout) convertView
						.findViewById(R.id.transmitLayout);
				viewHolder.tx1 = (ImageView) convertView.findViewById(R.id.tx1);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.createDate = (TextView) convertView
						.findViewById(R.id.createDate);
				viewHolder.info = (TextView) convertView.findViewById(R.id.info);
				viewHolder.images = (RelativeLayout) convertView
						.findViewById(R.id.images);
				viewHolder.comments = (RelativeLayout) convertView
						.findViewById(R.id.comments);
				viewHolder.commentCount = (TextView) convertView
						.findViewById(R.id.commentCount);
				viewHolder.shareTimes = (TextView) convertView
						.findViewById(R.id.shareTimes);
				viewHolder.adressf= (LinearLayout) convertView
						.findViewById(R.id.adressf);
				viewHolder.adress= (TextView) convertView
						.findViewById(R.id.adress);
				viewHolder.adressi= (ImageView) convertView
						.findViewById(R.id.adressi);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PYOGA pyoga = list.get(position);

			// For flags other than 1 the share label, name and listener a recycled view had are cleared.
			if (pyoga.getBaskFlag() == 1) {
				viewHolder.transmit.setText("分享:");
				viewHolder.transmitMsg.setText(""+pyoga.getBeShareName());
				viewHolder.transmitMsg.setOnClickListener(new ShareUserOnclicklistener(pyoga.getBeShareId()));
			} else {
				viewHolder.transmit.setText("");
				viewHolder.transmitMsg.setText("");
				viewHolder.transmitMsg.setOnClickListener(null);
			}

			viewHolder.name.setText("" + pyoga.getPersonName());
			viewHolder.createDate.setText(""
					+ Tools.getTime(pyoga.getDate(), 4));
			viewHolder.info.setText("" + pyoga.getMessage());
			viewHolder.commentCount.setText("" + pyoga.getCommentCount());
			viewHolder.shareTimes.setText("" + pyoga.getShareTimes());
			String adress=pyoga.getAdress();
			Log.d("tt", "adress;;;;;;"+adress);
			// A null or empty address clears both the text and the icon, so a recycled row does
			// not keep the previous post's address.
			if(adress==null||"".equals(adress)){
				viewHolder.adress.setText("");
				viewHolder.adressi.setImageBitmap(null);
			}
			else{
				viewHolder.adressi.setImageResource(R.drawable.pyoga_local);
				viewHolder.adress.setText(""+adress);
			}
			addImageTolist(listTp, viewHolder.tx1, pyoga.getPersonUrl());
			
			// baskId must be a numeric string; otherwise parseInt throws and the outer catch ends
			// binding. The post id stored as the view id is what the share and comment listeners
			// read back.
			viewHolder.shareTimes.setId(Integer.parseInt(pyoga.getBaskId()));
			viewHolder.commentCount.setId(Integer.parseInt(pyoga.getBaskId()));
			
			if (context instanceof AndIRelated) {
				viewHolder.button.setId(Integer.parseInt(pyoga.getBaskId()));
				viewHolder.button.setOnClickListener(onCommentClick);
			}
			viewHolder.shareTimes.setOnClickListener(onShareClickListener);
			viewHolder.commentCount.setOnClickListener(onCommentClick);
			List<String> imageUrls = pyoga.getListImages();
			hmImages.put(pyoga.getBaskId() + "", imageUrls);
			// A new image container is built on every bind, and removeAllViews below drops
			// whatever a recycled row held.
			LinearLayout ll2 = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll2.setLayoutParams(lp);
			ll2.setOrientation(LinearLayout.VERTICAL);
			addPyogaImage(Integer.parseInt(pyoga.getBaskId()), listTp, ll2,
					imageUrls);
			viewHolder.images.removeAllViews();
			viewHolder.images.addView(ll2);
			
			List<Comment> listC = pyoga.getListComment();
			// The layout is created even with no comment list, so the comments area always
			// receives a child, empty in that case.
			LinearLayout ll = new LinearLayout(context);
			if (listC != null) {
				
				ll.setLayoutParams(lp);
				
				ll.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i <listC.size(); i++) {
					Comment c =  listC.get(i);
					
					// The background is set only when at least one comment exists.
					if (i==0) {
						ll.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
					}
					View commentV = mInflater.inflate(
							R.layout.person_pyoga_item_item, null);
					ImageView txV = (ImageView) commentV.findViewById(R.id.tx);
					TextView nameV = (TextView) commentV
							.findViewById(R.id.name);
					TextView msgV = (TextView) commentV.findViewById(R.id.msg);
					TextView createDateV = (TextView) commentV
							.findViewById(R.id.createDate);
					createDateV.setText(""
							+ Tools.getTime(c.getDate(), 4));
					nameV.setText(""
							+ c.getNickname());
					msgV.setText(""
							+ c.getContent());
					addImageTolist(listTp, txV, c.getUrl());
					myAddView(ll, commentV);
					// Dividers go only between comments; for example, 3 comments get 2 lines.
					if (i != listC.size()-1) {
						Tools.addLine(context, ll);
					}
				}
				ll.setId(Integer.parseInt(pyoga.getBaskId()));
				ll.setOnClickListener(onCommentLLClick);
			}
			viewHolder.comments.removeAllViews();
			viewHolder.comments.addView(ll);

			// One task per getView call loads the avatar, post images and comment avatars
			// together.
			threadPool.execute(new MyGetImageThread(context, listTp, null, 0,
					true));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Opens the image viewer with the post's full URL list and the index of the tapped image.
	 */
	class OnImageViewClick implements View.OnClickListener {
		String filename;
		int item;
		List<String> listTp;

		public OnImageViewClick(String filename, List<String> listTp, int item) {
			super();
			this.filename = filename;
			this.listTp = listTp;
			this.item = item;
		}

		public void onClick(View v) {
			ShowImage.startImageActivity(context, filename, listTp, item);
		}

	}
	class onShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The share is refused when the list belongs to MyPYOGAActivity.
			if (context instanceof MyPYOGAActivity) {
				MyDialog md = new MyDialog();
				md.requestDialog(context, "不可以分享自己的晒一晒",false);
			}else{
				// v is the share count view, whose id was set to the post id in getView.
				int baskId = v.getId();
				mtsi.sharePyoga(baskId + "");
				// The count rises at once on the clicked row, before the reply arrives.
				TextView tv = (TextView) v;
				// The displayed count must be a plain integer for this parse to work.
				int shareCount = Integer.parseInt(tv.getText().toString());
				shareCount++;
				tv.setText(shareCount + "");
				// Kept in the row's post too, so a redrawn row shows the new count.
				for (PYOGA p : list)
					if (p.getBaskId().equals(baskId + ""))
						p.setShareTimes(shareCount + "");
			}
		}

	}

	class OnCommentClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, SendCommentsActivity.class);
			// v.getId() is the post id, set either on the comment count view or on the AndIRelated
			// button.
			intent.putExtra("commentId", v.getId());
			((Activity)context).startActivityForResult(intent, 1);

		}
	}
	class OnCommentLLClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, CommentsActivity.class);
			intent.putExtra("type", 1);
			// The comment list layout carries the post id as its view id, set in getView.
			intent.putExtra("pyogaId", v.getId());
			context.startActivity(intent);
		}
	}
	private void myAddView(ViewGroup parent, View v) {
		parent.addView(v);
	}

	/**
	 * One image gets a single 250x250 view; more go in rows of three weighted 80x100 views. For
	 * example, 5 images give an empty layout first, then a row of 3, then a row of 2 plus 1 blank
	 * filler; a full last row gets none.
	 */
	public void addPyogaImage(int baskId, List<HashMap<String, Object>> listTx,
			LinearLayout imageLyaout, List<String> iamge_url) {
		// Zero images add nothing to the layout.
		int imageCount = iamge_url.size();
		if (imageCount == 1) {
			ImageView iv = this.getImageView();
			iv.setLayoutParams(new LinearLayout.LayoutParams(250, 250));
			myAddView(imageLyaout, iv);
			addImageTolist(listTx, iv, iamge_url.get(0));
			iv.setOnClickListener(new OnImageViewClick(iamge_url.get(0),
					iamge_url, 0));
		} else if (imageCount != 0) {
			LinearLayout ll = new LinearLayout(context);

			// k counts from 1, so each time (k - 1) is a multiple of 3 (k = 1, 4, 7) the current
			// row is added and a new one started.
			for (int k = 1; k < imageCount + 1; k++) {

				if ((k - 1) % 3 == 0) {
					imageLyaout.addView(ll);
					ll = new LinearLayout(context);
				}
				ImageView iv = this.getImageView();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 100, 1f);
				lp.setMargins(5, 0, 0, 0);
				iv.setLayoutParams(lp);

				myAddView(ll, iv);
				addImageTolist(listTx, iv, iamge_url.get(k - 1));
				// Only images in a multi-image grid take the post id as their view id.
				iv.setId(baskId);
				iv.setOnClickListener(new OnImageViewClick(iamge_url.get(k - 1),
						iamge_url, k - 1));

				if (k == imageCount) {
					// Fillers pad the last row to three slots so weighted widths stay equal; k = 4
					// gives (3 - 1) % 3 = 2 fillers and k = 6 gives 0.
					int fillerCount = (3 - k % 3) % 3;
					for (int o = 0; o < fillerCount; o++) {
						ImageView filler = new ImageView(context);
						filler.setLayoutParams(new LinearLayout.LayoutParams(80,
								100, 1f));
						ll.addView(filler);
					}
					imageLyaout.addView(ll);
				}
			}
		}
	}
	/**
	 * The placeholder is reset because a pooled view may still hold an image from an earlier row.
	 */
	private ImageView getImageView() {
		ImageView iv = imageViewsPool.getItem();
		iv.setImageResource(R.drawable.tx);
		return iv;
	}
	/**
	 * Opens the profile of the user whose post was shared, passing that user's id as the
	 * "personId" extra.
	 */
	class ShareUserOnclicklistener implements View.OnClickListener {
		int userid;

		public ShareUserOnclicklistener(int userid) {
			super();
			this.userid = userid;
		}

		@Override
		public void onClick(View v) {
			ControllActivity.personActivity(context,
					PersonInformActivity.class, "personId", userid + "");
		}
	}
}
