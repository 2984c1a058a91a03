/*
 * Shows a shop of products in a pull-to-refresh staggered grid, fetched from a REST client in one
 * of two modes ("popular" or "all"). It also asks Google Play in-app billing whether the "premium"
 * SKU is owned and what it costs. onCreate binds the billing service and starts IabHelper setup;
 * on success the inventory query marks ownership in centralRepository and the price lookup
 * replaces premiumItemPrice. After views are injected, init builds the header, footer and bottom
 * bar, then request runs a background fetch chosen by mode. That fetch appends results to the
 * shared products list and hands it to the adapter on the UI thread.
 */
package kr.cysavik.photoping.android.module.shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Product;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.inapp.IabHelper;
import kr.cysavik.photoping.android.module.inapp.IabResult;
import kr.cysavik.photoping.android.module.inapp.Inventory;
import kr.cysavik.photoping.android.module.popup.MessagePopupActivity_;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_shop_list)
public class ShopListActivity extends BaseFragmentActivity{
	/**
	 * Product type value that marks the premium item row; getView styles such rows differently and
	 * shows premiumItemPrice instead of the product's own price.
	 */
	private static final int PREMIUM_ITEM = 2;

	@RestService
	ShopRestClient shopRestClient;

	@ViewById
	RelativeLayout shopBottomRelativeLayout;

	@ViewById
	PullToRefreshStaggeredGridView shopListPullToRefreshStaggeredGridView;

	ShopBottomLinearLayout shopBottomLinearLayout;
	View shopFooterView;

	ShopHeaderLinearLayout shopHeaderLinearLayout;
	ShopListAdapter shopListAdapter;
	/**
	 * Shared list that background fetches append to rather than replace; initAdapter hands it to
	 * the adapter, and clearShopItems empties it before a mode switch.
	 */
	List<Product> products;

	@ViewById
	Button popularItemButton, allItemButton;
	
	/**
	 * Product last opened in the detail screen; onActivityResult writes the returned status into
	 * this object.
	 */
	Product selectedProduct;
	
	IabHelper mHelper;
	/**
	 * Set and cleared only by mServiceConn, so it stays null until the asynchronous bind started
	 * in onCreate completes.
	 */
	IInAppBillingService mService;

	/**
	 * Starts empty, takes the string resource in onCreate, and is overwritten by the store price
	 * when getPremiumItemPrice succeeds.
	 */
	String premiumItemPrice = "";

	/**
	 * 0 selects the popular list and 1 the full list; request does nothing for other values. The
	 * default 0 makes the first load show popular items.
	 */
	int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Fallback price shown until the store query returns; if the lookup throws, the empty
			// string stays.
			premiumItemPrice = getResources().getString(R.string.product_price_Text);
		} catch (Exception e) {}
		
		// Binding is asynchronous: mService is only set once mServiceConn.onServiceConnected runs,
		// not when this call returns.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(getPackageName()), mServiceConn, Context.BIND_AUTO_CREATE);
		initInApp();
	}

	@Background
	void getPremiumItemPrice() {
		// Only the single SKU "premium" is queried.
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add("premium");

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		try {
			// Asks for details of "inapp" items using billing API version 3; it runs in the
			// background because this is a blocking remote call on the bound service.
			Bundle getSkus = mService.getSkuDetails(3, this.getPackageName(), "inapp", querySkus);
			
			int response = getSkus.getInt("RESPONSE_CODE");

			// A response code of 0 means the request succeeded; any other code leaves the price
			// unchanged.
			if(response == 0) {
				ArrayList<String>  responseList = getSkus.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
					JSONObject object = null;
					try {
						object = new JSONObject(thisResponse);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The "price" field holds the store's formatted price; updateListView then
						// redraws the rows so premium rows show it.
						premiumItemPrice = object.getString("price");
						updateListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@UiThread
	void updateListView() {
		if(shopListAdapter != null) {
			shopListAdapter.notifyDataSetChanged();
		}
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Receives the result of queryInventoryAsync. When "premium" is among the owned inapp SKUs, it
	 * records the purchase in centralRepository and refreshes rows so free-for-premium labels can
	 * appear.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, 
				Inventory inventory) {

			//check for error
			if (mHelper == null || result.isFailure()) {
				return;
			}

			List<String> list = inventory.getAllOwnedSkus("inapp");

			for(String aItem : list) {
				if(aItem.equals("premium")) {
					try {
						centralRepository.setInAppPurchased(true);
						
						if(shopListAdapter != null) {
							shopListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	};

	/**
	 * Creates the helper and starts setup. The inventory and price queries are issued only from
	 * the setup callback and only on success, so neither runs before the helper is ready. Debug
	 * logging is enabled only when CentralRepository.isReal is false.
	 */
	void initInApp() {
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		if(!CentralRepository.isReal)
		mHelper.enableDebugLogging(true, "IAB");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
					// The price query uses mService from the separate binding, not mHelper, so it
					// relies on that bind having finished by the time setup succeeds.
					getPremiumItemPrice();
				}
			}
		});

	}

	@AfterInject
	void afterInject() {
		// Runs after the REST client is injected and before any view callback. Creating products
		// here means later requests always have a list to append to.
		shopRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));

		products = new ArrayList<Product>();
	}

	@AfterViews
	void init() {
		initGnb();
		initPullToRefresh();

		initHeaderAndFooter();
		
		initData();
		
		showServerMessage();

		// Passing true shows the spinner for the first load.
		request(true);
	}

	@UiThread
	void showServerMessage() {
		PhotopingUtil.showServerMessage(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Clears the adapter only if one exists; on the first init it is still null, so nothing
	 * happens.
	 */
	void initData() {
		if(products != null) {
			if(shopListAdapter != null) {
				shopListAdapter.clear();
			}
		}
	}
	
	/**
	 * Dispatches by mode to the matching background fetch; isLoading only controls whether the
	 * spinner is shown.
	 */
	void request(boolean isLoading) {
		if (mode == 0) {
			requestPopularItem(isLoading);
		} else if (mode == 1) {
			requestAllItem(isLoading);
		}
	}

	@UiThread
	void initGnb() {
		actionBarFragment.changeTitleForActivity(getString(R.string.shop_label));

		visibleCancelButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		visibleRightQuestionButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessagePopupActivity_
				.intent(ShopListActivity.this)
				.message(getString(R.string.product_alert))
				.start();
			}
		});
	}

	/**
	 * Pulling to refresh clears the adapter and refetches without the spinner; refreshComplete
	 * later ends the pull state.
	 */
	void initPullToRefresh() {
		shopListPullToRefreshStaggeredGridView
		.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				if (shopListAdapter != null)
					shopListAdapter.clear();
				request(false);
			}
		});
	}

	/**
	 * Removes the previous header and footer before adding new ones, so calling this again does
	 * not stack duplicates. The bottom bar is built once and added only while its container is
	 * empty.
	 */
	void initHeaderAndFooter() {
		StaggeredGridView refreshableView = shopListPullToRefreshStaggeredGridView.getRefreshableView();

		refreshableView.removeHeaderView(shopHeaderLinearLayout);
		refreshableView.removeFooterView(shopFooterView);

		shopHeaderLinearLayout = ShopHeaderLinearLayout_.build(this);
		shopFooterView = getFooterView(inflater);

		refreshableView.addHeaderView(shopHeaderLinearLayout);
		refreshableView.addFooterView(shopFooterView);

		if(shopBottomLinearLayout == null) {
			shopBottomLinearLayout = ShopBottomLinearLayout_.build(this);
		}

		if(shopBottomRelativeLayout.getChildCount() == 0) {
			shopBottomRelativeLayout.addView(shopBottomLinearLayout);
		}
	}

	/**
	 * Tells the server whether premium is owned ("yes"/"no") and asks for 50 popular items.
	 * Results are appended to products; banners are shown when the list is non-empty and hidden
	 * otherwise.
	 */
	@Background(id="requestPopularItem")
	void requestPopularItem(boolean isLoading) {
		if(isLoading) showSpinner();

		String isInAppPurchasedString = "no";
		try {
			if(centralRepository.isInAppPurchased()) {
				isInAppPurchasedString = "yes";
			}
		} catch (Exception e) {
		}
		Response response = shopRestClient.getProductsAndShopBanners("popular",
				isInAppPurchasedString,
				50);
		if (response != null && response.getProducts() != null) {
			products.addAll(response.getProducts());

			if (response.getShopBanners() != null && response.getShopBanners().size() > 0) {
				if (shopHeaderLinearLayout != null) {
					shopHeaderLinearLayout.displayShopBanners(response.getShopBanners());
				}
			} else {
				if (shopHeaderLinearLayout != null) {
					shopHeaderLinearLayout.hideShopBanners();
				}
			}
			
			showServerMessage();
		}

		dismissSpinner();
		// Runs even when the response is null or has no products, so the spinner is dismissed and
		// the pull-to-refresh state always completes.
		initAdapter();
	}

	@Click
	void popularItemButton() {
		clearShopItems();

		mode = 0;
		popularItemButton.setBackgroundResource(R.drawable.btn_store_tag_h);
		popularItemButton.setTextColor(getResources().getColor(R.color.white_text_color));
		allItemButton.setBackgroundResource(R.drawable.btn_store_tag_d);
		allItemButton.setTextColor(getResources().getColor(R.color.black_text_color));
		request(true);
	}

	/**
	 * Keeps products non-null and empties both the list and the adapter, leaving them in step
	 * before the next fetch.
	 */
	void clearShopItems() {
		if (products == null) {
			products = new ArrayList<Product>();
		} else {
			products.clear();
		}

		if (shopListAdapter != null) {
			shopListAdapter.clear();
		}
	}

	@Background(id="requestAllItem")
	void requestAllItem(boolean isLoading) {
		if(isLoading) showSpinner();

		String isInAppPurchasedString = "no";
		try {
			if(centralRepository.isInAppPurchased()) {
				isInAppPurchasedString = "yes";
			}
		} catch (Exception e) {
		}
		Response response = shopRestClient.getProductsAndShopBanners("all", 
				isInAppPurchasedString, 
				50);
		if (response != null && response.getProducts() != null) {
			products.addAll(response.getProducts());

			if (response.getShopBanners() != null && response.getShopBanners().size() > 0) {
				if (shopHeaderLinearLayout != null) {
					shopHeaderLinearLayout.displayShopBanners(response.getShopBanners());
				}
			} else {
				if (shopHeaderLinearLayout != null) {
					shopHeaderLinearLayout.hideShopBanners();
				}
			}
			
			showServerMessage();
		}

		dismissSpinner();
		initAdapter();
	}

	@Click
	void allItemButton() {
		clearShopItems();

		mode = 1;
		popularItemButton.setBackgroundResource(R.drawable.btn_store_tag_d);
		popularItemButton.setTextColor(getResources().getColor(R.color.black_text_color));
		allItemButton.setBackgroundResource(R.drawable.btn_store_tag_h);
		allItemButton.setTextColor(getResources().getColor(R.color.white_text_color));
		request(true);
	}

	@UiThread
	void initAdapter() {
		if(isNotAvailable()) return;

		if (shopListAdapter == null) {
			shopListAdapter = new ShopListAdapter(inflater);
		}
		shopListAdapter.setList(products);

		updateView();
		refreshComplete();
	}

	@UiThread
	void updateView() {
		StaggeredGridView refreshableView = shopListPullToRefreshStaggeredGridView.getRefreshableView();
		ListAdapter adapter = refreshableView.getAdapter();

		if (adapter == null) {
			shopListPullToRefreshStaggeredGridView.setAdapter(shopListAdapter);
		}

		if (shopListAdapter != null) {
			shopListAdapter.notifyDataSetChanged();
		}

		if (products != null && products.size() == 0) {
			showEndContent(shopFooterView);
		} else {
			hideEndContent(shopFooterView);
		}
	}

	@UiThread
	void refreshComplete() {
		shopListPullToRefreshStaggeredGridView.onRefreshComplete();
	}

	@UiThread
	public void dispatchShopDetailActivity(Product product) {
		selectedProduct = product;
		ShopDetailActivity_
		.intent(ShopListActivity.this)
		.product(selectedProduct)
		.premiumItemPrice(premiumItemPrice)
		.startForResult(1015);
	}

	@OnActivityResult(1015)
	void onActivityResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			if(data != null) {
				int productStatus = data.getIntExtra("productStatus", -1);
				boolean premiumItemFirstBought = data.getBooleanExtra("premiumItemFirstBought", false);
				if(productStatus > -1) {
					selectedProduct.setStatus(productStatus);
				}
				try {
					if(centralRepository.isInAppPurchased() && premiumItemFirstBought
							&& products != null) {
						products.clear();
						request(true);
					}
				} catch (Exception e) {
				}
			}
			
			shopBottomLinearLayout.setHeartCount();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the billing service bound in onCreate.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Binds products to grid cells and supplies the activity's footer view.
	 */
	class ShopListAdapter extends GenericBaseAdapter<Product> {
		
		public ShopListAdapter(LayoutInflater inflater) {
			super(inflater);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Load the next page when the last item is shown
			if (position == ShopListActivity.this.products.size() - 1) {
				// Reaching the last item may trigger another fetch, which appends to products
				// without the spinner.
				if (isNeededRequestMore(true)) {
					ShopListActivity.this.request(false);
				}
			}
			
			// Inflates a new cell only when no recycled view is passed in.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.adaplt_shop_product, parent, false);
			}
			
			RelativeLayout productRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.adaptShopProductRelativeLayout);
			OptimalResolutionImageView thumbImageView = (OptimalResolutionImageView)convertView.findViewById(R.id.adaplShopProductTitleImageView);
			TextView nameTextView = (TextView)convertView.findViewById(R.id.adaplShopProductTitleTextView);
			TextView descriptionTextView = (TextView)convertView.findViewById(R.id.adaplShopProductDescriptionTextView);
			RelativeLayout priceRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.adaptShopProductPriceRelativeLayout);
			ImageView priceImageView = (ImageView)convertView.findViewById(R.id.adaptShopProductPriceImageView);
			TextView priceTextView = (TextView)convertView.findViewById(R.id.adaptShopProductPriceTextView);
			OptimalResolutionImageView freeImageView = (OptimalResolutionImageView)convertView.findViewById(R.id.adaptShopProductFreeImageView);
			ImageView premiumItemLabelImageView = (ImageView)convertView.findViewById(R.id.adaptShopProductPremiumLabelImageView);
			
			final Product product = getItem(position);
			// Premium rows hide the premium label, use a tinted background, and show the store
			// price string instead of a numeric price.
			if(product.getType() == PREMIUM_ITEM) {
				premiumItemLabelImageView.setVisibility(View.GONE);
				priceRelativeLayout.setBackgroundResource(R.drawable.btn_product_price);
				priceTextView.setText(ShopListActivity.this.premiumItemPrice);
				
				productRelativeLayout.setBackgroundColor(Color.parseColor("#ffffcf"));
				nameTextView.setTextColor(Color.parseColor("#6f2886"));
				descriptionTextView.setTextColor(Color.parseColor("#505050"));
				priceTextView.setTextColor(Color.parseColor("#6f2886"));
				priceImageView.setVisibility(View.GONE);
			} else {
				// The free-for-premium label appears only when premium is owned and the product is
				// flagged as free for premium.
				if(centralRepository.isInAppPurchased()) {
					if(product.isFreeForPremium()) {
						premiumItemLabelImageView.setVisibility(View.VISIBLE);
					} else {
						premiumItemLabelImageView.setVisibility(View.GONE);
					}
				} else {
					premiumItemLabelImageView.setVisibility(View.GONE);
				}
				priceRelativeLayout.setBackgroundResource(R.drawable.btn_product_price_r);
				// Concatenating with "" turns the price value into text.
				priceTextView.setText(product.getPrice() + "");
				
				productRelativeLayout.setBackgroundColor(Color.WHITE);
				nameTextView.setTextColor(ShopListActivity.this.getResources().getColor(R.color.black_text_color1));
				descriptionTextView.setTextColor(ShopListActivity.this.getResources().getColor(R.color.black_text_color2));
				priceTextView.setTextColor(ShopListActivity.this.getResources().getColor(R.color.red_line_color));
				priceImageView.setVisibility(View.VISIBLE);
			}

			// Loads the thumbnail at 100 by 100.
			thumbImageView.display(product.getThumbnailPhoto(), 100, 100, true);
			nameTextView.setText(product.getName());
			descriptionTextView.setText(product.getDesc());

			// Visibility is set in both branches because a recycled cell may still show the icon
			// from an earlier product.
			if (product.getStatusIcon() != null) {
				freeImageView.setVisibility(View.VISIBLE);
				freeImageView.display(product.getStatusIcon(), 65, 65);
			} else {
				freeImageView.setVisibility(View.GONE);
			}

			// The listener is reset on every bind so a recycled cell opens the product it now
			// shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ShopListActivity.this.dispatchShopDetailActivity(product);
				}
			});

			return convertView;
		}

		@Override
		protected View getFooterView() {
			return ShopListActivity.this.shopFooterView;
		}

	}
}
