package com.welbevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevio.adapter.CommentAdapter;
import com.welbevio.service.impl.CommentsServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows comments for a shop (type 0) or a pyoga item (type 1), one page at a time. The next page
 * loads when the grid is scrolled to its end and comes to rest.
 */
public class CommentsActivity extends MyActivity implements AbsListView.OnScrollListener {
	public static List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
	public CommentAdapter adapter;
	
	CommentsServiceImpl csi;
	public List<HashMap<String, Object>> list;
	
	int shopId=0;
	int pyogaId=0;
	int page = 0;
	
	public int type;
	public TextView commentCount;
	
	GridView listView;
	/*listView end*/
	int lastItem;
	int count;
	
	LinearLayout loading;
	LinearLayout flayout;
	public  TextView loading_text;
	ProgressBar loading_ProgressBar;
	RelativeLayout relativeLayout;
	/*loading end*/
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.comments_list);
		super.setMyTitle(true, "评论列表");
		
		csi = new CommentsServiceImpl(this);
		list = new ArrayList<HashMap<String, Object>>();
		
		// This must run before init, because init sets the adapter on the listView found here.
		prepareView();
		init();
	}
	private void init() {
		adapter = new CommentAdapter(this,list);
		listView.setAdapter(adapter);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type",0);
		shopId = intent.getIntExtra("shopId",0);
		pyogaId = intent.getIntExtra("pyogaId",0);
		getComments(true);
		// The loading view comes out after the first request. onScrollStateChanged puts it back
		// for later pages.
		this.myRemoveView(flayout, loading);
	}
	
	/**
	 * A type other than 0 or 1 sends no request. The flag is true only for the first load from
	 * init.
	 */
	private void getComments(boolean showLoading) {
		switch(type){
		case 0:
			csi.getShopComments(shopId, 0, page, showLoading);
			break;
			
		case 1:
			csi.getPyogaComments(pyogaId, page, showLoading);
			break;
		}
	}
	private void prepareView() {
		commentCount = (TextView) findViewById(R.id.commentCount);
		
		listView = (GridView) findViewById(R.id.listView);
		/*loading*/
		flayout = (LinearLayout) findViewById(R.id.flayout);
		loading = (LinearLayout) findViewById(R.id.loading);
		loading_ProgressBar =(ProgressBar)findViewById(R.id.loading_ProgressBar);
    	loading_text =(TextView) findViewById(R.id.loading_text);
    	relativeLayout =(RelativeLayout) findViewById(R.id.relativeLayout);
		/*loading end*/
    	listView.setOnScrollListener(this);
	}
	/**
	 * Every exception is swallowed, so a null layout has no effect.
	 */
	private void myRemoveView(ViewGroup layout, View v) {
		try{
			layout.removeView(v);
		}catch(Exception e){
		}		
	}
	private void myAddView(ViewGroup layout, View v) {
		try{
			layout.addView(v);
		}catch(Exception e){
		}	
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem= firstVisibleItem + visibleItemCount;	    
		count = totalItemCount;
	}
	   public void onScrollStateChanged(AbsListView view, int scrollState) {
		    // The end is reached when the last visible position meets the total. For example,
		    // first 10 plus 5 visible gives 15, which equals a total of 15. Before any onScroll,
		    // both values are 0, so an idle event also asks for a page.
		    if(lastItem >= count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 		    
		   		page++;
		   		myAddView(flayout, loading);
		   		getComments(false);
		    }
	   }	
}
