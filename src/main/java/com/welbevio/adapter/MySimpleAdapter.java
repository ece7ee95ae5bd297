/*
 * Adapts a list of maps to list rows. Each new row is inflated from a layout resource, and the
 * child views named by the `to` ids are looked up once and kept as an array in the row's tag. Each
 * getView call then fills those views from the row's map through the matching `from` keys. The
 * type of each view decides how its value is bound: ViewBinder first, then checkable, text, rating
 * bar, image, RelativeLayout (which takes a View from the data) and LinearLayout (which builds
 * sub-rows from a JSON array). String image values are passed to MyGetImageThread on a
 * single-thread pool owned by the adapter.
 */
package com.welbevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.R;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySimpleAdapter extends SimpleAdapter {

	/**
	 * Used to inflate the nested comment rows, to test for CommentsActivity and to build the image
	 * tasks.
	 */
	Context context;
	/**
	 * The same list is passed to super, so SimpleAdapter's getCount matches the positions that
	 * bindView reads here.
	 */
	private List<? extends Map<String,?>> mData;
    private int mDropDownResource;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private LayoutInflater mInflater;
    private ViewBinder mViewBinder;
    /**
     * One worker thread, so image tasks from this adapter run one after another in the order they
     * were queued.
     */
    ExecutorService threadPool=Executors.newFixedThreadPool(1);
    public HashMap<String,String> isHaveHm=new HashMap<String,String>();
	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
        this.context=context;

        mData = data;
        mDropDownResource = resource;
        mResource = resource;
        mFrom = from;
        mTo = to;

        // Inflater for row layouts, fetched once from the context.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	  /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Routes every row through this class's own inflate and bind path rather than
        // SimpleAdapter's.
        return createViewFromResource(position, convertView, parent, mResource);
    }
    
    private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) 
    {
        View v;
        if (convertView == null) {
            // Inflated without attaching, since the list view adds the row itself; a `to` id
            // missing from the layout leaves a null slot that bindView skips.
            v = mInflater.inflate(resource, parent, false);
            
            final int[] to = mTo;
            final int count = to.length;
            final View[] holder = new View[count];

            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
            }
            v.setTag(holder);
        } else {
            // A recycled row is assumed to come from this method, because bindView casts its tag
            // to View[].
            v = convertView;
        }

        bindView(position, v);
        return v;
    }
    /**
     * Binds the data at the given position to the child views kept in the view's tag.
     */
    private void bindView(int position, View v) {
        // A null map returns early, so a recycled row keeps the values of the row it last showed.
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        final ViewBinder binder = getViewBinder();
        final View[] holder = (View[]) v.getTag();
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View view = holder[i];
            if (view != null) {
                final Object data = dataSet.get(from[i]);
                // A missing key binds as empty text.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }
                boolean bound = false;
                if (binder != null) {
                    // If the binder returns true, the view is treated as handled and none of the
                    // type-based branches run.
                    bound = binder.setViewValue(view, data, text);
                }

                if (!bound) {
                    // Checkable is tested before TextView because checkable widgets such as
                    // CheckBox are also TextViews; a Checkable given anything but a Boolean throws
                    // IllegalStateException.
                    if (view instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable) view).setChecked((Boolean) data);
                        } else {
                            throw new IllegalStateException(view.getClass().getName() +
                                    " should be bound to a Boolean, not a " + data.getClass());
                        }
                     } else if (view instanceof TextView) {
                        ((TextView) view).setText(text);
                    }else if(view instanceof RatingBar)
                    {
                    	// Inside a CommentsActivity the rating is set only when its type field is
                    	// nonzero, so with type 0 the bar keeps whatever rating it had. The value
                    	// is parsed from its string form, e.g. "4.5" gives 4.5f, and a non-numeric
                    	// string throws NumberFormatException.
                    	if(context instanceof CommentsActivity)
                    	{
                    		int t=((CommentsActivity)context).type;
                    		if(t!=0)
                    		{
                        		
                                float num=Float.parseFloat(data.toString());
                                ((RatingBar)view).setRating(num);
                    		}
                    	}else
                    	{
	                            float num=Float.parseFloat(data.toString());
	                            ((RatingBar)view).setRating(num);
                    	}
                    }else if (view instanceof ImageView) {
                        // An Integer is used as a drawable resource id, a Bitmap is shown directly
                        // and a String goes to the asynchronous loader; any other type leaves the
                        // image unchanged.
                        if (data instanceof Integer) {
                            setViewImage((ImageView) view, (Integer) data);
                        } else if(data instanceof Bitmap)
                        {
                        	((ImageView)view).setImageBitmap((Bitmap)data);
                        }
                        else if(data instanceof String) {
                        	 setMyImageView((ImageView) view, data.toString());
                        }
                    }else if(view instanceof RelativeLayout)//显示回复评论的内容(商铺评论，人脉留言)
                    	{
                              // The data must itself be a View. It is detached from any earlier
                              // parent first, because a View can have only one parent and addView
                              // would otherwise throw. Any exception is swallowed, which leaves
                              // the container empty after removeAllViews.
                              if(data!=null)
                              {
                                  RelativeLayout rl=(RelativeLayout)view;
                                  try
                                  {
                                	  rl.removeAllViews();
                                	  if(((View)data).getParent()!=null)
                                		  ((ViewGroup)((View)data).getParent()).removeView((View)data);
                                	  rl.addView((View)data);
                                  }catch(Exception e)
                                  {
                                	  
                                  }
                              }
                    	}else if(view instanceof LinearLayout) //显示朋友圈状动态的评论列表
                    	{
                              LinearLayout ll=(LinearLayout)view;
                              // Cleared first so that a recycled row does not keep the comments of
                              // the previous row.
                              ll.removeAllViews();
                              
            				  Log.d("mv", "子评论:"+data.toString());
                              try {
								LayoutInflater mInflater2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            				    // The data's string must be a JSON array of objects with userName,
            				    // createTime, content and userPhoto. For example, three objects
            				    // give three inflated rows and two separators.
            				    JSONArray ja=new JSONArray(data.toString());
            				    for(int j=0;j<ja.length();j++)
            					{
            					 	View tempv=mInflater2.inflate(R.layout.comments_item_item, null);
            				  		JSONObject jo=ja.optJSONObject(j);
            				  		((TextView)tempv.findViewById(R.id.name)).setText(""+jo.optString("userName"));
            				  		((TextView)tempv.findViewById(R.id.create_time)).setText(""+Tools.getTime(jo.optString("createTime"), 4));
            				  		((TextView)tempv.findViewById(R.id.content)).setText(""+jo.optString("content"));
            				  		ImageView tx=(ImageView)tempv.findViewById(R.id.tx);
            				  		ll.addView(tempv);
            				  		// A separator follows every entry except the last.
            				  		if(j!=ja.length()-1)
                                 	{
                                		//添加分隔线
                                  		View line=new View(context);
                                      	line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                      	line.setBackgroundColor(Color.parseColor("#cbcbcb"));
                                      	ll.addView(line);
                                 	}
            				  		// The avatar load is queued after the row has already been
            				  		// added, so the row appears before its image.
            				  		setMyImageView(tx, jo.optString("userPhoto"));
      							}
            				    // An empty array leaves the layout empty and does not touch its
            				    // background.
            				    if(ja.length()!=0)
            				    {
                   		 				ll.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
            				    }
							} catch (JSONException e) {
								// On malformed JSON the rows added before the failing point stay
								// in the layout.
								e.printStackTrace();
							}
                        	}
                }
            }
        }
    }

    /**
     * Public override of SimpleAdapter's hook; treats the value as a drawable resource id.
     */
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }
    private void setMyImageView(ImageView v,String data)
    {
    	/**
         * 设置图片
         */
    	Log.d("tp", "data:"+data.toString());
        // Each call builds a one-entry list whose map holds the url, the target view, a file name
        // and a folder path, and this list is what MyGetImageThread receives.
        List<HashMap<String,Object>> listTx=new ArrayList<>();
        HashMap<String,Object> hm=new HashMap<String, Object>();
		hm.put("url",data);
		hm.put("iv",v);
		String filepath="temp/comments/";
		// The name is "Comments", then the formatted current time, then a random number from 0 to
		// 999, so that calls made in the same instant get different names.
		String filename="Comments"+DateFormat.format("yyyyMMddhhmmssss", new Date())+(int)(Math.random()*1000);
		hm.put("filename", filename);
		hm.put("filepath", filepath);
		listTx.add(hm);
		// Queued on the single-thread pool, so the caller returns at once while the loads run one
		// at a time.
		threadPool.execute(new MyGetImageThread(context, listTx,null, 0, true));
    }
    
}
