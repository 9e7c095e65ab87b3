/*
 * Builds a swipeable ad banner with one indicator dot per ad. The constructor only stores layout
 * ids and singletons. initView inflates the banner, wraps it in a tagged LinearLayout returned by
 * getView, and hides it until addBanner adds the first ad. Each addBanner inflates a page and a
 * dot, shows a cached or asynchronously loaded image, and refreshes the dots. SwipeView screen
 * switches reach initCircle, which selects the matching dot, logs a show event for a newly shown
 * ad and reapplies its image. Clicks pass the current page's Ad to AdAction.clickBannerAd.
 */
package com.brariria.android.cms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brariria.android.cache.image.ImageCache;
import com.brariria.android.cms.util.AdAction;
import com.brariria.android.common.ui.SwipeView;
import com.brariria.android.log.api.MobEvent;
import com.brariria.android.log.db.ResAdModel;
import com.brariria.android.model.market.Ad;
import com.brariria.android.utils.AppImageUrlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerLayout implements SwipeView.OnScreenSwitchListener,View.OnClickListener{
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageCache imageCache;
	private AppImageUrlParse appImageUrlParse;
	/**
	 * This list and mCircleItemViewList run in parallel: index i holds the page and the dot for
	 * the i-th added ad, in SwipeView screen order.
	 */
	private List<ImageView> mBannerItemViewList = null;
	private List<ImageView> mCircleItemViewList = null;
	/**
	 * Keyed by bannerUrl, so two ads with the same URL keep only the later entry here, although
	 * both still get a page.
	 */
	private HashMap<String, Ad> mBannerAdDataMap = null;
	private View mBannerView = null;
	private ViewGroup mBannerParent = null;
	private LinearLayout mCircleLayout = null;
	private Bitmap mDefaultBanner = null;
	/** 布局文件ID */
	private int mBannerLayoutId;
	private int mBannerItemLayout;
	private int mIndicatorItemId;
	private int mFlipLayoutId;
	private int mIndicatorParentLayoutId;
	/** 广告位的父Module */
	private String mParentModule = null;
	private SwipeView mFlipLayout;
	
	/**
	 * -1 means no screen has been handled yet, so the first initCircle call always counts as a
	 * change and logs a show.
	 */
	private int mCurrentScreen = -1;
	

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param layoutId
	 *            Banner所在父布局文件ID
	 * @param bannerItemLayout
	 *            轮播图布局ID
	 * @param indicatorItemLayoutId
	 *            圆点布局文件ID
	 * @param flipLayoutId
	 *            FilpLayout的ID
	 * @param indicatorParentLayoutId
	 *            指示器横向布局的ID
	 * @param parentModule
	 *            Banner的父Module
	 */
	public BannerLayout(Context context, int layoutId, int bannerItemLayout, int indicatorItemLayoutId, int flipLayoutId, int indicatorParentLayoutId, String parentModule){
		this.mContext = context;
		this.mBannerLayoutId = layoutId;
		this.mBannerItemLayout = bannerItemLayout;
		this.mIndicatorItemId = indicatorItemLayoutId;
		this.mFlipLayoutId = flipLayoutId;
		this.mIndicatorParentLayoutId = indicatorParentLayoutId;
		this.mInflater = LayoutInflater.from(context);
		this.mBannerItemViewList = new ArrayList<ImageView>();
		this.mCircleItemViewList = new ArrayList<ImageView>();
		this.mBannerAdDataMap = new HashMap<String, Ad>();
		this.mParentModule = parentModule;
		this.imageCache=ImageCache.getInstance(mContext);
		this.appImageUrlParse=AppImageUrlParse.getInstance(mContext);
	}
	
	/**
	 * 初始化轮播图控件
	 */
	public void initView(){
		// Must run before addBanner, which relies on mFlipLayout and mCircleLayout set here.
		// getView returns null until this runs.
		this.mBannerView = mInflater.inflate(this.mBannerLayoutId, null);
		if(this.mBannerView != null){
			this.mBannerParent = new LinearLayout(this.mContext);//用于找到轮播图
			this.mBannerParent.setTag("banner_layout_view");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.mBannerParent.addView(mBannerView,params);
			this.mFlipLayout = (SwipeView) this.mBannerView.findViewById(this.mFlipLayoutId);
			this.mCircleLayout = (LinearLayout) this.mBannerView.findViewById(this.mIndicatorParentLayoutId);
			// Kept hidden until addBanner makes it visible, so an ad-free banner takes no space.
			this.mBannerView.setVisibility(View.GONE);
			this.mFlipLayout.setOnClickListener(this);
		}
	}
	
	/**
	 * 获取轮播图控件
	 * @return View对象
	 */
	public View getView() {
		return this.mBannerParent;
	}
	
	public void setVisibility(int visibility){
		if(this.mBannerView != null){
			this.mBannerView.setVisibility(visibility);
		}
	}

	public void setDefaultBanner(Bitmap defaultBmp){
		this.mDefaultBanner = defaultBmp;
	}
	
	/**
	 * 添加轮播
	 */
	public void addBanner(Ad ad){
		if(ad != null){
			this.setVisibility(View.VISIBLE);
			this.mBannerAdDataMap.put(ad.bannerUrl, ad);
			ImageView bannerIv = (ImageView) mInflater.inflate(this.mBannerItemLayout, null);//轮播图对象
			ImageView circleIv = (ImageView) mInflater.inflate(this.mIndicatorItemId, null);//圆点对象
			this.mBannerItemViewList.add(bannerIv);
			this.mCircleItemViewList.add(circleIv);
			this.mCircleLayout.addView(circleIv);
			this.mFlipLayout.addView(bannerIv);
			// The listener is set again on every add; it is the same object each time.
			this.mFlipLayout.setOnScreenSwitchListener(this);
			// 设置默认的背景
			if(mDefaultBanner != null){
				bannerIv.setImageBitmap(mDefaultBanner);
			}
			// 设置下载背景
			String downloadBannerUrl=appImageUrlParse.getResolutionImageUrl(ad.bannerUrl);
			// A memory hit is applied at once. Otherwise asyncLoadImage fills the page later, and
			// the default bitmap shows in the meantime.
			if(imageCache.getBannerFromMemory(downloadBannerUrl)!=null){
				bannerIv.setImageBitmap(imageCache.getBannerFromMemory(downloadBannerUrl));
			}else{
				imageCache.asyncLoadImage(downloadBannerUrl, bannerIv, ImageCache.FLAG_BANNER);
			}
			
			// The tag holds the Ad that initCircle and onClick read back.
			bannerIv.setTag(ad);
			bannerIv.setOnClickListener(this);
			// Refreshes the dots after each add so the new dot is selected only if it is on the
			// current screen.
			this.initCircle(mFlipLayout.getCurrentScreen());
		}
	}
	
	/**
	 * 初始化圆点
	 * @param index 
	 */
	private void initCircle(int index) {
		// The previous screen is kept so that logging happens only on a real change.
		int lastScreen = mCurrentScreen;
		mCurrentScreen = index;
		int size = mCircleItemViewList.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = mCircleItemViewList.get(i);
			if(imageView != null){
				if (i == index) {
					imageView.setSelected(true);
					// The page is taken from SwipeView's current screen, while the dot comes from
					// index.
					View page = mBannerItemViewList.get(this.mFlipLayout.getCurrentScreen());
					// When index equals the previous screen, logging and image reload are skipped,
					// so repeated calls for one screen log once.
					if(page != null && lastScreen != index){
						try {
							Ad ad = (Ad) page.getTag();
								if(ad!=null){
									// Builds the show-event record from the ad's URL, support and
									// CMS banner ids, and the parent module.
									ResAdModel res=new ResAdModel();
	            				    res.packageUrl= ad.packageUrl;
	            				    res.sid=ad.supportBannerId;
	            				    res.cid=ad.cmsBannerId;
	            				    res.fromModule=mParentModule;
	            				   
									MobEvent.showBanner(mContext, res);
									imageView = this.mBannerItemViewList.get(index);
									
									String bannerUrl = appImageUrlParse.getResolutionImageUrl(ad.bannerUrl);
									if(imageCache.getBannerFromMemory(bannerUrl)!=null){
									imageView.setImageBitmap(imageCache.getBannerFromMemory(bannerUrl));
									}else{
										imageCache.asyncLoadImage(bannerUrl, imageView, ImageCache.FLAG_BANNER);
									}
									
								}
						} catch (Exception e) {
						}
					}
				} else {
					imageView.setSelected(false);
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		// Uses the current screen rather than v, so tapping the SwipeView or a page has the same
		// effect.
		View page = mBannerItemViewList.get(this.mFlipLayout.getCurrentScreen());
		Ad ad = (Ad) page.getTag();
		AdAction.clickBannerAd(mContext, ad, mParentModule);
	}
	
	/**
	 * 释放资源
	 */
	public void dispose() {
	}

	@Override
	public void onScreenSwitched(int screen) {
		// Runs on every swipe; the change check in initCircle drops repeats.
		this.initCircle(screen);
	}
	
}
